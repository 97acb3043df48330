/*
 * Runs bookshelf sync for the current user and turns local BookRecords into BookshelfItems for
 * display. sync picks one of three paths from the persisted pending-upload preference and the
 * in-memory per-user upload flag: upload local online-book progress, page through the server
 * shelf, or only fetch latest chapter versions. Progress is reported through CoverListener: code 0
 * is sent at the start, 1 at the end and 2 with tip text. Server pages are merged into
 * BookDatabase and latest versions are stored as load states. The gift-bag request's raw JSON is
 * saved in SettingsStore and later appended to bookItems by buildShelfItems, which the view reads
 * through getBookItems.
 */
package com.norrobex.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.StorageUtil;
import com.norrobex.util.TextUtil;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCNewestList;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.webView.X5WebViewActivity;
import com.jb.cache.PageCacheFiles;
import com.jb.kdbook.R;
import com.jb.bookmark.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.bean.ShelfItemListBean;
import jb.activity.mbook.bean.book.ShelfBookListBean;
import jb.activity.mbook.bean.book.ShelfLastChaptersBean;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BookshelfManager
 */
public class BookshelfManager implements ControlCallback {

	/**
	 * Set by each sync call so that later asynchronous steps can still look up tip strings.
	 */
	Activity activity;
	// 书架信息处理的回调接口
	private CoverListener callback;

	// 请求网络数据
	private ProtocolRequest shelfRequestTask = new ProtocolRequest(4456);
	/**
	 * Created lazily by getInstance without locking.
	 */
	private static BookshelfManager instance;
	// 是否在进行同步中
	public static boolean syncing = false;

	/**
	 * Cleared and refilled in place by buildShelfItems. getBookItems returns this same list, so
	 * callers see each rebuild.
	 */
	private List<BookshelfItem> bookItems;

	private UserRequest userRequest;

	/**
	 * Maps a user id to "NO" once the server shelf has been fully downloaded in this process. A
	 * null map, a missing key or any other value makes needsUpload return true. The map is static
	 * and in memory only.
	 */
	private static HashMap<String, String> uploadFlags = null;

	/**
	 * 同步模式 0 - 上传本地书架 1 - 加载书架信息 2 - 只获取最新章节
	 */
	private static int syncMode = -1;

	public static BookshelfManager getInstance() {
		if (instance == null) {
			instance = new BookshelfManager();
		}
		return instance;
	}

	private BookshelfManager() {
		bookItems = new ArrayList<BookshelfItem>();
		userRequest = Http.http.createApi(UserRequest.class);
	}

	/**
	 * 设置回调接口。如果要使用回来接收处理过程中的提示信息，需要调用此接口。
	 * 
	 * @param callback
	 *            回调接口
	 */
	public void setCallback(CoverListener callback) {
		this.callback = callback;
	}

	/**
	 * 同步书架信息。<br>
	 * 如有待上传的自有书籍，先把当前书架上的信息提交到服务器；需要时从服务器分页获取书架书籍；最后获取最新章节。
	 * 
	 * @param showTips
	 *            是否提示同步状态信息
	 */
	public synchronized void sync(Activity activity, boolean showTips) {
		// Re-entry guard: while syncing is set this call does nothing. Each path that ends a run
		// clears the flag; if it stays true, later sync calls return here at once.
		if (syncing)
			return;
		this.showTips = showTips;
		this.activity = activity;
		// An empty list means the shelf has not been built yet, so it is built from the database
		// first and the view can show local books before any network work.
		if (getBookCount() == 0) {
			refreshView(true);
		}
		if (callback != null) {
			callback.onItemUpdated(0, "");
		}
		syncing = true;
		// A network type of -1 ends the run at once with an end event and the flag cleared.
		int netState = NetworkUtil.getNetworkType(RequestManager.getInstance().getContext());
		if (netState == -1) {
			if (showTips && activity != null && callback != null) {
				callback.onItemUpdated(2,
						activity.getString(R.string.net_state_no_well));
			}
			if (callback != null) {
				callback.onItemUpdated(1, "");
			}
			syncing = false;
		} else {
			// Without a user id nothing is requested, and the run ends here.
			if (AppConfig.getBuglyUid().equals("")) {
				if (showTips && activity != null && callback != null) {
					callback.onItemUpdated(
							2,
							activity.getString(R.string.bookshelfbussiness_1));
				}
				if (callback != null) {
					callback.onItemUpdated(1, "");
				}
				syncing = false;
				return;
			}
			if (showTips && activity != null && callback != null) {
				callback.onItemUpdated(2,
						activity.getString(R.string.bookshelfbussiness_2));
			}
			// Order matters: pending local uploads go first (mode 0). Otherwise a full server
			// shelf download runs if this user's flag is not "NO" (mode 1). Otherwise only the
			// latest-chapter query runs (mode 2).
			if (hasPendingNetUpload()) { // 有需要上传的书籍,先上传自有书籍再说
				syncMode = 0;
				uploadLocalShelf();
			} else if (needsUpload()) { // 不需要上传网络书籍
				syncMode = 1;
				loadShelfPage();
			} else { // 只需要获取最新章节
				syncMode = 2;
				loadLatestChapters();
			}
		}
	}

	/**
	 * Copied from the last sync call and read by the asynchronous callbacks to decide whether tip
	 * messages are sent.
	 */
	boolean showTips = false;

	/**
	 * 上传本地自有书籍到服务器
	 */
	private synchronized void uploadLocalShelf() {
		// Walks the records from last to first. Each record with source 6 or 7 becomes one JSON
		// object holding its path as bookid, its formatted add time, its chapter id and its char
		// index. Source 8 passes isNewChapterBook but is skipped below.
		List<BookRecord> localBooks = BookDatabase.getInstance()
				.getBooksForCurrentUser();

		JSONArray jsonArray = new JSONArray();
		int count = localBooks.size();
		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				BookRecord localBook = localBooks.get(i);
				if (localBook != null && isNewChapterBook(localBook)) {
					if (localBook.source == 8) {
						continue;
					}
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("bookid", localBook.path);
						jsonObject.put("update_time",
								TextUtil.formatDate(localBook.addTime));
						jsonObject.put("my_lastcid", localBook.chapterId);
						jsonObject.put("char_index", localBook.charIndex);
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// With nothing to send, a single placeholder object built from null values is posted
		// instead, so the request and its success path still run.
		if (jsonArray.length() == 0) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("bookid", null);
				jsonObject.put("update_time", null);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonArray.length() > 0) {
			userRequest
					.uploadShelfInfo(jsonArray.toString(),
							RequestImpl.uploadShelfInfo())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<String>() {
						@Override
						public void accept(String s) throws Exception {
							// The persisted pending flag is cleared first, so the sync call below
							// takes the mode 1 or mode 2 path instead of uploading again.
							setPendingNetUpload(false); // 上传结束
							if (needsUpload()) { // 是否需查看需要上传网络书籍
								// syncing is cleared before calling sync, because sync returns
								// immediately while the flag is set.
								syncing = false;
								sync(activity, showTips);
							} else {
								if (showTips && !TextUtils.isEmpty(s)
										&& callback != null
										&& activity != null) {
									callback.onItemUpdated(2, s);
								}
								loadLatestChapters();
								syncing = false;
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							if (callback != null) {
								callback.onItemUpdated(1, "");
							}
							syncing = false;
							if (showTips && activity != null
									&& callback != null) {
								callback.onItemUpdated(2, activity
										.getString(R.string.net_state_no_well));
							}
						}
					});
			// The uploading tip is sent right after subscribing, and is skipped when the network
			// type is -1.
			int netState = RequestManager.getInstance().getNetworkType();
			if (showTips && activity != null && netState != -1
					&& callback != null)
				callback.onItemUpdated(2,
						activity.getString(R.string.tips_uploading));
		} else {
			if (callback != null) {
				callback.onItemUpdated(1, "");
			}
			syncing = false;
		}
	}

	/**
	 * Last step after the latest-chapter query. This manager is the listener, so the result
	 * arrives through handleData, error or notNetConnection. Without a user id the run is ended
	 * here instead.
	 */
	private void requestGiftBag() {
		if (AppConfig.getBuglyUid() == null
				|| AppConfig.getBuglyUid().length() == 0) {
			if (callback != null) {
				callback.onItemUpdated(1, "");
			}
			syncing = false;
			return;
		}
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setMethod(ApiRequest.HttpMethod.GET);
		String url = AppConfig.serverHost + AppConfig.restApiPath
				+ "/activity/api/newUserAcitivity859/giftBag";
		apiRequest.setUrl(url);
		apiRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		apiRequest.setListener(this);
		LogUtil.log("startRequestUserBag>>>>url : " + apiRequest.buildUrl());
		apiRequest.submit();
	}

	/**
	 * 加载书架书籍
	 */
	private void loadShelfPage() {
		if (AppConfig.getBuglyUid() == null
				|| AppConfig.getBuglyUid().length() == 0) {
			if (callback != null) {
				callback.onItemUpdated(1, "");
			}
			syncing = false;
			return;
		}
		// Paging starts at page 1; handleShelfPage requests each following page until current_page
		// reaches total_page.
		getInstance().fetchShelfInfo(1);
	}

	/**
	 * 获取书架书籍
	 * 
	 * @param page
	 */
	private void fetchShelfInfo(int page) {
		// A failed page ends the run without setting the upload flag, so the next sync for the
		// same user tries the full download again.
		userRequest.getShelfInfo(page, RequestImpl.getShelfInfo())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ShelfBookListBean>() {
					@Override
					public void accept(ShelfBookListBean shelfBookListBean)
							throws Exception {
						LogUtil.log(shelfBookListBean);
						// 处理返回结果
						handleShelfPage(shelfBookListBean);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtil.error(throwable);
						if (callback != null) {
							callback.onItemUpdated(1, "");
						}
						syncing = false;
					}
				});
	}

	/**
	 * 保存服务端返回的用户书架书籍
	 * 
	 * @param books
	 */
	public synchronized void saveShelfBooks(List<ShelfBookListBean.BookListBean> books) {
		// Merges each server entry into BookDatabase as source 6. Unknown ids are added. For known
		// ids the server's progress wins only when its update time is later than the local add
		// time; otherwise only the name is refreshed.
		for (ShelfBookListBean.BookListBean item : books) {
			int bookId = item.getBookid();
			String updateTime = item.getUpdate_time();
			if (updateTime == null || updateTime.length() == 0) {
				// A missing time becomes a fixed old date, so such an entry loses to any local
				// record added after that date.
				updateTime = "2000-01-01 01:01:01";
			}
			Date date = TextUtil.parseDate(updateTime);
			// 检查书架上是否已存在该书籍
			BookRecord bookRecord = BookDatabase.getInstance()
					.findOnlineBook(bookId);
			if (bookRecord == null) {
				// If parsing fails, the new record gets the epoch as its add time.
				if (date == null) {
					date = new Date(0);
				}
				BookDatabase.getInstance().addBook(bookId, 6,
						item.getBook_name(), item.getMy_lastcid(),
						item.getChar_index(), date, item.getBook_cover());
			} else {
				// 以服务端的为主
				if (date != null && date.after(bookRecord.addTime)) {
					BookDatabase.getInstance().updateBookNameAndProgress(
							item.getBook_name(), bookId, 6,
							item.getAst_cid(), item.getChar_index(), date);
				} else {
					BookDatabase.getInstance().updateBookName(bookId + "",
							item.getBook_name(), 6);
				}
			}
		}
	}

	/**
	 * 打开书籍
	 * 
	 * @param activity
	 *            Activity
	 * @param item
	 */
	public boolean openBookItem(Activity activity, BookshelfItem item) {
		// Types 2, 3, 4 and 5 go through openOnlineBook. Every other type, including the 6 and 7
		// gift-bag items, goes to openLocalBook, which treats the resource address as a file path.
		if (item.isNetBook() || item.isComicType()) {
			return openOnlineBook(activity, item);
		} else if (item.isWebView()) {
			return openOnlineBook(activity, item);
		} else {
			return openLocalBook(activity, item);
		}
	}

	/**
	 * Each record is converted, filtered by the shelf mode and skipped if its unique key is
	 * already listed. Ids of types 2 and 3 are collected as a comma-terminated string, e.g.
	 * "101,102,". Gift-bag items are appended last.
	 */
	private String buildShelfItems(int mode) {
		String idStr = "";
		bookItems.clear();
		List<BookRecord> bookRecords = BookDatabase.getInstance()
				.getBooksForCurrentUser();
		for (BookRecord bookRecord : bookRecords) {
			boolean visible = true;
			BookshelfItem item = toBookItem(bookRecord);
			if (null == item) {
				continue;
			}
			boolean isNetBook = item.isNetBook();
			visible = isShelfVisible(mode, item.getType(), bookRecord);
			if (visible) {
				// Duplicates are matched by uniqueKey, which holds the record's bookId, so the
				// first record for a key wins.
				boolean alreadyListed = containsItem(item, bookItems);
				if (!alreadyListed) {
					if (isNetBook) {
						idStr += item.getBookId() + ",";
					}
					bookItems.add(item);
				}
			}
		}
		loadLocalItems();
		return idStr;
	}

	/**
	 * Saved gift-bag entries become shelf items unless their type is marked deleted. Type 1 maps
	 * to item type 6 and any other type to 7. These items get no uniqueKey or bookId and are not
	 * checked for duplicates.
	 */
	private void loadLocalItems() {
		// 注册用户礼包
		String json = SettingsStore
				.getNewUserBag(NorroBexApplicationLike.getAppContext());
		if (!TextUtils.isEmpty(json)) {
			ShelfItemListBean data = new ShelfItemListBean(json);
			if (data.getShelfItemBeen() != null) {
				for (ShelfItemListBean.ShelfItemBean item : data
						.getShelfItemBeen()) {
					boolean isDeleted = SettingsStore
							.isNewUserBagDeleted(
									NorroBexApplicationLike.getAppContext(),
									item.getType());
					if (!isDeleted) {
						BookshelfItem shelfItem = new BookshelfItem();
						shelfItem.setTitle(item.getTitle());
						shelfItem.setImage(item.getImg());
						shelfItem.setResourceAddress(item.getResourceAddress());
						shelfItem.setType(item.getType() == 1 ? 6 : 7);
						bookItems.add(shelfItem);
					}
				}
			}
		}
	}

	private boolean isShelfVisible(int mode, int type, BookRecord record) {
		boolean visible;
		// Outside product type "src", records with ggNum "999" are shown in every mode. Otherwise
		// mode 1 shows only non-type-1 items of the current user, mode 2 only type 1 items, and
		// any other mode shows both.
		visible = !"src".equals(AppConfig.getProductType())
				&& "999".equals(record.ggNum);
		if (!visible) {
			// 只显示普遍书籍和番茄服务号书籍
			if (mode == 1) {
				visible = type != 1
						&& record.ggNum.equals(AppConfig.getBuglyUid());
			} else if (mode == 2) {
				visible = type == 1;
			} else {
				visible = (type != 1 && record.ggNum.equals(AppConfig
						.getBuglyUid())) || type == 1;
			}
		}
		return visible;
	}

	// 书架上有新章节的书
	public static boolean isNewChapterBook(BookRecord record) {
		// True only for sources 6, 7 and 8. updateChapterMenus parses the path of these records as
		// an integer book id.
		if (record != null) {
			return isUpdatableType(record.source);
		}
		return false;
	}

	private static boolean isUpdatableType(int source) {
		return source == 6 || source == 7 || source == 8;
	}

	public static boolean hasReadProgress(BookRecord record) {
		// A chapter id of 0 counts as never read.
		return record != null && record.chapterId != 0; // 有阅读记录的书籍
	}

	private BookshelfItem toBookItem(BookRecord bookRecord) {
		BookshelfItem bookItem = null;
		int source = bookRecord.source;
		// Sources 6, 7, 9 and 17 map to item types 3, 2, 4 and 5, and any other source maps to
		// type 1. Sources 8, 16 and 18 return null and are left off the shelf.
		if (source == 8 || source == 16 || source == 18) {
			return null;
		}
		bookItem = new BookshelfItem();
		if (source == 17) {// 动漫
			String name = bookRecord.name;
			// Source 17 names are stored as "title&comicId"; with no '&' the whole name is the
			// title.
			String[] names = name.split("&");
			if (names != null && names.length > 1) {
				bookItem.setTitle(names[0]);
				bookItem.setComicId(names[1]);
			} else {
				bookItem.setTitle(bookRecord.name);
			}
		} else {
			bookItem.setTitle(bookRecord.name);
		}
		bookItem.setDate(bookRecord.addTime);
		bookItem.setResourceAddress(bookRecord.path);
		bookItem.setCharIndex(bookRecord.charIndex);
		bookItem.setChapterIndex(bookRecord.chapterId);
		bookItem.setMyLastCid(bookRecord.segmentId);
		bookItem.setImage(bookRecord.imagePath);
		// parseInt on the path can throw, and the catch keeps the partly filled item. For sources
		// 6 and 7 the parse runs before the type is set, so a bad path leaves type 0 and the item
		// is later opened as a local book.
		try {
			bookItem.setUniqueKey(bookRecord.bookId);
			if (source == 6) {
				bookItem.setHasProgress(bookRecord.chapterId > 0);
				// progress is a fraction scaled to a percent and truncated, e.g. 0.375 becomes 37.
				bookItem.setProgress((int) (bookRecord.progress * 100));
				bookItem.setBookId(Integer.parseInt(bookRecord.path));
				bookItem.setType(3);
				if ("999".equals(bookRecord.ggNum)) {
					bookItem.setSelected(true);
				}
				bookItem.setMenuId(bookRecord.coverLoadState);
				// Locked is true when BookNewChapterStore holds this record's path.
				bookItem.setLocked(BookNewChapterStore.getInstance()
						.containsBookId(bookRecord.path));
			} else if (source == 7) {
				bookItem.setHasProgress(bookRecord.chapterId > 0);
				bookItem.setBookId(Integer.parseInt(bookRecord.path));
				bookItem.setType(2);
				bookItem.setMenuId(bookRecord.coverLoadState);
				bookItem.setLocked(false);
			} else if (source == 9) {
				bookItem.setHasProgress(bookRecord.chapterId > 0);
				bookItem.setType(4);
				bookItem.setProgress((int) (bookRecord.progress * 100));
				bookItem.setBookId(Integer.parseInt(bookRecord.path));
				bookItem.setLocked(false);
				if ("999".equals(bookRecord.ggNum)) {
					bookItem.setSelected(true);
				}
			} else if (source == 17) {// 动漫
				bookItem.setType(5);
				bookItem.setBookId(Integer.parseInt(bookRecord.path));
				bookItem.setResourceAddress(bookRecord.path);
				bookItem.setLocked(false);
				bookItem.setChapterIndex(bookRecord.chapterId);
				if ("999".equals(bookRecord.ggNum)) {
					bookItem.setSelected(true);
				}
			} else {
				bookItem.setBookId(bookRecord.bookId);
				float progress = bookRecord.progress;
				// A progress of -1 means no progress; negative values show as 0, e.g. -1 gives
				// hasProgress false and progress 0.
				bookItem.setHasProgress(progress != -1);
				bookItem.setProgress((int) ((progress < 0 ? 0 : progress) * 100));
				bookItem.setType(1);
				bookItem.setLocked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookItem;
	}

	private boolean containsItem(BookshelfItem item, List<BookshelfItem> items) {
		boolean find = false;
		int size = items.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				BookshelfItem temp = items.get(i);
				if (temp.getUniqueKey() == item.getUniqueKey()) {
					find = true;
					break;
				}
			}
		}
		return find;
	}

	/**
	 * 删除书籍缓存
	 * 
	 * @param context
	 */
	public void deleteBookCache(final Context context, final int menuid) {
		// Deletes the plain files in the cache folder for menuid on a background thread, then the
		// folder itself. Subfolders are not removed. When no SD path is found and a context and
		// callback are set, it only reports a message and stops.
		try {
			final String sd = StorageUtil.getSdcardPath();
			if (sd == null && context != null && callback != null) {
				callback.onItemUpdated(2,
						context.getString(R.string.no_sdcard_can_not_del));
				return;
			}
			final File cacheDir = getCacheDir(sd, menuid);
			final String cachePath = cacheDir.getAbsolutePath();
			new Thread() {
				public void run() {
					try {
						final String[] filelist = cacheDir.list();
						final int len = filelist.length;
						File temp = null;
						for (int i = 0; i < len; i++) {
							if (cachePath.endsWith(File.separator)) {
								temp = new File(cachePath + filelist[i]);
							} else {
								temp = new File(cachePath + File.separator
										+ filelist[i]);
							}
							if (temp.isFile()) {
								temp.delete();
							}
						}
						cacheDir.getAbsoluteFile().delete();
					} catch (Exception e) {
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取书籍缓存目录，不存在时创建
	 * 
	 * @param sd
	 * @param menuid
	 * @return
	 */
	private File getCacheDir(String sd, int menuid) {
		// The SD path, cache path and menu id are joined with no separator added here. A missing
		// folder is created first, so the thread then lists and deletes an empty folder.
		String dir = sd + PageCacheFiles.getFilesDirPath() + menuid;
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 打开本地书籍
	 * 
	 * @param activity
	 *            Activity
	 * @param item
	 *            BookshelfItem
	 */
	private boolean openLocalBook(Activity activity, BookshelfItem item) {
		// Opens only when the resource address names an existing file. The chapter index is passed
		// as the page index, the paragraph index is 0, and the book format comes from the path.
		boolean success = false;
		String bookPath = item.getResourceAddress();
		File file = new File(bookPath);
		if (file.exists()) {
			int pageIndex = item.getChapterIndex();
			int paragraphIndex = 0;
			int charIndex = item.getCharIndex();
			BookReadActivity.openNetBook(activity, item.getBookId(), bookPath,
					Book.getFormatFromPath(bookPath), pageIndex, item.getMyLastCid(),
					paragraphIndex, charIndex, -2.0F);
			success = true;
		}
		return success;
	}

	/**
	 * 打开在线书籍
	 * 
	 * @param activity
	 *            Activity
	 * @return
	 */
	private boolean openOnlineBook(Activity activity, BookshelfItem item) {
		// Type 4 opens through openOfflineBook, type 5 opens the web view with the comic id and
		// url, and all other types use openBookByPk. Returns true whenever item is not null.
		if (null == item) {
			return false;
		}
		if (item.getType() == 4) {
			BookReadActivity.openOfflineBook(activity,
					Integer.valueOf(item.getBookId()), item.getUniqueKey(),
					item.getTitle(), item.getChapterIndex(),
					item.getCharIndex());
		} else if(item.getType() == 5) {
			Intent intent = new Intent(activity, X5WebViewActivity.class);
			intent.putExtra("comic_id", item.getComicId());
			intent.putExtra("type", 1);
			intent.putExtra("url", item.getUrl());
			activity.startActivity(intent);
		}else {
			BookReadActivity.openBookByPk(activity,
					Integer.valueOf(item.getBookId()), item.getUniqueKey(),
					item.getTitle(), item.getChapterIndex(),
					item.getCharIndex());
		}
		return true;
	}

	/**
	 * 获取书架书籍列表
	 * 
	 * @return List
	 */
	public List<BookshelfItem> getBookItems() {
		// Returns the live list field, not a copy.
		return bookItems;
	}

	/**
	 * 获取书架书籍的数量.包含系统提供的书籍
	 * 
	 * @return int
	 */
	public int getBookCount() {
		// Gift-bag items are counted as well.
		return null == bookItems ? 0 : bookItems.size();
	}

	private List<BookRecord> removeUpdatable() {
		List<BookRecord> bookRecordAll = BookDatabase.getInstance()
				.getBooksForCurrentUser();
		int size = bookRecordAll.size();
		// Strips sources 6, 7 and 8 from the list returned by the database. The index advances
		// only when nothing was removed, because a removal shifts later records down.
		for (int i = 0; i < size;) {
			BookRecord bookRecord = bookRecordAll.get(i);
			if (isNewChapterBook(bookRecord)) {
				bookRecordAll.remove(bookRecord);
				size = bookRecordAll.size();
				continue;
			} else {
				i++;
			}
		}
		return bookRecordAll;
	}

	public boolean containsBookId(int bookId) {
		// Searches the list from the last buildShelfItems, not the database.
		if (bookItems != null) {
			for (BookshelfItem item : bookItems) {
				if (item.getBookId() == bookId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 没有网络连接。
	 */
	@Override
	public void notNetConnection(ProtocolRequest request) {
		int from = request.getFunId();
		// Function id 4458 ends the run. Id 4456, the one shelfRequestTask was built with, only
		// reports a message and leaves syncing unchanged.
		if (from == 4458) {// 下行错误的时候直接调用结束接口
			if (callback != null) {
				callback.onItemUpdated(1, "下行网络错误");
			}
			syncing = false;
		} else if (from == 4456) {// 下载最新章节错误时
			if (callback != null) {
				callback.onItemUpdated(1, "请求最新章节网络错误");
			}
		}
	}

	/**
	 * 请求出错时调用，处理方式与没有网络连接相同。
	 */
	@Override
	public void error(ProtocolRequest request) {
		int from = request.getFunId();
		if (from == 4458) {// 下行错误的时候直接调用结束接口
			if (callback != null) {
				callback.onItemUpdated(1, "下行网络错误");
			}
			syncing = false;
		} else if (from == 4456) {// 下载最新章节错误时
			if (callback != null) {
				callback.onItemUpdated(1, "请求最新章节网络错误");
			}
		}
	}

	/**
	 * 指示接口是否是回收接口。
	 * 
	 * @return 如果是回收接口返回真，否则返回假。
	 */
	@Override
	public boolean isRecycle() {
		return false;
	}

	/**
	 * 对通讯接口返回的数据进行处理。
	 */
	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		// DCNewestList results are ignored. A RawControl's data is stored by saveLocalItems. Any
		// other control reports the end, but syncing is cleared only when a callback is set.
		if (null != control && !(control instanceof DCNewestList)) {
			if (control instanceof RawControl) {// 动态下行
				saveLocalItems(((RawControl) control).getDatas());
			} else {
				if (callback != null) {
					callback.onItemUpdated(1, "下行完成");
					syncing = false;
				}
			}
		}
	}

	/**
	 * 请求过程结束后调用。
	 */
	@Override
	public void finish(ProtocolRequest request) {
		// Compared by reference, so only the shelfRequestTask instance triggers the uploaded tip
		// and the end event.
		if (request == shelfRequestTask) {
			if (showTips && activity != null && callback != null)
				callback.onItemUpdated(2,
						activity.getString(R.string.tips_uploaded));
			if (callback != null) {
				callback.onItemUpdated(1, "");
			}
			syncing = false;
		}
	}

	private void handleShelfPage(ShelfBookListBean shelfData) {
		// Each page is saved before the next is requested, so pages are fetched one after another.
		// With total_page 3, pages 1, 2 and 3 are fetched; then the flag is set to "NO" so later
		// syncs skip the download, and the chapter query follows.
		BookshelfManager.getInstance().saveShelfBooks(shelfData.getBook_list());
		int currPage = shelfData.getCurrent_page();
		int totalPage = shelfData.getTotal_page();
		if (currPage < totalPage) {
			currPage++;
			fetchShelfInfo(currPage);
		} else {
			setUploadFlag(false);
			if (showTips && activity != null && callback != null)
				callback.onItemUpdated(2,
						activity.getString(R.string.tips_uploaded));
			loadLatestChapters();
		}
	}

	/**
	 * 读取最新章节
	 */
	private void loadLatestChapters() {
		// Sends the paths of all source 6, 7 and 8 records as a comma-terminated list, e.g.
		// "101,205,". On success it clears syncing, updates chapter versions and then asks for the
		// gift bag.
		List<BookRecord> bookRecords = BookDatabase.getInstance()
				.getBooksForCurrentUser();
		String bookIds = "";
		for (BookRecord bookRecord : bookRecords) {
			if (isNewChapterBook(bookRecord)) {
				bookIds += bookRecord.path + ",";
			}
		}
		userRequest.getLatestChapters(bookIds, RequestImpl.getLatestChapter())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<ShelfLastChaptersBean>>() {
					@Override
					public void accept(List<ShelfLastChaptersBean> bean)
							throws Exception {
						LogUtil.log(bean);
						syncing = false;
						updateChapterMenus(bean);
						requestGiftBag();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						syncing = false;
						if (callback != null) {
							callback.onItemUpdated(1, "请求最新章节网络错误");
						}
					}
				});
	}

	private void saveLocalItems(String json) {
		// The stored JSON reaches the shelf only on the next buildShelfItems.
		SettingsStore.setNewUserBag(NorroBexApplicationLike.getAppContext(),
				json);
		if (callback != null) {
			callback.onItemUpdated(1, "下行完成");
		}
	}

	/**
	 * 更新网络章节书籍的最新章节
	 * 
	 * @param bean
	 */
	private void updateChapterMenus(List<ShelfLastChaptersBean> bean) {
		// For each server entry, the first matching record whose stored version (coverLoadState)
		// is lower receives the new menu id, written with source 6. For example, a stored 12
		// against a server 15 becomes 15, while 15 against 15 stays unchanged.
		List<BookRecord> bookRecords = BookDatabase.getInstance()
				.getBooksForCurrentUser();
		for (ShelfLastChaptersBean item : bean) {
			for (BookRecord book : bookRecords) {
				// 只有网络书籍的路径是书籍ID
				if (isNewChapterBook(book)
						&& Integer.parseInt(book.path) == item.getBookid()
						&& book.coverLoadState < item.getMenuid()) {
					BookDatabase.getInstance().updateLoadState(
							item.getBookid() + "", item.getMenuid(), 6);
					break;
				}
			}
		}
	}

	public void refreshView(boolean update) {
		// With update true the list is rebuilt using AppConfig.bookshelfShowType as the mode;
		// onFinished is sent either way.
		if (update) {
			getInstance().buildShelfItems(AppConfig.bookshelfShowType);
		}
		if (callback != null) {
			callback.onFinished();
		}
	}

	public List<BookRecord> getNonUpdatableBooks() {
		return removeUpdatable();
	}

	public static boolean needsUpload() {
		// True unless this user's entry in uploadFlags is exactly "NO"; a null or empty user id
		// also gives true.
		return AppConfig.getBuglyUid() == null
				|| AppConfig.getBuglyUid().equals("")
				|| uploadFlags == null
				|| uploadFlags.isEmpty()
				|| !uploadFlags.containsKey(AppConfig.getBuglyUid())
				|| !uploadFlags.get(AppConfig.getBuglyUid()).equals("NO");
	}

	public static void setUploadFlag(boolean flag) {
		if (uploadFlags == null) {
			uploadFlags = new HashMap<String, String>();
		}
		// Keyed by the current user id. needsUpload only checks for "NO", so only a false flag
		// stops the download.
		uploadFlags.put(AppConfig.getBuglyUid(), flag ? "YSE" : "NO");
	}

	/**
	 * 获取自有书籍是否有需要上传的书籍
	 * 
	 * @return
	 */
	public static boolean hasPendingNetUpload() {
		// Persisted per user under "uploadNetBook_" plus the user id, defaulting to false; unlike
		// uploadFlags it survives process restarts.
		return LocalSettings
				.getInstance()
				.getBoolean("uploadNetBook_" + AppConfig.getBuglyUid(), false);
	}

	/**
	 * 设置网络书籍是否有需要上传的书
	 * 
	 * @param pending
	 */
	public void setPendingNetUpload(boolean pending) {
		LocalSettings.getInstance().putBoolean(
				"uploadNetBook_" + AppConfig.getBuglyUid(), pending);
	}
}
