/*
 * Loads images off the UI thread by pushing ImageTask objects onto a shared stack that a single
 * minimum-priority HandlerThread drains. Both load methods first try the memory cache and return
 * the hit, or null after queuing a task and posting an empty message to the worker. Because the
 * worker pops from the top, the newest request runs first. Tasks from loadImage are forced: they
 * pull a book cover from disk or from the Book itself, cache it, and post a DisplayTask to
 * mainHandler. release drops every task still pending.
 */
package com.norrobex.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jb.bookmark.Book;

import java.util.Stack;

public class AsyncImageManager extends ImageLoader
{
    /**
     * Zero-length array used only as a monitor; every push, add and pop on taskStack happens while
     * holding it.
     */
    private byte[] taskStackLock = new byte[0];
    private Stack<ImageTask> taskStack = new Stack<ImageTask>();
    
    /**
     * Created and started in the constructor, so the Looper that workerHandler is bound to exists
     * before any task can be queued.
     */
    HandlerThread workerThread = null;
    Handler workerHandler = null;

    public AsyncImageManager()
    {
        super();
        workerThread = new HandlerThread("AsyStackImageManager");
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }
    
    private class WorkerHandler extends Handler
    {
        public WorkerHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // One message drains the whole stack, so extra messages sent while it runs find the
            // stack empty and fall straight through. isEmpty is read without the lock, so the pop
            // below checks it again under the lock.
            while (!taskStack.isEmpty())
            {
                ImageTask task = null;
                synchronized (taskStackLock)
                {
                    if (!taskStack.isEmpty())
                    {
                        task = taskStack.pop();
                    }
                }
                
                if (task != null)
                {
                    // Runs outside the lock so callers can keep queuing while a slow disk or
                    // decode step is in progress.
                    task.execute();
                }
            }
            
            super.handleMessage(msg);
        }
    }

    @Override
    protected Bitmap loadBitmapAsync(String tag, String url, String key, ImageCallback imageCallback, boolean useMemory, boolean reload)
    {
        Bitmap bitmap = getFromMemory(key);

        // The task is queued only on a cache miss with a non-null url and a non-empty key;
        // otherwise the caller gets null and nothing is scheduled.
        if (bitmap == null && url != null && key.length() > 0)
        {
            ImageTask task = new ImageTask(tag, url, key, imageCallback, useMemory);

            synchronized (taskStackLock)
            {
                // Stack is a Vector whose index 0 is the bottom, while pop takes from the top. A
                // reload task therefore runs after every task already queued above it, and a plain
                // task runs before them.
                if (reload)
                {
                    taskStack.add(0, task);
                }
                else
                {
                    taskStack.push(task);
                }
            }
            
            workerHandler.sendEmptyMessage(1);
        }

        return bitmap;
    }

    @Override
    public Bitmap loadImage(String tag, String path, ImageCallback imageCallback)
    {
        Bitmap bitmap = getFromMemory(path);

        if (bitmap == null)
        {
            // path serves as both the load path and the cache key, and forced routes execute to
            // load instead of the inherited loadAndDisplay.
            ImageTask task = new ImageTask(tag, path, path, imageCallback, true);
            task.forced = true;

            synchronized (taskStackLock)
            {
                taskStack.push(task);
            }
            
            workerHandler.sendEmptyMessage(1);
        }

        return bitmap;
    }

    @Override
    public void release()
    {
        synchronized (taskStackLock)
        {
            taskStack.clear();
        }
    }

    public class ImageTask
    {
        boolean forced = false;
        String key;
        String tag;
        String path;
        ImageCallback callback;
        boolean useMemory;

        public ImageTask(String tag, String path, String key, ImageCallback imageCallback, boolean useMemory)
        {
            this.key = key;
            this.tag = tag;
            this.path = path;
            this.callback = imageCallback;
            this.useMemory = useMemory;
        }

        public void execute()
        {
            if (forced)
                load();
            else
                loadAndDisplay(tag, path, key, callback, useMemory);
        }

        public void load()
        {
            Bitmap bitmap = null;
            String filePath = path;
            // The format is taken from the path alone, before any file is opened.
            int bookType = Book.getFormatFromPath(filePath);
            // format 2 has no cover to extract
            if (bookType != 2)
            {
                // The disk cache is checked before the book is opened; a cover taken from the book
                // is written back, so the next load for this path is served from disk.
                bitmap = loadFromDisk(tag, path);
                if (bitmap == null)
                {
                    Book book = Book.createBook(0, bookType, filePath);
                    // When no Book can be created, or it has no cover, the task ends without
                    // caching and without calling the callback.
                    if (book == null)
                        return;
                    bitmap = book.getCover();
                    if (bitmap == null)
                    {
                        book.close();
                        book.open();
                        return;
                    }
                    ImageLoader.saveToDisk(tag, path, bitmap);
                }

                // A missing or recycled callback stops the bitmap from being put into memoryCache
                // as well as from being displayed.
                if (callback == null || callback.isRecycle()) return;
                memoryCache.put(path, bitmap);
                DisplayTask task = new DisplayTask(bitmap, callback, key);
                mainHandler.post(task);
            }
        }
    }
}
