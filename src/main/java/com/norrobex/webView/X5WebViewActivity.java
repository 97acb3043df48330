/*
 * Shows a web page in an embedded WebView and links it to the app in both directions. onCreate
 * reads the intent extras (page type, url, title), builds the title bar and two draggable floating
 * buttons, and configures the WebView with its clients and three JavaScript objects. It then loads
 * the start URL, first sending the user to login when the page type needs a user id. Page scripts
 * call the bridge methods, and most answers go back by loading "javascript:name(...)" URLs on the
 * UI thread. Comment requests go through TopicCommentApi with this activity as the
 * ControlCallback, whose handleData and error methods pass results or an error object to the
 * matching page callbacks.
 */
package com.norrobex.webView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestSigner;
import com.norrobex.account.UserManager;
import com.norrobex.stat.Statistics;
import com.norrobex.util.DebugLog;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.version.VersionUpdater;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.recharge.WebBridge;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import jb.activity.mbook.bean.user.GGUserInfo;
import app.activity.mbook.business.comic.ComicIntroduceActivity;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.business.topic.TopicCommentApi;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.ui.user.LoginActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class X5WebViewActivity extends BaseActivity implements View.OnClickListener, ControlCallback, DownloadListener {
	private WebView webView = null;
	private TopView topView = null;
	private ProgressBar progressBar = null;
	private String url;
	private String title;
	private x5JavaScriptInterface jsInterface;
	private View backButton = null;
	private View introButton = null;
	private ViewGroup contentParent = null;
	private TopicCommentApi topicManager;
	private NetFailShowView netFailView = null;
	/**
	 * parseIntent maps types 0, 2 and 3 to pageCode -2081 and type 1 to -3004; any other value
	 * keeps the initial -2081.
	 */
	private int pageType;// 页面类型，1是漫画阅读页面
	private int pageCode = -2081;
	private String comicId;
	private String comicName;
	/**
	 * Incremented on each intro tap that opens the comic page, then read and reset to zero by
	 * getStatRecord.
	 */
	private int introClickCount = 0;
	private View maskView;
	/**
	 * Set once a title is shown. onReceivedTitle therefore applies a page title only when the
	 * intent gave none, and only the first one received.
	 */
	private boolean titleApplied = false;

	/**
	 * Must run after parseIntent, because it reads title, url and pageType to decide which title
	 * bar and floating button to show.
	 */
	private void initViews() {
		topicManager = TopicCommentApi.getInstance();
		backButton = findViewById(R.id.back);
		introButton = findViewById(R.id.intro);
		topView = (TopView) findViewById(R.id.topview);
		contentParent = (ViewGroup) findViewById(R.id.parent);
		webView = (WebView) findViewById(R.id.x5webView);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		netFailView = (NetFailShowView) findViewById(R.id.net_fail);
		topView.setCenterTitle("");
		topView.setBaseActivity(this);
		topView.setSearchVisibility(View.GONE);
		topView.setSelcetorVisibility(View.GONE);
		topView.setCenterTitleVisibility(View.VISIBLE);
		topView.getBackView().setOnClickListener(this);
		// 如果标题不为空，则不使用网页的标题
		if (!TextUtils.isEmpty(title)) {
			topView.setVisibility(View.VISIBLE);
			topView.setBacktTitle(title);
			titleApplied = true;
			TopViewUtil.setup(this, topView);
		} else {
			if (!TextUtils.isEmpty(url)) {
				if (url.contains("func/topic/")) {// 个性化标题栏的打开静态评论专题页面
					topView.setVisibility(View.VISIBLE);
					TopViewUtil.setup(this, topView);
				} else {
					// With no intent title and no topic path, TopViewUtil is set up on the content
					// parent instead of the top bar.
					TopViewUtil.setup(this, contentParent);
				}
			} else {
				TopViewUtil.setup(this, contentParent);
			}

		}
		backButton.setOnClickListener(this);
		introButton.setOnClickListener(this);
		if (pageType == 1) {// 如果是漫画阅读页面显示漫画专题按钮
			backButton.setVisibility(View.GONE);
			introButton.setVisibility(View.VISIBLE);
			int type = NetworkUtil.getNetworkType(this);
			if (type != 2) {// 2 为 wifi
				ToastUtils
						.showLongToast(this,
								"应用检测到您不在wifi网络下,可能会造成大量流量消耗,请注意!");
			}

		} else {
			// The floating back button is shown only while the top bar is hidden, so exactly one
			// back control is visible.
			backButton.setVisibility(topView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			introButton.setVisibility(View.GONE);
		}

		// Translucent overlay view. It is applied once here with false, and refreshOverlay applies
		// it again with true.
		maskView = new View(this);
		maskView.setBackgroundColor(this.getResources().getColor(
				R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);

		// 设置文字按钮可以拖动
		backButton.setOnTouchListener(new View.OnTouchListener() {

			// Per-listener drag state. lastY is the raw Y of the last applied move. isDragging
			// turns on once the finger has moved at least touchSlop pixels since the down event.
			int lastY;
			boolean isDragging = false;
			int touchSlop = ViewConfiguration.get(X5WebViewActivity.this)
					.getScaledTouchSlop();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getRawY();
					isDragging = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// 手指移动的时候，计算手指移动的距离并进行赋值

					int offsetY = (int) event.getRawY() - lastY;
					// lastY is not updated before dragging starts, so small moves add up. With a
					// slop of 8 px, a 5 px move is ignored, and a further 4 px (9 px in total)
					// starts the drag.
					if (isDragging
							|| (!isDragging && Math.abs(offsetY) >= touchSlop)) {
						isDragging = true;

						int top = v.getTop() + offsetY;
						int bottom = v.getBottom() + offsetY;

						// Clamps the button inside its parent. With a parent height of 1000 and a
						// button height of 100, a computed top of 950 gives bottom 1050, which is
						// clamped to bottom 1000 and top 900.
						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}

						int maxHeight = ((View) v.getParent()).getHeight();

						if (bottom > maxHeight) {
							bottom = maxHeight;
							top = bottom - v.getHeight();
						}

						v.layout(v.getLeft(), top, v.getRight(), bottom);

						lastY = (int) event.getRawY();
					}
					break;

				case MotionEvent.ACTION_UP:
					// Returning true on the up event after a drag consumes it, so the click
					// listener does not fire. A plain tap returns false throughout, so onClick
					// still runs.
					result = isDragging;
					break;
				}
				return result;
			}
		});

		// 设置文字按钮可以拖动
		introButton.setOnTouchListener(new View.OnTouchListener() {

			int lastY;
			boolean isDragging = false;
			int touchSlop = ViewConfiguration.get(X5WebViewActivity.this)
					.getScaledTouchSlop();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getRawY();
					isDragging = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// 手指移动的时候，计算手指移动的距离并进行赋值

					int offsetY = (int) event.getRawY() - lastY;
					if (isDragging
							|| (!isDragging && Math.abs(offsetY) >= touchSlop)) {
						isDragging = true;

						int top = v.getTop() + offsetY;
						int bottom = v.getBottom() + offsetY;

						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}

						int maxHeight = ((View) v.getParent()).getHeight();

						if (bottom > maxHeight) {
							bottom = maxHeight;
							top = bottom - v.getHeight();
						}

						v.layout(v.getLeft(), top, v.getRight(), bottom);

						lastY = (int) event.getRawY();
					}
					break;

				case MotionEvent.ACTION_UP:
					result = isDragging;
					break;
				}
				return result;
			}
		});
	}

	/**
	 * Bridge methods are called by the WebView off the UI thread, while loadUrl must run on it.
	 * Script callbacks are therefore posted through this method.
	 */
	private void loadOnUiThread(final String call) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(call);
			}
		});
	}

	/**
	 * A missing "type" extra counts as 0. The url and title extras may be null; loadStartUrl
	 * handles an empty url and initViews handles an empty title.
	 */
	private void parseIntent() {
		Intent it = getIntent();
		pageType = it.getIntExtra("type", 0);
		switch (pageType) {
		case 0:
		case 2:
		case 3:
			pageCode = -2081;
			break;
		case 1:
			comicId = it.getStringExtra("comic_id");
			comicName = it.getStringExtra("comic_name");
			pageCode = -3004;
			break;
		}

		url = it.getStringExtra("url");
		title = it.getStringExtra("title");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		if (webView == null) {
			finish();
		}

		WebSettings s = webView.getSettings();

		/* Android 5.0 以上设置混合内容模式 */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Blocks HTTP subresources on HTTPS pages on API 21 and above.
			s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);// 不允许混合内容
		}

		/* 设置支持JavaScript */

		s.setJavaScriptEnabled(true);

		/* 设置JavaScript可以打开新的窗口 */

		s.setJavaScriptCanOpenWindowsAutomatically(true);

		/* 设置支持文件存取 */

		s.setAllowFileAccess(true);

		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		/* 不支持缩放 */

		s.setSupportZoom(false);

		/* 显示缩放按钮 */

		s.setBuiltInZoomControls(true);

		s.setUseWideViewPort(true);

		/* 让WebView能够响应多窗口 */

		s.setSupportMultipleWindows(true);

		/* 以概览模式加载页面 */

		s.setLoadWithOverviewMode(true);

		/* 支持App 缓存 */

		s.setAppCacheEnabled(true);

		/* 设置DataBase 存储 */

		s.setDatabaseEnabled(true);

		/* 设置DomStprage存储HTML5 本地存储 */

		s.setDomStorageEnabled(true);

		/* HTML5 Geolocation支持 地理定位 */

		s.setGeolocationEnabled(true);

		s.setAppCacheMaxSize(Long.MAX_VALUE);

		/* 设置插件按需加载 */

		s.setPluginState(WebSettings.PluginState.ON_DEMAND);
		s.setRenderPriority(WebSettings.RenderPriority.HIGH);

		/* 设置缓存模式：不使用缓存 */

		s.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		/* 设置WebView支持下载 */

		webView.setDownloadListener(this);

		webView.getView().setClickable(true);

		webView.getView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		/* 添加js接口 */

		jsInterface = new x5JavaScriptInterface();
		// The same bridge object is registered under two names, so pages using either name reach
		// the same methods. The third object exposes only onLoginClick.
		webView.addJavascriptInterface(jsInterface, "x5JavaScriptInterface");
		webView.addJavascriptInterface(jsInterface, "ggbookcontact");
		webView.addJavascriptInterface(new LoginBridge(), "bianxianmao");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (!TextUtils.isEmpty(url) && !url.startsWith("http:")
						&& !url.startsWith("https:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such a page is never shown.
				handler.cancel();
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
												  HttpAuthHandler handler, String host, String realm) {
				// HTTP authentication challenges are always cancelled, so no credentials are sent.
				handler.cancel();
			}

			@Override
			public void onDetectedBlankScreen(String url, int status) {
				super.onDetectedBlankScreen(url, status);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the WebView is hidden and the network failure view is shown in
				// its place.
				view.setVisibility(View.GONE);
				findViewById(R.id.net_fail).setVisibility(View.VISIBLE);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// At 100 the bar is hidden. Any lower value shows it again and sets its progress.
				if (newProgress == 100) {

					progressBar.setVisibility(View.GONE);

				} else {

					if (View.VISIBLE != progressBar.getVisibility()) {

						progressBar.setVisibility(View.VISIBLE);

					}

					progressBar.setProgress(newProgress);

				}

			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue,
						result);

			}

			@Override

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 只有在标题没有设置的情况下，才设置标题，否则标题将出现多个的情况
				if (!titleApplied) {
					topView.setBacktTitle(title);
					titleApplied = true;
				}
			}

		});
	}
	
	/**
	 * Exposed to pages as "bianxianmao". onLoginClick does nothing when no user info is present.
	 * Otherwise it signs the current url together with the page's redirect value through
	 * RequestSigner and loads the result.
	 */
	public class LoginBridge {
		@JavascriptInterface
		public void onLoginClick(String redirect){
			if(UserManager.getInstance().getUserInfo()!=null) {
				DebugLog.logError("X5Webview", "变现猫调用登录 : \n" + "redirect = "+redirect);
				String result = RequestSigner.sign(url, redirect);
				DebugLog.logError("X5Webview", result);
				webView.loadUrl(result);
			}
		}
	}
	private void loadStartUrl() {
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showShortToast(this, "URL为空");
			finish();
		} else {
			StringBuffer sb = new StringBuffer(url);
			if (pageType == 2) {
				sb.append("&platform=android");
			}
			// pageType不等于0时需要登录并附带gg号
			if (pageType != 0) {
				// Without a user id, login opens with request code 0 and the method returns before
				// url is rewritten. onActivityResult then appends the parameters to the original
				// url and loads it.
				if (TextUtils.isEmpty(AppConfig.getBuglyUid())) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 0);
					return;
				} else {
					sb.append("&gg=").append(AppConfig.getBuglyUid());
				}
			}
			url = sb.toString();
			// A url containing either of these two substrings is signed by RequestSigner with a
			// null redirect before loading. Any other url loads as built.
			if(url.contains("1.migree.com")||url.contains("bianxianmao.com")) {
				String result = RequestSigner.sign(url, null);
				webView.loadUrl(result);
				DebugLog.logError("X5WEB","变现猫链接 : "+result);
			} else {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * Each method can be reached from page script under both registered names. Overrides with
	 * empty bodies accept the call and do nothing.
	 */
	public class x5JavaScriptInterface extends WebBridge {

		// 获取评论数据
		@Override
		@JavascriptInterface
		public void getCommentsData(String topicId, int page, int size) {
			// Results return through handleData or error, which route on the request tag to
			// getCommentsDataCallback.
			if (topicManager != null) {
				topicManager.requestComments(X5WebViewActivity.this, topicId, page, size, X5WebViewActivity.this);
			}
		}

		// 回复评论
		@Override
		@JavascriptInterface
		public void submitReplyComment(String topicId, String commentId, String content) {
			if (topicManager != null) {
				DebugLog.logError("Test", "回复");
				topicManager.deliverComment(topicId, commentId, content, X5WebViewActivity.this);
			}
		}

		// 点赞评论
		@Override
		@JavascriptInterface
		public void praise(String topicId, String commentId) {
			if (topicManager != null) {
				topicManager.praiseComment(topicId, commentId, X5WebViewActivity.this);
			}
		}

		@Override
		@JavascriptInterface
		public void isVipWebView() {
		}

		@Override
		@JavascriptInterface
		public void setUMEvent(String eventID, String option) {
		}

		@Override
		@JavascriptInterface
		public void setTitleTextWithAlign(final String text, final int align) {
			// Align 0 sets the back-side title and 1 sets the centre title. Any other value only
			// shows the top bar and hides the floating back button. Empty text is ignored.
			if ((!TextUtils.isEmpty(text)) && (topView != null)) {
				X5WebViewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						backButton.setVisibility(View.GONE);
						topView.setVisibility(View.VISIBLE);
						if (align == 0) {
							topView.setBacktTitle(text);
						} else if (align == 1) {
							topView.setCenterTitle(text);
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void getAppInfo() {
			try {
				// Sends an object with productType and mlocale to getAppInfoCallback. Any
				// exception is swallowed, in which case the page gets no callback.
				JSONObject jobj = new JSONObject();
				String productType = AppConfig.getProductType();
				String mlocale = SettingsStore.getLocale(X5WebViewActivity.this).toString();
				jobj.put("productType", productType).put("mlocale", mlocale);
				loadOnUiThread("javascript:getAppInfoCallback(" + jobj.toString() + ")");
			} catch (Exception e) {
			}
		}

		@Override
		@JavascriptInterface
		public void getUserInfo() {
		}

		@Override
		@JavascriptInterface
		public void close() {
			// Posted to the UI thread. The isFinishing check avoids a second finish when close is
			// called twice.
			X5WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing())
						finish();
				}
			});
		}

		@Override
		@JavascriptInterface
		public void showOpringTip() {
		}

		@Override
		@JavascriptInterface
		public void closeOpringTip(String tip) {
		}

		@Override
		@JavascriptInterface
		public void setTitleVisible(final int visible) {
			X5WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (visible) {
					case 0:// 不显示
						topView.setVisibility(View.GONE);
						updateIntroVisibility();
						TopViewUtil.detach(X5WebViewActivity.this, topView);
						TopViewUtil.setup(X5WebViewActivity.this, contentParent);
						break;
					case 1:// 显示
						topView.setVisibility(View.VISIBLE);
						updateIntroVisibility();
						TopViewUtil.detach(X5WebViewActivity.this, contentParent);
						TopViewUtil.setup(X5WebViewActivity.this, topView);
						break;
					default:
						break;
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void setTitleColor(final String color) {
			X5WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						topView.getCenterTitle().setTextColor(
								Color.parseColor(color));
					} catch (Exception e) {
						
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void setTitleViewColor(final String color) {
			X5WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{
						topView.setBackgroundColor(Color
								.parseColor(color));
					}catch (Exception e) {
						
					}
				}
			});
		}

		// 设置漫画阅读记录
		@Override
		@JavascriptInterface
		public void setComicRecord(final String chapter, final String totalChapter) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only shows the two values in a toast; nothing is stored.
					ToastUtils.showShortToast(X5WebViewActivity.this, "curChapter : "+chapter+" totalChapter : "+totalChapter);
				}
			});
		}

		// 打开漫画专题
		@Override
		@JavascriptInterface
		public void startComicIntroActivity(String id, String name) {
			Intent it = new Intent(X5WebViewActivity.this, ComicIntroduceActivity.class);
			it.putExtra("comic_id", id);
			it.putExtra("comic_name", name);
			X5WebViewActivity.this.startActivity(it);
		}

		// 打开登录页面
		@Override
		@JavascriptInterface
		public void startLoginActivity() {
			Intent it = new Intent(X5WebViewActivity.this, LoginActivity.class);
			// Uses request code 100, but onActivityResult acts only on request 0, so this login
			// result is not used here.
			X5WebViewActivity.this.startActivityForResult(it, 100);
		}

		@Override
		@JavascriptInterface
		public void setTitleText(final String titleText) {
			X5WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (titleText != null) {
						topView.setCenterTitle(titleText);
					}
				}
			});
		}

		// 获取漫迷账号
		@Override
		@JavascriptInterface
		public void getGGNum() {
			String GGNum = AppConfig.getBuglyUid();
			// The id is inserted without quotes, so the page receives it as a script literal. An
			// empty id yields a call with no argument.
			String call = "javascript:getGGNumCallback(" + GGNum + ")";
			loadOnUiThread(call);
		}

		// 支付中心
		@Override
		@JavascriptInterface
		public void startRechargeActivity() {
			Intent it = new Intent(X5WebViewActivity.this, RechargeActivity.class);
			it.putExtra("orderFrom", "hoodinn");
			X5WebViewActivity.this.startActivity(it);
		}

		// 支付中心-传递金额，跳转漫迷-游戏充值页面
		@Override
		@JavascriptInterface
		public void startRechargeActivityWithFigure(int free) {// 金额由外部提供
			// The page-supplied amount is passed unchanged as the gameOrderAmount extra.
			int gameOrderAmount = free;
			Intent it = new Intent(X5WebViewActivity.this, RechargeActivity.class);
			it.putExtra("gameOrderAmount", gameOrderAmount);
			it.putExtra("orderFrom", "hoodinn");
			X5WebViewActivity.this.startActivity(it);
		}

		// 添加书籍到书架
		@Override
		@JavascriptInterface
		public void addBookshelf(String json) {
			if (!TextUtils.isEmpty(json)) {
				// Only logs the JSON; nothing is added anywhere.
				DebugLog.logError("X5WEB", "x5 -> add2bookShelf : " + json);
			}
		}

		// 传递IMSI
		@Override
		@JavascriptInterface
		public void getIMSI() {
			if (webView != null) {
				String imsi = AppConfig.productName;
				// Sends AppConfig.productName, quoted by JSONObject.quote so it arrives as a
				// script string.
				String call = "javascript:getIMSICallback(" + JSONObject.quote(imsi) + ")";
				loadOnUiThread(call);
			}
		}

		// 传递IMEI
		@Override
		@JavascriptInterface
		public void getIMEI() {
			if (webView != null) {
				String imei = AppConfig.qrCodeUrl;
				// Sends AppConfig.qrCodeUrl, quoted the same way.
				String call = "javascript:getIMEICallback(" + JSONObject.quote(imei) + ")";
				loadOnUiThread(call);
			}
		}

		// 传递渠道
		@Override
		@JavascriptInterface
		public void getChannel() {
			if (webView != null) {
				String channel = AppInfo.channel;
				String call = "javascript:getChannelCallback(" + JSONObject.quote(channel) + ")";
				loadOnUiThread(call);
			}
		}

		// 传递版本
		@Override
		@JavascriptInterface
		public void getVersion() {
			if (webView != null) {
				String version = AppConfig.getVersionDigits();
				// The version digits are inserted without quotes, unlike the quoted channel value
				// above.
				String call = "javascript:getVersionCallback(" + version + ")";
				loadOnUiThread(call);
			}
		}

		@Override
		@JavascriptInterface
		public void sms(String smsNumber, String smsText,
				String smsStartSub, String smsEndSub) {
		}

		@Override
		@JavascriptInterface
		public void smsBg(String smsNumber, String smsText,
				String smsStartSub, String smsEndSub) {
		}

		@Override
		@JavascriptInterface
		public void call(String phoneNumber) {
			// With the permission, ACTION_DIAL opens the dialer; if that throws, a toast is shown
			// and the dial is tried once more. Without the permission, a dialog with id -2090
			// shows the number.
			if(SystemUtils.hasPermission("android.permission.CALL_PHONE", X5WebViewActivity.this)){
				try {
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					X5WebViewActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Toast.makeText(
								X5WebViewActivity.this,
								X5WebViewActivity.this.getResources().getString(
										R.string.exception), Toast.LENGTH_LONG).show();
						Uri uri = Uri.parse("tel:" + phoneNumber);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						X5WebViewActivity.this.startActivity(intent);
					} catch (Exception ex) {
						Toast.makeText(X5WebViewActivity.this,
								X5WebViewActivity.this.getString(R.string.exception), Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				String message = X5WebViewActivity.this.getString(R.string.rechargeactivity_1) + phoneNumber;
				X5WebViewActivity.this.showShareDialog(-2090, null,
								message, X5WebViewActivity.this.getString(R.string.tip_title), X5WebViewActivity.this.getString(R.string.sure),
								X5WebViewActivity.this.getString(R.string.cancel), "","");
			}
			
		}

		@Override
		@JavascriptInterface
		public void SmsRegex(String Num, String Text, String SubStart) {
		}

		@Override
		@JavascriptInterface
		public void AliPay(String mTotalFee, String bz) {
		}

		@Override
		@JavascriptInterface
		public void AliPayNew(String json) {
		}

		@Override
		@JavascriptInterface
		public void WxPay(String mTotalFee, String paytype, String businesstype,
				String goodsid) {
		}

		@Override
		@JavascriptInterface
		public void WapPay(String paytype, String businesstype, String goodsid) {
		}

		@Override
		@JavascriptInterface
		public void WxPayV3(String mTotalFee, String paytype, String businesstype,
				String goodsid) {
		}

		@Override
		@JavascriptInterface
		public void googlePlayPay(String productId, String developerPlayload) {
		}

		@Override
		@JavascriptInterface
		public void fortumoPay(String serviceId) {
		}

		@Override
		@JavascriptInterface
		public void jumpInto(final String order) {
			X5WebViewActivity.this.runOnUiThread(new Runnable() {
				

				@Override
				public void run() {
					try {
						// The page-supplied order string goes to ProtocolPageTool on the UI
						// thread. Failures are only logged.
						ProtocolPageTool.handleServerOrder(X5WebViewActivity.this, null,
								order, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void checkVersion(final int force) {
			runOnUiThread(new Runnable() {
				public void run() {
					// force equal to 1 requests a forced update check; any other value requests a
					// normal one.
					new VersionUpdater(X5WebViewActivity.this, force == 1).checkUpdate();
				}
			});
		}

		@Override
		@JavascriptInterface
		public void download(final String name, final String url) {
			// Null or empty name or url is ignored. onDownloadStart also comes through here with a
			// fixed name.
			if (url == null || url.equals("") || name == null || name.equals(""))

				return;

			DownloadHelper.downloadFile(X5WebViewActivity.this, name, url);

		}

		@Override
		@JavascriptInterface
		public void getBalance(String balance) {
			// The page's own value is replaced by the logged-in user's balance when one exists;
			// otherwise the page's value is sent back, unquoted, as it came.
			UserManager manager = UserManager.getInstance();
			if (manager != null) {
				GGUserInfo info = manager.getUserInfo();
				if (info != null) {
					balance = String.valueOf(info.getBalance());
				}
			}
			loadOnUiThread("javascript:getBalanceCallback(" + balance + ")");
		}

		@Override
		@JavascriptInterface
		public void getSecretToken() {
			try {
				JSONObject jobj = new JSONObject();
				String mGGNum = AppConfig.getBuglyUid();
				// Collects the user id, encoded device info, channel and signature into one object
				// for getSecretTokenCallback.
				String vps = SystemUtils.encodeDeviceInfoAt(X5WebViewActivity.this);
				String channel = AppInfo.channel;
				String token = SystemUtils.makeSignature();
				jobj.put("gg", mGGNum).put("vps", vps).put("channel", channel)
						.put("token", token);
				DebugLog.logError("OneCentBuy", "json : " + jobj.toString());
				final String call = "javascript:getSecretTokenCallback(" + jobj.toString() + ")";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// only the page this screen was opened with, or another page of its host, gets the token
						String page = webView.getUrl();
						// url here is the activity field, that is, the start URL with its appended
						// parameters. If the page has since moved to a different host, the
						// callback is dropped and nothing is sent.
						if (page != null && url != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(url).getHost())) {
							webView.loadUrl(call);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x5webview_activity);
		parseIntent();
		initViews();
		initWebView();
		initSkin();
		applySkin();
		loadStartUrl();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		pageType = newIntent.getIntExtra("type", 0);
		if (pageType == 1) {
			comicId = newIntent.getStringExtra("comic_id");
			comicName = newIntent.getStringExtra("comic_name");
			pageCode = -3004;
			backButton.setVisibility(View.GONE);
			introButton.setVisibility(View.VISIBLE);
			int type = NetworkUtil.getNetworkType(this);
			if (type != 2) {// 2 为 wifi
				ToastUtils
						.showLongToast(this,
								"应用检测到您不在wifi网络下,可能会造成大量流量消耗,请注意!");
			}
		} else {
			pageCode = -2081;
			backButton.setVisibility(View.VISIBLE);
			introButton.setVisibility(View.GONE);
		}
		url = newIntent.getStringExtra("url");
		title = newIntent.getStringExtra("title");
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Keeps the floating back button visible only while the top bar is hidden.
	 */
	private void updateIntroVisibility() {
		backButton.setVisibility(topView.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(this),
				SkinResources.getSearchIcon(this));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	@Override
	public void onClick(View v) {
		// Both back controls close the screen. The intro button opens the comic page only when a
		// comic id was given, and counts the tap for statistics.
		if (v == topView.getBackView()) {
			finish();
		} else if (v == backButton) {
			finish();
		} else if (v == introButton) {
			// 打开漫画专题
			if (!TextUtils.isEmpty(comicId)) {
				Intent it = new Intent(this, ComicIntroduceActivity.class);
				it.putExtra("comic_id", comicId);
				it.putExtra("comic_name", comicName);
				startActivity(it);
				Statistics
						.incrementBehaviorCount("btnintro_in_pageread_click_count");
				introClickCount++;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first steps through the WebView history and closes the screen only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the menu key so the base class never handles it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void handleData(ProtocolRequest protocolRequest,
			final IControl control) {
		// Routes on the request tag to the page callback for that action. The RawControl data is
		// inserted unchanged as the script argument. Other control types, or a missing WebView,
		// produce no callback.
		final String action = protocolRequest.getTag();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (action.equals("topic_comment_data") && webView != null) {
					if (control != null) {
						if (control instanceof RawControl) {
							RawControl raw = (RawControl) control;
							String data = raw.getDatas();

							webView.loadUrl("javascript:getCommentsDataCallback("
									+ data + ")");
						}
					}
				} else if (action.equals("topic_deliver_comment")
						&& webView != null) {
					if (control != null) {
						if (control instanceof RawControl) {
							RawControl raw = (RawControl) control;
							String data = raw.getDatas();

							webView.loadUrl("javascript:submitReplyCommentCallback("
									+ data + ")");
						}
					}
				} else if (action.equals("topic_praise_comment")
						&& webView != null) {
					if (control != null) {
						if (control instanceof RawControl) {
							RawControl raw = (RawControl) control;
							String data = raw.getDatas();

							webView.loadUrl("javascript:praiseCallback(" + data
									+ ")");
						}
					}
				}
			}
		});

	}

	@Override
	public void notNetConnection(ProtocolRequest protocolRequest) {

	}

	@Override
	public void error(ProtocolRequest protocolRequest) {
		String action = protocolRequest.getTag();
		int errorCode = protocolRequest.getStatusCode();
		// Called directly, not through runOnUiThread. Each known tag gets an error object in place
		// of data through the same callback that handleData would use.
		if (action.equals("topic_comment_data") && webView != null) {
			String error = buildErrorJson(errorCode);
			webView.loadUrl("javascript:getCommentsDataCallback(" + error + ")");
		} else if (action.equals("topic_deliver_comment") && webView != null) {
			String error = buildErrorJson(errorCode);
			webView.loadUrl("javascript:submitReplyCommentCallback(" + error
					+ ")");
		} else if (action.equals("topic_praise_comment") && webView != null) {
			String error = buildErrorJson(errorCode);
			webView.loadUrl("javascript:praiseCallback(" + error + ")");
		}
	}

	/**
	 * Example: 404 gives {error:{errorStat:"NOT_FOUND"}}. 204 maps to NO_CONTENT and every other
	 * code to OTHER_ERROR. The unquoted key makes this a script object literal rather than strict
	 * JSON.
	 */
	private String buildErrorJson(int errorCode) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("error:{errorStat:\"");
		if (errorCode == 204) {
			buffer.append("NO_CONTENT");

		} else if (errorCode == 404) {
			buffer.append("NOT_FOUND");
		} else {
			buffer.append("OTHER_ERROR");
		}
		buffer.append("\"}");
		buffer.append("}");
		return buffer.toString();
	}

	@Override
	public void finish(ProtocolRequest protocolRequest) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Every download the WebView starts is passed to the bridge download method with a fixed
		// file name.
		jsInterface.download("文件", url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// OK and cancelled results are treated alike; the deciding test is whether a user id
			// now exists. Example: after login the id "7" gives url + "&gg=7", with
			// "&platform=android" first for type 2. Without an id a toast is shown and the screen
			// closes.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				if (!TextUtils.isEmpty(AppConfig.getBuglyUid())) {
					if (pageType == 2) {
						url = url + "&platform=android";
					}
					url = url + "&gg=" + AppConfig.getBuglyUid();
					if (webView != null) {
						webView.loadUrl(url);
					}
				} else {
					ToastUtils.showShortToast(this, "登录后查看更多精彩内容哦~~");
					finish();
				}
			}
			break;
		}
	}

	@Override
	public int getFunId() {
		// Returns the code chosen by parseIntent or onNewIntent: -3004 for comic reading,
		// otherwise -2081.
		return pageCode;
	}

	@Override
	public String getStatRecord() {
		// Formats the comic id with the tap count, then resets the count so each record covers
		// only taps since the last one.
		String post = Statistics.formatNamedRecord(comicId, introClickCount);
		introClickCount = 0;
		return post;
	}
}
