/*
 * Shows one book's introduction in a BookIntroductionView, built either from a "bookid" extra or
 * from a parcelled book under "BOOKINFO_KEY". One local receiver handles two actions. A purchase
 * broadcast refreshes the view when its url carries this book's id, and a pid broadcast is held
 * until onResume passes it to onPageShown and clears it. The activity also adds a mask overlay,
 * logs which screen opened it, and hands payment results to ProtocolPageTool and other results to
 * the view's comment state. getStatRecord reads the view's counters and then resets them.
 */
package com.norrobex.introduction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.analytics.agent.Analytics;
import com.norrobex.BaseActivity;
import com.norrobex.fragment.BookShelfFragment;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recom.RecomListFragment;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.util.UrlParams;
import com.jb.kdbook.R;

import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.AppState;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookIntroductionActivity extends BaseActivity {
	/**
	 * Kept so TopViewUtil.setup gets the activity itself.
	 */
	private BookIntroductionActivity activity = this;
	private BookIntroductionView bookView = null;
	private int pageNum = 0;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set by a br_pid broadcast and consumed once in onResume.
	 */
	String pendingPid = null;
	
	private View maskView;

	/**
	 * Opens the introduction of the book with this id.
	 */
	public static void start(Context context, int bookId) {
		Intent intent = new Intent(context, BookIntroductionActivity.class);
		intent.putExtra("bookid", bookId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		int bookId = 0;
		BookInfo bookInfo = null;
		Intent intent = getIntent();
		Parcelable bookParcel = intent.getParcelableExtra("BOOKINFO_KEY");
		// A result of 0 means no book id was passed.
		bookId = intent.getIntExtra("bookid", 0);
		pageNum = intent.getIntExtra("pageNum", 0);
		// Listen for purchases of this book and for pid updates
		if(broadcastReceiver ==null ){
			IntentFilter intent_buy = new IntentFilter();
			intent_buy.addAction("broadcast_buy");
			IntentFilter intentPid = new IntentFilter();
			intentPid.addAction("br_pid");
			broadcastReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if("broadcast_buy".equals(action)){
						int bookId = UrlParams.getIntParam(intent.getStringExtra("url"), "bookid");
						if(bookView != null && bookView.bookId == bookId)
							bookView.refreshAll();
					} else if("br_pid".equals(action)){
						pendingPid = intent.getStringExtra("pid");
					}
				}
			};
			// The same receiver is registered for both filters, so the single unregisterReceiver
			// in onDestroy removes both registrations.
			registerLocalReceiver(broadcastReceiver, intent_buy);
			
			registerLocalReceiver(broadcastReceiver, intentPid);
		}
		
		// An id without a parcel builds a BookInfo with empty strings and passes 0 as the last
		// argument, while the parcel branch passes 1.
		if(bookParcel==null&&bookId!=0){
			bookInfo = new BookInfo(bookId, "", "");
			bookView = new BookIntroductionView(this,bookInfo,pageNum,0);
			this.setContentView(R.layout.mb_book_bookintroduction);
			((LinearLayout) this.findViewById(R.id.bookintroduction_llyt_content))
				.addView(bookView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// onResume runs after onCreate and calls onPageShown again, that time with any pending
			// pid.
			bookView.onPageShown(null);
			TopViewUtil.setup(activity, bookView.getTopView());
			initSkin();
		} else {
			if(bookParcel==null) {
				// Finishing inside onCreate skips onResume and goes on to onDestroy, so the unset
				// bookView is never shown.
				this.finish();
				return;
			}
			bookView = new BookIntroductionView(this,bookParcel,pageNum,1);
			this.setContentView(R.layout.mb_book_bookintroduction);
			((LinearLayout) this.findViewById(R.id.bookintroduction_llyt_content))
				.addView(bookView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			bookView.onPageShown(null);
			TopViewUtil.setup(activity, bookView.getTopView());
			initSkin();
		}
		applySkin();
		// Created once here and reused when refreshOverlay updates the overlay.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
		reportEntrySource();
	}
	
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Tiramisu on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older
		// releases take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	// Reports from which screen the book detail page was opened
	private void reportEntrySource() {
		LogUtil.log("um>>>>>>>>"+AppState.currentPage);
		// RecomListFragment tabs are told apart by a suffix of 1, 2 or 3 on its class name. A page
		// that matches none of these logs no event.
		if(AppState.currentPage.equals(BookShelfFragment.class.getSimpleName())) {
			Analytics.onEvent(this, "user_enter_detail_from_shelf");
		} else if(AppState.currentPage.equals(RecomListFragment.class.getSimpleName()+"1")) {
			Analytics.onEvent(this, "user_enter_detail_from_jingpin");
		} else if(AppState.currentPage.equals(RecomListFragment.class.getSimpleName()+"2")) {
			Analytics.onEvent(this, "user_enter_detail_from_found");
		} else if(AppState.currentPage.equals(RecomListFragment.class.getSimpleName()+"3")) {
			Analytics.onEvent(this, "user_enter_detail_from_sort");
		} else if(AppState.currentPage.equals(SearchRecomActivity.class.getSimpleName())) {
			Analytics.onEvent(this, "user_enter_detail_from_search");
		} else if(AppState.currentPage.equals(BookReadActivity.class.getSimpleName())) {
			Analytics.onEvent(this, "user_enter_detail_from_read");
		}
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		bookView.applySkin();
	}
	
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		if(bookView!=null){
			bookView.releaseDetailView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing right after the call means each received pid is passed to the view only once.
		bookView.onPageShown(pendingPid);
		pendingPid = null;
	}
	
	@Override
	public int getFunId() {
		return -1013;
	}
	
	@Override
	public String getStatRecord() {
		if (bookView == null){
			// Without a view the record carries only the id -1.
			return Statistics.formatIdRecord(-1);
		}
		int bookId = bookView.bookId;
		int clickCount = bookView.firstTabCount;
		int buyCount = bookView.secondTabCount;
		int commentCount = bookView.thirdTabCount;
		int readCount = bookView.refreshCount;
		int shareCount = bookView.scrollCount;
		int viewCount = bookView.tabIndex;
		// The reset runs after every read, so the returned record holds the values from before it.
		bookView.resetCounters();
		return Statistics.formatIntRecord(bookId, clickCount, buyCount, commentCount, readCount, shareCount, viewCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			// A 1011 result carries a payment url that is handled here, and the method returns
			// without calling super.
			if (requestCode == 1011) {
				String url = data.getStringExtra("paymentresultkey");
				ProtocolPageTool.handleServerOrder(this, null, url, 0);
				return;
			} else {
				if(bookView != null){
					// Other successful results update a comment from the returned key, reply value
					// and agree flag, with defaults of 0, 0 and false when an extra is missing.
					bookView.updateCommentState(data.getLongExtra("key", 0),
							data.getIntExtra("reply", 0),
							data.getBooleanExtra("agree", false));
				}
			}
			
		}
		// Results that are not RESULT_OK skip both branches above and only reach the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
