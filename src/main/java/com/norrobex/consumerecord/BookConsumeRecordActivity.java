/*
 * Shows the user's consumption history in one list page inside a HorizonScrollLayout. initViews
 * sets up the title bar, then the scroll container, then the list page. initListPage connects a
 * ConsumeRecordAdapter of type 2 to a RecordDataLoader, hands the loader its loading, failure and
 * empty-state views, and starts the first load if no data is present. The loaders list maps screen
 * indexes to loaders, and onScreenChanged uses it to load a screen when it is shown. Skin and
 * overlay overrides restyle the toolbar and refresh the dimming mask.
 */
package com.norrobex.consumerecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.list.ListLoader;
import com.norrobex.rechargerecord.RecordDataLoader;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 我的阅读-消费记录
 *
 */
public class BookConsumeRecordActivity extends BaseActivity  implements HorizonScrollLayout.OnScrollListener{
	private TopView topView;
	private HorizonScrollLayout scrollLayout = null;
	private BookConsumeRecordActivity activity = this;
	
	private ListLoader currentLoader = null;
	private LayoutInflater inflater = null;
	
	private List<ListLoader> loaders = new ArrayList();
	/** 蒙版 */
	private View maskView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_consumerecord);
		this.initViews();
	}

	private void initViews(){
		inflater = LayoutInflater.from(activity);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
		topView.setBacktTitle(R.string.consume_record);
		topView.setBaseActivity(activity);
		initScrollLayout();
		initListPage();
	}
	
	/** 初始化列表滚动容器 */
	private void initScrollLayout() {
		// The container is looked up only once; later calls reuse the same instance.
		if (scrollLayout == null) {
			scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
		}
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
	}
	
	/** 初始化公共列表页面组件 */
	private void initListPage() {
		View listPage = inflater.inflate(R.layout.mb_listpage_item, null);
		listPage.setBackgroundColor(getResources().getColor(R.color.listview_unsel_style1));
		scrollLayout.addView(listPage);
		NetFailShowView netFailView = (NetFailShowView) listPage.findViewById(R.id.netFailView);
		LoadingView loading = (LoadingView) listPage.findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView) listPage.findViewById(R.id.notRecordView);
		final ListViewBottom loading2 = new ListViewBottom(this);
		ListViewExt listView = (ListViewExt) listPage.findViewById(R.id.listview);

		ConsumeRecordAdapter tp1Adapter = new ConsumeRecordAdapter(this,2);
		currentLoader = new RecordDataLoader(this, tp1Adapter);
		// The loader gets its status views before its first load, so loadIfEmpty can already show
		// the loading state.
		currentLoader.init(loading, loading2, netFailView, notRecordView, listView);
		currentLoader.loadIfEmpty();
		listView.setCacheColorHint(0);
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
		listView.addFooterView(loading2);
		listView.setAdapter(tp1Adapter);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdgeReached(int arg0) {
				// Only an edge report of 2 triggers a load: clicking the footer asks the loader
				// for the next page.
				if(arg0 == 2) {
					loading2.onClick(loading2);
				}
			}
		});
		// The list holds one loader, so onScreenChanged always takes the else branch and reloads
		// index 0 if that page is empty.
		loaders.add(currentLoader);
		this.refreshOverlay();
		this.applySkin();
		
		// The mask view is created here and then handed to OverlayUtils with false.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(BookConsumeRecordActivity.this, maskView, false);
	}
	
	@Override
	protected void applySkin() { 
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),SkinResources.getSearchIcon(activity));
	}
	
	@Override
	protected void refreshOverlay(){
		super.refreshOverlay();
		OverlayUtils.updateOverlay(BookConsumeRecordActivity.this, maskView, true);
	}
	
	@Override
	public void onScreenChanged(int currentScreen, int lastScreen) {
		// Picking a loader by screen index works only while loaders has one entry per page added
		// to scrollLayout, in the same order.
		if(currentLoader != null && loaders.size() > 1){
			ListLoader loader = (ListLoader)(loaders.get(currentScreen));
			loader.loadIfEmpty();
		}else {
			loaders.get(0).loadIfEmpty();
		}
	}

}
