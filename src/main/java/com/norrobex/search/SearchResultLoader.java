/*
 * Loads pages of search results for a keyword and sort type and feeds them into the adapter and
 * the optional recommendation header. Without a header, loadData sends request 4024 with the
 * newsearch flag; with a header it sends 4571. handleData posts all paging and adapter updates
 * through the handler. No network and errors only show the load-end footer.
 */
package com.norrobex.search;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecListAndBookList;

import java.net.URLEncoder;

public class SearchResultLoader extends ListLoader {

	private CachedImageAdapter adapter = null;
	private String keyword = null;
	private int sortType = 0;
	private SearchResultHeader header;

	public SearchResultLoader(CachedImageAdapter bla, SearchResultHeader header, String key, int sort) {
		super();

		adapter = bla;
		this.header = header;
		this.keyword = key;
		this.sortType = sort;
	}

	/**
	 * Only the next loadData uses the new query; the paging and the adapter contents are not
	 * reset.
	 */
	public void updateQuery(String key, int sort) {
		this.keyword = key;
		this.sortType = sort;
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
		if ((adapter instanceof SearchResultAdapter)) {
			final DCRecListAndBookList result = (DCRecListAndBookList) control;

			handler.post(new Runnable() {

				@Override
				public void run() {
					pageCount = result.getTotalPage();
					loadedPages = result.getCurrentPage();
					// The next page moves forward only while pages remain; for example, page 2 of
					// 5 sets startPage to 3, and page 5 of 5 leaves it as it is.
					if (loadedPages < pageCount) {
						startPage = loadedPages + 1;
					}
					if (result.getBookListSize() > 0) {
						if (adapter instanceof SearchResultAdapter) {
							((SearchResultAdapter) adapter).addBooks(result.getBookList(), result.getTotal());
						}
					}

					// Recommended items shown in the header are counted in extraCount, so
					// getDataCount is not zero when only recommendations came back.
					if (header != null && result.getDcRec() != null && result.getDcRec().getRecList().size() > 0) {
						extraCount = result.getDcRec().getRecList().size();
						header.setData(result.getDcRec());
					}
					
					if(adapter.getCount() == 0){
						if(extraCount > 0){
						}
					}

					adapter.notifyDataSetChanged();
					
					showResult();
				}
			});
		}
	}

	int extraCount = 0;
	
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
		ProtocolRequest request;
		if(header == null){
			request = new ProtocolRequest(4024);
			request.putIntParam("newsearch", 1);	
		}else{
			request = new ProtocolRequest(4571);
		}
		request.putIntParam("pn", startPage);
		// The keyword is URL-encoded before it is sent.
		request.putParam("k", URLEncoder.encode(keyword));
		request.putIntParam("st", sortType);
		request.setListener(this);
		RequestManager.getInstance().execute(request);
	}

	@Override
	public int getDataCount() {
		return adapter.getCount() + extraCount;
	}

}
