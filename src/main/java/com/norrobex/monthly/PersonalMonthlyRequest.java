/*
 * Loads the user's subscription list page by page into PersonalMonthlyAdapter. loadData shows the
 * loading footer and requests page startPage. handleData posts each newer page to the inherited
 * handler, and a failure or a lost connection ends the loading display. After each request, finish
 * shows the result and an unlogin_tips toast when AppConfig.getBuglyUid() is empty.
 */
package com.norrobex.monthly;

import android.content.Context;

import com.norrobex.AppConfig;
import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCPersonalMonthlyList;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

/**
 * 包月订阅列表加载器
 *
 */
public class PersonalMonthlyRequest extends ListLoader {

	
	private PersonalMonthlyAdapter adapter = null;
    private Context context;

	public PersonalMonthlyRequest(Context context,PersonalMonthlyAdapter adapter)
	{
		this.adapter = adapter;
        this.context = context;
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
		// An error is handled exactly like a lost connection.
		notNetConnection(request);
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if(control instanceof DCPersonalMonthlyList)
		{
		 	final DCPersonalMonthlyList list = (DCPersonalMonthlyList)control;
		 	this.pageCount = list.getTotalPage();
			// Only a page newer than loadedPages is applied. After page 1, loadedPages is 1 and
			// startPage is 2, so the next request asks for pn=2. An empty page still advances both
			// counters.
			if(list.getCurrentPage()>loadedPages)
			{
			  handler.post(new Runnable(){
				@Override
				public void run() {
					loadedPages = list.getCurrentPage();
					startPage = loadedPages + 1;
					if(list.getDatalist().size()>0)
					{
						adapter.getItems().addAll(list.getDatalist());
						adapter.notifyDataSetChanged();
					}
					showResult();
				}});
			}
		}
	}

	@Override
	public void finish(ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs after every request, successful or not, so while the uid stays empty
                // the toast appears each time.
                if((AppConfig.getBuglyUid().length()<=0)){
                    showResult();
                    ToastUtils.showToast(context,R.string.unlogin_tips,1);
                }
            }
        });
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void loadData() {
		showLoadingFooter();
		ProtocolRequest request = new ProtocolRequest(4482);
		request.setListener(this);
		request.putParam("pn",startPage+"");
		RequestManager.getInstance().execute(request);		
	}
	

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}

}
