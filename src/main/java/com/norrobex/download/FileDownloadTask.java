/*
 * Download task for a caller-given URL, folder and file name, keyed by its URL.
 */
package com.norrobex.download;

public class FileDownloadTask extends DownloadTask {

	public FileDownloadTask(String url, String saveDir, String fileName) {
		super();
		this.saveDir = saveDir;
		this.fileName = fileName;
		this.url = url;
		this.key = url;
	}

}
