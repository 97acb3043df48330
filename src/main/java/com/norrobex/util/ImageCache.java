/*
 * Provides one shared bitmap cache, created lazily with a size of 32. clear empties both the key
 * queue and the key-to-bitmap map under the instance lock.
 */
package com.norrobex.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class ImageCache
{
    private static ImageCache instance = null;
    private static byte[] instanceLock = new byte[0];
    private Queue<String> pendingKeys = new LinkedList<String>();
    private int maxSize; 
    protected HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    
    public static ImageCache getInstance()
    {
        // The first check avoids locking once the instance exists, and the second, under
        // instanceLock, stops two threads that both saw null from each creating one.
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new ImageCache(32);
                }
            }
        }
        return instance;
    } 
    
    
    protected ImageCache(int max)
    {
        this.maxSize = max;
    }
    
    public synchronized void clear()
    {
        this.pendingKeys.clear();
        this.bitmaps.clear();
    }
}
