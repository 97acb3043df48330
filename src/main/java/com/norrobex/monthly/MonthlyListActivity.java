/*
 * Hosts a MonthlyListView built in code as the whole content, skins the top view found inside it,
 * and asks that view to reload on every resume. A translucent mask is handed to OverlayUtils at
 * creation and again from refreshOverlay.
 */
package com.norrobex.monthly;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 包月列表
 *
 */
public class MonthlyListActivity extends BaseActivity {
	MonthlyListView contentView = null;
	private MonthlyListActivity activity = this;
	  private View  maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new MonthlyListView(this);
		this.setContentView(contentView);
		// The top view can only be found after setContentView, because it lives inside
		// MonthlyListView's view hierarchy.
		TopViewUtil.setup(activity,findViewById(R.id.topview));
		initSkin();
		applySkin();
		 maskView = new View(MonthlyListActivity.this);
	     maskView.setBackgroundColor(this.getResources().getColor(R.color._B5000000));
	     OverlayUtils.updateOverlay(MonthlyListActivity.this, maskView, false);
	}
	@Override
	protected void applySkin(){
		super.applySkin();
		findViewById(R.id.topview).setBackgroundDrawable(SkinResources.getToolbarBackground(activity));
	}

	@Override
	protected void refreshOverlay(){
		super.refreshOverlay();
		OverlayUtils.updateOverlay(MonthlyListActivity.this, maskView, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reload runs on every resume, including the first one right after onCreate.
		contentView.reload();
	}

	@Override
	public int getFunId() {
		return 4481;
	}
	
}
