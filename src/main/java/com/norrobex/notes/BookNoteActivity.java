/*
 * Shows the notes saved for one book. onCreate looks up the book record by the id passed in the
 * intent, then builds a NoteAdapter over it and a NoteBookInfoView header. Both go to a
 * NoteListController along with the loading, empty and network-failure views. Every onResume, and
 * every delete or edit made through the adapter, goes through refresh, which makes the controller
 * reload the notes from the database and rebind the header. A dimming mask view is kept for the
 * overlay and updated whenever the base class calls refreshOverlay.
 */
package com.norrobex.notes;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.bookdir.BookDirView;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookNoteActivity extends BaseActivity {
	private BookNoteActivity thisActivity = BookNoteActivity.this;
	private TopView topView;
	private BookRecord bookData;
	private NoteAdapter adapter;
	private NoteBookInfoView headerView;
	private NoteListController controller = null;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_note);
		topView = (TopView)findViewById(R.id.topview);
		topView.setBacktTitle(R.string.booknoteactivity_1);
		topView.setBaseActivity(thisActivity);
		topView.setRightButtomsVisibility(View.GONE);
		TopViewUtil.setup(thisActivity, topView);
		Intent inte = getIntent();
		// The id is read as an int extra, defaulting to -1 when absent, and widened to long for
		// the lookup. bookData may then be null; the adapter's reload and the header's bindBook
		// both check for that.
		long bookId = inte.getIntExtra("bookId", -1);
		BookDatabase db = BookDatabase.getInstance();
		bookData = db.findBookById(bookId);
		adapter = new NoteAdapter(this,bookData);
		headerView = new NoteBookInfoView(this);
		
		NetFailShowView netFailShowView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView load = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
        ListViewBottom listViewBottom = new ListViewBottom(this);
        ListViewExt listView = (ListViewExt)findViewById(R.id.listview);
		
        // The header is added before setAdapter and marked not selectable, so it scrolls with the
        // rows and taps on it are ignored.
        listView.addHeaderView(headerView,null,false);		
		listView.setCacheColorHint(0);
        listView.setDividerHeight(2);
        TopViewUtil.setupListView(listView, 1, null);
        Drawable bkg = BookDirView.createDividerDrawable(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.booklist_v_color));
		listView.setDivider(bkg);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(null);
		controller = new NoteListController(headerView,adapter);
		controller.init(load,listViewBottom,netFailShowView,notRecordView,listView);
		controller.loadIfEmpty();
		initSkin();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is created only after the skin is applied and is first registered with false;
		// refreshOverlay later passes the same view with true.
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	
	@Override
	protected void applySkin(){
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(thisActivity),
				SkinResources.getSearchIcon(thisActivity));
		headerView.setBackgroundDrawable(SkinResources.getNoteBackground(thisActivity));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	/**
	 * The single entry point for redrawing the list. It is called from onResume, after a note is
	 * deleted, and when an edit dialog opened from a row is dismissed.
	 */
	public void refresh(){
		controller.refresh();
	}
}
