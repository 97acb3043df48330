/*
 * Singleton queue that downloads 30-entry directory pages on a HandlerThread, one fetch at a time.
 * Public methods turn 1-based entry indexes into page numbers and post DirDownloadTask objects to
 * TaskHandler, and only TaskHandler touches the tasks list and the busy flag, on the worker
 * thread. Tasks report success or failure back through sendMessage. Each report removes the task
 * and starts the next one, and an empty queue stops the thread until ensureThread creates it
 * again.
 */
package com.jb.dirdownload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class DirDownloadManager {
	public static DirDownloadManager instance = null;
	public static DirDownloadManager getInstance(){
		if (instance == null){
			instance = new DirDownloadManager();
		}
		return instance;
	}

	public void init(Context c){
	}

	private DirDownloadManager(){
	}

	Handler mainHandler = new Handler(Looper.getMainLooper());
	HandlerThread workThread = null;
	private Handler workHandler;

	class TaskHandler extends Handler {
		public TaskHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Unless arg1 is 33, cached data reaches the listeners at once, and the page is
				// still queued for download. A page that is already queued only gains the new
				// listener, and it moves to the head when the new request is front.
				case 546: // enqueue
					DirDownloadTask t = (DirDownloadTask)msg.obj;
					boolean immediately = (msg.arg1 == 33);
					if (!immediately)
						DirDownloadTask.loadCache(t.getBookId(), t.getPageNo(), t.getListeners());

					DirDownloadTask idn = findTask(t.getBookId(), t.getPageNo());

					if (idn != null){
						idn.addListener(t.getListeners().get(0));
						if (t.isFront()){
							tasks.remove(idn);
							tasks.add(0, idn);
						}
						scheduleNext();
					}else{
						tasks.add(0, t);
						scheduleNext();
					}
					break;
				case 273: // task succeeded
					DirDownloadTask t1 = (DirDownloadTask)msg.obj;
					// Saved before dispatch, because dispatchResult clears the entry data.
					t1.saveCache();
					t1.dispatchResult(0);
					tasks.remove(t1);
					// The running task stays in the list until here, so findTask can still merge
					// new requests into it. Clearing busy lets scheduleNext start the head task.
					busy = false;
					scheduleNext();
					break;

				case 819: // task failed
					DirDownloadTask t2 = (DirDownloadTask)msg.obj;
					t2.dispatchResult(44);
					tasks.remove(t2);
					busy = false;
					scheduleNext();
					break;

				case 1092: // batch prefetch
					List<DirDownloadTask> dl = (List<DirDownloadTask>)msg.obj;
					int size = dl.size();

					// After a removal, stepping i back and re-reading size stops the element that
					// shifts into slot i from being skipped.
					for (int i = 0; i < size; i++){
						if (dl.get(i).isCached()){
							dl.remove(i);
							i--;
							size = dl.size();
						}
					}

					// Appended at the tail, behind queued user requests, with no check for
					// duplicates.
					tasks.addAll(dl);
					scheduleNext();
					break;
				case 1365: // silent prefetch
					DirDownloadTask t3 = (DirDownloadTask)msg.obj;
					// Added at the tail only when it is uncached and not already queued.
					if (!t3.isCached()){
						DirDownloadTask idn1 = findTask(t3.getBookId(), t3.getPageNo());
						if (idn1 == null){
							tasks.add(t3);
						}else{
							scheduleNext();
							break;
						}
					}
					scheduleNext();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * start and end are 1-based indexes. An end of -1 asks for one page, and any end at or below
	 * zero skips the order check. Start 25 and end 40 enqueue pages 1 and 2; a second page is
	 * enqueued only when it differs from the first.
	 */
	public void requestRange(int position, String bookId, int start, int end, DownloadListener2 listener){
		if (bookId == null || bookId.length() == 0) return;
		if (start <= 0) return;
		if (start > end && end > 0) return;

		int pno = toPageNumber(start);
		enqueue(position, bookId, pno, listener);

		if (end != -1){
			int epno = toPageNumber(end);

			if (epno > pno){
				enqueue(position, bookId, epno, listener);
			}
		}
	}

	public int getStartIndex(int pno){
		return DirDownloadTask.toStartIndex(toPageNumber(pno));
	}

	/**
	 * Gives the 30-entry page that holds index start. 30 gives 30/30+1 = 2, minus one for the
	 * exact multiple, so page 1; 31 gives page 2. Zero or less gives 0, which enqueue drops.
	 */
	private int toPageNumber(int start){
		if (start <= 0) return 0;
		int pno = (start / 30) + 1;
		if (start % 30 == 0) pno--;
		return pno;
	}

	private void enqueue(int position, String bookId, int pno, DownloadListener2 listener){
		if (pno <= 0) return;
		ensureThread();
		DirDownloadTask task = new DirDownloadTask(bookId, String.valueOf(pno), listener, true);
		Message msg = workHandler.obtainMessage();
		msg.what = 546;
		msg.obj = task;
		msg.arg1 = position;
		workHandler.sendMessage(msg);
	}

	private void ensureThread(){
		if (workThread == null || workHandler == null){
			workThread = new HandlerThread("DirDownload");
			workThread.start();
			workHandler = new TaskHandler(workThread.getLooper());
		}
	}

	/**
	 * Runs on the main looper and quits the worker only when no message with a task code is
	 * pending. Nulling both fields makes ensureThread build a fresh thread next time.
	 */
	private void stopThread(){
		if (workThread != null){
			mainHandler.post(new Runnable(){
				public void run(){
					if (workThread != null){
						if (workHandler != null && (workHandler.hasMessages(546) || workHandler.hasMessages(273)
								|| workHandler.hasMessages(819) || workHandler.hasMessages(1092)
								|| workHandler.hasMessages(1365))){
							return;
						}
						workThread.getLooper().quit();
						workThread = null;
						workHandler = null;
					}
				}
			});
		}
	}

	private List<DirDownloadTask> tasks = new ArrayList<DirDownloadTask>();
	private boolean busy = false;

	/**
	 * busy stays set from fetch until a 273 or 819 message arrives, so only one download runs at a
	 * time.
	 */
	private void scheduleNext(){
		int size = tasks.size();
		if (size == 0){
			stopThread();
		} else if (!busy && size > 0){
			busy = true;
			DirDownloadTask t = tasks.get(0);
			t.fetch();
		}
	}

	/**
	 * Tasks call this from their result thread. Hopping to the main looper runs ensureThread on
	 * the same thread that runs stopThread's quit check.
	 */
	void sendMessage(final int what, final DirDownloadTask task){
		mainHandler.post(new Runnable(){
			public void run() {
				ensureThread();
				Message msg = workHandler.obtainMessage();
				msg.what = what;
				msg.obj = task;
				msg.arg1 = what;
				workHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * For each book with new chapters and read progress, queues the page that holds chapterId
	 * together with its neighbours, keyed by the book's path. chapterId 45 gives pages 2, 1 and 3;
	 * the previous page is added only when it is at least 1.
	 */
	public void prefetchBooks(List<BookRecord> l){
		if (!StorageUtil.isSdcardMounted()){
			return;
		}
		List<DirDownloadTask> dl = new ArrayList<DirDownloadTask>();
		for (BookRecord br : l){
			if (!BookshelfManager.isNewChapterBook(br) || !BookshelfManager.hasReadProgress(br)) {
				continue;
			}

			int cid = br.chapterId;
			String path = null;
			try {
				path = String.valueOf(br.path);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			int pno = toPageNumber(cid);
			dl.add(new DirDownloadTask(path, String.valueOf(pno), null, false));
			if (pno - 1 > 0) {
				dl.add(new DirDownloadTask(path, String.valueOf(pno-1), null, false));
			}
			dl.add(new DirDownloadTask(path, String.valueOf(pno+1), null, false));
		}
		if (dl.size() == 0){
			return;
		}
		ensureThread();
		Message msg = workHandler.obtainMessage();
		msg.what = 1092;
		msg.obj = dl;
		workHandler.sendMessage(msg);
	}

	/**
	 * Queues a listener-less download of the page that holds start, only when that page has no
	 * cache file.
	 */
	public void prefetchPage(String id, int start){
		if (id == null || id.length() == 0)
			return;

		if (start <= 0)
			return;

		int pno = toPageNumber(start);

		if (!DirDownloadTask.existsCache(id, String.valueOf(pno))){
			DirDownloadTask task = new DirDownloadTask(id, String.valueOf(pno), null, false);
			ensureThread();
			Message msg = workHandler.obtainMessage();
			msg.what = 1365;
			msg.obj = task;
			workHandler.sendMessage(msg);
		}
	}

	private DirDownloadTask findTask(String id, String pno){
		DirDownloadTask t = null;
		int size = tasks.size();
		for (int i = 0; i < size; i++){
			t = tasks.get(i);
			if (t.getBookId().compareTo(id) == 0 && t.getPageNo().compareTo(pno) == 0){
				return t;
			}
		}
		return null;
	}
}
