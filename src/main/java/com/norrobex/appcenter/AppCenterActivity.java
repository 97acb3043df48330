/*
 * Shows a single paged list of recommended apps, whose title and loader depend on the
 * "appCenter_funid" extra. onCreate wires the list, its footer and its state views to an
 * AppCenterAdapter and to a RecommendPageLoader built with the same funId. onResume asks the
 * loader to fetch only when the list is empty, so the first load comes from the first resume.
 * funId is also reported through getFunId.
 */
package com.norrobex.appcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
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

public class AppCenterActivity extends BaseActivity {

	/**
	 * Starts at 4106, and onCreate replaces it from the extra with the same default.
	 */
	private int funId = 4106;
	private TopView topView;
	private RecommendPageLoader controller;
	private AppCenterActivity self = this;
	private View backgroundView;

	private AppCenterAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		funId = getIntent().getIntExtra("appCenter_funid", 4106);
		setContentView(R.layout.mb_app_center);
		topView = (TopView) findViewById(R.id.topView);
		TopViewUtil.setup(self, topView);
		// Only 4106 and 4495 set a title here; any other value keeps whatever TopViewUtil.setup
		// showed.
		if (funId == 4106) {
			topView.setBacktTitle(R.string.appcenteractivity_1);
		} else if (funId == 4495) {
			topView.setBacktTitle(R.string.bookshelf_freeguli);
		}
		topView.setBaseActivity(this);

		ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		NetFailShowView notNetView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		adapter = new AppCenterAdapter(this);
		final ListViewBottom bottom = new ListViewBottom(this);
		listView.addFooterView(bottom);
		listView.setAdapter(adapter);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

			@Override
			public void onEdgeReached(int edge) {
				// edge 2 triggers the load-more footer
				if (edge == 2) {
					bottom.onClick(bottom);
				}
			}
		});
		// The loader receives the same funId that chose the title, along with the adapter it
		// fills.
		controller = new RecommendPageLoader(this, adapter, funId, listView);

		controller.init(loadingView, bottom, notNetView, notRecordView,
				listView);
		initSkin();
		applySkin();
		// A translucent view handed to OverlayUtils, first with false here and then with true
		// whenever refreshOverlay runs.
		backgroundView = new View(this);
		backgroundView.setBackgroundColor(getResources().getColor(
				R.color._B5000000));
		OverlayUtils.updateOverlay(this, backgroundView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(self),
				SkinResources.getSearchIcon(self));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, backgroundView, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume. It goes through loadIfEmpty rather than a plain load, so coming
		// back to the screen does not reload a filled list.
		controller.loadIfEmpty();
	}

	@Override
	public int getFunId() {
		return funId;
	}
}
