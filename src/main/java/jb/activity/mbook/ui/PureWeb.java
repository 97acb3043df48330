/*
 * Shows a single web page in a WebView inside an activity, with a top bar, a progress bar and a
 * retry view for network failure. start passes the address as an intent extra, and initViews reads
 * it, adds a scheme through fixUrl, stores it in pageUrl and loads it. tryAgainClickListener
 * reloads that same stored address. JavaScript on the page can change the top bar's title, colors
 * and visibility through JsBridge, whose calls each hop to the UI thread, while
 * ProgressChromeClient drives the progress bar from load progress.
 */
package jb.activity.mbook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.StatusBarUtils;
import jb.activity.mbook.utils.LogUtil;

public class PureWeb extends GGBaseActivity implements NetFailShowView.OnTryAgainClickListener{
    TopView topView;
    WebView webView = null;
    NetFailShowView netFailView;
    ProgressBar progressBar = null;
    View statusBarView;
    private String pageUrl;


    /**
     * The extra key must match the one initViews reads, and url should be non-null, because fixUrl
     * calls startsWith on it.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PureWeb.class);
        intent.putExtra("pure_html_url", url);
        context.startActivity(intent);
    }


    @Override
    public void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        webView = (WebView) findViewById(R.id.recharge_wv_recharge);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        netFailView.setOnTryAgainClickListener(this);
        topView.setBaseActivity(this);
        topView.initBackView();
        // Back steps through the WebView's page history first and closes the activity only when
        // there is no earlier page.
        topView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    PureWeb.this.finish();
                }
            }
        });
        webView.setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
        // Settings and the chrome client are set before loadUrl, so the first load already runs
        // with JavaScript enabled and reports progress; the bridge is likewise registered before
        // any page script can call it.
        initWebSettings();
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.addJavascriptInterface(new JsBridge(), "ggbookcontact");
        pageUrl = getIntent().getStringExtra("pure_html_url");
        pageUrl = fixUrl(pageUrl);
        webView.loadUrl(pageUrl);
        LogUtil.log("url:" + pageUrl);
        // applySkin runs only after topView has been found, because this class's override colors
        // topView.
        applySkin();
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtils.setStatusBarView(this, statusBarView, false);
    }

    // Prepends "http://" when the url has no scheme
    private String fixUrl(String url) {
        if (url.startsWith("www.")) {
            url = "http://" + url;
        } else if (!url.contains(":/")) {
            url = "http://" + url;
        }
        return url;
    }

    @Override
    public void tryAgainClickListener(View v) {
        // Hides the failure view before reloading; with no stored address the click does nothing
        // and the failure view stays shown.
        if (!TextUtils.isEmpty(pageUrl)) {
            netFailView.setVisibility(View.GONE);
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkinColors(SkinResources.getToolbarBackground(this), SkinHelper.getTopTextColor(this));
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        // Mixed-content mode exists only from API 21, hence the version check; with ALWAYS_ALLOW,
        // http resources load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation data go in private app directories that getDir creates
        // if needed.
        settings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mb_book_recharge;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown in super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Page JavaScript calls these methods off the UI thread, so each one posts its view change
     * with runOnUiThread; setTitleText ignores an empty or null title.
     */
    class JsBridge {
        @JavascriptInterface
        public void setTitleText(final String text) {
            if (!TextUtils.isEmpty(text)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topView.setBacktTitle(text);
                    }
                });
            }
        }

        @JavascriptInterface
        public void setTitleColor(final String color) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string must be a form that Color.parseColor accepts, such as "#RRGGBB"
                    // or "#AARRGGBB", and it is parsed on the UI thread.
                    topView.getLeftTextView().setTextColor(Color.parseColor(color));
                }
            });
        }

        @JavascriptInterface
        public void setTitleVisible(final int visibility) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0 hides the top bar, 1 shows it, and any other value leaves it as it is.
                    switch (visibility) {
                        case 0:
                            topView.setVisibility(View.GONE);
                            break;
                        case 1:
                            topView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @JavascriptInterface
        public void setTitleViewColor(final String color) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topView.setBackgroundColor(Color.parseColor(color));
                }
            });
        }
    }

    protected class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value makes it visible again and sets its
            // progress, so the next load shows it again; for example, 40 shows the bar at 40.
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
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this request is handled, so no chooser appears
            // and filePathCallback is not called here.
            return true;
        }


    }
}
