/*
 * Hosts a full-screen X5 web view that loads a URL passed in the launching Intent, rewriting it by
 * path or host first, and shows load progress and the page title in a top bar. onCreate builds the
 * views in a fixed order: progress bar, JavaScript bridges, settings, then the URL load. Two
 * Handlers apply orientation and top bar changes that arrive as messages on the main thread.
 * Comment requests made through the protocol layer come back to handleData or error, which hand
 * the result to page callbacks by loading javascript: URLs.
 */
package jb.activity.mbook.x5_webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.NorroBexContact;
import jb.activity.mbook.utils.webview.WebViewBinder;
import jb.activity.mbook.x5_webview.js.JsInterfaceBase;
import jb.activity.mbook.x5_webview.url.WebUrlBuilder;
import jb.activity.mbook.x5_webview.auth.AuthUrlBuilder;
import jb.activity.mbook.x5_webview.view.NorroBexBrowserTopView;
import jb.activity.mbook.x5_webview.view.NorroBexX5webview;

public class NorroBexX5webviewActivity extends BaseActivity implements View.OnClickListener,ControlCallback,DownloadListener{
	private NorroBexX5webview webView;
	private FrameLayout webContainer;
	private NorroBexBrowserTopView topView;
	private JsApi jsApi;
	private ProgressBar progressBar;
	//拉取评论需要的
	private int requestType=-2081;
	private String comicId;
	private  String comicName;
	private NorroBexContact contact;
	/**
	 * Overwritten with the Intent's url extra before use. Afterwards it holds the rewritten URL,
	 * which onActivityResult reuses.
	 */
	private String url="http://1.shophost.example/qmdb/shop/weixin/index.html#/tab/home?";
	private String extraParam;

	private int page=0;
	// 切换屏幕方向: 0 跟随传感器, 1 竖屏, 2 横屏
	private Handler orientationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The values passed are the platform's ActivityInfo orientation constants: 4 is
			// sensor, 1 is portrait and 0 is landscape.
			if (msg.what == 0) {
				setRequestedOrientation(4);
			} else if (msg.what == 1) {
				setRequestedOrientation(1);
			} else if (msg.what == 2) {
				setRequestedOrientation(0);
			}
		}
	};
	// 更新顶部栏的可见性、标题颜色和背景色
	private Handler topViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 256) {
				// arg1 goes straight to setVisibility, so senders must put View.VISIBLE, INVISIBLE
				// or GONE in it.
				topView.setVisibility(msg.arg1);
			} else if (msg.what == 257) {
				// The color string is read from the message Bundle under the key title_color;
				// message 258 reads topview_color the same way.
				topView.setCenterTitleColor(msg.getData().getString("title_color"));
			} else if (msg.what == 258) {
				topView.setTitleBackGroundColor(msg.getData().getString("topview_color"));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_norrobex_x5webview);
		initViews();
	}
	@Override
	protected void onDestroy() {
		// The view is detached from its container before destroy and the reference is then
		// dropped, so the null checks elsewhere skip work on a destroyed view.
		if (webView != null) {
			webContainer.removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	private void initViews() {
		webContainer=(FrameLayout) findViewById(R.id.container);
		topView = (NorroBexBrowserTopView) findViewById(R.id.topview);
		webView= new NorroBexX5webview(this,null);
		 webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.MATCH_PARENT);
		topView.getBackIconView().setOnClickListener(this);
		topView.getBackTextView().setOnClickListener(this);
		topView.getCloseTextView().setOnClickListener(this);
		topView.getMoreMenuView().setOnClickListener(this);
		initProgressBar();
		initJsBridge();
		initWebView();
		// Runs after the bridges and settings are in place, so the first page load already uses
		// them.
		loadIntentUrl();
	}
	private void initProgressBar() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);
		progressBar.setProgressDrawable(getResources()
				.getDrawable(R.drawable.drawable_x5_progress_bar));
	}
	private void initWebView() {
		if(webView!=null){
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The bar hides at 100. Any lower value shows it again if it was hidden, so a
				// later navigation brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					// 开始加载网页时显示进度条
					if (View.GONE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					// 更新进度
					progressBar.setProgress(newProgress);
				}

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title is shown only while the bar is visible and the title is
				// non-empty; otherwise the fixed default title is set.
				if (topView != null && topView.getVisibility() == View.VISIBLE
						&& !TextUtils.isEmpty(title)) {
					topView.setCenterTitle(title);
				} else {
					topView.setCenterTitle("GGBook看书阅读器");
				}

			}

		});
		WebSettings settings = webView.getSettings();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(0);
		}
		settings.setJavaScriptEnabled(true);
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(2); // 不使用缓存
		}
	}
	
	private void initJsBridge() {
		if(webView!=null){
		jsApi = new JsApi();
	
		// One contact object is registered under two JavaScript names, so page scripts using
		// either name reach the same instance. onDownloadStart also uses this object.
		contact = new NorroBexContact(this, null, new WebViewBinder(webView, topView));
		
		webView.addJavascriptInterface(jsApi, "bianxianmao");
		webView.addJavascriptInterface(contact, "x5JavaScriptInterface");
		webView.addJavascriptInterface(contact, "ggbookcontact");
		}
	}
	
	private void loadIntentUrl() {
		final Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// With no url extra, the user sees an error toast and the activity finishes without
		// loading anything.
		if (TextUtils.isEmpty(url)) {
			ToastUtils
					.showShortToast(this, "加载页面出错了, 请稍后再试! (code:null)");
			finish();
		} else {
			// The checks run in order, so a URL containing both /topic and /comic is treated as a
			// topic. Only the comic case reads comic_id and comic_name. A URL that matches no
			// branch is loaded unchanged.
			if (url.contains("/topic")) {
				url = WebUrlBuilder.build(url, 16);
				requestType=-3005;
			} else if (url.contains("/special")) {
				url = WebUrlBuilder.build(url, 32);
				requestType=-3006;
			} else if (url.contains("/comic")) {
				url = WebUrlBuilder.build(url, 48);
				comicId =intent.getStringExtra("comic_id");
				comicName=intent.getStringExtra("comic_name");
				requestType=-3004;
			}else if(url.contains("1.shophost.example")||url.contains("bianxianmao.com")){
				url=AuthUrlBuilder.build(url, extraParam);
			}
			
			webView.loadUrl(url);
			// createInstance must run before getInstance, which CookieSyncManager requires.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == topView.getBackIconView()
				|| v == topView.getBackTextView()) {
			onBackPressed();
		} else if (v == topView.getCloseTextView()) {
			finish();
		} else if (v == topView.getMoreMenuView()) {
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// 当webView中存在历史记录时,相应的返回
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			// After stepping back in history, the close text is shown so the user can leave the
			// activity in one tap instead of going back page by page.
			if (!topView.getCloseTextView().isShown()) {
				topView.getCloseTextView().setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 256 passes the user_info extra to the page's loginCallback as a JavaScript
		// argument. Request 257 reloads an auth URL built from the stored url, which is already
		// rewritten.
		switch (requestCode) {
		case 256:
			if (resultCode == RESULT_OK) {

				String userStr = data.getStringExtra("user_info");
				if (webView != null && !TextUtils.isEmpty(userStr)) {
					webView.loadUrl("javascript:loginCallback(" + userStr + ")");
				}

			}
			break;
		case 257:
			if (resultCode == RESULT_OK) {

				String authUrl = AuthUrlBuilder.build(url, extraParam);
				webView.loadUrl(authUrl);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public String getStatRecord() {
		// Formats the record first and then resets page, so each record covers only what was
		// counted since the previous call.
		final String str=Statistics.formatNamedRecord(comicId, page);
		page=0;
		return str;
	}
	@Override
	public int getFunId() {
		return requestType;
	}
	@Override
	public void handleData(ProtocolRequest request, final IControl control) {
		 final String action = request.getAction();
			// The callbacks go through loadUrl, which the web view expects on the main thread, so
			// the work is posted there. Only RawControl results are forwarded, with their raw text
			// inserted as the call argument.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (action.equals("topic_comment_data") && webView != null) {
						if (control != null && control instanceof RawControl) {
							String datas = ((RawControl) control).getDatas();
							webView.loadUrl("javascript:getCommentsDataCallback("
									+ datas + ")");
						}
					} else if (action.equals("topic_deliver_comment") && webView != null) {
						if (control != null && control instanceof RawControl) {
							String datas = ((RawControl) control).getDatas();
							webView.loadUrl("javascript:submitReplyCommentCallback("
									+ datas + ")");
						}
					} else if (action.equals("topic_praise_comment")&& webView != null) {
						if (control != null && control instanceof RawControl) {
							String datas = ((RawControl) control).getDatas();
							webView.loadUrl("javascript:praiseCallback("
									+ datas + ")");
						}
					}
				}
			});
	}
	@Override
	public void notNetConnection(ProtocolRequest req) {
		
	}
	@Override
	public void error(ProtocolRequest request) {
		 final String action = request.getAction();
		  int errorCode = request.getErrorCode();
			
			// Handles the same three actions as handleData, but passes the page the error code
			// formatted by WebUrlBuilder instead of data.
			if (action.equals("topic_comment_data") && webView != null) {
				webView.loadUrl("javascript:getCommentsDataCallback("
						+ WebUrlBuilder.formatErrorCode(errorCode) + ")");
			} else if (action
					.equals("topic_deliver_comment") && webView != null) {
				webView.loadUrl("javascript:submitReplyCommentCallback("
						+ WebUrlBuilder.formatErrorCode(errorCode) + ")");
			} else if (action.equals("topic_praise_comment")&& webView != null) {
				webView.loadUrl("javascript:praiseCallback("
						+ WebUrlBuilder.formatErrorCode(errorCode) + ")");
			}
	}
	@Override
	public void finish(ProtocolRequest req) {
		
	}
	@Override
	public boolean isRecycle() {
		return false;
	}
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Hands the download URL to the contact object under a fixed file label.
		contact.download("文件", url);
	}
	
	/**
	 * Empty subclass, so the instance registered in initJsBridge exposes only what JsInterfaceBase
	 * provides.
	 */
	public class JsApi extends JsInterfaceBase {
		
	}
	
}
