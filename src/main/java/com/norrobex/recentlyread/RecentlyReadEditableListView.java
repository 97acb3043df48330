/*
 * Wraps the recent-books adapter in a list layout with a title bar and an operation bar. It wires
 * the adapter as the list's item-click and scroll listener. It also handles long clicks,
 * operation-bar buttons and switching in and out of edit mode.
 */
package com.norrobex.recentlyread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.norrobex.view.TopListLayout;
import com.norrobex.view.dialog.RecentlyReadMenuDialog;
import com.norrobex.bookrecord.BookRecord;
import com.jb.kdbook.R;

import java.util.List;

public class RecentlyReadEditableListView extends
		TopListLayout implements android.widget.AdapterView.OnItemLongClickListener
		{

	private RecentlyReadAdapter adapter = null;

	public RecentlyReadEditableListView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
		topView.setBacktTitle(R.string.lastRead);
		adapter = new RecentlyReadAdapter(getContext(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnScrollListener(adapter);
		listView.setOnItemLongClickListener(this);
		setBackgroundResource(R.color.list_bg_color);
	}

	public void showMenuDialog() {
		// Opens the menu only while the list is visible and not in edit mode.
		if (listView.getVisibility() == View.VISIBLE && adapter.getMode() == RecentlyReadAdapter.MODE_NORMAL) {
			new RecentlyReadMenuDialog(getContext(), this).show();
		}
	}

	/**
	 * Returns true only if edit mode was active, which the activity's back handling uses to decide
	 * whether to finish.
	 */
	public boolean exitEditMode() {
		boolean flag = false;
		if (RecentlyReadAdapter.MODE_EDIT == adapter.getMode()) {
			adapter.setMode(RecentlyReadAdapter.MODE_NORMAL);
			adapter.deselectAll();
			this.operationBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			flag = true;
		}

		return flag;
	}

	public void enterEditMode() {
		adapter.setMode(RecentlyReadAdapter.MODE_EDIT);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Maps the three group buttons to select all, deselect all and delete selected.
		if (id == R.id.groupone) {
			adapter.selectAll();
		} else if (id == R.id.grouptwo) {
			adapter.deselectAll();
		} else if (id == R.id.groupthree) {
			adapter.deleteSelected();
		}
	}

	public void setRecentBookInfoList(List<BookRecord> bookInfoList) {
		adapter.setRecentBooks(bookInfoList);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean consume = false ;
		int itemCount = adapter.getCount();
		// Positions outside the adapter's range are not consumed. A valid one is always consumed,
		// even when showMenuDialog opens nothing.
		if (position < 0 || position >= itemCount){
			return consume;
		}

		showMenuDialog();
		consume = true;
		return consume;
	}

}
