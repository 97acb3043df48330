/*
 * Shows a message center with three swipeable pages: replies to the user's comments, comments on
 * the user's posts, and a paged notice list. onCreate builds the pages and sends one JSON request,
 * and its callback fills both comment pages. The notice page is driven separately by a
 * MessageListLoader and a MessageListAdapter. Network callbacks reach the views only through
 * runOnUiThread, and each comment page switches between its loading, failure, empty and list views
 * depending on the outcome. Page order must match tab order, because tab clicks and scroll events
 * use the same index.
 */
package com.norrobex.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.DebugLog;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.norrobex.list.ListLoader;
import com.jb.kdbook.R;

import java.util.ArrayList;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.topic.CommentAdapter;
import jb.activity.mbook.business.topic.TopicComment;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMsgCenterActivity extends BaseActivity implements ControlCallback, HorizonScrollLayout.OnScrollListener,
		NavigationView.OnTabClickListener, NetFailShowView.OnTryAgainClickListener {

	private BookMsgCenterActivity self = this;

	/**
	 * Both lists stay null until a response with errorCode SUCCESS arrives. Each becomes null
	 * again when parseComments receives a null array for it.
	 */
	private ArrayList<TopicComment> replyComments; // 回复我的评论
	private ArrayList<TopicComment> postComments; // 我的帖子评论

	private HorizonScrollLayout pager = null;

	private LoadingView replyLoadingView;
	private NotRecordView replyNoRecordView;
	private NetFailShowView replyNetFailView;
	private ListViewExt replyListView;
	private CommentAdapter replyAdapter;

	private LoadingView postLoadingView;
	private NotRecordView postNoRecordView;
	private NetFailShowView postNetFailView;
	private ListViewExt postListView;
	private CommentAdapter postAdapter;

	private LoadingView noticeLoadingView;
	private NotRecordView notRecordViewThird;
	private NetFailShowView netFailViewThird;
	private ListViewExt noticeListView;
	private ListLoader loader = null;

	private View overlayView;

	private NavigationView navigationView;
	private ArrayList<String> tabTitles;
	private HorizonScrollLayout pageScrollLayout;
	private TopView topView;
	private LayoutInflater inflater;

	/**
	 * Views are built before the request is sent, so the callback finds the page views it updates.
	 * The dimming overlay is created afterwards and updated again in refreshOverlay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_msgcenter);
		inflater = LayoutInflater.from(this);
		initViews();
		requestNotifyData();
		overlayView = new View(this);
		overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, overlayView, false);
	}

	private void initViews() {
		topView = (TopView) this.findViewById(R.id.topview);
		TopViewUtil.setup(self, topView);
		topView.setBacktTitle(R.string.msg_center);
		topView.setBaseActivity(this);

		navigationView = (NavigationView) this.findViewById(R.id.nv);
		navigationView.setOnTabClickListenser(this);

		pageScrollLayout = (HorizonScrollLayout) this.findViewById(R.id.viewGroup);
		pageScrollLayout.setBounceScroll(false);
		// This activity receives page changes and uses them to load the notice list only when its
		// page is shown.
		pageScrollLayout.setOnScrollListener(this);
		pageScrollLayout.setOnScrollPositionListenser(navigationView);

		// initPages must run before initNoticeList, because the notice list view and its status
		// views are looked up while the third page is inflated.
		initTabs();
		initPages();
		initNoticeList();

		// Skin is applied last, after topView and navigationView have been found, since applySkin
		// dereferences both.
		applySkin();
	}

	/**
	 * 初始化tabs
	 */
	private void initTabs() {
		// There are three titles, and their positions are the page indexes used by onTabClick and
		// onScreenChanged. The last title, at index 2, is the notice page.
		tabTitles = new ArrayList<String>();
		tabTitles.add("回复我");
		tabTitles.add("发表");
		tabTitles.add("通知");
		navigationView.setTabs(tabTitles);
	}

	/**
	 * 初始化分页scrollGallery
	 */
	private void initPages() {
		// Builds one page per tab from the same layout. i decides which set of fields receives the
		// page's list and status views, and pages are added in index order so page i sits under
		// tab i.
		for (int i = 0; i < 3; i++) {
			View pageRoot = inflater.inflate(R.layout.mb_listpage_item, null);
			pageRoot.setBackgroundColor(getResources().getColor(R.color.listview_unsel_style1));
			if (i == 0) {
				replyListView = (ListViewExt) pageRoot.findViewById(R.id.listview);
				replyListView.setVisibility(View.VISIBLE);
				replyAdapter = new CommentAdapter(this);
				replyAdapter.setHideActions(true);
				replyListView.setAdapter(replyAdapter);
				replyLoadingView = (LoadingView) pageRoot.findViewById(R.id.loading);
				replyNoRecordView = (NotRecordView) pageRoot.findViewById(R.id.notRecordView);
				replyNetFailView = (NetFailShowView) pageRoot.findViewById(R.id.netFailView);
				// Both comment pages retry through tryAgainClickListener, which re-sends the
				// single shared request. The notice page's failure view is handed to the loader
				// instead.
				replyNetFailView.setOnTryAgainClickListener(this);
			} else if (i == 1) {
				postListView = (ListViewExt) pageRoot.findViewById(R.id.listview);
				postListView.setVisibility(View.VISIBLE);
				postAdapter = new CommentAdapter(this);
				postAdapter.setHideActions(true);
				postListView.setAdapter(postAdapter);
				postLoadingView = (LoadingView) pageRoot.findViewById(R.id.loading);
				postNoRecordView = (NotRecordView) pageRoot.findViewById(R.id.notRecordView);
				postNetFailView = (NetFailShowView) pageRoot.findViewById(R.id.netFailView);
				postNetFailView.setOnTryAgainClickListener(this);
			} else if (i == 2) {
				noticeListView = (ListViewExt) pageRoot.findViewById(R.id.listview);
				noticeListView.setVisibility(View.VISIBLE);
				noticeLoadingView = (LoadingView) pageRoot.findViewById(R.id.loading);
				notRecordViewThird = (NotRecordView) pageRoot.findViewById(R.id.notRecordView);
				netFailViewThird = (NetFailShowView) pageRoot.findViewById(R.id.netFailView);
			}
			pageScrollLayout.addView(pageRoot);
		}
	}

	/**
	 * Sends one GET for the user's comment notifications, passing the user's gg id. The JSON
	 * answer goes to handleData, and failures go to notNetConnection or error. When the user info
	 * is null nothing is sent, and the page views are left as they are.
	 */
	private void requestNotifyData() {
		GGUserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null) {
			ApiRequest request = new ApiRequest();
			request.setPathSuffix("/v1/topic/comment/notify?");
			request.putParam("gg", userInfo.getGgid());
			request.setMethod(ApiRequest.HttpMethod.GET);
			request.setContentType("application/json;charset=utf-8");
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.setListener(self);
			request.submit();
		}
	}

	/**
	 * Wires up the notice page; the adapter also handles item clicks. Reaching the bottom edge
	 * calls the footer's own click handler, the same one a tap on the footer runs.
	 */
	private void initNoticeList() {
		final ListViewBottom footerView = new ListViewBottom(this);
		MessageListAdapter adapter = new MessageListAdapter(this);
		noticeListView.setCacheColorHint(0);
		noticeListView.setDividerHeight(0);
		noticeListView.setVerticalScrollBarEnabled(false);
		noticeListView.addFooterView(footerView);
		noticeListView.setAdapter(adapter);
		noticeListView.setOnItemClickListener(adapter);
		noticeListView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

			@Override
			public void onEdgeReached(int edge) {
				// 2: reached the bottom edge
				if (edge == 2) {
					footerView.onClick(footerView);
				}
			}
		});

		// The loader receives every status view of the notice page. loadIfEmpty is called here and
		// again from onScreenChanged when the notice page is scrolled to.
		loader = new MessageListLoader(adapter);
		loader.init(noticeLoadingView, footerView, netFailViewThird, notRecordViewThird, noticeListView);
		loader.loadIfEmpty();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
		navigationView.applyStyle(SkinResources.getPagerBackground(this), SkinResources.getPagerTagBackground(this),
				SkinResources.getPagerTextNormalColor(this), SkinResources.getPagerTextSelectedColor(this));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(self, overlayView, true);
	}

	@Override
	public void tryAgainClickListener(View view) {
		requestNotifyData();
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replyLoadingView.setVisibility(View.GONE);
				postLoadingView.setVisibility(View.GONE);

				replyNoRecordView.setVisibility(View.GONE);
				postNoRecordView.setVisibility(View.GONE);

				replyNetFailView.setVisibility(View.VISIBLE);
				postNetFailView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void error(ProtocolRequest request) {
		this.notNetConnection(request);
	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if (control != null && control instanceof RawControl) {
			String jsonStr = ((RawControl) control).getDatas();
			DebugLog.logError("BookMsg", jsonStr);
			try {
				JSONObject root = new JSONObject(jsonStr);
				JSONObject error = root.getJSONObject("error");
				JSONObject dataJson = root.getJSONObject("data");

				String errorCode = DCBase.getString("errorCode", error);
				String errorMsg = DCBase.getString("errorMsg", error);
				if (!TextUtils.isEmpty(errorCode) && errorCode.equals("SUCCESS")) {
					JSONArray postCommentArray = DCBase.getJSONArray("commentUserPost", dataJson);
					JSONArray replyCommentArray = DCBase.getJSONArray("commentReplyToUser", dataJson);
					String notifyTime = DCBase.getString("timeOfLastNotifyComment", dataJson);
					// The last notification time is saved only when it is present, so an empty
					// value does not overwrite the stored one.
					if (!TextUtils.isEmpty(notifyTime)) {
						SettingsStore.setCommentNotify(this, notifyTime);
					}
					postComments = parseComments(postCommentArray);
					replyComments = parseComments(replyCommentArray);
					// refreshLists and showEmptyStates each post to the UI thread in this order,
					// so the lists are filled first. Any page whose list is null or empty then
					// gets its empty view. Example: 0 replies and 3 post comments leave the reply
					// page on its empty view and the post page showing its list.
					refreshLists();

					showEmptyStates();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.notNetConnection(request);
			}
		}
	}

	/**
	 * A page counts as empty when its list view or its comment list is null or has no items. In
	 * that case its loading and failure views are hidden and its empty view is shown.
	 */
	private void showEmptyStates() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (postListView == null || postComments == null || postComments.size() <= 0) {
					postLoadingView.setVisibility(View.GONE);
					postNetFailView.setVisibility(View.GONE);
					postNoRecordView.setVisibility(View.VISIBLE);
				}

				if (replyListView == null || replyComments == null || replyComments.size() <= 0) {
					replyLoadingView.setVisibility(View.GONE);
					replyNetFailView.setVisibility(View.GONE);
					replyNoRecordView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Hides the loading and failure views on both pages and gives each non-empty comment list to
	 * its adapter. A null or empty list leaves that adapter's previous items in place.
	 */
	private void refreshLists() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replyLoadingView.setVisibility(View.GONE);
				postLoadingView.setVisibility(View.GONE);
				replyNetFailView.setVisibility(View.GONE);
				postNetFailView.setVisibility(View.GONE);
				if (replyListView != null && replyComments != null && replyComments.size() > 0) {
					replyAdapter.setItems(replyComments);
					replyAdapter.notifyDataSetChanged();
				}

				if (postListView != null && postComments != null && postComments.size() > 0) {
					postAdapter.setItems(postComments);
					postAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Turns each array element into a TopicComment and sets its id from "commentId". A null array
	 * yields null rather than an empty list, and a non-object element throws JSONException.
	 */
	private ArrayList<TopicComment> parseComments(JSONArray ja) throws JSONException {
		ArrayList<TopicComment> comments = null;
		if (ja != null) {
			comments = new ArrayList<TopicComment>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject commentJson = ja.getJSONObject(i);
				TopicComment comment = new TopicComment(commentJson);
				comment.setCommentId(DCBase.getInt("commentId", commentJson));
				comments.add(comment);
			}
		}
		return comments;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public int getFunId() {
		// The same number is used as the notice request id in MessageListLoader and is passed
		// along with notice links in MessageListAdapter.
		return 4457;
	}

	@Override
	public void onScreenChanged(int screen, int screenNum) {
		if (screen == tabTitles.size() - 1) {
			// 通知页面
			loader.loadIfEmpty();
		}
	}

	@Override
	public void onTabClick(int index, View view) {
		if (pageScrollLayout != null) {
			pageScrollLayout.smoothScrollToScreen(index);
		}
	}
}
