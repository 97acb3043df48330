/*
 * Pages one tab of the announcement list. loadData asks RankLoader for the page at startPage of
 * sectionId and tabIndex on an io thread, parses the reply on the main thread and appends it to
 * the adapter. The paging counters startPage, loadedPages and pageCount, and the handler, are
 * inherited from ScrollLoader. A page is accepted only when its number exceeds loadedPages, so
 * late or repeated replies are dropped. The ProtocolRequest callbacks apply the same rule to
 * DCBookList data through the handler.
 */
package com.norrobex.annunciation;

import android.widget.ListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.norrobex.list.ScrollLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;

import jb.activity.mbook.api.RankLoader;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONObject;

public class BookListController extends ScrollLoader{
	private int sectionId = 1;
	private int tabIndex = 0;
	private BookListAdapter bookListAdapter = null;
	private RankLoader service;

	public BookListController(int sectionId, int tabIndex,
			BookListAdapter adapter, ListView lv) {
		super(lv, adapter);
		this.sectionId = sectionId;
		this.tabIndex = tabIndex;
		this.bookListAdapter = adapter;
		service = new RankLoader();
	}
	
	@Override
	public void loadData() {
		// Shown before the request starts, so the footer reads as loading while it runs.
		showLoadingFooter();
		service.loadBookList(sectionId, tabIndex, startPage, RequestImpl.buildBase())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(
				new Consumer<String>() {
					@Override
					public void accept(String bookListResult) throws Exception {
						LogUtil.log("json:" + bookListResult);
						// The reply must be a JSON object holding a "content" object. A parse
						// failure or missing key throws, and RxJava routes that exception to the
						// error consumer below.
						JSONObject result = new JSONObject(bookListResult);
						JSONObject content = result.getJSONObject("content");
						DCBookList dcBookList = new DCBookList(content);
						if (dcBookList != null
								&& dcBookList.getCurrentPage() > loadedPages) {
							// Example: with a total of 5 and a current page of 2, loadedPages
							// becomes 2 and startPage becomes 3. On the last page startPage stays
							// put, and the check above rejects any repeat of that page.
							pageCount = dcBookList.getTotalPage();
							loadedPages = dcBookList.getCurrentPage();
							if (loadedPages < pageCount) {
								startPage = loadedPages + 1;
							}
							bookListAdapter.addBooks(dcBookList);
							bookListAdapter.notifyDataSetChanged();
							showResult();
						}
					}
				},
				new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtil.log(throwable.getMessage());
						// Any failure, from the network or from parsing, only ends the loading
						// state; no retry is made here.
						showLoadEnd();
					}
				}
		);
	}

	@Override
	public void loadIfEmpty() {
		// Re-notifies an adapter that already holds rows, for instance when a page is shown again,
		// before the base class decides whether to fetch.
		if (getDataCount() > 0) {
			bookListAdapter.notifyDataSetChanged();
		}
		super.loadIfEmpty();
	}

	@Override
	public int getDataCount() {
		return bookListAdapter.getCount();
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
		notNetConnection(request);
	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public void handleData(ProtocolRequest request, final IControl control) {
		if (control instanceof DCBookList) {
			final DCBookList dcBookList = (DCBookList) control;
			if (dcBookList.getCurrentPage() > loadedPages) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the handler thread, because another page may have been
						// applied between posting and running.
						if (dcBookList.getCurrentPage() <= loadedPages) {
							return;
						}
						pageCount = dcBookList.getTotalPage();
						loadedPages = dcBookList.getCurrentPage();
						if (loadedPages < pageCount) {
							startPage = loadedPages + 1;
						}
						bookListAdapter.addBooks(dcBookList);
						bookListAdapter.notifyDataSetChanged();
						showResult();
					}
				});

			}
		}

	}

}
