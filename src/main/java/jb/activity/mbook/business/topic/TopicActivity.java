/*
 * Shows one topic: it fetches the topic page by the id from the launching intent and renders its
 * recommendation lists as a list header. Only after that response arrives does it start paging in
 * hot and latest comments. The user can post a comment, reply to a comment or praise one; posts
 * and praises carry an MD5 sign built from the logged-in user's id and the ids involved. All four
 * requests report back to this activity, and handleData and the error callbacks dispatch on the
 * request tag. View updates from those callbacks are wrapped in runOnUiThread. pageIndex,
 * replyCommentId and praisePosition carry state from a user action to the matching response.
 */
package jb.activity.mbook.business.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.list.RequestClickListener;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.DebugLog;
import com.norrobex.util.Md5Util;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.ui.user.LoginActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, RequestClickListener,
		ControlCallback, NetFailShowView.OnTryAgainClickListener, CommentAdapter.OnItemActionListener
{
	private final static String TAG = "TopicActivity";

	/**
	 * Comment list; the first request adds a recommendation header to it, and a placeholder image
	 * header is added when the first comment page returns no content.
	 */
	private ListViewExt listView;
	/**
	 * Holds hot and latest comments in one item list; onItemAction and handlePraiseResponse index
	 * into getItems().
	 */
	private CommentAdapter commentAdapter;
	/**
	 * Load-more footer. It is removed once the last page has been fetched, so reaching the edge
	 * then triggers nothing.
	 */
	private ListViewBottom footerView;
	private LoadingView loadingView;
	private ImageView emptyImage;
	private RecomViewFactory recommendViewFactory;
	private EditText commentEdit;
	private Button publishButton;
	/**
	 * Last parsed topic page response; only its recommendation lists are used.
	 */
	private TopicCommentResponse pageData;
	/**
	 * Last parsed comment page, kept so the footer runnable can read getTotalPages().
	 */
	private TopicComments commentData;
	
	private TopView topView;

	// 文字变化的起始位置
	private int changeStart;
	// 被忽略的Text字符
	private boolean ignoreTextChange;
	// 文字的最后内容，在非法字符的时候恢复老的值
	private String lastText;
	// 点击的相应的位置
	private int replyCommentId = -1;
	/**
	 * Adapter item index of the comment last praised. onItemAction sets it before the request, and
	 * handlePraiseResponse reads it back to update that item.
	 */
	private int praisePosition = -1;
	/**
	 * Taken from the intent's topicId extra. It defaults to 0, and with 0 neither load method
	 * sends a request.
	 */
	private int topicId;

	// 一页请求的大小
	private int pageSize = 10;
	/**
	 * Optional title; when it is empty the top bar shows the generic topic string instead.
	 */
	private String topicName;
	// 多少页,下标从0开始
	private int pageIndex = 0;
	private boolean pendingRequest = false;
	private int scrollOffset = 0;
	private NetFailShowView netFailShowView;
	
	//overlay
	private View overlayView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews reads topicName and creates loadingView, so both extras must be read before
		// it, and loadTopicPage must run after it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_topic);
		Intent intent = getIntent();
		topicId = intent.getIntExtra("topicId", 0);
		topicName = intent.getStringExtra("topicName");
		initViews();
		loadTopicPage(topicId);
		
		overlayView = new View(this);
		overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, overlayView, false);
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		// Also called at the end of initViews, so topView must already be found when it runs.
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(topView.getContext()), SkinResources.getSearchIcon(topView.getContext()));
	}
	
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, overlayView, true);
	}
	
	/**
	 * 初始化所有View
	 */
	private void initViews()
	{
		listView = (ListViewExt) findViewById(R.id.lsv);
		footerView = new ListViewBottom(this);
		footerView.setOnClickReuqest(this);
		// The footer gets click handling and an initial state before any comment page has been
		// requested.
		footerView.setState(0);
		listView.addFooterView(footerView);
		// Reaching the list edge runs the footer's own click handling, the same path as tapping
		// it. The footer was given this activity as its request listener, and onRequestClick loads
		// the next comment page.
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener()
		{

			@Override
			public void onEdgeReached(int edge)
			{
				footerView.onClick(footerView);
			}
		});
		listView.setOnScrollListener(this);
		// The adapter is not attached here; showRecommendList attaches it after adding the header,
		// since ListView headers are added before setAdapter.
		commentAdapter = new CommentAdapter(this);
		commentAdapter.setOnItemActionListener(this);
		topView = (TopView) findViewById(R.id.topview);
		if (TextUtils.isEmpty(topicName))
			topView.setBacktTitle(R.string.topic);
		else
			topView.setBacktTitle(topicName);
		topView.setBaseActivity(this);
		netFailShowView = (NetFailShowView) findViewById(R.id.netFailView);
		netFailShowView.setOnTryAgainClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		commentEdit = (EditText) findViewById(R.id.topic_comment_content);
		publishButton = (Button) findViewById(R.id.topic_comment_publish);
		publishButton.setOnClickListener(this);
		// The watcher rolls back pasted invalid characters and enables the publish button only
		// while there is non-blank text.
		commentEdit.addTextChangedListener(this);
		
		TopViewUtil.setup(this, topView);
		applySkin();
	}

	/**
	 * 加载专题数据
	 * 
	 * @param topicId
	 *            :专题id
	 */
	private void loadTopicPage(int topicId)
	{
		// The response arrives in handleData under the tag topic_page_data, which then chains
		// loadComments. tryAgainClickListener also calls this.
		if (topicId != 0)
		{
			ApiRequest topicPageRequest = new ApiRequest();
			topicPageRequest.setContentType("application/json;charset=utf-8");
			topicPageRequest
					.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			topicPageRequest.setPathSuffix("/v1/topic/android/" + topicId + "?");
			topicPageRequest.setTag("topic_page_data");
			topicPageRequest.setListener(this);
			topicPageRequest.submit();
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载专题评论
	 * 
	 * @param topicId
	 *            :专题id
	 */
	private void loadComments(int topicId)
	{
		// Requests page pageIndex (0-based) of pageSize items. pageIndex advances only in
		// handleData after a response, so a retry after a failure asks for the same page again.
		if (topicId != 0)
		{
			ApiRequest pageRequest = new ApiRequest();
			pageRequest.setMethod(ApiRequest.HttpMethod.GET);
			pageRequest
					.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			pageRequest.setContentType("application/json;charset=utf-8");
			pageRequest.setPathSuffix("/v1/topic/" + topicId + "/comment?");
			pageRequest.putIntParam("page", pageIndex);
			pageRequest.putIntParam("size", pageSize);
			pageRequest.setTag("topic_comment_data");
			DebugLog.print(TAG, pageRequest.buildUrl());
			pageRequest.setListener(this);
			pageRequest.submit();
			// 更新Footer
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The footer changes state while the request is in flight. error and
					// notNetConnection later set state 2, and a successful response sets state 1
					// or removes the footer.
					footerView.setState(3);
				}
			});
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param topicId
	 *            :专题id,content : 评论内容
	 */
	private void deliverComment(int topicId, String content)
	{
		// replyCommentId is passed but buildSign does not use it for this tag. An empty sign means
		// no logged-in user (buildSign has already opened login), so nothing is sent.
		String sign = buildSign("topic_deliver_comment",
				topicId, replyCommentId);
		if (!TextUtils.isEmpty(sign))
		{
			ApiRequest deliverCommentRequest = new ApiRequest();
			deliverCommentRequest.setMethod(ApiRequest.HttpMethod.POST);
			deliverCommentRequest.setContentType("application/json;charset=utf-8");
			deliverCommentRequest
					.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			deliverCommentRequest.setPathSuffix("/v1/topic/" + topicId + "/comment?");
			deliverCommentRequest.addParam("content", content);
			deliverCommentRequest.addParam("sign", sign);
			// -1 means a top-level comment; any other value makes the post a reply to that comment
			// id.
			if (replyCommentId != -1)
			{
				deliverCommentRequest.addParam("replyCommentId",
						String.valueOf(replyCommentId));
			}
			deliverCommentRequest
					.setTag("topic_deliver_comment");
			deliverCommentRequest.setListener(this);
			deliverCommentRequest.submit();
			// 重置留言按钮的状态
			publishButton.setEnabled(false);
		}
	}

	/**
	 * 给评论点赞
	 * 
	 * @param topicId
	 *            :专题id,commentId : 评论id
	 */
	private void praiseComment(int topicId, int commentId)
	{
		// Unlike delivery, the sign here covers the comment id and is sent as a JSON parameter
		// named data rather than as a form parameter.
		String sign = buildSign("topic_praise_comment",
				topicId, commentId);
		if (!TextUtils.isEmpty(sign))
		{
			ApiRequest praiseCommentRequest = new ApiRequest();
			praiseCommentRequest.setMethod(ApiRequest.HttpMethod.POST);
			praiseCommentRequest
					.setContentType("application/json;charset=utf-8");
			praiseCommentRequest
					.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			praiseCommentRequest.setPathSuffix("/v1/topic/" + topicId
					+ "/comment/praise/" + commentId + "?");
			praiseCommentRequest.addJsonParam("data", sign);
			praiseCommentRequest
					.setTag("topic_praise_comment");
			praiseCommentRequest.setListener(this);
			praiseCommentRequest.submit();
		}
	}

	/**
	 * 构建一个签名
	 */
	private String buildSign(String requestId, int topicId, int commentId)
	{
		// Returns the MD5 hex of "android" + ggid + topicId, followed by the comment salt for
		// deliveries, or followed by commentId and the praise salt for praises. For example, ggid
		// "u1", topic 7 and comment 3 on a praise hash "androidu173" followed by the praise salt.
		// It returns null when there is no user, the ggid is empty, the tag is unknown or hashing
		// throws.
		String sign = null;
		String userGgid = null;
		UserManager instance = UserManager.getInstance();
		if(null != instance){
			GGUserInfo userInfo = instance.getUserInfo();
			if (userInfo == null || TextUtils.isEmpty(userInfo.getGgid()))
			{
				// Redirecting to login here means callers only need to check for an empty sign.
				ToastUtils.showShortToast(TopicActivity.this, "请登录后再进行评论~~");
				Intent intent = new Intent(TopicActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else
			{
				userGgid = userInfo.getGgid();
			}
		}

		if (!TextUtils.isEmpty(userGgid))
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("android");
			if (!TextUtils.isEmpty(requestId))
			{
				int signType = -1;
				// Maps the request tag to a sign layout; an unknown tag hits the default below and
				// returns null.
				switch (requestId)
				{
				case "topic_praise_comment":
					signType = 1;
					break;
				case "topic_deliver_comment":
					signType = 0;
					break;
				default:
					break;
				}
				switch (signType)
				{
				case 0:
					buffer.append(userGgid).append(topicId)
							.append("<TOPIC_COMMENT_SALT>");
					break;
				case 1:
					buffer.append(userGgid).append(topicId).append(commentId)
							.append("<TOPIC_COMMENT_PRAISE_SALT>");
					break;

				default:
					return sign;
				}
				try{
					sign = Md5Util.md5Hex(buffer.toString(), false);
				}catch (UnsupportedEncodingException e)
				{
					// On failure sign stays null, so the caller sends no request.
					e.printStackTrace();
				}
			}

		}
		return sign;
	}

	/**
	 * 显示推荐列表到ListView
	 * 
	 * @param recomLists
	 */
	private void showRecommendList(final ArrayList<DCRecList> recomLists)
	{
		// Builds one vertical header holding a view per recommendation list, then attaches the
		// adapter after it. It also hides the fail view, so a successful retry clears it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout layout = new LinearLayout(TopicActivity.this);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.VERTICAL);
				recommendViewFactory = RecomViewFactory.getInstance();
				for (DCRecList dcrl : recomLists)
				{
					layout.addView(recommendViewFactory.createView(
							TopicActivity.this, dcrl));
				}
				listView.addHeaderView(layout);
				listView.setAdapter(commentAdapter);
				netFailShowView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示热门评论和最新评论
	 * 
	 * @param comments
	 */
	private void showComments(final TopicComments comments)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null result changes nothing and leaves the loading view as it is.
				if (comments != null)
				{
					commentAdapter.setComments(comments.getHotComments(),
							comments.getLatestComments());
					commentAdapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 加载发表评论的数据
	 * 
	 * @param datas
	 */
	private void handleDeliverResponse(String datas)
	{
		// Expects an error object holding errorCode and errorMsg, plus a data object with the new
		// comment on SUCCESS. A missing key throws JSONException, which is reported with the
		// generic network tip.
		try
		{
			TopicComment comment = null;
			JSONObject jsonObject = new JSONObject(datas);
			if (null != jsonObject)
			{
				JSONObject jo = jsonObject.getJSONObject("error");
				if (null != jo)
				{
					String errorCode = DCBase.getString("errorCode", jo);
					final String errorMsg = DCBase.getString("errorMsg", jo);
					if (errorCode.equals("SUCCESS"))
					{
						JSONObject jdata = jsonObject.getJSONObject("data");
						if (jdata != null)
						{
							comment = new TopicComment(jdata);
							comment.setDataType(TopicComment.DATA_TYPE_LATEST);
							comment.setFirst(true);
							//如果latestComments现在还没有值，说明是第一次发表评论，需要把空视图从listview的headerview中移除掉
							if (commentAdapter.getLatestComments() != null
									&& commentAdapter.getLatestComments()
											.size() > 0)
								commentAdapter.getLatestComments().get(0)
										.setFirst(false);
							else
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Removes the placeholder image that error() added when
										// the first comment page returned 204, since the list now
										// has a comment.
										listView.removeHeaderView(emptyImage);
									}
								});
							// A final copy is needed because the runnable captures it.
							final TopicComment posted = comment;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									commentAdapter.addComment(posted);
									// Clearing the text fires afterTextChanged, which disables
									// publish and resets replyCommentId to -1, ending reply mode.
									commentEdit.setText(null);// 清空评论内容
									commentAdapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
									ToastUtils.showShortToast(TopicActivity.this,
											"发表成功!!");
								}
							});
						}
					} else
					{
						deliverFailed(errorMsg);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			deliverFailed(getString(R.string.net_error_tip));
		}
	}

	/**
	 * Re-enables publish so the same text can be sent again, and shows the server message or the
	 * network tip.
	 */
	private void deliverFailed(final String msg)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				loadingView.setVisibility(View.GONE);
				publishButton.setEnabled(true);
				ToastUtils.showShortToast(TopicActivity.this, msg);
			}
		});
	}

	/**
	 * 给评论点赞的回调, 更新TopicComment的点赞个数
	 */
	private void handlePraiseResponse(String response)
	{
		// An empty response is ignored. On SUCCESS the item at praisePosition is marked praised,
		// its count is incremented and the new count is mirrored into the adapter's praiseCounts
		// map under its comment id. Other codes show a failure toast, and JSON errors are only
		// logged.
		if (TextUtils.isEmpty(response))
			return;
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jo = jsonObject.getJSONObject("error");
			if (null != jo)
			{
				String errorCode = DCBase.getString("errorCode", jo);
				if (!TextUtils.isEmpty(errorCode)
						&& errorCode.equals("SUCCESS"))
				{
					// 加限制判断是防止报错
					if (commentAdapter != null
							&& commentAdapter.getItems() != null)
					{
						TopicComment praisedComment = commentAdapter.getItems()
								.get(praisePosition);
						praisedComment.setPraise(true);
						praisedComment.incrementPraiseNum();
						commentAdapter.getPraiseCounts().put(
								praisedComment.getCommentId(),
								praisedComment.getPraiseNum());
						
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								commentAdapter.notifyDataSetChanged();
								loadingView.setVisibility(View.GONE);
							}
						});
					}
				} else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadingView.setVisibility(View.GONE);
							ToastUtils.showShortToast(TopicActivity.this,
									"点赞失败, 请稍后重试!!");
						}
					});
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first four and last three characters and puts "**" in place of the middle. For
	 * example, "1234567890" has middle "567" and becomes "1234**890". Null, empty or input of
	 * seven characters or fewer gives eight asterisks.
	 */
	public String maskMiddle(String ggNo)
	{
		if (!TextUtils.isEmpty(ggNo) && ggNo.length() > 7)
		{
			String middle = ggNo.substring(4, ggNo.length() - 3);
			return ggNo.replace(middle, "**");
		}
		return "********";
	}

	@Override
	public int getFunId()
	{
		return 55559;
	}

	/**
	 * Only RawControl results with non-empty data are handled; each case matches a tag set by one
	 * of the four request builders.
	 */
	@Override
	public void handleData(ProtocolRequest pr, IControl control)
	{
		if (control != null && control instanceof RawControl)
		{
			RawControl rawControl = (RawControl) control;
			String datas = rawControl.getDatas();
			DebugLog.print(TAG, datas);
			if (TextUtils.isEmpty(datas))
				return;
			switch (pr.getTag())
			{
				case "topic_page_data":
					pageData = new TopicCommentResponse(datas);
					// Loading comments only after the page response keeps the header added before
					// the adapter is attached.
					showRecommendList((ArrayList<DCRecList>) pageData
							.getDataList().getDCItemList());
					// 页面数据请求完成后加载热门评论以及最新评论
					loadComments(topicId);
					break;
				case "topic_comment_data":
					commentData = new TopicComments(datas);
	
					// 显示评论表（适配器）
					if ((commentData.getHotComments() != null && commentData
							.getHotComments().size() > 0)
							|| (commentData.getLatestComments() != null && commentData
									.getLatestComments().size() > 0))
					{
						// 如果是第一次请求,初始化，否则，追加ListView的数据
						if (pageIndex == 0)
						{
							// The first page replaces the adapter contents with both lists; later
							// pages append only the latest comments.
							showComments(commentData);
						} else
						{
							final TopicComments more = commentData;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									commentAdapter.appendComments(more
											.getLatestComments());
								}
							});
						}
					}
					// The footer stays available while pageIndex is below totalPages; otherwise it
					// is removed so edge reaches stop loading.
					runOnUiThread(new Runnable()
					{
	
						@Override
						public void run()
						{
							// 更新Footer
							if (pageIndex < commentData.getTotalPages())
							{
								footerView
										.setState(1);
							} else
							{
								// 数据加载完成
								listView.removeFooterView(footerView);
							}
						}
					});
	
					// Advances even when the page held no comments, so the next request asks for
					// the following page.
					pageIndex++;
					// 适配器数据变化刷新
					runOnUiThread(new Runnable()
					{
	
						@Override
						public void run()
						{
							commentAdapter.notifyDataSetChanged();
						}
					});
					break;
				case "topic_deliver_comment":
					handleDeliverResponse(datas);
					// The keyboard is hidden whether the post succeeded or failed.
					SystemUtils.hideKeyboard(TopicActivity.this);
					break;
				case "topic_praise_comment":
					handlePraiseResponse(datas);
					break;
			}
		}
	}

	/**
	 * Left empty; all cleanup happens in the tag handlers.
	 */
	@Override
	public void finish(ProtocolRequest pr)
	{

	}

	/**
	 * Per-tag recovery: the comment footer goes to state 2, a failed page load shows the try-again
	 * view, and a failed post re-enables publish.
	 */
	@Override
	public void notNetConnection(final ProtocolRequest pr)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DebugLog.print(TAG, pr.getStatusCode());
				loadingView.setVisibility(View.GONE);
				switch (pr.getTag())
				{
				case "topic_comment_data":
					
					//请求失败时，应该恢复状态为上次状态，而非无内容状态
					footerView.setState(2);
					break;
				case "topic_page_data":
					netFailShowView.setVisibility(View.VISIBLE);
					break;
				case "topic_deliver_comment":
					ToastUtils.showShortToast(TopicActivity.this,
							R.string.net_error_tip);
					publishButton.setEnabled(true);
					break;
				default:
					ToastUtils.showShortToast(TopicActivity.this,
							R.string.net_error_tip);
					break;
				}
			}
		});
	}

	@Override
	public void error(final ProtocolRequest pr)
	{
		DebugLog.print(TAG, pr.getStatusCode());
		// HTTP 204 is treated as "no comments": an image placeholder is added as a list header.
		// handleDeliverResponse removes it again on the first successful post.
		if (pr.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
		{
			// 空评论
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					emptyImage = new ImageView(TopicActivity.this);
					emptyImage.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					emptyImage.setPadding(0, 100, 0, 100);
					emptyImage.setScaleType(ImageView.ScaleType.FIT_XY);
					emptyImage.setAdjustViewBounds(true);
					emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.emry_reply));
					listView.addHeaderView(emptyImage);
					if(pr.getTag().equals("topic_comment_data"))
						footerView.setState(0);
					else{
						ToastUtils.showShortToast(TopicActivity.this,
								R.string.net_error_tip);
					}
				}
			});
		} 
		else
		{
			// Same per-tag handling as notNetConnection, except that a page-data failure only
			// shows a toast.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					switch (pr.getTag())
					{
					case "topic_comment_data":
						
						//请求失败时，应该恢复状态为上次状态，而非无内容状态
						footerView.setState(2);
						break;
					case "topic_deliver_comment":
						ToastUtils.showShortToast(TopicActivity.this,
								R.string.net_error_tip);
						publishButton.setEnabled(true);
						break;
					default:
						ToastUtils.showShortToast(TopicActivity.this,
								R.string.net_error_tip);
						break;
					}
				}
			});
		}
	}

	@Override
	public boolean isRecycle()
	{
		return false;
	}

	/**
	 * Snapshots the text and edit start before each change so onTextChanged can roll back. It is
	 * skipped during a rollback so the restore does not overwrite the snapshot.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		if (!ignoreTextChange)
		{
			changeStart = start;
			lastText = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!ignoreTextChange)
		{
			// Only edits that insert two or more characters are checked, such as a paste. An emoji
			// outside the BMP arrives as a surrogate pair of two chars in 0xD800–0xDFFF, fails
			// isValidXmlChar, and is rolled back.
			if (count >= 2) {
				String subText = s.subSequence(changeStart, changeStart + count)
						.toString();

				if (hasInvalidChar(subText)) {
					// 无效的字符需要忽略掉
					ignoreTextChange = true;
					commentEdit.setText(lastText);
					CharSequence text = commentEdit.getText();
					if (text instanceof Spannable) {
						// Moves the cursor to the end of the restored text.
						Selection.setSelection((Spannable) text, text.length());
					}
				}
			}
		} else {
			ignoreTextChange = false;
		}
		
	}

	/**
	 * 判断是否是无效的XML字符
	 * @param subText
	 */
	private boolean hasInvalidChar(String subText) {
		// Stops at the first invalid char; an empty string gives false.
		boolean invalid = false;
		
		int length = subText.length();
		for(int i = 0; i < length; ++i) {
			if(!isValidXmlChar(subText.charAt(i))) {
				invalid = true;
				break;
			}
		}
		
		return invalid;
	}
	
	private boolean isValidXmlChar(char c) {
		// Accepts the XML 1.0 character ranges plus 0x0. Lone surrogate halves (0xD800–0xDFFF),
		// 0xFFFE, 0xFFFF and other control chars are rejected.
		return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// 发表按钮的状态判断
		if (s == null || (TextUtils.isEmpty(commentEdit.getText().toString().trim()) && publishButton != null)) {
			publishButton.setEnabled(false);
			//清空评论时恢复初始状态
			replyCommentId = -1;
		}
		else if(s != null && !TextUtils.isEmpty(commentEdit.getText().toString().trim()) && publishButton != null)
			publishButton.setEnabled(true);
	}

	@Override
	public void onItemAction(int type, int index)
	{
		// index is a position in the adapter's combined item list, as sent by the adapter's
		// listener.
		List<TopicComment> comments = commentAdapter.getItems();
		switch (type)
		{
			case CommentAdapter.ACTION_PRAISE:
				// 點贊要用到pos的值
				praisePosition = index;
				if (comments != null && comments.size() >= index)
					praiseComment(topicId, commentAdapter.getItems().get(index).getCommentId());
				break;
			case CommentAdapter.ACTION_REPLY:
				if (comments != null && comments.size() >= index)
				{
					// @评论人
					TopicComment parentComment = comments.get(index);
					// Builds the hint from the nickname, e.g. "@abc:", or from the masked gg
					// number when there is no nickname.
					String commenter = "@";
					if (!TextUtils.isEmpty(parentComment.getCommenterNickName()))
						commenter += parentComment.getCommenterNickName() + ":";
					else
						commenter += maskMiddle(parentComment
								.getCommenterGg()) + ":";
					
					commentEdit.setHint(commenter);
					// Puts the activity in reply mode; afterTextChanged on empty text, onKeyDown
					// and a successful post each reset it to -1.
					replyCommentId = comments.get(index).getCommentId();
					SystemUtils.showKeyboard(TopicActivity.this, commentEdit);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == publishButton)
		{
			// 点击发表后判断是否被回复过
			String content = commentEdit.getText().toString().trim();
			DebugLog.print(TAG, content);
			CharSequence hint = commentEdit.getHint();
			// Strips the hint only if the typed text starts with it. For example, with hint
			// "@abc:" the content "@abc:hi" is sent as "hi".
			if (replyCommentId != -1 && hint != null && content.startsWith(hint.toString()))
			{
				//过滤被回复人的昵称和作为分割的冒号
				content = content.substring(hint.length());
			}
			deliverComment(topicId, content);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Hides the keyboard on any scroll state change.
		SystemUtils.hideKeyboard(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		
	}

	@Override
	public void onRequestClick(View view)
	{
		// Reached from a footer tap or an edge reach, and loads the page at the current pageIndex.
		loadComments(topicId);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result = false;
	     if (keyCode == KeyEvent.KEYCODE_BACK)
	     {
	    	//如果点击评论进入回复状态时，首先恢复非回复状态
	        if(replyCommentId != -1){
	            replyCommentId = -1;
	            commentEdit.setText(null);
	            commentEdit.setHint(getResources().getString(R.string.reply_author));
	            result = true;
	        }else
	        	result = super.onKeyDown(keyCode, event);
	     }
	     else
	        result =  super.onKeyDown(keyCode, event);
		return result;

	}

	@Override
	public void tryAgainClickListener(View v)
	{
		// Reloads the topic page; its response then reloads comments from the current pageIndex.
		loadTopicPage(topicId);
	}

}
