/*
 * Loads one topic's book list page by page into a TopicBookAdapter and shows the topic title in
 * the TopView. loadData sends request 4006 with the next page number, the topic id and the title.
 * The reply arrives in handleData, which posts to the inherited handler to update the paging
 * fields from ListLoader, append the books and refresh the list. A missing connection and an error
 * both only end the loading footer.
 */
package com.norrobex.topic;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.control.dataControl.DCBookSummary;
import com.norrobex.view.TopView;

public class BookTopicRequest extends ListLoader{
	
	private TopicBookAdapter adapter = null;
	private int specId = 0;
	private String title;
	private TopView topView = null;
	
	public BookTopicRequest(TopView topView,TopicBookAdapter adapter,int specId,String title) {
		this.adapter = adapter;
		this.specId = specId;
		this.title = title;
		this.topView = topView;
	}

	@Override
	public void loadData() {
		showLoadingFooter();
		// The listener is this loader, so the reply comes back through handleData, error or
		// notNetConnection.
		ProtocolRequest req = new ProtocolRequest(4006);
		req.setListener(this);

		// handleData advances startPage, so each call asks for the page after the last one
		// applied; every parameter is sent as a string.
		req.putParam("pn", startPage+"");
		req.putParam("specid", specId+"");
		req.putParam("fy", "1");
		req.putParam("titl", title);
		RequestManager.getInstance().execute(req);
	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}


	@Override
	public void notNetConnection(ProtocolRequest request) {
		handler.post(new Runnable(){

			@Override
			public void run() {
				showLoadEnd();
			}
			
		});
		
	}

	@Override
	public void error(ProtocolRequest request) {
		// Errors are handled like a missing connection: the footer shows the load end and no data
		// changes.
		notNetConnection(request);
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if(control instanceof DCBookSummary) {
			DCBookSummary summary = (DCBookSummary)control;
		}
		if (control instanceof DCBookList){
			final DCBookList bookList = (DCBookList)control;
			// A page number not above loadedPages is dropped, so a repeated or late reply for an
			// earlier page adds no duplicate books.
			if(bookList.getCurrentPage() > loadedPages)
				handler.post(new Runnable(){
					public void run()
					{
						// Example: page 2 of 5 gives loadedPages 2 and startPage 3; on page 5 of 5
						// startPage is left unchanged.
						pageCount = bookList.getTotalPage();
						loadedPages = bookList.getCurrentPage();
						if(loadedPages < pageCount)
						{
							startPage = loadedPages + 1;
						}
						
						// fall back to the requested title when the server sends none
						if(bookList.getTitle() != null && !"".equals(bookList.getTitle()))
							topView.setBacktTitle(bookList.getTitle());
						else
							topView.setBacktTitle(title);
						
						// Books are appended before notifyDataSetChanged so the list redraws with
						// the new rows.
						adapter.addBooks(bookList);
						adapter.notifyDataSetChanged();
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

}
