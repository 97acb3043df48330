/*
 * Builds the search results screen: a list with a recommendation header, a paging footer and a
 * slide-in hint bar. init creates the adapter, header and loader, attaches the footer, and gives
 * the loader the loading, no-network and no-record views. When the list reaches its bottom edge,
 * the footer is clicked in code. While flinging, the hint bar slides in as the last visible item
 * moves down and slides out as it moves back up.
 */
package com.norrobex.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.util.AnimationHelper;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.jb.kdbook.R;

public class SearchResultView extends FrameLayout implements AbsListView.OnScrollListener {

	private ListViewExt listView;
	private SearchResultAdapter adapter;
	private SearchResultLoader loader = null;
	private SearchResultHeader header;
	private ListViewBottom bottomView;
	private String keyword = null;
	private int searchType = 0;
	private TextView shenmaSearchText;

	public SearchResultView(Context context, AttributeSet attrs, String key, int st) {
		super(context, attrs);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		setLayoutParams(param);
		// The keyword and sort type must be set before init(), which passes them to the loader.
		keyword = key;
		searchType = st;
		init();
	}

	protected void init() {
		inflate(getContext(), R.layout.mb_search_result, this);
		adapter = new SearchResultAdapter(getContext());
		header = new SearchResultHeader(getContext(), null);

		listView = (ListViewExt) findViewById(R.id.listview);
		
		listView.setBackgroundResource(R.color.fragment_bg_color);
		
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		
		listView.setVerticalScrollBarEnabled(false);
		// The header and footer are added before setAdapter, which older list views require.
		listView.addHeaderView(header);
		listView.setFadingEdgeLength(0);

		loader = new SearchResultLoader(adapter, header, keyword, searchType);
		NetFailShowView nfsv = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView lv = (LoadingView) findViewById(R.id.loading);
		NotRecordView nrv = (NotRecordView) findViewById(R.id.notRecordView);

		// bottomView is null on the first call; if init runs again, the old footer is removed so
		// that only one footer is attached.
		if (bottomView != null) {
			listView.removeFooterView(bottomView);
		} 
		bottomView = new ListViewBottom(getContext());
		listView.addFooterView(bottomView);
		

		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdgeReached(int edge) {
				// edge 2 is the bottom of the list
				if (edge == 2) {
					bottomView.onClick(bottomView);
				}
			}
		});

		loader.init(lv, bottomView, nfsv, nrv, listView);
		
		shenmaSearchText = (TextView) findViewById(R.id.tv_shenma_search);
		showSearchHint();
	}

	public void search(String key, int st) {
		// Only updates the query and starts no load itself; retry() loads only when the list is
		// empty.
		loader.updateQuery(key, st);
	}

	public void retry() {
		loader.loadIfEmpty();
	}
	
	private int scrollState = 0;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	private int lastPosition = 0;
	private boolean bottomShown = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(view == null || totalItemCount <= 0)
			return;
		
		// Direction is judged only while flinging: for example, a last visible position moving
		// from 10 to 12 slides the hint in, and a move back down to 9 slides it out.
		if(this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
			final int position = view.getLastVisiblePosition();
			
			if(position > lastPosition){
				// bottomShown keeps the slide animation from restarting on every scroll callback
				// in the same direction.
				if(!bottomShown){
					AnimationHelper.slideInAndStay(shenmaSearchText);
					bottomShown = true;
				}
			}else if(position < lastPosition){
				if(bottomShown){
					AnimationHelper.slideOutAndHide(shenmaSearchText);
					bottomShown = false;
				}
			}
			lastPosition = position;
		}
		
	}
	
	
	private void showSearchHint(){
		SpannableString spanString = new SpannableString("没搜到? 点击这里试试吧!");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#2196F3"));
        // The colour span covers characters 7 to 10 of the hint, so the indices must change if the
        // text changes.
        spanString.setSpan(span, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shenmaSearchText.setText(spanString);
	}

	public View getShenmaSearchBar(){
		return shenmaSearchText;
	}
	
}
