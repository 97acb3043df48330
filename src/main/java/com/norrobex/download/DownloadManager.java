/*
 * Keeps one shared registry of download tasks keyed by a string and runs waiting tasks on a
 * two-thread pool. It registers itself as a listener on each task it accepts, so a task that
 * reports an error, or finishes in state 3, drops out of the registry. A task that finishes in
 * another state stays registered and can be resubmitted with startTask. Registry methods lock the
 * manager, while the callbacks arrive on whatever thread runs the task.
 */
package com.norrobex.download;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements DownloadListener2 {

    /**
     * The field is volatile so the unlocked first check in getInstance never sees a half-built
     * manager.
     */
    private static volatile DownloadManager instance = null;
    private static byte[] lock = new byte[0];
    /**
     * With two threads, at most two tasks transfer at once and later submissions wait in the
     * pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Guarded by the manager's monitor; each public method that touches it is synchronized.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(String key, DownloadTask task) {
        // A duplicate key is ignored entirely: the second task gets no listener and is never run.
        if (!tasks.containsKey(key)) {
            task.addListener(this);
            tasks.put(key, task);
            // Only a task in state 1 (waiting) is submitted; a running or finished task is just
            // recorded.
            if (task.getState() == 1) {
                executor.execute(task);
            }
        }
    }

    public synchronized void startTask(String key) {
        if (tasks.containsKey(key)) {
            DownloadTask task = tasks.get(key);
            if (task.getState() == 1) {
                // Submitting twice is harmless, because the task's own tryStart lets only one run
                // proceed.
                executor.execute(task);
            }
        }
    }

    public synchronized boolean containsTask(String key) {
        return tasks.containsKey(key);
    }

    public synchronized void removeTask(String key) {
        if (tasks.containsKey(key)) {
            tasks.remove(key);
        }
    }

    public synchronized DownloadTask getTask(String key) {
        return tasks.containsKey(key) ? tasks.get(key) : null;
    }

    @Override
    public void onError(DownloadTask task, int code, Exception e) {
        removeTask(task.getKey());
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
    }

    @Override
    public void onFinished(DownloadTask task) {
        // Finish is also reported after pauses and errors, so only state 3 (complete) counts as
        // done here.
        if (task.getState() == 3) {
            removeTask(task.getKey());
        }
    }

    @Override
    public void onPaused(DownloadTask task) {
    }
}
