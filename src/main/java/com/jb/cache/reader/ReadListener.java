/*
 * Callbacks for scan matches, cancellation and completion, each tagged with a request id.
 */
package com.jb.cache.reader;

public interface ReadListener {
    public void onScanFinished(int requestId, long size);
    public void onScanCancelled(int requestId, long begin);
    public void onMatchFound(String line, long offset, int requestId);
}
