/*
 * A process-wide singleton that drives the reader. startReading and startReadingProgress build a
 * ReadRequest and hand it to a StartThread, which resolves the Book and first page, copies the
 * request into its own fields and refreshes the host. While one StartThread runs, newer requests
 * overwrite a single pending slot, which is started when the running thread finishes. Page
 * navigation goes through ReaderHandler on a dedicated HandlerThread, which updates the
 * PlaybackHistory and the ReadPageView, and ignores messages until started is set. The ReaderHost
 * callback must be set before a request runs, since startWorker and the worker call it directly.
 */
package com.jb.reader;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jb.cache.ReadPageView;
import com.jb.bookmark.Book;
import com.jb.bookmark.OpenBookPool;
import com.jb.bookmark.TxtBook;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.bookmark.model.TextPosition;
import com.jb.cache.reader.KeywordSearchReader;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ReaderControl extends ReadRequest {
	private static ReaderControl instance;
	private static final Object lock = new Object();
	private ReaderHandler handler;
	/**
	 * The page from the last applied request, posted to the handler by postCurrentState.
	 */
	private static Node2 currentItem = null;
	String currentBook;
	int index = -1;
	/**
	 * Picks the message codes postNext and postPrevious send: 1 and 2 fetch neighbours through the
	 * history, 9 and 160 only look among kept nodes.
	 */
	public static boolean useSecondaryQueue = true;
	public static ReaderControl getInstance() {
		if (null == instance) {
			instance = new ReaderControl();
		}
		return instance;
	}

	private ReaderControl() {
		super();
		// The control gets its own history, whose control is the control itself.
		attachTo(this);
		initHandler();
	}

	private void initHandler() {
		// threadCreated makes the repeated calls from startReading reuse the one HandlerThread and
		// handler.
		if (!threadCreated) {
			thread = new HandlerThread("GReaderControl");
			thread.start();
			handler = new ReaderHandler(thread.getLooper());
			threadCreated = true;
		}
	}

	public boolean isZeroLength(Node2 item) {
		boolean result = false;
		result = (item.getLength() == 0);
		return result;
	}

	public void setCallback(ReaderHost callback) {
		this.callback = callback;
	}

	// the page view the engine reads for; set when the reader view is built
	View view;
	public void setView(View view) {
		this.view = view;
	}

	public int getBookType() {
		return bookType;
	}

	public PlaybackHistory getHistory() {
		return history;
	}

	public void reset() {
		bookId = -2;
		filePath = null;
		bookType = -1;
		progress = -1;
		chapterId = -1;
		charIndex = -1;
		segmentId = -1;
	}

	public void startReading(int bookId, String path, int bookType, int chapterId, int charIndex, int segmentId) {
		initHandler();
		ReadRequest request = new ReadRequest();
		request.bookId = bookId;
		request.bookType = bookType;
		request.filePath = path;
		request.chapterId = chapterId;
		request.charIndex = charIndex;
		request.segmentId = segmentId;
		request.progress = -1;

		if (null != callback && !callback.isReady()) {
			// a host that is not ready yet gets a fresh history
			request.attachTo(this);
		} else {
			// The request shares the current history, so kept pages carry over and applyRequest
			// installs the same object again.
			request.history = history;
		}
		startWorker(request);
	}

	public void startReadingProgress(int bookId, String path, int bookType, float progress) {
		initHandler();
		// progress is scaled to hundredths of a percent for the range test: 1.2 gives 12000 and
		// becomes 1, -0.3 gives -3000 and becomes 0.
		int ip = (int) (10000*progress);
		if (ip < 0) {
			progress = 0;
		} else if (ip > 10000) {
			progress = 1;
		}
		ReadRequest request = new ReadRequest();
		request.bookId = bookId;
		request.bookType = bookType;
		request.filePath = path;

		if (null != callback && !callback.isReady()) {
			// a host that is not ready yet gets a fresh history
			request.attachTo(this);
		} else {
			request.history = history;
		}

		request.progress = progress;
		startWorker(request);
	}

	private ReadRequest pendingRequest = null;
	private void startWorker(ReadRequest request) {
		// lock guards startThread and pendingRequest together with finishWorker, so a request is
		// either started or queued, never lost between the two.
		synchronized (lock) {
			if (!isThreadRunning()) {
				callback.isReady();
				startThread = new StartThread(request);
				startThread.start();
			} else {
				// cancel previous pending request, the last one is most importance
				pendingRequest = request;
			}
		}
	}

	public void seekProgress(float progress) {
		// Reuses the current book fields, so it only makes sense after a request has been applied.
		startReadingProgress(bookId, filePath, bookType, progress);
	}

	public ReaderHost callback;
	public SearchOptions getCurrentSegment() {
		SearchOptions item = null;
		// Book type 4 never reports a catalog; null is also returned when no Book is loaded.
		if (4 != bookType) {
			Book source = history.source;
			if ( null != source) {
				SearchOptions current = source.getCatalog();
				if (null != current) {
					item = current;
				}
			}
		}
		return item;
	}


	public void stopReading() {
		// Does nothing unless a request or node was applied; afterwards bookId is -2 again and the
		// handler drops messages.
		if (started) {
			started = false;
			clearHistory();
			reset();
		}
	}

	private void clearHistory() {
		history.clear();
	}

	static Book resolveSource(int book, String path, int seg,
			Book source) {
		// The given Book is kept when its id matches; otherwise the pool is asked, with the seg
		// argument receiving the request's bookType, and a null result makes the host learn
		// whether the file exists.
		Book result = source;
		if (null == source ||
			source.bookId != book) {
			result = OpenBookPool.getInstance().getBook(
					book, seg, path);
			if (null == result) {
				ReaderControl.getInstance().loadFile(path);
			}
		}
		return result;
	}

	static Node2 loadSegment(ReadRequest request) {
		Node2 result = null;
		Book source = resolveSource(request.bookId,
				request.filePath,
				request.bookType,
				request.history.source);
		// The resolved Book is stored in the request's history, which applyRequest later installs
		// as the control's history.
		request.history.source = source;
		if (null != source) {
			Node2 item = null;
			// Fallback order: page at progress when progress is 0 or more; otherwise by chapter
			// and segment when segmentId is 0 or more, else by chapter and char index, then
			// chapter start, then book start.
			if (request.progress >= 0) {
				item = source.getPageAtProgress(request.progress);
			} else {
				if (request.segmentId >= 0) {
					item = source.getPageAtChapter(
							request.chapterId,
							request.segmentId);
				} else {
					item = source.getPageAt(request.chapterId, request.charIndex);
				}
				if (null == item) {
					item = source.getPageAtChapter(request.chapterId, 0);
				}
				if (null == item) {
					item = source.getPageAtChapter(0, 0);
				}
			}
			if (null == item) {
				ReaderControl.getInstance().loadFile(request.filePath);
			} else {
				// For position requests on book types other than 2, a node whose order is still -1
				// takes the requested char index.
				if (request.progress < 0) {
					if (request.bookType != 2) {
						if (item.order == -1) {
							item.order = request.charIndex;
						}
					}
				}
				// For a single node whose order equals its text length, order is pulled back one,
				// so text "abc" with order 3 becomes 2; data is assumed to be a String here.
				if (item.isSingle()
						&& ((String) item.data)
						.length() == item.order) {
					item.order--;
				}
				result = item;
			}
		}
		return result;
	}

	private void applyRequest(ReadRequest request, Node2 item) {
		started = true;
		int oid = bookId;
		bookId = request.bookId;
		// Chapter data is reloaded only when the book id changes.
		if (oid != bookId) {
			refreshChapter(null);
		}
		filePath = request.filePath;
		bookType = request.bookType;
		progress = request.progress;
		chapterId = request.chapterId;
		charIndex = request.charIndex;
		segmentId = request.segmentId;
		history = request.history;
		currentItem = item;
		refreshHost();
	}

	/**
	 * Book types 1 to 4 are the ones treated as readable.
	 */
	private boolean isReadingState(int seg) {
		return (1 == seg || 2 == seg ||
				3 == seg || 4 == seg);
	}

	public void postCurrentState() {
		if (isReadingState(bookType)) {
			Message msg = handler.obtainMessage();
			// Code 164 makes the handler thread add currentItem to the history and tell the view
			// it is loaded.
			msg.what = 164;
			msg.obj = currentItem;
			handler.sendMessage(msg);
			// For a type 2 text book whose isFinished is false, a keyword search reader, created
			// once and reused, starts from the book's read offset.
			if (2 == bookType &&
					history.source instanceof TxtBook) {
				TxtBook txt = (TxtBook) history.source;
				if (!txt.isFinished()){
					if (loader == null) {
						loader = new KeywordSearchReader(callback.getContext(), txt);
					}
					loader.startSearch(filePath,
							txt.getEncoding(),
							txt.getReadOffset(),
							bookId, txt,
							null);
				}
			}
		}
	}

	public float getProgressAt(int seg, int idx) {
		return history.source.getProgress(seg, idx);
	}

	public Chapter getChapterData() {
		return chapterData;
	}

	KeywordSearchReader loader = null;
	HandlerThread thread = null;
	private StartThread startThread = null;
	private boolean threadCreated = false;

	public boolean addBookmark() {
		boolean result = true;
		// Returns false without saving while a StartThread is running.
		if (isThreadRunning()) {
			result = false;
		} else {
			if (null != ReadPageView.getInstance()) {
				ReadPageView.getInstance().saveVisiblePosition();
			}
			result = true;
		}
		return result;
	}

	boolean started = false;
	public TextPosition addEntry(int bid, int tid, int charIndex, String text, float progress, int pid ) {
		TextPosition item = null;
		// The host stores the record first; with chapter data loaded, a new TextPosition with the
		// host's id and the current time is appended and returned, otherwise chapter data is
		// loaded and its first entry, not the new one, is returned, or null when it has none.
		long idx = callback.addRecord(bid, tid, charIndex, text, progress, pid);
		if (null != chapterData) {
			SimpleDateFormat mFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long ctimestamp = System.currentTimeMillis();
			Date timestamp = new Date(ctimestamp);
			item = new TextPosition(
					idx,
					text,
					timestamp,
					tid, charIndex,
					progress, pid);
			chapterData.segments.add(item);
		} else {
			chapterData = callback.loadChapter(bookId);
			if (null != chapterData && chapterData.segments.size() > 0) {
				item = chapterData.segments.get(0);
			} else {
				item = null;
			}
		}
		return item;
	}


	public void saveEntry(int bid, int chapterId, int charIndex, String text, float progress, int segmentId) {
		callback.saveRecord(bid, chapterId, charIndex, text, progress, segmentId);
	}

	void refreshHost() {
		callback.refresh();
	}

	public void resumeHost() {
		callback.resume();
	}

	void notifyPosition(int cmd, int value) {
		callback.setPosition(cmd, value);
	}

	/**
	 * Sends event 15000 with arg1 1 when the path is an existing file; otherwise reports position
	 * 3000 with 0 and sends event 15000 with arg1 0.
	 */
	private void loadFile(String item) {
		if (null != item) {
			File file = new File(item);
			if (file.exists() && file.isFile()) {
				callback.notifyEvent(15000, 1, item);
			} else {
				notifyPosition(3000, 0);
				callback.notifyEvent(15000, 0, item);
			}
		}
	}

	void checkStorage(String txt) {
		boolean pathValid = false;
		// A path under "/sdcard/" while external storage is not mounted stops reading and sends
		// event 15000 with arg1 5; otherwise reading stops and arg1 1 is sent only when the file
		// is missing.
		if (txt.indexOf("/sdcard/") >= 0 && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			getInstance().stopReading();
			callback.notifyEvent(15000, 5, new Object[0]);
		} else {

			File file = new File(txt);
			if (file.exists() && file.isFile()) {
				pathValid = true;
			}
			if (!pathValid) {
				getInstance().stopReading();
				callback.notifyEvent(15000, 1, txt);
			}
		}
	}

	public boolean isThreadRunning() {
		// finishWorker clears startThread only when nothing is pending, so this stays true across
		// chained requests.
		return null != startThread;
	}

	public void setSource(Book source) {
		history.source = source;
	}

	boolean ready = false;
	public void load(String txt, Node2 node, boolean force) {
		if (null == txt || null == node) {
			return;
		} else if (null == node.data) {
			return;
		}
		// bookId is set from the node before the checks because canPrepend and canAppend compare
		// the node's start with it.
		bookId = node.getStart();
		if (!force && null != currentBook &&
				currentBook.equals(txt) && history.items.size() > 0) {
			// the node continues the pages already kept for this book
			if (history.canPrepend(node)) {
				Message msg = handler.obtainMessage();
				msg.obj = node;
				msg.what = 162;
				handler.sendMessage(msg);
			} else if (history.canAppend(node)) {
				Message msg = handler.obtainMessage();
				msg.obj = node;
				msg.what = 161;
				handler.sendMessage(msg);
			}
		} else {
			currentBook = txt;
			loadItem(node);
		}
	}

	/**
	 * Loads synchronously on the caller's thread: chapter data is cleared and reloaded, the host
	 * refreshed, then the node is put at the front when it directly precedes the first kept node,
	 * or appended otherwise.
	 */
	private void loadItem(Node2 node) {
		bookId = node.getStart();
		if (null != chapterData) {
			chapterData.clearSegments();
			chapterData = null;
		}
		started = true;

		refreshChapter(null);
		refreshHost();

		boolean result = false;

		if (history.isBefore(node)) {
			result = history.insertAt(0, node);
		} else {
			result = history.appendUnique(node);
		}

		ReadPageView pageView = ReadPageView.getInstance();
		// The view is told only when the node was new to the history.
		if (result && null != pageView) {
			pageView.onSegmentLoaded(node);
		}
	}


	public String getBookTitle() {
		return callback.getBookTitle(bookId);
	}

	public boolean hasPendingMessages() {
		// Only code 1 messages count as pending, along with a running StartThread.
		return isThreadRunning() || handler.hasMessages(1);
	}

	public void onIdle(Object item) {
	}

	Chapter chapterData;
	public  void refreshChapter(Object item) {
		// -2 marks no book, so there is nothing to load.
		if (bookId != -2) {
			if (null != chapterData) {
				chapterData.clearSegments();
			}
			chapterData = callback.loadChapter(bookId);
		}
	}

	class StartThread extends Thread {
		ReadRequest request = null;
		public boolean cancelled = false;

		public StartThread(ReadRequest request) {
			super("GStartThread");
			this.request = request;
		}

		@Override
		public void run() {
			System.gc();
			Node2 item = loadSegment(request);
			// When no page was found or the thread was cancelled, the request is not applied, but
			// the host is still resumed and the queue drained.
			if (null != item && !cancelled) {
				applyRequest(request, item);
				request = null;
				resumeHost();
				finishWorker();
			} else {
				resumeHost();
				finishWorker();
			}
		}

		// starts the request queued meanwhile, if any
		private void finishWorker() {
			synchronized (lock) {
				if (pendingRequest != null) {
					// The queued request starts before the slot is cleared, so startThread is
					// never null while work remains.
					startThread = new StartThread(pendingRequest);
					startThread.start();
					pendingRequest = null;
				} else {
					startThread = null;
				}
			}
		}
	}

	class ReaderHandler extends Handler {

		public ReaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving before a request or node has been applied are dropped.
			if (!started) {
				return;
			}
			try {
				switch (msg.what) {
				case 1:
					handling = true;
					Node2 node = (Node2) msg.obj;
					// arg1 is 1 when the caller's type was 1, and arg2 is 1 when pending was true.
					boolean firstBlock = msg.arg1 == 1;
					boolean lastIndex = msg.arg2 == 1;
					if (history.isAtEnd(node)) {
						// At the book's end, a first-block request that is not pending reports
						// position 0 with 3 and flips the view forward instead of fetching.
						if (firstBlock && !lastIndex) {
							notifyPosition(0, 3);
							ReadPageView pageView = ReadPageView.getInstance();
							if (null != pageView) {
								pageView.flipToNext();
							}
						} else {
							history.playNext(node);
						}
					} else {
						history.playNext(node);
					}
					handling = false;
					break;
				case 9:
					node = (Node2) msg.obj;
					Node2 nextNode = history.getNext(node);
					boolean finish = msg.arg1 == 1;
					boolean forward = msg.arg2 == 1;
					// With no kept next node, the Book is told about the page with true as the
					// second argument; otherwise the kept neighbour goes straight to the view.
					if (null == nextNode) {
						history.source.onPageUpdated(node,
								true, finish, forward);
					} else {
						ReadPageView pageView = ReadPageView.getInstance();
						pageView.onSegmentPrepared(nextNode);
					}
					break;
				case 160:
					node = (Node2) msg.obj;
					nextNode = history.getPrevious(node);
					finish = msg.arg1 == 1;
					forward = msg.arg2 == 1;
					// Mirror of code 9 for the previous node, passing false and handing a kept
					// neighbour to onSegmentFailed.
					if (null == nextNode) {
						history.source.onPageUpdated(node,
								false, finish, forward);
					} else {
						ReadPageView.getInstance().onSegmentFailed(nextNode);
					}
					break;
				case 2:
					handling = true;
					node = (Node2) msg.obj;
					firstBlock = msg.arg1 == 1;
					lastIndex = msg.arg2 == 1;
					if (history.isBeforeStart(node)) {
						// Mirror of code 1 at the book's start, reporting position 0 with 2 and
						// flipping back.
						if (firstBlock && !lastIndex) {
							notifyPosition(0, 2);
							ReadPageView pageView = ReadPageView.getInstance();
							if (null != pageView) {
								pageView.flipToPrevious();
							}
						} else {
							history.playPrevious(node);
						}
					} else {
						history.playPrevious(node);
					}
					handling = false;
					break;
				case 161:
					handling = true;
					node = (Node2) msg.obj;
					// Sent by load when the node fits after the last kept page.
					history.appendUnique(node);
					ReadPageView.getInstance().onSegmentPrepared(node);
					handling = false;
					break;
				case 162:
					handling = true;
					node = (Node2) msg.obj;
					// Sent by load when the node fits before the first kept page.
					history.insertAt(0, node);
					ReadPageView.getInstance().onSegmentFailed(node);
					handling = false;
					break;
				case 4:
					// Codes 4 and 5 carry a record in the bundle under these keys; 4 saves it and
					// 5 adds a new entry.
					Bundle data = msg.getData();
					int bid = data.getInt("bookid");
					int tid = data.getInt("chapterid");
					int alt = data.getInt("charIndex");
					String path = data.getString("text");
					float progress = data.getFloat("progress");
					int position = data.getInt("segmentId");
					saveEntry(bid, tid, alt, path, progress, position);
					break;
				case 5:
					data = msg.getData();
					bid = data.getInt("bookid");
					tid = data.getInt("chapterid");
					alt = data.getInt("charIndex");
					path = data.getString("text");
					progress = data.getFloat("progress");
					position = data.getInt("segmentId");
					addEntry(bid, tid, alt, path, progress, position);
					break;
				case 164:
					node = (Node2) msg.obj;
					history.appendUnique(node);
					ReadPageView pageView = ReadPageView.getInstance();
					if (null != pageView) {
						pageView.onSegmentLoaded(node);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any failure is printed so the handler thread goes on with later messages.
				e.printStackTrace();
			}
		}
	}
	private boolean handling = false;

	public void postPrevious(Node2 item, int type, boolean pending) {
		if (useSecondaryQueue) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			// type travels as arg1, where 1 means first block, and pending as arg2.
			msg.arg1 = type;
			msg.arg2 = pending ? 1 : 0;
			msg.obj = item;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 160;
			msg.arg1 = type;
			msg.arg2 = pending ? 1 : 0;
			msg.obj = item;
			handler.sendMessage(msg);
		}
	}
	public void postNext(Node2 item, int type, boolean pending) {
		if (useSecondaryQueue) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = type;
			msg.arg2 = pending ? 1 : 0;
			msg.obj = item;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 9;
			msg.arg1 = type;
			msg.arg2 = pending ? 1 : 0;
			msg.obj = item;
			handler.sendMessage(msg);
		}
	}
}
