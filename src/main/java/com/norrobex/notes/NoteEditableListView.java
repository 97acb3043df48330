/*
 * List layout that shows a book's notes between a start and an end position through a
 * NoteListAdapter, which also handles item clicks and long clicks. setTheme recolours the
 * empty-state view and the divider, then passes the style on to the adapter.
 */
package com.norrobex.notes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norrobex.bookdir.BookDirView;
import com.norrobex.view.TopListLayout;
import com.jb.theme.ThemeStyle;
import com.jb.kdbook.R;

import jb.activity.mbook.utils.TopViewUtil;

public class NoteEditableListView extends TopListLayout {
	NoteListAdapter noteAdapter = null;

	public NoteEditableListView(Context cxt, AttributeSet set) {
		// listView and notRecordView are not declared in this class and are inherited from
		// TopListLayout, which creates them in this super call.
		super(cxt, set, false);

		// init list view
		noteAdapter = new NoteListAdapter(getContext(), this);
		listView.setAdapter(noteAdapter);
		listView.setOnItemClickListener(noteAdapter);
		listView.setOnItemLongClickListener(noteAdapter);
		TopViewUtil.setupListView(listView, 1, null);
		listView.setCacheColorHint(0);
        listView.setDividerHeight(2);
        // setPadding works in pixels, so the 30-pixel side margins do not scale with screen
        // density.
        listView.setPadding(30, 0, 30, 0);
		listView.setSelector(android.R.color.transparent); 
        Drawable bkg = BookDirView.createDividerDrawable(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.booklist_v_color));
		listView.setDivider(bkg);
	}

	public void updateNote(String bookId, int start, int end) {
		noteAdapter.loadNotes(bookId, start, end);
	}
	
	// 设置主题
	public void setTheme(ThemeStyle style) {
		// With a null style, the background, divider and empty view are left as they are, and the
		// adapter receives null.
		if (style != null) {
			setBackgroundColor(Color.TRANSPARENT);
			notRecordView.setTextColor(style.damTextColor);
			Drawable bkg = BookDirView.createDividerDrawable(getResources().getColor(android.R.color.transparent), style.damLineColor);
			listView.setDivider(bkg);
			notRecordView.setImgDrawable(style.damNoData);
		}
		noteAdapter.setSkin(style);
	}
}
