/*
 * Shows the user's sign-in history as a paged list. onCreate builds the list with a loading footer
 * and hands the list and its status views to a SignHistoryLoader, which fetches pages and fills
 * SignHistoryAdapter. Reaching the list's bottom edge triggers the footer's click handler, so
 * scrolling and tapping load the next page the same way. loadIfEmpty starts the first request.
 */
package com.norrobex.sign;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import com.norrobex.list.ListLoader;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SignHistoryActivity extends BaseActivity implements
		HorizonScrollLayout.OnScrollListener {
	private SignHistoryActivity activity = this;
	private TopView topView = null;
	ListLoader historyLoader = null;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_signhistory);
		topView = (TopView) findViewById(R.id.topView);
		TopViewUtil.setup(activity, topView);
		topView.setBacktTitle(R.string.signhistory);
		topView.setBaseActivity(activity);
		// Final, so the edge listener below can call its click handler.
		final ListViewBottom footer = new ListViewBottom(this);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		ListViewExt listview = (ListViewExt) findViewById(R.id.listview);

		SignHistoryAdapter signHistoryAdapter = new SignHistoryAdapter(this);
		listview.setCacheColorHint(0);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		// The footer is added before setAdapter, so it is included when the list wraps the
		// adapter.
		listview.addFooterView(footer);

		listview.setAdapter(signHistoryAdapter);
		listview.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdgeReached(int edge) {
				// 滑到底部时加载下一页
				if (edge == 2) {
					// Pretends the footer was tapped, so the same code loads the next page.
					footer.onClick(footer);
				}
			}
		});
		// The loader is also given topView, because each response can replace the screen title.
		historyLoader = new SignHistoryLoader(this, signHistoryAdapter, topView);
		historyLoader.init(loadingView, footer, netFailView, notRecordView,
				listview);
		historyLoader.loadIfEmpty();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScreenChanged(int curScreen, int lastScreen) {
	}

	@Override
	public int getFunId() {
		// The same id as the request built in SignHistoryLoader.loadData.
		return 4567;
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(activity),
				SkinResources.getSearchIcon(activity));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
}
