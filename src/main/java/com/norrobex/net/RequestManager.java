/*
 * Shares one cached thread pool that runs request objects in the background, plus the application
 * Context they use for connectivity checks. getInstance creates the single instance lazily with
 * double-checked locking on a volatile field. init must be called before any task runs, because
 * execute silently drops work while the Context is null.
 */
package com.norrobex.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private ExecutorService executor = null;
    private static volatile RequestManager inst = null;
    private Context context = null;
    private static byte[] lock = new byte[0];

    private RequestManager() {
        executor = Executors.newCachedThreadPool();
    }

    public void init(Context context) {
        // Stores the application Context rather than the one passed in, so the singleton does not
        // hold an Activity.
        this.context = context.getApplicationContext();
    }

    public static RequestManager getInstance() {
        if (inst == null) {
            synchronized (lock) {
                if (inst == null) {
                    inst = new RequestManager();
                }
            }
        }
        return inst;
    }

    public void execute(Runnable runnable) {
        if (context != null)
            executor.execute(runnable);
    }

    public Context getContext() {
        return this.context;
    }

    public int getNetworkType() {
        return NetworkUtil.getNetworkType(this.context);
    }
}
