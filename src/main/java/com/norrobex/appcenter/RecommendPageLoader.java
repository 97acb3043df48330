/*
 * Loads pages of recommended apps into a list through ScrollLoader. loadData shows the loading
 * footer and submits a request for startPage. handleData runs on the UI thread, appends each newer
 * page's apps to the adapter and advances startPage while pages remain. Errors and lost connection
 * both end loading with the load-end footer.
 */
package com.norrobex.appcenter;

import android.app.Activity;
import android.widget.ListView;

import com.norrobex.list.ScrollLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCApplicationRecommend;

/**
 * 用户推荐的应用的页面加载
 * 
 *
 */
public class RecommendPageLoader extends ScrollLoader {
	private Activity activity;
	private AppCenterAdapter adapter = null;
	/**
	 * The constructor replaces this default request type with the one the caller passes.
	 */
	private int requestType = 4106;
	
	public RecommendPageLoader(Activity act,AppCenterAdapter finalAdapter,int reqtype,ListView list){
		super(list, finalAdapter);
		activity = act;
		adapter = finalAdapter;
		requestType = reqtype;
	}

	@Override
	public void notNetConnection(ProtocolRequest protocolrequest) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoadEnd();
			}
		});
	}

	@Override
	public void error(ProtocolRequest protocolRequest) {
		// A failed request is handled exactly like a missing connection.
		notNetConnection(protocolRequest);
	}

	@Override
	public void handleData(ProtocolRequest protocol, final IControl control) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DCApplicationRecommend dc = (DCApplicationRecommend)control;
				
				// A response whose page is not beyond loadedPages is ignored, so a repeated or
				// late page is never appended twice.
				if(dc.getCurrentPage() > loadedPages){
					pageCount = dc.getTotalPage();
					loadedPages = dc.getCurrentPage();
					
					// The intro text comes only from the first page.
					if(loadedPages==1)
						adapter.setIntroText(dc.getIntro());
					
					// startPage moves on only while pages remain. With totalPage 3 and current
					// page 3, startPage keeps its old value.
					if(loadedPages < pageCount){
						startPage = loadedPages + 1;
					}
					adapter.getApps().addAll(dc.getApplicationRecommendInfos());
					adapter.notifyDataSetChanged();
					showResult();
				}
			}
		});
	}
	
	@Override
	public void loadData(){
		showLoadingFooter();
		ProtocolRequest protocolRequest = new ProtocolRequest(requestType);
		protocolRequest.setListener(this);
		// The page number is sent as its decimal string under "pn".
		protocolRequest.putParam("pn", startPage + ""); // 页码
		protocolRequest.submit();
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void finish(ProtocolRequest protocolRequest) {
	}
	
	@Override
	public int getDataCount(){
		return adapter.getCount();
	}

}
