/*
 * Loads the monthly bundle list page by page and feeds it to MonthlyListAdapter and
 * MonthlyListHeadView. loadData shows the loading footer and asks for page startPage. handleData
 * posts each newer page to the inherited handler, which appends rows, refreshes the header's
 * title, description and cover, and advances the paging counters.
 */
package com.norrobex.monthly;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCMonthlyList;

/**
 * 包月列表加载器
 *
 */
public class MonthlyListRequest  extends ListLoader{

	
	private MonthlyListAdapter adapter = null;
	private MonthlyListHeadView headView = null;
	
	public MonthlyListRequest(MonthlyListAdapter adapter, MonthlyListHeadView headView)
	{
		this.adapter = adapter;
		this.headView = headView;
	}
	
	@Override
	public void notNetConnection(ProtocolRequest request) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				showLoadEnd();
			}});
		
	}

	@Override
	public void error(ProtocolRequest request) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				showLoadEnd();
			}});
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if(control instanceof DCMonthlyList)
		{
			final DCMonthlyList list = (DCMonthlyList)control;
			this.pageCount = list.getTotalPage();
			// A response for a page not newer than loadedPages is dropped, so a repeated page adds
			// no duplicate rows. With loadedPages at 2, page 3 sets loadedPages to 3 and startPage
			// to 4, and the next loadData sends pn=4.
			if(list.getCurrentPage()>loadedPages)
			{
				handler.post(new Runnable(){
					@Override
					public void run() {
						loadedPages = list.getCurrentPage();
						startPage = loadedPages + 1;
						// A page with a null data list still updates the header and the paging
						// counters.
						if(list.getDatalist()!=null)
						{
							adapter.getMonthlyList().addAll(list.getDatalist());
							adapter.notifyDataSetChanged();
						}
						headView.setTitle(list.getTitle());
						headView.setDescription(list.getIntro());
						headView.setCover(list.getImgSrc());
						showResult();
					}});
			}
		}
	}

	@Override
	public void finish(ProtocolRequest request) {
		
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void loadData() {
		showLoadingFooter();
		ProtocolRequest request = new ProtocolRequest(4481);
		request.setListener(this);
		request.putParam("pn",startPage+"");
		RequestManager.getInstance().execute(request);	
	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}
	
	


}
