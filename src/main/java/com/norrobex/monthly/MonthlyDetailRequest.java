/*
 * Loads a monthly bundle's detail page with one request carrying the bundle id, then routes each
 * parsed response: a DCMonthlyDetail fills the header view, and a DCBookList fills the book
 * adapter. All UI work is posted to the inherited handler. A failure or a lost connection only
 * calls showLoadEnd.
 */
package com.norrobex.monthly;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.control.dataControl.DCMonthlyDetail;

/**
 * 包月详情点击项加载器
 *
 */
public class MonthlyDetailRequest extends ListLoader {

	
	private MonthlyDetailAdapter adapter = null;
	private MonthlyDetailHeadView headView = null;
	private int bundleId = 0;
	
	public MonthlyDetailRequest(MonthlyDetailAdapter adapter, MonthlyDetailHeadView headView,int bundleId)
	{
		this.adapter = adapter;
		this.headView = headView;
		this.bundleId = bundleId;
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
	public void handleData(ProtocolRequest request, final IControl control) {
		if(control instanceof DCMonthlyDetail)
		{
			handler.post(new Runnable(){
				@Override
				public void run() {
					headView.bindDetail((DCMonthlyDetail)control);
				}});
		}else if(control instanceof DCBookList){
			// Books are taken only while the adapter is empty, so any later DCBookList is ignored.
			// The paging fields are copied from the first list only.
			if(adapter.getCount()==0)
			{
				final DCBookList list = (DCBookList)control;
				this.pageCount = list.getTotalPage();
				this.loadedPages = list.getCurrentPage();
				handler.post(new Runnable(){
					@Override
					public void run() {
						adapter.getBooks().addAll(list.getBookList());
						adapter.notifyDataSetChanged();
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
		ProtocolRequest request = new ProtocolRequest(4483);
		request.setListener(this);
		// The bundle id is sent as a string parameter, and no page number is sent.
		request.putParam("bundleid", bundleId+"");
		RequestManager.getInstance().execute(request);	
	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}
	
		
	

}
