/*
 * Screen that shows a paged book list configured from intent extras and driven by
 * CategoryBookPageLoader. The loader receives the loading, footer, network-failure and
 * empty-record views. When the list reaches an edge it triggers the footer, skinning styles the
 * top bar, and a translucent mask view is kept in step through OverlayUtils.
 */
package com.norrobex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.category.BookCategoryAdapter;
import com.norrobex.category.CategoryBookPageLoader;
import com.norrobex.stat.Statistics;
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

public class BookListActivity extends BaseActivity {

	private BookListActivity self;
	private CategoryBookPageLoader listController;
	private int funId;
	private TopView topView;
	private int id;
	private int st;
	private String bookName;
		
	private View loadingMask;
		
	/**
	 * These defaults match the extra defaults read in onCreate: id -1, st 3 and an empty book
	 * name.
	 */
	public BookListActivity(){
		self = this;
		id = -1;
		st=3;
		bookName="";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mb_book_category_booklist);
		topView = (TopView)findViewById(R.id.topview);
        TopViewUtil.setup(self, topView);
		// Missing extras fall back to funid 4516, id -1 and st 3; bookname and title may come back
		// null.
		funId = getIntent().getIntExtra("funid", 4516);
		id = getIntent().getIntExtra("id", -1);
		st = getIntent().getIntExtra("st", 3);
		bookName = getIntent().getStringExtra("bookname");
		String title = getIntent().getStringExtra("title");
		topView.setBacktTitle(title != null && !title.equals("") ? title : "");
		topView.setBaseActivity(self);
		ListViewExt listView = (ListViewExt)findViewById(R.id.listview);		
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// For funId 4024 the title is rebuilt from bookName wrapped in two string resources, which
		// overrides the title extra set above.
		if(funId == 4024){
			topView.setBacktTitle(this.getString(R.string.booklistactivity_1) + bookName + this.getString(R.string.booklistactivity_2));
		}
		NetFailShowView netFailView = (NetFailShowView)findViewById(R.id.netFailView);
		LoadingView loading = (LoadingView)findViewById(R.id.loading);
		NotRecordView notrecordView = (NotRecordView)findViewById(R.id.notRecordView);
		BookCategoryAdapter adapter = new BookCategoryAdapter(this);
		final ListViewBottom footerView = new ListViewBottom(this);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// When the list reports edge 2, the footer's own click handler runs as if it had been
		// tapped.
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener(){

			@Override
			public void onEdgeReached(int edge) {
				if(edge == 2){
					footerView.onClick(footerView);
				}
				
			}
			
		});
		listController = new CategoryBookPageLoader(topView, adapter, 0, title, funId, id, st, bookName);
		listController.init(loading, footerView, netFailView, notrecordView, listView);
		listController.loadIfEmpty();
		
		// applySkin runs only after topView is assigned, because the override dereferences it.
		initSkin();
		applySkin();
		
		// The mask is first applied with false, while refreshOverlay passes true on later updates.
		loadingMask = new View(this);
		loadingMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, loadingMask, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, loadingMask, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public int getFunId() {
		return funId;
	}
	
	@Override
	public String getStatRecord() {
		// Reports the id extra, or -1 when it is absent, in the format that
		// Statistics.formatNullableLevel produces.
		return Statistics.formatNullableLevel(id);
	}

}
