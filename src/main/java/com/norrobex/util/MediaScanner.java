/*
 * Asks the media scanner to index files. Callers set a path and MIME type, then call connect. Once
 * the service connects, the client scans the pending path, and any entries in pendingPaths, with
 * that MIME type, then clears all pending values. The connection is closed when a scan reports
 * completion.
 */
package com.norrobex.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {

	private MediaScannerConnection connection = null;
	private MediaScannerClient client = null;
	private String pendingPath = null;
	private String pendingMimeType = null;
	private String[] pendingPaths = null;

	private Context context;

	public MediaScanner(Context context) {
		this.context = context;

		if (client == null)
			client = new MediaScannerClient();
		if (connection == null)
			connection = new MediaScannerConnection(this.context, client);
	}

	public void connect() {
		connection.connect();
	}

	public void setPath(String path) {
		pendingPath = path;
	}

	public void setMimeType(String type) {
		pendingMimeType = type;
	}

	class MediaScannerClient implements
			MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			// Pending values are read only here, so setPath and setMimeType must be called before
			// connect to take effect.
			if (pendingPath != null) {
				connection.scanFile(pendingPath, pendingMimeType);
			}
			if (pendingPaths != null) {
				for (String p : pendingPaths) {
					connection.scanFile(p, pendingMimeType);
				}
			}

			// Clearing after the scans are issued means a later reconnect does not repeat them
			// unless new values are set.
			pendingPath = null;
			pendingMimeType = null;
			pendingPaths = null;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}
	}
}
