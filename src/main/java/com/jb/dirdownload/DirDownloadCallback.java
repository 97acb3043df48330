/*
 * Drives one DirDownloadTask through a ProtocolRequest, acting as the request's listener. run
 * builds the URL from the task and fails the task when the URL is null or empty; otherwise it
 * marks the task started and calls the request's run directly. A missing connection, a request
 * error and null data all end in task.onFailed.
 */
package com.jb.dirdownload;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCDirList;
import com.norrobex.protocol.data.DirInfo;

import java.util.ArrayList;
import java.util.List;

public class DirDownloadCallback implements ControlCallback, Runnable {
	private static List<String> TAGS = new ArrayList<String>(1);
	private static List<String> TAGS2 = new ArrayList<String>(1);
	private DirDownloadTask task;
	static {
		TAGS.add("gg");
	}
	public void run(){
		String url = task.buildUrl();
		if (url == null || url.length() == 0){
			task.onFailed();
		} else {
			task.markStarted();
			ProtocolRequest request = new ProtocolRequest(url);
			request.setListener(this);
			request.run();
		}
	}

	public boolean isRecycle(){
		return false;
	}

	public void notNetConnection(ProtocolRequest request) {
		task.onFailed();
	}

	public void error(ProtocolRequest request) {
		task.onFailed();
	}

	public void finish(ProtocolRequest request) {
	}

	public void handleData(ProtocolRequest request, IControl control) {
		if (control == null){
			task.onFailed();
			return;
		}

		if (control instanceof RawControl){
			RawControl raw = (RawControl)control;
		}

		// Any non-null control is treated as a directory list. The page is accepted only when
		// total pages, current page and entry count are all nonzero; it is then stored and
		// reported finished.
		DCDirList dirData = (DCDirList)control;
		List<DirInfo> dl = dirData.getDirList();
		int totalPage = dirData.getTotalPage();
		int currentpage = dirData.getCurrentpage();
		int size = dl.size();
		if (totalPage == 0 || currentpage == 0 || size == 0){
			task.onFailed();
		} else {
			task.setDirList(dirData);
			task.notifyFinished();
		}
	}
}
