/*
 * Builds the monthly bundle list screen: a top bar, a ListView with MonthlyListHeadView as header
 * and ListViewBottom as footer, and a MonthlyListRequest that loads pages into MonthlyListAdapter.
 * init wires the request to the loading, failure and empty views. reload triggers loadIfEmpty, and
 * tapping a row opens MonthlyDetailActivity with that row's MonthlyData.
 */
package com.norrobex.monthly;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.data.MonthlyData;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

/**
 * 包月列表视图
 *
 */
public class MonthlyListView extends LinearLayout implements AdapterView.OnItemClickListener{

	
	private TopView topView = null;
	
	private MonthlyListHeadView headView = null;
	private MonthlyListAdapter adapter = null;
	private MonthlyListRequest request = null;
	
	private ListView listView;
	
	private BaseActivity activity;
	
	public MonthlyListView(BaseActivity ctx) {
		super(ctx);
		activity = ctx;
		init();
	}

	
	protected void init()
	{
		inflate(getContext(), R.layout.mb_monthly_list, this);
		topView = (TopView)findViewById(R.id.topview);
		topView.setBacktTitle(R.string.monthlylistview_1);
		topView.setBaseActivity(activity);
		adapter = new MonthlyListAdapter(getContext());
		
		headView = new MonthlyListHeadView(getContext());
		request = new MonthlyListRequest(adapter, headView);
		
		listView = (ListView)findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);//设置为不显示ListView的滚动条
		// Header and footer are added before setAdapter, because older Android versions throw if a
		// header is added after the adapter is set.
		listView.addHeaderView(headView);
		listView.setOnItemClickListener(this);
		
		NetFailShowView failView = (NetFailShowView)findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView)findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView)findViewById(R.id.notRecordView);
		ListViewBottom footView = new ListViewBottom(getContext());
		
		listView.addFooterView(footView);
		
		listView.setAdapter(adapter);
		request.init(loadingView, footView, failView, notRecordView, listView);
	}

	public void reload()
	{
		request.loadIfEmpty();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header takes list position 0, so every position is shifted by one: the first data
		// row arrives as 1 and maps to index 0.
		position--;
		// A header tap becomes -1 and a footer tap lands at or past the count, so both are
		// ignored.
		if(position<0||position>=adapter.getCount()) return;
		MonthlyData item = adapter.getMonthlyList().get(position);
		if (item != null) {
			Intent intent = new Intent(getContext(), MonthlyDetailActivity.class);
			intent.putExtra("extra_monthly_detail", item);
			getContext().startActivity(intent);
		}
		
	}

	
	
	
	



}
