/*
 * Lists the user's own monthly bundles through PersonalMonthlyAdapter, fed by
 * PersonalMonthlyRequest. onCreate hands the request the loading view, a ListViewBottom footer,
 * the network-failure view, an empty-state view and the ListView, then starts loading; a button
 * from the layout opens MonthlyListActivity. applySkin skins that button and the empty-state icon
 * along with the top view.
 */
package com.norrobex.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 查看我已包的月租
 *
 */
public class PersonalMonthlyListActivity extends BaseActivity implements
		View.OnClickListener {

	private PersonalMonthlyListActivity activity = this;
	private ListView listView = null;
	private TopView topView = null;
	private PersonalMonthlyAdapter adapter = null;
	private PersonalMonthlyRequest presenter = null;
	private View toMonthlyButton = null;
	  private View  maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_monthly_personal);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(activity,topView);
		topView.setBacktTitle(R.string.personitem10);
		topView.setBaseActivity(activity);
		toMonthlyButton = findViewById(R.id.btnToMonthly);
		toMonthlyButton.setOnClickListener(this);
		adapter = new PersonalMonthlyAdapter(this);
		presenter = new PersonalMonthlyRequest(this, adapter);
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		// The empty state here is a plain layout view rather than a NotRecordView as on the other
		// screens.
		View emptyView = findViewById(R.id.lynoMonthly);
		ListViewBottom bottom = new ListViewBottom(this);
		presenter.init(loadingView, bottom, netFailView, emptyView, listView);
		// The footer is both registered with the request and added before setAdapter, an order
		// older ListView versions require.
		listView.addFooterView(bottom);
		listView.setAdapter(adapter);
		// This is the only load call in the activity, and onResume is not overridden, so loading
		// is requested once per creation.
		presenter.loadIfEmpty();
		initSkin();
		applySkin();
		 maskView = new View(PersonalMonthlyListActivity.this);
	     maskView.setBackgroundColor(this.getResources().getColor(R.color._B5000000));
	     OverlayUtils.updateOverlay(PersonalMonthlyListActivity.this, maskView, false);
	}
	@Override
	protected void applySkin(){
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),  SkinResources.getSearchIcon(activity));
		// The button and the empty-state icon are looked up again here, so both must exist in the
		// layout whenever applySkin runs.
		findViewById(R.id.btnToMonthly).setBackgroundDrawable(SkinResources.getImportScanButtonBackground(activity));
    	((ImageView)findViewById(R.id.no_record_icon)).setImageDrawable(SkinResources.getNoDataIcon(activity));
	}

	@Override
	protected void refreshOverlay(){
		super.refreshOverlay();
		OverlayUtils.updateOverlay(PersonalMonthlyListActivity.this, maskView, true);
	}
	@Override
	public int getFunId() {
		return 4482;
	}

	@Override
	public void onClick(View v) {
		// Only the to-monthly button is registered with this listener.
		if (v == toMonthlyButton) {
			startActivity(new Intent(this, MonthlyListActivity.class));
		}

	}

}
