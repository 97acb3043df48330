/*
 * Pre-downloads whole books chapter by chapter. A request fetches a book's chapter index ranges
 * over the network, expands them into single-chapter rows in ChapterDatabase and wakes one
 * low-priority HandlerThread. On message 1 that thread walks pending chapters, loads each
 * synchronously, marks it done, keeps the book's saved-chapter count and informs listeners;
 * message 2 wipes all stored progress. The in-memory pending map, the in-progress book map and the
 * stopped flag are shared between the main thread and the worker. init must run first, since it
 * creates the database, the UI handler and the network client.
 */
package com.jb.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCChapter;
import com.norrobex.protocol.control.otherControl.ChapterIndexInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jb.activity.mbook.api.BookLoader;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.utils.LogUtil;

/**
 * 章节预下载管理器
 *
 */
public class ChapterManager implements ControlCallback
{
	private static ChapterManager instance = null;

	/**
	 * Application context; null until init, which also uses it as its run-once guard.
	 */
	private Context context = null;
	//数据库对象
	private ChapterDatabase database = null;

	//数据库锁
	private byte[] dbLock = new byte[0];
	//下载队列
	private HashMap<Integer, HashMap<Integer, Integer>> pendingChapters = new HashMap<Integer, HashMap<Integer, Integer>>();


	/**
	 * Guards pendingChapters in addPendingChapter and removePendingChapter.
	 */
	private byte[] pendingLock = new byte[0];

	/**
	 * Books with an index request or download in progress, keyed by bookid with the value 1; an
	 * entry stops a second index request for that book.
	 */
	private HashMap<Integer, Integer> bookDownloading = new HashMap<Integer, Integer>();
	private byte[] bookLock = new byte[0];

	/**
	 * Network client that fetches a book's chapter index.
	 */
	private BookLoader chapterRequest;

	/**
	 * Bound to the main looper so messages sent from the worker thread are shown as toasts on the
	 * UI thread.
	 */
	private Handler uiHandler = null;
	HandlerThread workThread = null;
	/**
	 * Created once by startWorkerThread; every method here that posts to it calls
	 * startWorkerThread first.
	 */
	ChapterHandler workHandler = null;


	/**
	 * Set by stopDownload and read by the worker loop between chapters; message 2 puts it back to
	 * false after the wipe.
	 */
	private boolean stopped = false;
	private long lastTime = 0;

	/**
	 * Copy-on-write so listeners can be added or removed while the worker iterates over them.
	 */
	private List<ChapterLoadListener> listeners = new CopyOnWriteArrayList<ChapterLoadListener>();


	private ChapterManager()
	{
	}

	public static ChapterManager getInstance()
	{
		if (instance == null) {
			instance = new ChapterManager();
		}

		return instance;
	}

	//初始化
	public void init(Context context)
	{
		if (this.context == null) {
			// Only the application context is kept; later init calls are ignored.
			this.context = context.getApplicationContext();

			database = new ChapterDatabase(this.context);

			uiHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.obj instanceof String) {
						// Only String payloads become toasts; an empty string still shows an empty
						// toast.
						Toast.makeText(ChapterManager.this.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};

			chapterRequest = new BookLoader();

			// 有未下载的章节时启动工作线程
			if(database.findFirstPendingChapter() != null) {
				startWorkerThread();
				// Message 1 resumes work left pending in the database from an earlier run.
				workHandler.sendEmptyMessage(1);
			}

		}
	}

	public void startDownload()
	{
		startWorkerThread();
		workHandler.sendEmptyMessage(1);
	}

	private void startWorkerThread()
	{
		// The thread and handler are created only once and are not quit here.
		if (workHandler == null) {
			workThread = new HandlerThread("ChapterManager");
			workThread.setPriority(Thread.MIN_PRIORITY);
			workThread.start();
			workHandler = new ChapterHandler(workThread.getLooper());
		}
	}
	//显示消息
	private void showMessage(String message)
	{
		Message msg = uiHandler.obtainMessage();
		msg.obj = message;
		uiHandler.sendMessage(msg);
	}

	//增加一个带下载数据
	public boolean addPendingChapter(int bookid, int chapterid)
	{
		// Returns true only when the chapter was not queued yet; adding (5, 12) twice returns
		// true, then false.
		synchronized (pendingLock) {
			boolean has = false;
			if (pendingChapters.containsKey(bookid)) {
				has = pendingChapters.get(bookid).containsKey(chapterid);
			} else {
				pendingChapters.put(bookid, new HashMap<Integer, Integer>());
			}
			if (!has) {
				pendingChapters.get(bookid).put(chapterid, 1);
			}

			return !has;
		}
	}

	public void removePendingChapter(int bookid, int chapterid)
	{
		synchronized (pendingLock) {
			if (pendingChapters.containsKey(bookid)) {
				// The per-book map stays in place even when it becomes empty.
				pendingChapters.get(bookid).remove(chapterid);
			}
		}

	}


	//下载指定书籍
	public void downloadBook(int bookid)
	{
		downloadBookNamed(bookid, "");
	}

	public void downloadBookNamed(final int bookid, String bookName)
	{

		// The check and the later put happen under one lock, so concurrent calls for the same book
		// start at most one index request.
		synchronized (bookLock) {
			if (!bookDownloading.containsKey(bookid)) {

				// Any clearBookDownloading from the callbacks below must wait for bookLock, so it
				// cannot run before the put that follows.
				chapterRequest.loadDownloadList(AppConfig.getBuglyUid(),bookid+"", RequestImpl.buildBase())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<DCChapter>() {
							@Override
							public void accept(DCChapter chapter) throws Exception {
								if( chapter.isDownloadable()) {
						            	showMessage(context.getString(R.string.chaptermanager_3) +
												chapter.getBookName() +
												context.getString(R.string.chaptermanager_2) +
												context.getString(R.string.book_chapter_download_starting));

									int bookid = chapter.getBookid();
									String bookName = chapter.getBookName();

									List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
									for (int i = 0; i < chapter.getIndexs().size(); i++) {
										ChapterIndexInfo indexInfo = chapter.getIndexs().get(i);
										// Ranges are inclusive here: start 1 and end 3 yield
										// chapters 1, 2 and 3.
										for (int chapterid = indexInfo.start; chapterid <= indexInfo.end; chapterid++) {
											ChapterInfo info = new ChapterInfo();
											info.setBookid(bookid);
											info.setChapterid(chapterid);
											chapters.add(info);
										}
									}

									if (chapters.size() > 0) {
										// 保存数据库
										synchronized (dbLock) {
											int state = database.getBookState(bookid);
											// 如果之前已经中断下载，继续这本书的下载
											if (state == 1) {
												// Every listed chapter is rewritten as pending, and
												// setBookState 0 also resets the saved count to 0.
												database.saveChaptersPending(chapters);
												database.setBookState(bookid, 0);
											} else {
												// 如果是新的书
												if (state == -1) {
													// Only a book with no row gets a name row, since
													// saveBookName on an existing row would reset its
													// count and state.
													database.saveBookName(bookid, bookName);
												}
												database.saveChapters(chapters);
											}
										}

										startWorkerThread();
										// Posted after the rows exist so the worker finds them;
										// the book stays marked in progress until the worker
										// finishes it or a failure clears it.
										workHandler.sendEmptyMessage(1);
									}

								} else {
						            	showMessage(context.getString(R.string.chaptermanager_4));
						            	// Clearing the mark lets a later request for this book try
						            	// again.
						            	clearBookDownloading(bookid);
								}
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								LogUtil.error(throwable.getMessage());

								showMessage(context.getString(R.string.net_state_no_well));
								clearBookDownloading(bookid);
							}
						});
				bookDownloading.put(bookid, 1);

			} else {
				// Book already in progress: only announce and wake the worker again, without a new
				// index request.
				if (bookName != null && bookName.length() > 0)
					showMessage(context.getString(R.string.chaptermanager_3) + bookName + context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_started));

				startDownload();
			}

		}


	}

	protected void removeBookDownloading(ProtocolRequest request)
	{
		synchronized (bookLock) {
			bookDownloading.remove(request.getParam("bookid"));
		}
	}

	protected void clearBookDownloading(int bookid)
	{
		synchronized (bookLock) {
			bookDownloading.remove(bookid);
		}
	}

	@Override
	public boolean isRecycle()
	{
		return false;
	}

	@Override
	public void error(ProtocolRequest request)
	{
		showMessage(context.getString(R.string.get_bookinfo_fail));
		removeBookDownloading(request);
	}


	@Override
	public void notNetConnection(ProtocolRequest request)
	{
		showMessage(context.getString(R.string.net_state_no_well));
		removeBookDownloading(request);
	}

	public void stopDownload()
	{
		startWorkerThread();
		// stopped is set before message 2 is queued, so a running loop leaves at its next check
		// and the wipe runs after the loop returns.
		stopped = true;
		workHandler.sendEmptyMessage(2);
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control)
	{
		if (control instanceof DCChapter) {
			DCChapter chapter = (DCChapter) control;
			if (chapter.isDownloadable()) {
				showMessage(context.getString(R.string.chaptermanager_3) + chapter.getBookName() + context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_starting));

				int bookid = chapter.getBookid();
				String bookName = chapter.getBookName();

				List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
				for (int i = 0; i < chapter.getIndexs().size(); i++) {
					ChapterIndexInfo indexInfo = chapter.getIndexs().get(i);
					// Ranges exclude end on this path: start 1 and end 3 yield chapters 1 and 2.
					for (int chapterid = indexInfo.start; chapterid < indexInfo.end; chapterid++) {
						ChapterInfo info = new ChapterInfo();
						info.setBookid(bookid);
						info.setChapterid(chapterid);
						chapters.add(info);
					}
				}

				if (chapters.size() > 0) {
					// 保存数据库
					synchronized (dbLock) {
						int state = database.getBookState(bookid);
						// 如果之前已经中断下载，继续这本书的下载
						if (state == 1) {
							database.saveChaptersPending(chapters);
							database.setBookState(bookid, 0);
						} else {
							// 如果是新的书
							if (state == -1) {
								database.saveBookName(bookid, bookName);
							}
							database.saveChapters(chapters);
						}
					}

					startWorkerThread();
					workHandler.sendEmptyMessage(1);
				}

			} else {
				showMessage(context.getString(R.string.chaptermanager_4));
			}

		} else {
			// Any other response type only releases the book's in-progress mark.
			removeBookDownloading(request);
		}
	}

	public boolean isBookDownloading(int bookid)
	{
		// False for a null or empty map; otherwise true only when bookid has an entry.
		return !(bookDownloading == null || bookDownloading.size() <= 0) && bookDownloading.get(bookid) != null;
	}

	@Override
	public void finish(ProtocolRequest request)
	{
	}

	public void addListener(ChapterLoadListener listener)
	{
		// Registering the same listener twice has no effect.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ChapterLoadListener listener)
	{
		if (listener != null && listeners.contains(listener))
			listeners.remove(listener);
	}

	private void notifyBookComplete(int bookid)
	{
		for (ChapterLoadListener listener : listeners) {
			if (listener == null)
				continue;
			listener.onLoadFinish(bookid);
		}
	}

	/**
	 * Errors are reported through onLoadFinish, the same callback as completion.
	 */
	private void notifyBookError(int bookid)
	{
		for (ChapterLoadListener listener : listeners) {
			if (listener == null)
				continue;
			listener.onLoadFinish(bookid);
		}
	}

	private void notifyChapterDone(int bookid, int chapterid)
	{
		for (ChapterLoadListener listener : listeners) {
			if (listener == null)
				continue;
			listener.onProgress(bookid, chapterid);
		}
	}

	private class ChapterHandler extends Handler
	{
		public ChapterHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Message 1: the outer loop picks a book through the lowest pending chapter; the inner
			// loop walks that book's pending chapters in ascending order until none remain, a load
			// fails or stop is requested.
			if (msg.what == 1) {
				boolean isNext = true;
				ChapterInfo next = database.findFirstPendingChapter();
				while (next != null && isNext && !stopped) {
					int bookid = next.getBookid();
					String bookName = database.getBookName(bookid);
					// Starts from the stored count, so a resumed book continues it: 4 saved before
					// plus 2 now gives 6.
					int downloadcount = database.getDownloadCount(bookid);
					lastTime = System.currentTimeMillis();
					while (next != null && isNext && !stopped) {
						int chapterid = next.getChapterid();
						if (!addPendingChapter(next.getBookid(), next.getChapterid())) {
							//如果已经在队列中，更新数据库状态，取下一个章节
							database.setChapterState(bookid, chapterid, 1);
							next = database.findNextChapter(bookid, chapterid);
						} else {
							ChapterLoader loader = new ChapterLoader(bookid, chapterid);

							// 注意:进行同步加载，阻塞了
							loader.load();

							// Only loads for which isSaved is true raise the count, and it is
							// written back after each chapter so a restart keeps it.
							if (loader.isReady()) {
								if (loader.isSaved())
									database.setDownloadCount(bookid, ++downloadcount);

								// Listeners hear about the chapter before it is marked done in the
								// database.
								notifyChapterDone(bookid, chapterid);

								removePendingChapter(bookid, chapterid);
								// 更新为完成
								database.setChapterState(bookid, chapterid, 1);
								// 下载成功，加载下一章
								next = database.findNextChapter(bookid, chapterid);

							} else if (loader.isInvalid()) {
								// 章节无效
								removePendingChapter(bookid, chapterid);
								// 章节无效的也设置成下载完成
								database.setChapterState(bookid, chapterid, 1);
								next = database.findNextChapter(bookid, chapterid);

							} else {

								// 加载失败，全部终止，并提示出错
								int err = loader.getErrorResId();
								// An error resource id of 0 becomes an empty message.
								showMessage(err == 0 ? "" : context.getString(err));
								removePendingChapter(bookid, chapterid);

								notifyBookError(bookid);

								// Ends the inner loop; the failed chapter stays pending in the
								// database, so a later message 1 tries it again.
								isNext = false;

							}

						}
					}

					// isNext still true and not stopped means the book has no pending chapters
					// left.
					if (isNext && !stopped) {
						clearBookDownloading(bookid);
						// State 1 marks the book finished; downloadBookNamed checks for this state
						// when the book is requested again.
						database.setBookState(bookid, 1);

						notifyBookComplete(bookid);
						// A count of 0 means no chapter of this book raised the stored count,
						// which selects the other message text.
						if (downloadcount == 0) {
							showMessage(context.getString(R.string.chaptermanager_1) + bookName + context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_complete_zore));
						} else {
							showMessage(context.getString(R.string.chaptermanager_3) + bookName + context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_complete));
						}
						// Moves on to whichever book now holds the lowest pending chapter.
						next = database.findFirstPendingChapter();
					} else {
						synchronized (bookLock) {
							// On failure or stop every book's in-progress mark is cleared, not
							// only this book's, and the loop exits.
							bookDownloading.clear();
						}
						break;
					}
				}
				// Discards message-1 requests queued during the loop, so a failure is not retried
				// right away.
				workHandler.removeMessages(1);
			} else if (msg.what == 2) {
				synchronized (dbLock) {
					// Wipes both tables, so all recorded progress, counts and book names are lost.
					database.clearAll();
				}
				// Reset only after the wipe, so later downloads can run again.
				stopped = false;
				synchronized (bookLock) {
					bookDownloading.clear();
				}
				pendingChapters.clear();

				// Any start or stop requests queued before the reset are dropped.
				workHandler.removeMessages(1);
				workHandler.removeMessages(2);
			}
			super.handleMessage(msg);
		}
	}

}
