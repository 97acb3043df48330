/*
 * Pages the notice list. loadData requests page startPage, and each response is applied to
 * MessageListAdapter through the handler, but only when its page is newer than the last one
 * loaded. Failures only end the loading state.
 */
package com.norrobex.msgcenter;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCMessageList;

public class MessageListLoader extends ListLoader {
	private MessageListAdapter adapter;

	public MessageListLoader(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadEnd();
			}
		});
	}

	@Override
	public void error(ProtocolRequest request) {
		notNetConnection(request);
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if (control instanceof DCMessageList) {
			final DCMessageList result = (DCMessageList) control;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result.getCurrentPage() > loadedPages) {
						pageCount = result.getTotalPage();
						loadedPages = result.getCurrentPage();
						if (loadedPages < pageCount) {
							startPage = loadedPages + 1;
						}
						adapter.updateMessages(result);
						adapter.notifyDataSetChanged();
					}
					showResult();
				}
			});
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
		ProtocolRequest request = new ProtocolRequest(4457);
		request.setListener(this);
		request.putParam("pn", "" + startPage);
		RequestManager.getInstance().execute(request);
	}
	
	@Override
	public int getDataCount() {
		return adapter.getCount();
	}
}
