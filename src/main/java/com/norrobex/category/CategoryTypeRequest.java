/*
 * Loads the category type list into a BookCategoryContainer and can also drive an InfoView's
 * loading state. loadData sends the request with response saving turned on and the page number.
 * handleData posts to the handler and passes the list to the container only when both the mid and
 * large lists are non-empty. getDataCount reads the container's type count, and finish ends
 * loading while that count is still zero.
 */
package com.norrobex.category;

import android.content.Context;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCTypeList;
import com.norrobex.util.ImageLoader;

import jb.activity.mbook.widget.InfoView;

public class CategoryTypeRequest extends ListLoader {
	private BookCategoryContainer container = null;
	private Context context = null;
	private InfoView infoView;
	
	public CategoryTypeRequest(Context context,BookCategoryContainer container) {
		this.context = context;
		this.container = container;
	}
	
	public CategoryTypeRequest(Context context,BookCategoryContainer container,InfoView infoView) {
		this.context = context;
		this.container = container;
		this.infoView = infoView;
	}
	
	@Override
	public void loadData() {
		showLoadingFooter();
		if(this.infoView != null) {
			this.infoView.setType(InfoView.Type.LOADING);
		}
		ProtocolRequest req = new ProtocolRequest(4007);
		req.setListener(this);
		req.SetSaveRes(true);
		req.putParam("pn", "" + startPage);
		RequestManager.getInstance().execute(req); // 发出请求
	}

	@Override
	public int getDataCount() {
		return container.getTypeCount();  
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	@Override
	public void loadIfEmpty() {
		// Calls release on the shared ImageLoader, then has the container reload its pending and
		// large-view images before the inherited empty check.
		ImageLoader il = ImageLoader.getInstance();
		il.release();
		container.refreshImages();
		super.loadIfEmpty();
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
	
	}

	@Override
	public void error(ProtocolRequest request) {

	}

	@Override
	public void handleData(ProtocolRequest request, final IControl control) {
		if(control instanceof DCTypeList) {
			final DCTypeList typeList = (DCTypeList)control;
			this.handler.post(new Runnable() {
			@Override
			public void run() {
				// A missing or empty mid or large list keeps the current page and ends loading.
				// Either way, showResult runs and the info view is hidden.
				if(typeList.getMids() != null && typeList.getLarges() != null &&
						typeList.getMids().size() > 0 && typeList.getLarges().size() > 0){
					container.setData(typeList);
				}else{
					showLoadEnd(); 
				}
				showResult();
				if(infoView != null) infoView.setType(InfoView.Type.GONE);
				}
			});
		}
		
	}

	@Override
	public void finish(ProtocolRequest request) {
		// While the container holds no types, loading is ended on the handler thread.
		if(container.getTypeCount() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showLoadEnd();
					if(infoView != null) 	
					{
					
					}
				}
				
			});
		}
	}

}
