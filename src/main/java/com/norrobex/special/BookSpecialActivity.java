package com.norrobex.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookSpecialActivity extends BaseActivity {

	private BookSpecialActivity self = this;
	private LinearLayout specialLayout;
	private RecListContainer specialView;;
	private TopView topView;
	private BookSpecialLoader loader = null;
	private String bookName = "";
	private int funId;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_special);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(self, topView);

		topView.setBaseActivity(self);
		specialLayout = (LinearLayout) findViewById(R.id.special_ly);
		Intent intent = getIntent();
		bookName = intent.getStringExtra("name");
		funId = intent.getIntExtra("funid", 0);
		NetFailShowView failShowView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loading = (LoadingView) findViewById(R.id.loading);
		NotRecordView nrv = (NotRecordView) findViewById(R.id.notRecordView);
		if (funId != 0 && bookName != null) {
			topView.setBacktTitle(bookName);
			specialView = new RecListContainer(this, specialLayout);
			loader = new BookSpecialLoader(specialView, funId);
			loader.init(loading, null, failShowView, nrv, specialLayout);
		}

		applySkin();

		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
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
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	@Override
	protected void onResume() {
		if (loader != null) {
			loader.loadIfEmpty();
		}
		super.onResume();
	}

	@Override
	public int getFunId() {
		return funId != 0 ? funId : 4546;
	}
}
