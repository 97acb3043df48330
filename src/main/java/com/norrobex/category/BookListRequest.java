/*
 * Loads one category's book list page by page into a BookCategoryAdapter. loadData sends a
 * protocol request with the order type, the large, mid and item ids, and the next page number.
 * handleData posts each newer page to the handler, updates the page counters, appends the books
 * and refreshes the list. A network error or missing connection only ends the loading footer.
 */
package com.norrobex.category;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.view.TopView;

/**
 * 此处专辑的二级分类全部数据显示的 获取
 */
public class BookListRequest extends ListLoader {
	private int orderType = 1;          //排序方式由二级分类item 传入
	private BookCategoryAdapter adapter = null;
	private String itemId = "";         //二级分类id 
	private String largeId = "";
	private String midId = "";
	private TopView topView;
	private int requestCode = 0;
	
	public BookListRequest(int orderType,TopView topView, BookCategoryAdapter adapter,String bigid,String midid,String id) {
		this.adapter = adapter;
		this.itemId = id;
		this.largeId = bigid;
		this.midId = midid;
		this.topView = topView;
		this.orderType = orderType;
	}
	
	@Override
	public void loadData() {
		showLoadingFooter();
		requestCode = 4516;
		ProtocolRequest req = new ProtocolRequest(requestCode);
		req.setListener(this);
		req.putParam("odb", "" + this.orderType);
		req.putParam("lid", "" + largeId);
		req.putParam("mid", "" + midId);
		req.putParam("id", "" + this.itemId);
		// startPage moves forward in handleData only while pages remain, so after the last page it
		// keeps its previous value.
		req.putParam("pn", "" + startPage);
		RequestManager.getInstance().execute(req); 
	}

	@Override
	public int getDataCount() {
		return adapter.getCount();
	}

	@Override
	public boolean isRecycle() {
		return false;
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
	public void handleData(final ProtocolRequest request, final IControl control) {
		if(control instanceof DCBookList) {
			final DCBookList bookList = (DCBookList) control;
			// The page is checked twice: here to drop old pages early, and again inside the
			// runnable because two responses posted before either runs could both pass this check.
			// Example: with loadedPages 1, if page 2 arrives twice, the first run sets loadedPages
			// to 2 and the second returns.
			if(bookList.getCurrentPage() > loadedPages) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (bookList.getCurrentPage() <= loadedPages) {
							return;
						}
						pageCount = bookList.getTotalPage();
						loadedPages = bookList.getCurrentPage();
						if(bookList.getTitle() != null&&!"".equals(bookList.getTitle()) && request.getFunId() != 4516)
							topView.setBacktTitle(bookList.getTitle());
						// Example: with pageCount 5 and loadedPages 2, startPage becomes 3. At
						// loadedPages 5 it is left unchanged.
						if(loadedPages < pageCount) startPage = loadedPages + 1;
						adapter.addBooks(bookList);
						adapter.notifyDataSetChanged();
						showResult();
					}
				});
			}
		}
	}

	@Override
	public void finish(ProtocolRequest request) {
	}

}
