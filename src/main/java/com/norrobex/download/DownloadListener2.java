/*
 * Callbacks that a DownloadTask fires to each registered listener as a download progresses, fails,
 * pauses or ends.
 */
package com.norrobex.download;

public interface DownloadListener2 {

    public void onFinished(DownloadTask task);

    public void onProgress(DownloadTask task, int progress);

    public void onError(DownloadTask task, int code, Exception Exception);

    public void onPaused(DownloadTask task);

}
