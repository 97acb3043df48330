/*
 * Loads category book lists page by page into a BookCategoryAdapter and updates the title bar.
 * loadData builds one ProtocolRequest whose parameters depend on requestType, and this loader is
 * the listener for that request. Replies come back through handleData, error or notNetConnection,
 * which post their UI work through handler. The paging fields startPage, loadedPages and pageCount
 * carry state between calls: handleData advances them, and the next loadData reads startPage.
 */
package com.norrobex.category;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.view.TopView;

import java.net.URLEncoder;

/**
 * 分类书籍数据加载
 */
public class CategoryBookPageLoader extends ListLoader{
	private BookCategoryAdapter adapter = null;
	/* 数据获取类型 */
	private int bookType = 1;
	/* 标题 */
	private String title = "";
	/* 数据协议类型 */
	private int requestType = 0;
	/* 搜索类型 */
	private int searchType = 3;
	/*关键字*/
	private String keyword = "";
	private int listId; //普通id类别
	private TopView topView;

	public CategoryBookPageLoader(TopView topView, BookCategoryAdapter adapter, int bookType, String title, int requestType){
		super();
		this.adapter = adapter;
		this.bookType = bookType;
		this.title = title;
		this.requestType = requestType;
		this.topView = topView;
	}
	

	public CategoryBookPageLoader(TopView topView, BookCategoryAdapter adapter, int bookType, String title,
			int requestType, int listId, int searchType, String keyword){
		this(topView, adapter, bookType, title, requestType);
		this.listId = listId;
		this.searchType = searchType;
		this.keyword = keyword;
	}

	@Override 
	public void loadData() {
		showLoadingFooter();
		// A requestType of 0 is replaced in the field itself, so every later call also sends 4516.
		if(requestType == 0) {
			requestType = 4516;
		}
		ProtocolRequest request = new ProtocolRequest(requestType);
		request.setListener(this);
		// Each of the three known types sends its own parameter set. Any other type is sent with
		// no parameters.
		if(requestType == 4433) {
			request.putParam("pn", "" + startPage);
			request.putParam("id", "" + this.listId);
		}else if(requestType == 4516) {
			request.putParam("bty", "" + bookType);
			request.putParam("pn", "" + startPage);
			request.putParam("titl", "" + title);
		}else if(requestType == 4024) {
			request.putParam("st", "" + searchType);
			request.putParam("k", URLEncoder.encode(keyword));
			request.putIntParam("newsearch", 1);
			request.putParam("pn", ""+ startPage);
		}
		RequestManager.getInstance().execute(request); 
	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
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
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadEnd();
			}
		});
	}

	@Override
	public void finish(ProtocolRequest request) {
		
	}

	@Override
	public void handleData(final ProtocolRequest request,
			IControl control) {
		if(control instanceof DCBookList){
			final DCBookList bookList = (DCBookList)control;
			// The page is checked before posting and again inside the runnable, because another
			// reply may advance loadedPages before this one runs. For example, if loadedPages is 2
			// and page 2 arrives again, it is dropped and its books are not added twice.
			if(bookList.getCurrentPage() > loadedPages){
				handler.post(new Runnable() {
					@Override 
					public void run() {
						if (bookList.getCurrentPage() <= loadedPages) {
							return;
						}
						pageCount = bookList.getTotalPage();
						loadedPages = bookList.getCurrentPage();
						if(null != bookList.getTitle() && !"".equals(bookList.getTitle())){
							// The title is applied only when it is non-empty and the reply is not
							// for request 4516.
							if(request.getFunId() != 4516){
								topView.setBacktTitle(bookList.getTitle());
							}
						}
						// startPage moves forward only while pages remain. With 5 pages in total
						// and 3 loaded it becomes 4; at 5 of 5 it stays where it was.
						if(loadedPages < pageCount){
							startPage = loadedPages + 1;
						}
						adapter.addBooks(bookList);
						adapter.notifyDataSetChanged();
						showResult();
					}
				});
			}
		}
	}


	@Override
	public boolean isRecycle() {
		return false;
	}

}
