/*
 * Shows a book's chapter directory as a ListView inside a FrameLayout, with overlays stacked on
 * top for the fast-scroll chapter tip, network failure, loading and "no records". The dirType
 * value picks the mode: 1 fetches chapter titles in ranges from DirDownloadManager and fills them
 * in as onPageLoaded delivers them, while 0 builds entries from the segments of the reader's
 * LocalReadController. Scroll callbacks record the first visible row and visible count, and
 * requestMissingPages uses them to request unloaded gaps once scrolling stops. Row and header
 * clicks become chapter URLs handed to DirClickListener, and the intro button plus ChapterManager
 * callbacks drive a whole-book download whose progress is shown on the button.
 */
package com.norrobex.bookdir;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.readpage.ReadHelpView;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.dialog.BindPhoneDialog;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.chapter.ChapterManager;
import com.jb.dirdownload.DownloadListener2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.theme.ThemeStyle;
import com.jb.chapter.ChapterLoadListener;
import com.jb.dirdownload.DirDownloadManager;
import com.jb.kdbook.R;
import com.jb.reader2.LocalReadController;

import java.util.List;
import java.util.regex.Pattern;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;

/**
 * One instance serves as the scroll, item-click, SMS-dialog, directory-download and chapter-load
 * listener. Callbacks from the download and chapter managers move to the UI thread before they
 * touch any view.
 */
public class BookDirView extends FrameLayout implements OnClickListener,
		OnScrollListener, OnItemClickListener, SmsCodeListener,
		DownloadListener2, ChapterLoadListener {
	/**
	 * Receives the book chosen through the intro button and every chapter URL built from a row or
	 * header click.
	 */
	public static interface DirClickListener {
		public void onBookSelected(int bookId, String bookName);

		public void onChapterUrlReady(String url);
	}

	private ListView listView = null;
	private Button introButton = null;
	private BookDirectoryAdapter adapter = null;
	/**
	 * Stays true until the delayed selection in onPageLoaded runs, or until openStoredChapter
	 * finds the stored chapter already on screen. While it is true, each successful page load
	 * jumps to currentChapter and requests nearby titles.
	 */
	private boolean initialLoad = true;
	String localFileName = null;
	int localBookType;
	/**
	 * Chapter number parsed from the stored chapter id, or -1 when none. requestChapters starts at
	 * chapter 1 whenever this is below 1.
	 */
	private int currentChapter = -1;
	private int totalChapters = -1;
	private int bookId = 0;
	private String bookName = "";
	/**
	 * Both values come from onScroll and are ListView positions, which count the header row at
	 * position 0.
	 */
	private int firstVisible = -1;
	private int visibleCount = 0;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Size of the chapter window preloaded around currentChapter on the first load, and the unit
	 * for the window in clearLoadFlags.
	 */
	private final int preloadSize = 12;
	boolean scrolling;
	private String headString = null;
	private String tailString = null;
	private View tipView = null;
	private TextView progressTipView = null;
	private RelativeLayout headView = null;

	private TextView updateChapterView = null;
	private TextView updateTimeView = null;

	private LoadingView loadingView = null;
	private NotRecordView notRecordView = null;
	private BaseActivity activity = null;
	/**
	 * Remembered on each row click, so that the bind dialog's "open anyway" result can still open
	 * it later.
	 */
	private BookDirEntry selectedChapter;
	/**
	 * Database id resolved in onItemClick and reused by openNetChapter, so it must be set by a
	 * click before a chapter is opened.
	 */
	private long chapterBookId;
	private int openPos = -1;
	private int dirType;
	private int lastScrollPos = 0;
	private boolean fastScrolling = false;
	private DirClickListener dirClickListener;
	/**
	 * After scrolling stops the tip stays up this long. During slow scrolling shortDelayMs (10 ms)
	 * hides it almost at once.
	 */
	private final int hideDelayMs = 1100;
	private NetFailShowView netFailView;
	private ChapterManager chapterManager;
	private HideTipTask hideTipTask;
	private final int shortDelayMs = 10;
	private Resources resources;
	private ThemeStyle readTheme;

	public BookDirView(BaseActivity activity, AttributeSet attributeSet,
			ThemeStyle theme, int bookId, String bookName, int dirType) {
		// The header is added before setAdapter, which older platform releases require for
		// ListView headers.
		super(activity, attributeSet);
		this.activity = activity;
		resources = activity.getResources();
		readTheme = theme;
		this.bookId = bookId;
		this.bookName = bookName;
		this.dirType = dirType;
		headString = resources.getString(R.string.dirheadstring);
		tailString = resources.getString(R.string.dirtailstring);
		listView = new ListView(getContext());
		TopViewUtil.setupListView(listView, 1, null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(2);
		Drawable drawable = createDividerDrawable(
				resources.getColor(android.R.color.transparent),
				resources.getColor(R.color.booklist_v_color));
		listView.setDivider(drawable);
		listView.setFastScrollEnabled(true);
		listView.setVerticalScrollBarEnabled(false);
		adapter = new BookDirectoryAdapter(getContext(), listView, dirType,
				this.bookId);

		headView = (RelativeLayout) inflate(getContext(),
				R.layout.mb_dir_head_layout, null);
		updateChapterView = (TextView) headView.findViewById(R.id.updatechapter);
		updateTimeView = (TextView) headView.findViewById(R.id.updatetime);
		headView.setOnClickListener(this);

		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		// In themed online mode the bottom padding equals the button height plus both margins, so
		// the last rows can scroll clear of the intro button; for example, a height of 40 and a
		// margin of 8 give 56.
		if (dirType == 1
				&& readTheme != null) {
			int buttonHeight = (int) resources
					.getDimension(R.dimen.dir_downbuttom_height);
			int buttonWidth = (int) resources
					.getDimension(R.dimen.dir_downbuttom_width);
			int leftMargin = (int) resources
					.getDimension(R.dimen.dir_downbuttom_top_bottom_margin);
			listView.setPadding(30, 0, 30, buttonHeight + 2 * leftMargin);
			addView(listView);
			introButton = new Button(getContext());
			LayoutParams buttonLayoutParams = new LayoutParams(buttonWidth,
					buttonHeight);
			buttonLayoutParams.bottomMargin = leftMargin;
			buttonLayoutParams.topMargin = leftMargin;
			buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			introButton.setText(R.string.mb_book_introduction_layout_8);
			introButton.setPadding(0, 0, 0, 0);
			introButton.setTextColor(readTheme.damSelectColor);
			introButton.setOnClickListener(this);
			introButton.setBackgroundDrawable(ReadHelpView
					.createTabBackground(readTheme));
			addView(introButton, buttonLayoutParams);
		} else {
			listView.setPadding(30, 0, 30, 0);
			addView(listView);
		}
		// Children added later draw on top, so the stacking order is list, intro button, tip,
		// network-failure view, loading view and no-record view.
		initTipView();

		netFailView = new NetFailShowView(this.activity);
		LayoutParams netFailViewLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		netFailViewLayoutParams.gravity = Gravity.CENTER;
		netFailView
				.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {
					@Override
					public void tryAgainClickListener(View v) {
						// Retrying asks again from currentChapter, or from chapter 1 if none is
						// set.
						requestChapters();
					}
				});
		netFailView.setVisibility(View.GONE);
		addView(netFailView, netFailViewLayoutParams);

		loadingView = new LoadingView(getContext());
		LayoutParams loadingViewLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingViewLayoutParams.gravity = Gravity.CENTER;
		addView(loadingView, loadingViewLayoutParams);

		notRecordView = new NotRecordView(getContext());
		LayoutParams notRecordViewLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		notRecordViewLayoutParams.gravity = Gravity.CENTER;
		notRecordView.setVisibility(View.GONE);
		addView(notRecordView, notRecordViewLayoutParams);
		// Runs only after every overlay exists, because applyTheme writes to netFailView,
		// notRecordView and the header texts.
		applyTheme(theme);

		// The matching removeListener call is in unregisterObserver.
		chapterManager = ChapterManager.getInstance();
		chapterManager.addListener(this);
	}

	/**
	 * A null theme leaves all view colours as they are but is still passed on to the adapter. A
	 * non-null theme makes the view and header backgrounds transparent and takes text, divider and
	 * empty-state colours from the theme.
	 */
	public void applyTheme(ThemeStyle theme) {
		readTheme = theme;
		if (readTheme != null) {
			netFailView.setBackgroundColor(Color.TRANSPARENT);
			netFailView.setTextColor(theme.damTextColor);
			listView.setDivider(createDividerDrawable(
					resources.getColor(android.R.color.transparent),
					theme.damLineColor));
		}
		if (readTheme != null && introButton != null) {
			introButton.setTextColor(theme.damSelectColor);
			introButton
					.setBackgroundDrawable(ReadHelpView.createTabBackground(theme));
		}
		if (readTheme != null) {
			notRecordView.setTextColor(theme.damTextColor);
			notRecordView.setImgDrawable(theme.damNoData);
		}

		if (readTheme != null) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		if (readTheme != null && headView != null) {
			headView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (readTheme != null) {
			updateChapterView.setTextColor(theme.damSelectColor);
			updateTimeView.setTextColor(theme.damSelectColor);
		}
		adapter.setTheme(theme);
	}

	protected void initTipView() {
		// The tip starts GONE. It becomes visible during fast scrolling and is later set INVISIBLE
		// by HideTipTask.
		tipView = inflate(getContext(), R.layout.mb_dir_tip_dialog, null);
		progressTipView = (TextView) tipView.findViewById(R.id.progressTip);
		tipView.setVisibility(GONE);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(tipView, params);

		hideTipTask = new HideTipTask();
	}

	/**
	 * Resets initialLoad each time. In online mode it applies the stored chapter and then requests
	 * titles. In local mode it rebuilds every entry synchronously from the controller's segment
	 * info.
	 */
	public void loadDir(BookReadActivity reader, Object currentChapterId) {
		initialLoad = true;

		if (getDirType() == 1) {
			if (currentChapterId != null && currentChapterId instanceof String)
				openStoredChapter(currentChapterId);

			requestChapters();

			// An unthemed view shows the spinner here. requestChapters also shows it whenever the
			// list is still empty.
			if (readTheme == null) {
				showLoading();
			}
		} else if (getDirType() == 0) {
			hideHeadView();
			SearchOptions segmentInfo = new SearchOptions();
			LocalReadController controller = reader.getController();
			// Segments are read only in page mode 7. A current segment whose enabled flag is false
			// shows a toast and keeps the fresh SearchOptions, so the list may end up empty and
			// show the no-record view.
			if (controller.getPageMode() == 7) {
				SearchOptions curSegmentInfo = controller.getCurrentSegment();
				if (curSegmentInfo != null && !curSegmentInfo.enabled) {
					Toast.makeText(reader, R.string.chapter_detecting, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (curSegmentInfo != null) {
						segmentInfo = curSegmentInfo;
					}
					localFileName = controller.getFilePath();
					localBookType = controller.getBookType();
				}
			}
			if (currentChapterId != null && currentChapterId instanceof String) {
				String chapterId = (String) currentChapterId;
				if (isNumeric(chapterId)) {
					currentChapter = Integer.parseInt(chapterId);
					adapter.setCurrentChapter(currentChapter);
				}
			}
			// Local mode discards any previous entries before refilling.
			adapter.getItems().clear();

			List<String> segments = segmentInfo.keywords;
			List<Integer> positions = segmentInfo.offsets;
			// Each keyword becomes a loaded entry whose chapterId is its 0-based index. Offsets
			// are copied into readPosition only when both lists are the same length, so 5 keywords
			// with 4 offsets copy none.
			if (segments != null) {
				int positionSize = positions.size();
				int segmentSize = segments.size();
				boolean sizesMatch = positionSize == segmentSize;
				for (int ii = 0; ii < segmentSize; ii++) {
					BookDirEntry bookDirectoryBean = new BookDirEntry();
					bookDirectoryBean.order = 1;
					bookDirectoryBean.chapterId = ii;
					bookDirectoryBean.title = segments.get(ii);
					bookDirectoryBean.selected = true;
					adapter.getItems().add(bookDirectoryBean);

					if (sizesMatch)
						bookDirectoryBean.readPosition = positions.get(ii);
				}
			}
			// The jump happens only when the chapter is off screen, and it is posted, so it runs
			// after the notifyDataSetChanged below.
			if (!isInRange(currentChapter)) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(currentChapter);
					}
				}, 50);
			}
			if (adapter.getCount() < 1) {
				notRecordView.setVisibility(View.VISIBLE);
			} else {
				notRecordView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void hideHeadView() {
		// The header row stays in the list, so list positions still start at 1 for the first
		// entry. Zero-height text views and GONE only collapse what it shows.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 0);
		updateChapterView.setLayoutParams(params);
		updateTimeView.setLayoutParams(params);
		headView.setVisibility(View.GONE);
	}

	/**
	 * Requests from currentChapter with an open end (-1). For example, a currentChapter of -1
	 * starts at 1, and 57 starts at 57. The spinner appears only while there are no entries yet.
	 */
	public void requestChapters() {
		if (currentChapter < 1) {
			DirDownloadManager.getInstance().requestRange(-1, bookId + "", 1,
					-1, this);
		} else {
			DirDownloadManager.getInstance().requestRange(-1, bookId + "",
					currentChapter, -1, this);
		}
		if (adapter.getCount() == 0) {
			showLoading();
		}
	}

	/**
	 * Finds the first unloaded run inside the visible window and requests it. For example,
	 * firstVisible 10 and visibleCount 8 scan from 9 to 18; if 9 to 12 are loaded and 13 onward
	 * are not, the request covers 13 to 18.
	 */
	public void requestMissingPages() {
		int fromChapter = firstVisible > 1 ? firstVisible - 1 : firstVisible;
		int maxChapter = firstVisible + visibleCount;
		// skip chapters that are out of range or already loaded
		while (fromChapter <= maxChapter
				&& (fromChapter < 0 || fromChapter >= adapter.getCount() || adapter
						.getItemAt(fromChapter).selected)) {
			fromChapter += 1;
		}

		// find the next loaded chapter after the first missing one
		int toChapter = fromChapter;
		// Stops at the next loaded entry, so a run with loaded entries after it is requested only
		// up to that entry.
		while (toChapter < maxChapter) {
			if (toChapter >= 0 && toChapter < adapter.getCount()
					&& adapter.getItemAt(toChapter).selected) {
				break;
			}
			toChapter += 1;
		}
		if (toChapter >= maxChapter) {
			toChapter = maxChapter;
		}

		if (fromChapter < toChapter) {
			// A run starting at 0 or below is requested from chapter 1, because chapter numbers
			// start at 1.
			if (fromChapter <= 0) {
				DirDownloadManager.getInstance().requestRange(-1, bookId + "",
						1, toChapter, this);
			} else {
				DirDownloadManager.getInstance().requestRange(-1, bookId + "",
						fromChapter, toChapter, this);
			}
		}
	}

	public int getDirType() {
		return dirType;
	}

	public int getFirVisible() {
		return firstVisible;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public void showNotRecord() {
		notRecordView.setVisibility(View.VISIBLE);
	}

	private void syncTotal(int count) {
		// Only online mode resizes to the server's total. Local entry counts come from segments
		// alone.
		if (1 == dirType) {
			resizeChapterList(count);
		}
	}

	/**
	 * Grows or shrinks the list to count entries. A count of 0 is ignored. Growing from 3 to 5
	 * appends placeholders with chapterIds 4 and 5, null titles and selected false. Shrinking
	 * removes entries from the end.
	 */
	public void resizeChapterList(int count) {
		if (count != 0) {
			List<BookDirEntry> bookDirectoryBeans = adapter.getItems();
			int beansSize = bookDirectoryBeans.size();
			int difference = count - beansSize;
			difference = Math.abs(difference);
			for (int ii = 0; ii < difference; ii++) {
				if (count - beansSize > 0) {
					BookDirEntry bdb = new BookDirEntry();
					bdb.chapterId = ii + 1 + beansSize;
					bdb.title = null;
					bdb.selected = false;
					bdb.order = 1;
					bookDirectoryBeans.add(bdb);
				} else {
					bookDirectoryBeans
							.remove(bookDirectoryBeans.size() - 1);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The start value is 1-based. names[i] goes to adapter index start-1+i and marks it loaded, so
	 * start 13 fills indices 12, 13 and 14. Items past the list size or past the names are
	 * skipped.
	 */
	public void fillChapterNames(int start, int count, List<String> names) {
		if (names == null)
			return;
		int cnt = start - 1;
		int max_cnt = cnt + count;
		for (int ii = 0; ii < count; ii++) {
			if (ii < names.size() && (cnt + ii) < adapter.getCount()) {
				String n = names.get(ii);
				BookDirEntry ent = adapter.getItemAt(cnt + ii);
				ent.title = n;
				ent.selected = true;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same 1-based mapping as fillChapterNames, but writes each flag into the entry's
	 * order field.
	 */
	public void fillChapterFlags(int start, int count, List<Integer> flags) {
		for (int ii = 0; ii < count; ii++) {
			int cnt = start + ii - 1;
			if (cnt < adapter.getCount() && ii < flags.size()) {
				BookDirEntry bdb = adapter.getItemAt(cnt);
				bdb.order = flags.get(ii);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks entries as not loaded, so requestMissingPages will fetch them again. With a start
	 * index of 100 the window runs from 100-24-6=70 to 100+60=160, clamped to 0 and to the item
	 * count.
	 */
	public void clearLoadFlags() {
		int startPos = DirDownloadManager.getInstance()
				.getStartIndex(firstVisible);
		int st1 = startPos - preloadSize * 2 - (preloadSize / 2);
		int st2 = startPos + preloadSize * 5;
		st1 = st1 < 0 ? 0 : st1;
		st2 = st2 > adapter.getCount() ? adapter.getCount() : st2;
		// in case of selected out of range
		for (int ii = 0; ii <= st1; ii++) {
			BookDirEntry bdb = adapter.getItemAt(ii);
			if (bdb != null && bdb.order != 1)
				bdb.selected = false;
		}

		// in case of unselected in range
		for (; st1 < st2; st1++) {
			BookDirEntry bdb = adapter.getItemAt(st1);
			if (bdb != null && 1 != bdb.order) {
				break;
			}
		}
		// Every entry from that point to the end of the list loses its loaded mark, whatever its
		// order.
		for (int ii = st1; ii < adapter.getCount(); ii++) {
			BookDirEntry bdb = adapter.getItemAt(ii);
			if (bdb != null) {
				bdb.selected = false;
			}
		}
	}

	public boolean isNumeric(String str) {
		// An empty string is rejected explicitly because the [0-9]* pattern matches it. Then "123"
		// passes, while "-1" and "12a" fail.
		if (str == null || str.equals(""))
			return false;
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public void showErrorRange(int start, int count) {
		// The full-screen failure view appears only when there are no entries at all. Otherwise
		// errors are shown on each row.
		if (adapter.getCount() == 0) {
			netFailView.setVisibility(View.VISIBLE);
		} else {
			netFailView.setVisibility(View.GONE);
		}
		int cnt = start - 1;
		// Uses the same 1-based start as fillChapterNames. Only entries not yet loaded get the
		// "chapterId - error" title, so titles already fetched are kept.
		for (int ii = 0; ii < count; ii++) {
			BookDirEntry ent = adapter.getItemAt(cnt + ii);
			if (ent != null && !ent.selected) {
				ent.title = ent.chapterId + " - "
						+ resources.getString(R.string.direrrorstring);
				ent.selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public Object extractCode(String sms) {
		return null;
	}

	@Override
	public void onSmsReceived(DialogInterface dialog, int dialogID, int result,
			String altMsg) {
		// The dialog is cancelled before the result is acted on, whatever its id.
		dialog.cancel();
		switch (dialogID) {
		case -3043: {
			/**
			 * 手机未绑定
			 */
			if (result == 1) {
				BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(activity);
				bindPhoneDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (bindPhoneDialog.getBindSucceeded()) {
									GGUserInfo userInfo = UserManager
											.getInstance().getUserInfo();
									if (userInfo != null) {
										userInfo.setPhone(bindPhoneDialog
												.getPhone());
										UserManager.sendUserInfoChangedBroadcast(
												activity, false);
									}
								}
							}
						});
				bindPhoneDialog.show();
			} else if (result == 2) {
				if (selectedChapter != null)
					openNetChapter(selectedChapter);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Before the first layout, firstVisible is -1 and visibleCount is 0, so isInRange is false and
	 * the jump is posted. Only a chapter already on screen clears initialLoad, which stops
	 * onPageLoaded from jumping later.
	 */
	private void openStoredChapter(Object currentChapterId) {
		if (currentChapterId instanceof String) {
			String chapterId = (String) currentChapterId;
			if (isNumeric(chapterId)) {
				currentChapter = Integer.parseInt(chapterId);
				adapter.setCurrentChapter(currentChapter);
				if (!isInRange(currentChapter)) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(currentChapter);
						}
					});
				} else {
					initialLoad = false;
				}
				adapter.notifyDataSetChanged();

			}
		}

	}

	/**
	 * Compares with raw list positions: firstVisible 10 and visibleCount 8 accept 10 through 17.
	 */
	private boolean isInRange(int i) {
		return i >= firstVisible && i < (firstVisible + visibleCount);
	}

	public void setOpenPos(int openPos) {
		this.openPos = openPos;
	}

	public void setOnDirClickListener(DirClickListener listener) {
		dirClickListener = listener;
	}

	/**
	 * The listener is told first. Then ChapterManager is initialised and asked to download the
	 * book, and its progress returns through onProgress.
	 */
	private void onIntroClicked() {
		if (dirClickListener != null) {
			dirClickListener.onBookSelected(bookId, bookName);
		}
		ChapterManager.getInstance().init(getContext());
		ChapterManager.getInstance().downloadBookNamed(bookId, bookName);
	}

	/**
	 * The position counts the header, so position 5 maps to adapter index 4. Online mode finds the
	 * book's database id from its online record, or creates a record of type 8 using the pending
	 * cover URL.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (dirClickListener == null
				|| position > parent.getCount() || position < 0)
			return;
		long curBookId;
		if (dirType == 0) {
			curBookId = bookId;
		} else {
			BookRecord findOnlineBook = BookDatabase.getInstance().findOnlineBook(
					bookId);
			if (findOnlineBook != null) {
				curBookId = findOnlineBook.bookId;
			} else {
				curBookId = BookDatabase.getInstance().getOrAddBookOfType(
						bookId, bookName, AppConfig.consumePendingCoverUrl(), 8);
			}
		}
		chapterBookId = curBookId;
		BookDirEntry bdb = null;
		if (position <= parent.getCount() && position > 0) {
			position = position - 1;
			bdb = adapter.getItemAt(position);
			selectedChapter = bdb;
		}
		// With AppConfig.screenWidth at 0, an entry whose order is 2 opens the bind prompt instead
		// of the chapter. The prompt's answer comes back through onSmsReceived with id -3043.
		if (AppConfig.screenWidth == 0 && bdb.order == 2) {
			showBindDialog();
		} else {
			if (dirType == 1) {
				if (bdb != null)
					openNetChapter(bdb);
			} else if (dirType == 0) {
				if (bdb != null) {
					currentChapter = bdb.chapterId;
					adapter.setCurrentChapter(currentChapter);
					// A local chapter opens at its stored offset. A readPosition of -1 means it
					// opens at 0.
					int startPos = 0;
					if (bdb.readPosition != -1)
						startPos = bdb.readPosition;

					hideLoading();
					String chapterUrl = BookReadActivity.buildNetBookUrl(
							curBookId, localFileName, localBookType,
							bdb.chapterId, -1, 2, startPos, -2.0F);
					LogUtil.log("next chaper local==>" + chapterUrl);
					dirClickListener.onChapterUrlReady(chapterUrl);
				}
			}
		}
	}

	/**
	 * Reached from onItemClick after the listener check, or from the bind dialog after such a
	 * click. In both cases chapterBookId already holds that click's database id.
	 */
	private void openNetChapter(BookDirEntry bdb) {
		currentChapter = bdb.chapterId;
		adapter.setCurrentChapter(currentChapter);
		hideLoading();
		String chapterUrl = BookReadActivity.buildBookUrl(4009,
				bookId, chapterBookId, bookName, bdb.chapterId, 0, openPos);
		LogUtil.log("next chaper net==>" + chapterUrl);
		dirClickListener.onChapterUrlReady(chapterUrl);
	}

	private void showBindDialog() {
		// The id -3043 passed here is the one onSmsReceived switches on.
		activity.showReaderPopup(this, -3043, null,
				R.string.menu_bind_title, R.string.tip_title,
				R.string.menu_bind_tip, R.string.menu_buy_tip, "", "");
	}

	@Override
	public void onClick(View v) {
		// A header click opens the chapter numbered totalChapters, the last one counted. That
		// value is -1 until a page load has arrived. The book id is resolved the same way as in
		// onItemClick.
		if (v == headView) {
			long curBookId;
			if (dirType == 0) {
				curBookId = bookId;
			} else {
				BookRecord findOnlineBook = BookDatabase.getInstance()
						.findOnlineBook(bookId);
				if (findOnlineBook != null) {
					curBookId = findOnlineBook.bookId;
				} else {
					curBookId = BookDatabase.getInstance()
							.getOrAddBookOfType(bookId, bookName,
									AppConfig.consumePendingCoverUrl(), 8);
				}
			}
			String chapterUrl = BookReadActivity.buildBookUrl(4009,
					bookId, curBookId, bookName, totalChapters, 0, openPos);
			dirClickListener.onChapterUrlReady(chapterUrl);
		} else if (null != introButton && v == introButton) {
			onIntroClicked();
		}
	}

	@Override
	public void onPageLoaded(final int code, final String key,
			final int total, final int start, final int end,
			final List<String> names, final List<Integer> flags, final String updateTime) {
		// Callbacks carry a string key, and only those whose key equals this book id are handled.
		if (key.equals(bookId + "")) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Code 44 is treated as a failed load and turns the range into error rows. Any
					// other code resizes the list, updates the header and fills titles and flags.
					if (code != 44) {
						netFailView.setVisibility(View.GONE);

						if (adapter.getCount() != total) {
							syncTotal(total);
						}
						if (headView != null && updateChapterView != null) {
							headView.setVisibility(View.VISIBLE);
							updateChapterView.setText(headString + total
									+ tailString);
							if (updateTime != null && updateTimeView != null){
								updateTimeView.setText("(" + updateTime + ")");
							}
							totalChapters = total;
							if (readTheme != null) {
								updateChapterView
										.setTextColor(readTheme.damSelectColor);
								updateTimeView
										.setTextColor(readTheme.damSelectColor);
							}
						}

						// The start and end values from the callback are passed through as the
						// start and count of both fill methods.
						fillChapterNames(start, end, names);
						fillChapterFlags(start, end, flags);
						if (initialLoad) {
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									// List positions include the header, so position n shows
									// chapter n. Chapter 1 selects position 0 so the header stays
									// in view.
									if (currentChapter == 1) {
										listView.setSelection(0);
									} else {
										listView.setSelection(currentChapter);
									}
									hideLoading();
									initialLoad = false;
								}
							}, 200);
							// Uses the position within each 30-chapter block. For example, chapter
							// 33 with 5 visible rows gives 3 and 8, so the 12 before it (21 to 32)
							// are requested. Chapter 50 gives 20, so 50 to 62 are requested,
							// capped at the item count. Chapter 45 with 8 visible rows gives 15
							// and 23 and requests nothing.
							int position = currentChapter % 30;
							int pos = (currentChapter + visibleCount) % 30;
							if (position < 20 && position != 0) {
								if (pos <= 10) {
									if ((currentChapter - 12) < 0) {
										DirDownloadManager.getInstance()
												.requestRange(
														-1,
														bookId + "",
														0,
														currentChapter - 1,
														BookDirView.this);
									} else {
										DirDownloadManager
												.getInstance()
												.requestRange(
														-1,
														bookId + "",
														currentChapter
																- preloadSize,
														currentChapter - 1,
														BookDirView.this);
									}
								}
							} else {
								// Near the end of the list the request stops at the item count
								// instead of 12 chapters ahead.
								if (currentChapter + 12 > adapter.getCount()) {
									DirDownloadManager.getInstance()
											.requestRange(
													-1,
													bookId + "",
													currentChapter,
													adapter.getCount(),
													BookDirView.this);
								} else {
									DirDownloadManager
											.getInstance()
											.requestRange(
													-1,
													bookId + "",
													currentChapter,
													currentChapter
															+ preloadSize,
													BookDirView.this);
								}
							}
						}
						// The spinner is hidden here once entries exist. The delayed selection
						// hides it again on the first load.
						if (adapter.getCount() != 0) {
							hideLoading();
						}

					} else {
						showErrorRange(start, end);
						hideLoading();
					}
				}
			});
		}
	}

	/**
	 * Scrolling to a stop schedules the tip to hide after 1100 ms and requests any unloaded rows
	 * now on screen. While moving, the tip is shown during fast scrolling and hidden after 10 ms
	 * otherwise.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = true;
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			scrolling = false;
			listView.removeCallbacks(hideTipTask);
			listView.postDelayed(hideTipTask, hideDelayMs);
			requestMissingPages();
		} else {
			if (fastScrolling) {
				tipView.setVisibility(VISIBLE);
			} else {
				listView.removeCallbacks(hideTipTask);
				listView.postDelayed(hideTipTask, shortDelayMs);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The work runs only when the first visible row changes. A jump of 8 or more rows since
		// the last change counts as fast scrolling.
		if (firstVisibleItem != firstVisible) {
			if (Math.abs(firstVisibleItem - lastScrollPos) >= 8) {
				fastScrolling = true;
			} else {
				fastScrolling = false;
			}
			lastScrollPos = firstVisibleItem;
			firstVisible = firstVisibleItem;
			visibleCount = visibleItemCount;

			BookDirEntry bookDirBeanFirst = null;
			// The tip shows the chapterId of the entry just before the row rounded down to a
			// multiple of 10. For example, first visible row 47 reads index 39, and rows below 10
			// read index 0.
			int pos = firstVisibleItem / 10 * 10;
			if (pos > 0) {
				bookDirBeanFirst = adapter.getItemAt(pos - 1);
			} else {
				bookDirBeanFirst = adapter.getItemAt(0);
			}
			if (bookDirBeanFirst != null) {
				int chapterId = bookDirBeanFirst.chapterId;
				progressTipView.setText(chapterId + "");
			}

			if (scrolling) {
				if (fastScrolling) {
					tipView.setVisibility(VISIBLE);
				} else {
					listView.removeCallbacks(hideTipTask);
					listView.postDelayed(hideTipTask, shortDelayMs);
				}

			} else {
				scrolling = false;
				listView.removeCallbacks(hideTipTask);
				listView.postDelayed(hideTipTask, hideDelayMs);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					requestMissingPages();
				}

			}
		}
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 创建默认背景
	 */
	public static Drawable createDividerDrawable(int color, int bodercolor) {
		// A LINE shape draws only its stroke, here dashed with 6-pixel dashes and gaps in the
		// second colour and two pixels tall.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.LINE);
		drawable.setColor(color);
		drawable.setStroke(-1, bodercolor, 6, 6);
		drawable.setSize(ViewGroup.LayoutParams.FILL_PARENT, 2);
		return drawable;
	}

	/**
	 * Hides the tip only if the list is idle when it runs. A hide posted during motion is dropped,
	 * and a later idle callback posts a new one.
	 */
	private class HideTipTask implements Runnable {
		@Override
		public void run() {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				tipView.setVisibility(INVISIBLE);
			}
		}
	}

	@Override
	public void onLoadStart(final int loadedBookId) {
		// Both start and finish restore the intro label for this book only, on the UI thread.
		if (loadedBookId == bookId) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != introButton) {
						introButton
								.setText(R.string.mb_book_introduction_layout_8);
					}
				}
			});
		}
	}

	@Override
	public void onLoadFinish(final int loadedBookId) {
		if (loadedBookId == bookId) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (introButton != null)
						introButton
								.setText(R.string.mb_book_introduction_layout_8);
				}
			});
		}

	}

	@Override
	public void onProgress(final int loadedBookId, final int progress) {
		// Shows the in-progress label and lets the adapter recolour its rows from the progress
		// value.
		if (loadedBookId == bookId) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != introButton) {
						introButton
								.setText(activity.getString(R.string.helpactivity_2));
					}
					adapter.refreshItemColor(progress);
				}
			});
		}
	}

	/**
	 * Removes the ChapterManager listener added in the constructor. After this call no load
	 * callbacks reach the view.
	 */
	public void unregisterObserver() {
		chapterManager.removeListener(this);
	}
}
