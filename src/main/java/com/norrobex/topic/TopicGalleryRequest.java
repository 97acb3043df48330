/*
 * Loads the paged topic list for a topic gallery screen into a TopicAdapter, and fills a
 * GalleryHeaderView with recommendation items. loadData sends request 4005 with only the page
 * number. handleData sorts each reply by its type: DCTopicList pages go to the adapter and
 * DCRecList items go to the header. All view and paging changes are posted to the inherited
 * handler. A missing connection and an error both only end the loading footer.
 */
package com.norrobex.topic;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.StateHolder;

import java.util.ArrayList;
import java.util.List;

public class TopicGalleryRequest extends ListLoader{
	
	private TopicAdapter adapter = null;
	private GalleryHeaderView headerView = null;
	

	public TopicGalleryRequest(TopicAdapter adapter,GalleryHeaderView headerView) {
		
		this.adapter = adapter;
		this.headerView = headerView;

	}

	@Override
	public void loadData() {
		showLoadingFooter();
		ProtocolRequest req = new ProtocolRequest(4005);
		req.setListener(this);

		req.putParam("pn", startPage+"");
		RequestManager.getInstance().execute(req);
	}
	
	@Override
	public void loadIfEmpty()
	{
		// The image loader is released each time. Existing rows are then redrawn through
		// notifyDataSetChanged, and after that the base class decides whether to fetch.
		ImageLoader.getInstance().release();
		if (getDataCount() > 0)
		{
			adapter.notifyDataSetChanged();
		}
		super.loadIfEmpty();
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
		// Errors get the same footer handling as a missing connection.
		notNetConnection(request);
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {

		if (control instanceof DCTopicList){
			final DCTopicList topicList = (DCTopicList)control;
			// only pages newer than the last loaded one are applied
			if(topicList.getCurrentPage() > loadedPages)
				handler.post(new Runnable(){
					public void run()
					{
						// Same paging step as for books: page 1 of 3 gives loadedPages 1 and
						// startPage 2, and on the last page startPage stays as it was.
						pageCount = topicList.getTotalPage();
						loadedPages = topicList.getCurrentPage();
						if(loadedPages < pageCount)
						{
							startPage = loadedPages + 1;
						}
						// Topics are appended before the refresh so the new rows appear in the
						// redraw.
						adapter.addTopics(topicList);
						adapter.notifyDataSetChanged();
						showResult();
					}
				});
		}else if(control instanceof DCRecList){
			final DCRecList recList = (DCRecList)control;
			// Recommendation replies skip the page check, so each reply is passed to the header in
			// full; nothing happens when no header view was supplied.
			handler.post(new Runnable(){
				public void run()
				{
					if(headerView != null)
					{
						List<StateHolder> hList = new ArrayList<StateHolder>();
						for(int i=0;i<recList.getRecList().size();i++)
						{
							// Each StateHolder carries the cover URL as its text and the whole
							// recommendation item as its data, in list order.
							StateHolder sh = new StateHolder();
							sh.text = recList.getRecList().get(i).getCover().getSrc();
							sh.data = recList.getRecList().get(i);
							hList.add(sh);
						}
						
						headerView.setData(hList);

					}
						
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
