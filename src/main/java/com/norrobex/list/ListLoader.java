/*
 * Base for paged list screens: a subclass supplies getDataCount and loadData, then after each load
 * step calls one of the show methods. These decide what the user sees among the loading dialog,
 * footer, fail view, empty view and content view. Each show method branches on whether any data is
 * held yet, so the first page uses full-screen views and later pages change only the footer state.
 * init must run first; it routes footer clicks and the fail view's retry to onRequestClick, which
 * calls loadData.
 */
package com.norrobex.list;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.norrobex.net.ControlCallback;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.NetFailShowView;

import jb.activity.mbook.utils.DialogController;

public abstract class ListLoader implements RequestClickListener,ControlCallback {
	protected Handler handler = new Handler();
	/**
	 * Paging counters the subclass keeps; the show methods treat loadedPages below pageCount as
	 * more pages left.
	 */
	protected int startPage = 1;
	protected int pageCount = 1;
	protected int loadedPages = 0;
	
	protected DialogController loadingDialog = null;
	protected StatusListener footerView = null;
	protected View failView = null;
	protected View emptyView = null;
	protected View contentView = null;
	boolean enabled = true;
	
	public abstract int getDataCount();
	
	public void init(View activity, final StatusListener footerView, 
			final View failView, final View emptyView, final View contentView) {
		// contentView must be non-null here even though the show methods allow null, since its
		// context builds the dialog.
		loadingDialog = new DialogController(contentView.getContext());
		this.footerView = footerView;
		this.failView = failView;
		this.emptyView = emptyView;
		this.contentView = contentView;
		
		// Only a ListViewBottom footer forwards clicks; any other StatusListener just receives
		// states.
		if (footerView instanceof ListViewBottom)
			((ListViewBottom)footerView).setOnClickReuqest(this);
		
		if (this.failView instanceof NetFailShowView) {
			((NetFailShowView)this.failView).setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {
				@Override
				public void tryAgainClickListener(View failView) {
					onRequestClick(failView);
				}
			});
		}
	}
	
	@Override
	public void onRequestClick(View v) {
		loadData();
	}
	
	/**
	 * Loads only while nothing is held, so repeat calls leave a filled list alone.
	 */
	public void loadIfEmpty() {
		if (getDataCount() == 0)
			loadData();
	}
	
	public abstract void loadData();
	
	protected void showResult() {
		if (getDataCount() == 0) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null)
				footerView.setState(0);

			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.VISIBLE);
			
			if (contentView != null)
				contentView.setVisibility(View.GONE);
		} else {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null) {
				// E.g. pageCount 3: after page 2 the footer gets state 1; after page 3 it gets 0
				// and, in a ListView, is removed and nulled, so later show calls skip it.
				if (loadedPages < pageCount) {
					footerView.setState(1);
				} else {
					footerView.setState(0);
					if (contentView instanceof ListView) {
						((ListView)contentView).removeFooterView((View)footerView);
						footerView = null;
					}
				}
			}
			
			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same effect as showLoadError: with no data the fail view shows, otherwise the footer gets
	 * state 2 while pages remain.
	 */
	protected void showLoadEnd() {
		if (getDataCount() == 0) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null)
				footerView.setState(0);

			if (failView != null)
				failView.setVisibility(View.VISIBLE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.GONE);
		} else {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null) {
				if (loadedPages < pageCount)
					footerView.setState(2);
				else
					footerView.setState(0);
			}
			
			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showLoadError() {
		if (getDataCount() == 0) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null)
				footerView.setState(0);

			if (failView != null)
				failView.setVisibility(View.VISIBLE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.GONE);
		} else {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null) {
				if (loadedPages < pageCount)
					footerView.setState(2);
				else
					footerView.setState(0);
			}
			
			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first page shows the dialog over hidden views; later pages keep content visible and put
	 * the footer in state 3.
	 */
	protected void showLoadingFooter() {
		if (getDataCount() == 0) {
			if (loadingDialog != null)
				loadingDialog.show();
			
			if (footerView != null)
				footerView.setState(0);

			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.GONE);
		} else {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			
			if (footerView != null)
				footerView.setState(3);

			if (failView != null)
				failView.setVisibility(View.GONE);
			
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);
		}
	}
}
