/*
 * Downloads one URL into saveDir + fileName, resuming from the bytes already on disk, and reports
 * progress, errors, pauses and completion to its listeners. run first claims the task through
 * tryStart, checks network and external storage, asks the server for the full size with a request
 * that has no Range header, then opens a second request ranged from the bytes on disk. Bytes are
 * appended while mode stays 1; setting mode to 2 from another thread stops the loop after the
 * current chunk. After the checks and transfer, run sets state to 3 if the file is complete or
 * back to 1 otherwise and calls notifyFinished, so errors and pauses are also followed by a finish
 * callback.
 */
package com.norrobex.download;

import android.os.Environment;

import com.norrobex.net.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {

    /**
     * Volatile because callers such as the manager read it on threads other than the one inside
     * run.
     */
    private volatile int state = 1; // 1:等待状态 2:下载中 3:已下载
    /**
     * Mode 2 both stops a running loop and makes tryStart refuse to start, so a submitted task
     * then does nothing until mode is set back to 1.
     */
    private volatile int mode = 1; // 1:下载 2:暂停
    protected String url;// 下载地址
    protected String saveDir;// 保存路径
    protected String fileName;// 保存名称
    protected long downloadedBytes;// 已下载
    protected long totalBytes;// 总大小
    protected String key;// 唯一键
    /**
     * Allocated on the first transfer and kept, so later runs of the same task reuse it.
     */
    private byte[] buffer = null;
    private List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
    /**
     * Highest percentage sent so far; run never resets it, so a later run reports only percentages
     * above that value.
     */
    int progress = 0;

    @Override
    public void run() {
        InputStream inStream = null;
        HttpURLConnection connection = null;
        RandomAccessFile outStream = null;

        // Only the thread that moves state from 1 to 2 gets past here; any other caller returns
        // without callbacks.
        if (tryStart()) {
            // Clears counts from an earlier run; downloadedBytes is then taken from the file on
            // disk.
            downloadedBytes = totalBytes = 0L;
            if (RequestManager.getInstance().getNetworkType() == -1) {
                notifyError(null, 1);
            } else {
                String sdcardState = Environment.getExternalStorageState();
                if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                    notifyError(null, 2);
                } else {
                    fetchFileSize();
                    // getContentLength gives -1 when the length is unknown or above the int range,
                    // and a failed lookup leaves 0, so both end here as code 4.
                    if (this.totalBytes <= 0) {
                        notifyError(null, 4);
                    } else {
                        File file = new File(saveDir);
                        if (!file.exists()) {
                            // A freshly made folder holds no partial file, so the download starts
                            // at 0; saveDir must end with a separator because it is joined
                            // directly to fileName.
                            file.mkdirs();
                        } else {
                            File f = new File(saveDir + fileName);
                            if (f.exists()) {
                                downloadedBytes = f.length();
                            }
                        }
                        // Already complete on disk, e.g. 1000 of 1000 bytes: nothing is fetched
                        // and the state check below sets 3.
                        if (downloadedBytes >= totalBytes) {
                        } else {
                            try {
                                outStream = new RandomAccessFile(saveDir
                                        + fileName, "rw");
                                // Appends after the existing bytes, matching the offset that the
                                // Range header asks for.
                                outStream.seek(outStream.length());
                                try {
                                    // With 4096 bytes on disk the request asks for "bytes=4096-".
                                    connection = openConnection(new URL(url),
                                            downloadedBytes);
                                } catch (Exception e) {
                                    notifyError(e, 4);
                                }
                                if (connection != null) {
                                    int response = connection.getResponseCode();
                                    // Anything outside 200..206 is treated as an HTTP failure.
                                    if (HttpURLConnection.HTTP_OK > response
                                            || response > HttpURLConnection.HTTP_PARTIAL) {
                                        notifyError(null, 4);
                                    } else {
                                        // A 200 means the server ignored Range and is sending the
                                        // whole file, so the old bytes are cut away; setLength(0)
                                        // also moves the file pointer back to 0, otherwise the
                                        // full body would land after the stale part.
                                        if (response == HttpURLConnection.HTTP_OK
                                                && downloadedBytes > 0) {
                                            outStream.setLength(0);
                                            downloadedBytes = 0;
                                        }
                                        if (totalBytes > downloadedBytes) {
                                            inStream = connection
                                                    .getInputStream();
                                            if (buffer == null)
                                                buffer = new byte[8192];
                                            int read;
                                            // Mode is checked before each read, so a pause takes
                                            // effect only after the chunk in progress; read
                                            // returns -1 at end of stream.
                                            while (mode == 1
                                                    && (read = inStream
                                                            .read(buffer)) > 0) {
                                                outStream.write(buffer, 0,
                                                        read);
                                                downloadedBytes += read;
                                                updateProgress(
                                                        downloadedBytes,
                                                        totalBytes);
                                            }
                                            // A pause that comes after the last chunk is not
                                            // reported, since the file is already complete.
                                            if (mode == 2
                                                    && downloadedBytes < totalBytes) {
                                                notifyPaused();
                                            }
                                        }
                                    }
                                } else
                                    notifyError(null, 4);
                            } catch (FileNotFoundException m) {
                                m.printStackTrace();
                                notifyError(m, 2);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                notifyError(e, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                                notifyError(e, 5);
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyError(e, 3);
                            } finally {
                                // Releases the stream, the connection and the file on every path,
                                // ignoring close failures.
                                if (inStream != null) {
                                    try {
                                        inStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (connection != null)
                                    connection.disconnect();
                                if (outStream != null) {
                                    try {
                                        outStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The totalBytes check keeps a failed size lookup (0 of 0) from counting as complete.
            if (this.totalBytes > 0 && totalBytes <= downloadedBytes) {
                state = 3;
            } else {
                state = 1;
            }
            // Listeners tell success from failure or pause only by checking for state 3.
            notifyFinished();
        }
    }

    /**
     * Synchronized so two threads running the same task cannot both move it from 1 to 2.
     */
    private synchronized boolean tryStart() {
        if (mode == 1 && state == 1) {
            state = 2;
            return true;
        }
        return false;
    }

    /**
     * Passes -1 so no Range header is sent and Content-Length is the full size; on any failure
     * totalBytes stays 0 and run reports code 4.
     */
    protected void fetchFileSize() {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(new URL(url), -1L);
            int response = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK <= response
                    && response <= HttpURLConnection.HTTP_PARTIAL) {
                totalBytes = urlConnection.getContentLength();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * A negative offset skips the Range header; HTTP header names ignore case, so "RANGE" works as
     * Range.
     */
    protected HttpURLConnection openConnection(URL _url, long _downloadedBytes)
            throws IOException {
        HttpURLConnection connection = null;
        connection = (HttpURLConnection) _url.openConnection();
        connection.setConnectTimeout(60 * 1000);// 60s
        connection.setReadTimeout(60 * 1000);
        connection.setRequestProperty("User-Agent", "NetFox");
        if (_downloadedBytes >= 0) {
            connection.setRequestProperty("RANGE",
                    new StringBuffer("bytes=").append(_downloadedBytes)
                            .append("-").toString());
        }
        connection.setDoInput(true);
        return connection;
    }

    // code: 1 no network / bad url, 2 sdcard / file creation, 3 other,
    // 4 http request, 5 read / write
    private void notifyError(Exception e, int code) {
        int i = 0;
        while (i < listeners.size()) {
            listeners.get(i++).onError(this, code, e);
        }
    }

    /**
     * Truncates to a whole percent, e.g. 512 of 2048 bytes gives 25, and notifies only when it
     * rises, so a run sends at most about a hundred progress events.
     */
    private void updateProgress(long completedSize, long totalSize) {
        if (totalSize > 0L) {
            int currentP = (int) ((double) completedSize / totalSize * 100D);
            if (progress < currentP) {
                progress = currentP;
                int i = 0;
                while (i < listeners.size()) {
                    listeners.get(i++).onProgress(this, progress);
                }
            }
        }
    }

    private void notifyPaused() {
        // Removing the task from the manager means a paused task must be added again with addTask
        // to resume.
        DownloadManager.getInstance().removeTask(key);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPaused(this);
        }
    }

    private void notifyFinished() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onFinished(this);
        }
    }

    public void addListener(DownloadListener2 listener) {
        // Duplicates are found with equals, so one listener is never called twice per event.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).equals(listener))
                return;
        }
        listeners.add(listener);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Setting 1 does not restart a task by itself; it must be submitted again through the manager.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
