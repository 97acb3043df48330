/*
 * Shows sign-in help as a list of question and answer pairs taken from two string-array resources,
 * under a header row. Everything is set up in initViews from onCreate. The skin and the dimming
 * mask are applied only after the top bar has been found, because applySkin uses topView.
 */
package com.norrobex.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SignDescriptionActivity extends BaseActivity {

	private TopView topView;
	private ListView listView;
	private SignDescriptionAdapter adapter;
	private View maskView;

	/**
	 * 初始化Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_description);
		initViews();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this),
				SkinResources.getSearchIcon(this));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		topView = (TopView) findViewById(R.id.top_view);
		listView = (ListView) findViewById(R.id.lsv);
		TopViewUtil.setup(this, topView);
		topView.setSearchVisibility(View.GONE);
		topView.setSelcetorVisibility(View.GONE);
		topView.setBacktTitle(R.string.sign_des_tips);
		topView.setBaseActivity(this);

		String[] question = this.getResources().getStringArray(
				R.array.sign_des_question);
		String[] answer = this.getResources().getStringArray(
				R.array.sign_des_answer);
		// Question i is matched with answer i; the adapter takes its row count from the question
		// array.
		if (question != null && answer != null) {
			View headerView = getLayoutInflater().inflate(
					R.layout.item_des_header, null);
			TextView headerTxt = (TextView) headerView
					.findViewById(R.id.tv_header);
			headerTxt.setText(R.string.sign_des_header);
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(headerView);
			adapter = new SignDescriptionAdapter(this);
			adapter.setData(question, answer);
			listView.setAdapter(adapter);
		}
		// Called here rather than at the start of onCreate, because topView must be assigned
		// first.
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources()
				.getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}
}
