/*
 * Runs a background thread that fetches search keywords from the server page by page and saves
 * each page to the book database. The paging cursor (start time, end time, current page, total
 * page) is kept in LocalSettings, so every request picks up where the last parsed response left
 * off and the position survives restarts. Each loop pass sleeps, builds a request from the stored
 * cursor, and hands the response to parseResponse, which moves the cursor forward. The loop ends
 * when the locale is unavailable, on any error, when the last page is reached, or when a page
 * holds no keywords. A Thread can be started only once, so each instance supports a single
 * startReporting call.
 */
package com.norrobex.search;

import android.content.Context;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.net.ApiRequest2;
import com.norrobex.net.NetworkUtil;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.PacketWriter;
import com.norrobex.util.UrlParams;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class SearchKeywordReporter extends Thread implements ApiRequest2.HttpRequestListener {

	private Context context;
	private volatile boolean running = false;
	/**
	 * Delay in milliseconds before each request: 10 s normally, or 3 s when getNetworkType returns
	 * 2.
	 */
	private static int requestIntervalMs = 10000;
	private static int shortIntervalMs = 3000;
	private static SearchKeywordReporter instance = null;

	public static SearchKeywordReporter getInstance() {
		if (instance == null) {
			instance = new SearchKeywordReporter();
		}

		return instance;
	}

	/**
	 * Returns a new, unstarted thread, because a finished thread cannot be started again; the
	 * previous instance is not stopped here and keeps following its own running flag.
	 */
	public static SearchKeywordReporter resetInstance() {
		instance = null;
		instance = new SearchKeywordReporter();
		return instance;
	}

	/**
	 * The context must be set before start(), since the worker thread reads it for the network
	 * type and the locale switch.
	 */
	public void startReporting(Context context) {
		this.running = true;
		this.context = context;
		if (running) {
			start();
		}
	}

	/**
	 * Clearing the volatile flag ends the loop only at its next check, after any sleep and request
	 * already in progress.
	 */
	public void stopReporting() {
		this.running = false;
		System.gc();
	}

	@Override
	public void run() {
		this.running = true;
		request();
	}

	private void request() {
		// The locale is read once per run, so a later setLocale call only takes effect on the next
		// thread.
		String userId = getLocale();
		while (this.running) {
			try {
				int interval = SearchKeywordReporter.requestIntervalMs;
				int status = NetworkUtil.getNetworkType(this.context);
				if (status == 2) {
					interval = SearchKeywordReporter.shortIntervalMs;
				}
				Thread.sleep(interval);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ApiRequest2 api = new ApiRequest2(UrlParams.buildUrl(4570));
			boolean exist = SearchSuggestManager.getInstance().isAvailableLocale(
					userId);
			// For an unsupported locale the loop stops without sending a request, and
			// SearchSuggestManager is asked to switch the keyword locale.
			if (!exist) {
				this.running = false;
				SearchSuggestManager.getInstance().switchKeywordLocale(this.context);
				break;
			}
			// Each cursor value is sent only when it is stored; after reset() the first request
			// sends none of them.
			String startTime = getStartTime();
			if (startTime != null && !startTime.equals("")) {
				api.putParam("starttime", startTime);
			}
			String endTime = getEndTime();
			if (endTime != null && !endTime.equals("")) {
				api.putParam("endtime", endTime);
			}
			int currentPage = getCurrentPage();
			if (currentPage > 0) {
				api.putParam("currentpage", currentPage + "");
			}
			int totalPage = getTotalPage();
			if (totalPage > 0) {
				api.putParam("totalpage", totalPage + "");
			}
			// The listener callbacks can clear running, which ends the loop at the next check.
			api.setListener(this);
			api.run();
		}
		stopReporting();
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onError(ApiRequest2 request) {
		this.running = false;
	}

	@Override
	public void onNoNetwork(ApiRequest2 request) {
		this.onError(request);
	}

	@Override
	public void onComplete(ApiRequest2 request) {

	}

	@Override
	public void onResponse(ApiRequest2 request, HttpResponse response) {
		try {
			int responseCode = response.getStatusLine().getStatusCode();
			// Only 200 and 206 are parsed; other status codes leave the cursor and the flag
			// unchanged, so the same page is requested again after the next sleep.
			if ((responseCode == HttpStatus.SC_OK)
					|| (responseCode == HttpStatus.SC_PARTIAL_CONTENT)) {
				// 取回文件总长度
				int total = (int) response.getEntity().getContentLength();
				DataInputStream input = new DataInputStream(response
						.getEntity().getContent());
				parseResponse(input);
			}
		} catch (Exception e) {
			this.running = false;
			e.printStackTrace();
		}
	}

	private void parseResponse(DataInputStream dis) {
		try {
			PacketWriter baos = new PacketWriter();
			for (int i = dis.read(); i != -1; i = dis.read()) {
				baos.writeByte(i);
			}
			String result = new String(baos.toByteArray(), "UTF-8");
			SearchKeywordPage response = new SearchKeywordPage(result.getBytes());
			// Cursor update, for example with 3 pages: page 1 stores total 3, the time range and
			// next page 2; page 2 stores next page 3; page 3 equals the total, so its end time
			// becomes the next start time, the other fields are cleared and the loop stops. A
			// single-page result (1 of 1) takes this first branch.
			if ((response.getTotalPage() == response.getCurrentPage()) && response.getTotalPage() != 0) {
				setStartTime(response.getEndTime());
				setEndTime("");
				setCurrentPage(0);
				setTotalPage(0);
				running = false;
			} else if (response.getCurrentPage() == 1) {
				setTotalPage(response.getTotalPage());
				setStartTime(response.getStartTime());
				setEndTime(response.getEndTime());
				setCurrentPage(response.getCurrentPage() + 1);
			} else if (response.getCurrentPage() != 0) {
				setCurrentPage(response.getCurrentPage() + 1);
			}
			int count = response.getKeywordCount();
			// An empty page stops the loop even if the stored cursor says more pages remain.
			if (count > 0) {
				List<SearchKeyword> list = response.getKeywords();
				saveResults(list);
			} else {
				running = false;
			}
		} catch (UnsupportedEncodingException e) {
			running = false;
			e.printStackTrace();
		} catch (IOException e) {
			running = false;
			e.printStackTrace();
		} catch (JSONException e) {
			running = false;
			e.printStackTrace();
		}
	}

	private void saveResults(List<SearchKeyword> list) {
		try {
			BookDatabase.getInstance().saveSearchKeywords(list);
		} catch (Exception e) {
			// A database failure also stops the loop, but the cursor has already moved past this
			// page.
			running = false;
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the saved keywords but leaves the paging cursor alone; call reset() as well to fetch
	 * everything again.
	 */
	public void flushStore() {
		BookDatabase.getInstance().clearSearchKeywords();
	}

	/**
	 * These preference keys must stay exactly as spelled, or the saved cursor is lost.
	 */
	private String getStartTime() {
		return LocalSettings.getInstance().getString(
				"search_keyword_startime", "");
	}

	private String getEndTime() {
		return LocalSettings.getInstance().getString(
				"search_keyword_endtime", "");
	}

	private int getCurrentPage() {
		return LocalSettings.getInstance().getInt(
				"search_keyword_currentpage", 0);
	}

	private int getTotalPage() {
		return LocalSettings.getInstance().getInt(
				"search_keyword_totalpage", 0);
	}

	private void setStartTime(String startTime) {
		LocalSettings.getInstance().putString(
				"search_keyword_startime", startTime);
	}

	private void setEndTime(String endTime) {
		LocalSettings.getInstance().putString(
				"search_keyword_endtime", endTime);
	}

	private void setCurrentPage(int currentpage) {
		LocalSettings.getInstance().putInt(
				"search_keyword_currentpage", currentpage);
	}

	private void setTotalPage(int totalpage) {
		LocalSettings.getInstance().putInt(
				"search_keyword_totalpage", totalpage);
	}

	public void setLocale(String localeCode) {
		LocalSettings.getInstance().putString(
				"search_keyword_locale", localeCode);
	}

	private String getLocale() {
		return LocalSettings.getInstance().getString(
				"search_keyword_locale", "");
	}

	/**
	 * Clearing the cursor makes the next request send no paging parameters.
	 */
	public void reset() {
		this.setStartTime("");
		this.setEndTime("");
		this.setCurrentPage(0);
		this.setTotalPage(0);
	}
}
