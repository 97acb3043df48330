/*
 * Builds a book introduction screen: a title bar, a two-tab navigation strip and a horizontally
 * scrolling layout that holds a BookIntroPageView page and a BookChapterPageView page. The book
 * comes from the launching Intent, either as a BookInfo or RecInfo parcel or as a bare bookid.
 * getRelativeIntroData sends one CmReaderClient lookup and two NetRequests with this activity as
 * listener, and each reply is handed to a runnable on the UI thread. Scroll events are counted
 * into pageIndex and sectionIndex, and getStatRecord reports them with the intro page's own
 * counters and then zeroes them all.
 */
package com.jb.cmreader.introduction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.net.NetListener;
import com.norrobex.net.NetRequest;
import com.norrobex.net.NetRequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.response.Response;
import com.norrobex.stat.UserDeepData;
import com.norrobex.util.DensityUtil;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.NavigationView;
import com.norrobex.view.TopView;
import com.jb.cmreader.CmReaderClient;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinManager;
import jb.activity.mbook.util.TopViewSkinner;

public class ObleTecBookIntroductionActivity extends BaseActivity implements NetListener,
		HorizonScrollLayout.OnScrollListener,
		NavigationView.OnTabClickListener, CmReaderClient.ResultCallback {
	/**
	 * Intent extra key for the Parcelable book object; initViews only reads a name, id and tags
	 * from it when it is a BookInfo or RecInfo.
	 */
	public static final String EXTRA_BookInfoKey = "BOOKINFO_KEY";

	private LinearLayout contentLayout;

	/** 默认在第几页 */
	public final static String PAGENUM = "pageNum";
	private int pageNum = 0;

	private HorizonScrollLayout scrollLayout = null;
	BookIntroPageView excerptView = null;
	TopView topView = null;
	private BookChapterPageView introPage;
	private NavigationView navigationView = null;

	// activity 实例指针
	Context activity;

	private Object bookObject = null;
	private int bookId;
	private String bookName = null;
	String[] bookTags = null;//书籍tags
	
	/**
	 * getRelativeIntroData picks one id from this pool at random for request 4015, instead of the
	 * shown book's own id.
	 */
	private int[] bookIds = new int[] { 222140, 256828, 178607, 237215, 222888,
			250234, 397892, 218386, 371836, 231929, 259489, 394304, 395132,
			401218, 388940, 374536, 370074, 334862, 394296, 328886, 397896,
			272344, 241522, 241505, 226940 };

	/**
	 * Read by onScrollCompleted; while either flag is false, returning to page 0 requests the
	 * related data again.
	 */
	boolean hasNextSection = false;
	boolean hasPrevSection = false;
	/**
	 * pageIndex counts data reloads on page 0, starting from 1, and sectionIndex counts arrivals
	 * at page 1. getStatRecord reads both, then resetPaging puts them back to 1 and 0.
	 */
	int pageIndex = 1;//下一页
	int sectionIndex = 0;//上一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Intent intent = this.getIntent();
		// initViews replaces bookId with the id inside the parcel when it is a BookInfo or
		// RecInfo, so the bookid extra only counts otherwise.
		bookObject = intent.getParcelableExtra(EXTRA_BookInfoKey);
		bookId = intent.getIntExtra("bookid", 0);
		pageNum = intent.getIntExtra(PAGENUM, 0);

		setContentView(R.layout.activity_obletec_book_introduction);

		contentLayout = (LinearLayout) findViewById(R.id.ObleTec_bookintroduction_llyt_content);
		
		// initViews adds its views to contentLayout, so the findViewById above must run first.
		// applySkin below uses topView, navigationView and introPage, which exist only after
		// initViews.
		initViews();

		TopViewSkinner.apply(this, topView);
		applySkin();
	}

	private void initViews() {
		topView = new TopView(this);
		if (bookObject instanceof BookInfo) {
			BookInfo bookInfo = (BookInfo) bookObject;
			bookName = bookInfo.getBookName();
			bookId = bookInfo.getBookId();
			bookTags = bookInfo.getTags();
		} else if (bookObject instanceof RecInfo) {
			RecInfo recInfo = (RecInfo) bookObject;
			bookName = recInfo.getBookName();
			bookId = recInfo.getBookId();
		}
		topView.setCenterTitle(bookName);
		topView.setBaseActivity(this);
		// 8 is the value of View.GONE, so the right-hand buttons are hidden.
		topView.setRightButtomsVisibility(8);
		
		LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(topView, topViewParams);
		navigationView = new NavigationView(this, null);
		DensityUtil.dip2px(this, 1.0f);
		FrameLayout.LayoutParams navParams = null;
		FrameLayout nav_frame = new FrameLayout(this);
		nav_frame.addView(navigationView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		navParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		navParams.gravity = Gravity.LEFT;
		navParams.leftMargin = (int) (DensityUtil.screenWidth - DensityUtil.screenWidth / 6.0f + getResources().getDimension(R.dimen.navigation_textsize));
		navParams.topMargin = (int) (this.getResources().getDimension(R.dimen.navigation_textsize) / 2);
		contentLayout.addView(nav_frame,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		List<String> txts = new ArrayList<String>();
		txts.add(getResources().getString(R.string.bookintroductionpageview_1));
		txts.add(getResources().getString(R.string.bookintroductionpageview_2));
		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(txts);

		// 创建左右滚动层
		scrollLayout = new HorizonScrollLayout(this, null);
		contentLayout.addView(scrollLayout, new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
		scrollLayout.setBackgroundColor(getResources().getColor(R.color.book_intro_bg));
		// With touch dragging off, this activity changes pages only through snapToScreen, from a
		// tab click or the initial pageNum.
		scrollLayout.setTouchScroll(false);

		scrollLayout.setOnScrollPositionListenser(navigationView);

		excerptView = new BookIntroPageView(this, bookId, bookObject);
		introPage = new BookChapterPageView(this, null, null, bookId, bookName);
		introPage.setListener(new ChapterPageListener(
				this));

		// The order of the children fixes the page indexes: 0 is excerptView and 1 is introPage.
		// onScrollCompleted, onclick and the PAGENUM extra all rely on this order.
		scrollLayout.addView(excerptView);
		scrollLayout.addView(introPage, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scrollLayout.setOnScrollListener(this);
		// This call must come after excerptView is created, because getRelativeIntroData calls
		// excerptView.setLoading.
		getRelativeIntroData(bookId);//加载书籍其他相关数据
		int detaults = (int) DensityUtil.screenWidth;
		scrollLayout.setDefaultWidth(detaults);
		// Shows the page given by the PAGENUM extra, which is 0 when the extra is absent.
		scrollLayout.snapToScreen(pageNum);
		
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		// 设置面板贴图
		topView.applySkin(SkinManager.getSkinDir(activity),SkinManager.getTopViewStyle(activity));
		navigationView.applySkin(SkinManager.getNavigationBackground(navigationView.getContext()),
				SkinManager.getNavigationTextColor(navigationView.getContext()),
				SkinManager.getNavigationSelectedColor(navigationView.getContext()),
				SkinManager.getNavigationLineColor(navigationView.getContext()));
		introPage.applySkin();
	}

	/**
	 * Clears both activity counters and the intro page's pageCount and sectionCount, so each
	 * getStatRecord call reports only what happened since the previous call.
	 */
	void resetPaging() {
		pageIndex = 1;
		sectionIndex = 0;
		if (excerptView != null) {
			excerptView.pageCount = 0;
			excerptView.sectionCount = 0;
		}
	}

	public void downLoadChapter() {
		if (introPage != null) {
			introPage.downloadChapter();
		}
	}

	@Override
	public void onclick(int index, View first) {
		scrollLayout.snapToScreen(index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (excerptView != null) {
			excerptView.destroy();
		}
		if (introPage != null) {
			introPage.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (excerptView != null) {
			excerptView.resume();
		}
	}

	@Override
	public void onScrollCompleted(int currentPage, int lastPage) {
		// Example: scrolling back to page 0 while either flag is false reloads the data and moves
		// pageIndex from 1 to 2. Reaching page 1 only raises sectionIndex.
		if (currentPage == 0) {
			// 请求下一页或翻页
			if (!hasPrevSection || !hasNextSection) {
				getRelativeIntroData(bookId);//此方法下一页会换一下数据
				pageIndex++;
			}
		} else if (currentPage == 1) {
			sectionIndex++;
		}
	}

	@Override
	public void error(NetRequest request) {
	}

	@Override
	public void finish(NetRequest request) {
	}

	@Override
	public int getFunId() {
		return -2001;
	}

	@Override
	public void handleData(NetRequest request, Response response) {
		// The response is wrapped in HandleDataRunnable and run on the UI thread, where views may
		// be updated.
		this.runOnUiThread(new HandleDataRunnable(this, response)); 
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(NetRequest request) {

	}

	@Override
	public void onFailure(int arg0, int arg1, Object arg2) {
		// CmReaderClient failures follow the same route; OnFailureRunnable receives none of the
		// callback arguments.
		this.runOnUiThread(new OnFailureRunnable(this));
	}

	@Override
	public void onSuccess(int arg0, int arg1, Object arg2, Object arg3) {
		// OnSuccessRunnable receives only the third argument; the other three are dropped.
		this.runOnUiThread(new OnSuccessRunnable(this, arg2)); 
	}

	/**
	 * Each call sends three requests. The first is a CmReaderClient book-info lookup for bookid.
	 * The second is request 4031 for bookid, with is_cmbook set to 1 and JSON parsing. The third
	 * is request 4015 for a random pooled id. Request 4031 is submitted before request 4015.
	 */
	public void getRelativeIntroData(int bookid){
		// Puts the intro page into its loading state before any reply can arrive.
		excerptView.setLoading(true);
		CmReaderClient.getInstance().requestBookInfo(String.valueOf(bookid), this, null);
		
		// Math.random() is below 1, so with 25 ids the index runs from 0 to 24; for example, 0.5
		// gives 12.
		int index = (int) (Math.random() * bookIds.length);
		NetRequest request = new NetRequest(4015);
		request.addParam("bookid", bookIds[index]);
		request.setListener(this);

		NetRequest requestCmBookTags = new NetRequest(4031);
		requestCmBookTags.addParam("bookid", bookid);
		requestCmBookTags.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		requestCmBookTags.addParam("is_cmbook", 1);
		requestCmBookTags.setListener(this);
		NetRequestManager.getInstance().submit(requestCmBookTags);
		NetRequestManager.getInstance().submit(request);
	}

	@Override
	public String getStatRecord() {
		if(excerptView == null || introPage == null){
			UserDeepData.formatEmpty(-1);
		}
		// The counters are copied here before resetPaging zeroes them, so the report carries the
		// counts gathered since the last call.
		int bid = bookId;
		int pageid = pageIndex;
		int secid = sectionIndex;
		int cmpage = excerptView.pageCount;
		int cmsec = excerptView.sectionCount;
		resetPaging();
		return UserDeepData.format(bid, pageid,secid, cmpage,cmsec);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
