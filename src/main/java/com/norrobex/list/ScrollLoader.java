/*
 * Copies each scroll state into the adapter's mode field. It redraws the adapter when scrolling
 * goes idle or starts by touch, but not on fling. The constructor registers it as the list's
 * scroll listener, replacing any earlier one.
 */
package com.norrobex.list;

import android.widget.AbsListView;
import android.widget.ListView;

import com.norrobex.image.BaseListAdapter;

public abstract class ScrollLoader extends ListLoader implements AbsListView.OnScrollListener {
	private BaseListAdapter adapter = null;
	private ListView listView = null;
	private int threshold = 4;
	private boolean scrolling = false;
	private int lastFirstVisible = -1;
	private int lastTotal = -1;
	
	public ScrollLoader(ListView listView, BaseListAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
		listView.setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.mode = scrollState;
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			adapter.notifyDataSetChanged();
		
	}
}
