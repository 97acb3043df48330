/*
 * Connects the note adapter to ListLoader's status handling. The network callbacks and loadData do
 * nothing; notes are read locally through the adapter instead. refresh reloads the adapter,
 * rebinds the header with the book and the new count, and then calls showResult.
 */
package com.norrobex.notes;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;

public class NoteListController extends ListLoader{

	private NoteAdapter noteAdapter;
	private NoteBookInfoView headerView;
	
	public NoteListController(NoteBookInfoView headerView,NoteAdapter adapter) {
		super();
		this.noteAdapter = adapter;
		this.headerView = headerView;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {

	}

	@Override
	public void error(ProtocolRequest request) {

	}

	@Override
	public void handleData(ProtocolRequest request, IControl c) {

	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void loadData() {

	}

	@Override
	public int getDataCount() {
		// Reports the adapter's row count; the header row added to the list is not part of it.
		return noteAdapter.getCount();
	}
	public void refresh(){
		noteAdapter.reload();
		// This must follow reload so the count shown matches the list that was just read.
		headerView.bindBook(noteAdapter.getBook(), noteAdapter.getCount());
		showResult();
	}
}
