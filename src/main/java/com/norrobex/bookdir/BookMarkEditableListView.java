/*
 * Shows a book's bookmarks in a TopListLayout list backed by a BookmarkAdapter, which also handles
 * item clicks. The constructor styles the list with transparent backgrounds, padding and a thin
 * coloured divider. applyTheme recolours the layout when a theme is set. The operation bar buttons
 * select all, deselect all or delete the selected bookmarks, and exitEditMode clears the selection
 * and hides that bar.
 */
package com.norrobex.bookdir;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jb.kdbook.R;
import com.jb.theme.ThemeStyle;
import com.norrobex.view.TopListLayout;

import jb.activity.mbook.utils.TopViewUtil;

public class BookMarkEditableListView extends TopListLayout{
	
	BookmarkAdapter adapter = null;
	
	public BookMarkEditableListView(Context context, AttributeSet attrs) {
		super(context,attrs,false);
		adapter = new BookmarkAdapter(getContext(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		TopViewUtil.setupListView(listView, 1, null);
		
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(2);
        listView.setPadding(30, 0, 30, 0);
        // The divider is built from a transparent colour and the bookmark-list line colour.
        Drawable drawable = BookDirView.createDividerDrawable(getResources().getColor(android.R.color.transparent), 
        		getResources().getColor(R.color.booklist_v_color));
		listView.setDivider(drawable);
		listView.setSelector(android.R.color.transparent);
	}
	
	
	public void applyTheme(ThemeStyle theme) {
		// Without a theme the layout keeps its current colours, but the adapter still receives the
		// null theme.
		if (theme != null) {
			setBackgroundColor(Color.TRANSPARENT);
			notRecordView.setTextColor(theme.damTextColor);
			notRecordView.setImgDrawable(theme.damNoData);
			Drawable drawable = BookDirView.createDividerDrawable(getResources().getColor(android.R.color.transparent), 
        		theme.damLineColor);
		    listView.setDivider(drawable);
		}
		adapter.setTheme(theme);
	}


	/**
	 * Loading is delegated entirely to the adapter.
	 */
	public void loadBookmarks(String sourceName,String bookId,int bookType){
		adapter.loadBookmarks(sourceName,bookId,bookType);
	}
	
	/**
	 * Returns true only when the operation bar was visible and has now been hidden, with every
	 * selection cleared.
	 */
	public boolean exitEditMode(){
		if(operationBar.getVisibility() == View.VISIBLE){
			adapter.deselectAll();
			setOperationVisible(false);
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Any other view id is ignored.
		int id = v.getId();
		if(id == R.id.groupone){
			adapter.selectAll();
		}else if(id == R.id.grouptwo){
			adapter.deselectAll();
		}else if(id == R.id.groupthree){
			adapter.deleteSelected();
		}
 	}
}
