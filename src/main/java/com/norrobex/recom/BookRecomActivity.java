package com.norrobex.recom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookRecomActivity extends BaseActivity{

	private int funId 			= 			0;
	private RecomListFragment 			presenter;
	private TopView 					topView			=			null;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it 			= 			getIntent();
		funId 				= 			4673;
		String funName		=			"";
		if(it!=null){
			funId 			= 			it.getIntExtra("funid", funId);
			funName			=			it.getStringExtra("name");
		}
		presenter 	= 			new RecomListFragment(this, null, funId, null);

        topView 			= 			presenter.getTopView();
        
        topView.getViewLeftCustom().setVisibility(View.GONE);
        topView.getBackView().setVisibility(View.VISIBLE);
        
        topView.setBacktTitle(funName);
        topView.setLeftTitleVisibility(View.GONE);
        topView.setBackTitleVisibility(View.VISIBLE);
        topView.setBackIconVisibility(View.VISIBLE);
        topView.setCenterTitleVisibility(View.GONE);
        
        TopViewUtil.setup(this,topView);
		
		setContentView(presenter.getRootView());
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(topView.getContext()), SkinResources.getSearchIcon(topView.getContext()));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	@Override
	public int getFunId() {
		return funId;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		presenter.release();
		System.gc();
	}
}
