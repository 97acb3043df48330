/*
 * Loads sign-in history pages for the base ListLoader and sends them to SignHistoryAdapter.
 * loadData sends request 4567 with the page number in startPage. handleData updates the paging
 * counters on the handler thread, passes the page to the adapter and shows the result. Network
 * errors and failures only end the loading state.
 */
package com.norrobex.sign;

import com.norrobex.ReaderDialogHost;
import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCSignHistoryList;
import com.norrobex.view.TopView;

public class SignHistoryLoader extends ListLoader {
	private SignHistoryAdapter adapter;
	private ReaderDialogHost host;
	private TopView topView;

	public SignHistoryLoader(ReaderDialogHost host,
			SignHistoryAdapter browseHistroyAdapter, TopView topView) {
		this.adapter = browseHistroyAdapter;
		this.host = host;
		this.topView = topView;
	}

	@Override
	public void notNetConnection(ProtocolRequest p) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadEnd();
			}
		});
	}

	@Override
	public void error(ProtocolRequest p) {
		notNetConnection(p);
	}

	@Override
	public void handleData(ProtocolRequest p, IControl control) {
		if (control instanceof DCSignHistoryList) {
			final DCSignHistoryList history = (DCSignHistoryList) control;
			// Pages already loaded are dropped. With loadedPages at 2, another page-2 response
			// returns here.
			if (history.getCurPage() <= loadedPages) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					pageCount = history.getTotalPage();
					// Paging example: page 1 of 3 sets startPage to 2, while page 3 of 3 leaves
					// startPage unchanged.
					loadedPages = history.getCurPage();
					// The page's title replaces the top bar title each time a page arrives.
					topView.setBacktTitle(history.getTitle());
					if (loadedPages < pageCount) {
						startPage = loadedPages + 1;
					}
					adapter.setData(history);
					adapter.notifyDataSetChanged();
					showResult();
				}
			});
		}
	}

	@Override
	public void finish(ProtocolRequest p) {
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void loadData() {
		// The footer shows loading until handleData or an error callback changes it.
		showLoadingFooter();
		ProtocolRequest pr = new ProtocolRequest(4567);
		pr.setListener(this);
		// Sends startPage as a string in the "pn" parameter; handleData moves it forward once a
		// page arrives.
		pr.putParam("pn", startPage + "");
		RequestManager.getInstance().execute(pr);
	}

	@Override
	public int getDataCount() {
		// Counts the records across all loaded pages, taken from the adapter.
		return adapter.getCount();
	}

}
