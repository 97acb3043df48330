/*
 * Long-press menu for one note in the notes list, built on BookshelfMenuDialog. The constructor
 * picks the entries, and onClick dispatches on the tag of the tapped entry. Delete and delete-all
 * change storage through NoteManager or BookDatabase, reload the adapter and broadcast a
 * reading-data change. Edit opens a NoteEditDialog that reloads the adapter when it is dismissed.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.view.dialog.BookshelfMenuDialog;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class NoteMenuDialog extends BookshelfMenuDialog{
	private Context context3;
	public NoteInfo note;
	private NoteListAdapter listAdapter;

	public NoteMenuDialog(Context context,NoteInfo note,NoteListAdapter listAdapter) {
		super(context);
		this.context3=context;
		this.note=note;
		this.listAdapter=listAdapter;
		// With a note there are three entries (delete one, edit, delete all); without one, the
		// edit entry is left out.
		if(note!=null){
			menuTexts = new int[]{
					R.string.menu_delone,
					R.string.menu_editone,
					R.string.menu_delall
			};
			menuIcons = new int[]{
					R.drawable.mb_menu_delone,
					R.drawable.mb_menu_editone,
					R.drawable.mb_menu_delall
			};
		}else{
			menuTexts = new int[]{
					R.string.menu_delone,
					R.string.menu_delall
			};
			menuIcons = new int[]{
					R.drawable.mb_menu_delone,
					R.drawable.mb_menu_delall
			};
		}
	}

	@Override
	protected View createContentView()
	{
		View lv = super.createContentView();
		// Tapping the menu's own view closes the dialog through the first branch of onClick.
		menuView.setOnClickListener(this);
		return lv;
	}

	@Override
	public void onClick(View v) {
		if(menuView == v)
		{
			dismiss();
		}
		else if(v.getTag() != null && v.getTag() instanceof Integer)
		{
			// The tag selects the action: 0 deletes one note, 1 edits it, 2 deletes all notes of
			// its book; each does nothing when note is null.
			int tag = (Integer)v.getTag();
			if(tag == 0)
			{//删除笔记
				if(note!=null){
					Statistics.incrementBehaviorCount("note_delete_one"); //统计:删除单条笔记
					NoteManager.deleteNote(note);
					listAdapter.loadNotes(note.getBookId());
					context3.sendBroadcast(new Intent("broadcast_read_data_chg"));
				}
			}
			else if(tag == 1){//修改笔记
				if(note!=null){
					Statistics.incrementBehaviorCount("note_edit_one"); //统计:编辑单条笔记
					NoteEditDialog editDialog = new NoteEditDialog(context3);
					// The edit dialog works on a fresh one-element list holding this note.
					editDialog.notes = new ArrayList<NoteInfo>();
					editDialog.notes.add(note);
					editDialog.mode = 1;
					editDialog.setListener(new NoteEditDialog.NoteChangeListener(){
						@Override
						public void onDismissed(){
							if(listAdapter!=null){
								listAdapter.loadNotes(note.getBookId());
							}
						}
					});
					editDialog.show();
				}
			}
			else if(tag == 2)
			{//删除全部笔记
				if(note!=null){
					Statistics.incrementBehaviorCount("note_delete_all"); //统计:删除全部笔记
					BookDatabase.getInstance().deleteNotesByBook(note.getBookId());//删除这本书所有笔记
					listAdapter.loadNotes(note.getBookId());
					// The manager's cache is reset after the bulk delete; otherwise its cached
					// chapter would still hold the deleted notes.
					NoteManager.reset();
					context3.sendBroadcast(new Intent("broadcast_read_data_chg"));
				}
			}
			// Each tagged entry dismisses the menu, including edit, whose own dialog stays open.
			dismiss();
		}
	}
}
