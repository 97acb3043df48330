/*
 * Keeps one process-wide, synchronized queue of reusable PageBuffer objects. acquire hands out a
 * pooled or new buffer after calling prepare, recycle puts a buffer back, and clearPool releases
 * every buffer's bitmap.
 */
package com.jb.pageview;

import java.util.LinkedList;

public class BitmapPool {
	
	private static BitmapPool instance = null;
	
	private LinkedList<PageBuffer> pool = new LinkedList<PageBuffer>();
	
	private BitmapPool() {
		
	}
	
	public static synchronized BitmapPool getInstance() {
		if(instance == null) {
			instance = new BitmapPool();
		}
		return instance;
	}
	
	public synchronized void refillPool(){
		for(int i = 0; i < pool.size(); ++i) {
			pool.get(i).prepare();
		}
		// Tops the queue up to three buffers; prepare only checks sizes, so pixel memory is
		// allocated later, by PageBuffer.getBitmap.
		while(pool.size()<3){
			PageBuffer buffer = new PageBuffer();
			buffer.prepare();
			pool.offer(buffer);
		}
	}
	
	//清空buffer池和缓存
	public synchronized void clearPool() {
		while (pool.size()>0) {
			PageBuffer buffer = pool.poll();
			buffer.release();
		}
	}
	
	public synchronized void recycle(PageBuffer buffer) {
		pool.offer(buffer);
	}
	
	public synchronized PageBuffer acquire() {
		PageBuffer buffer = pool.poll();
		if(buffer == null) {
			buffer = new PageBuffer();
		}
		buffer.prepare();
		return buffer;
	}
}
