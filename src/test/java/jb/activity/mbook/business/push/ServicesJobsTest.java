package jb.activity.mbook.business.push;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.app.Dialog;
import com.jb.kdbook.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import jb.activity.mbook.utils.SocialConfig;
import org.robolectric.shadows.ShadowToast;
import com.igexin.sdk.message.GTTransmitMessage;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.PackageChecker;
import jb.activity.mbook.business.share.ShareDialog;
import org.robolectric.shadows.ShadowDialog;
import com.jb.kdbook.R;
import com.norrobex.AppConfig;
import com.norrobex.appcenter.AppCenterActivity;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.webView.X5WebViewActivity;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.bookserver.BookServer;

/** Web pages in X5WebViewActivity, a push payload, the share dialog, the app centre, statistics posts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    Application app;

    @Before public void up() throws Exception {
        app = TestPhone.start();
        // what StartupManager.init does at the start: the request pool, settings, the app's folders
        com.norrobex.startup.StartupManager.getInstance(app).initSdks(app);
        AppConfig.init(app);
    }

    @After public void down() { BookServer.stop(); }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static WebView systemWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test public void webPageOpensInX5AndItsBridgeAnswersThePage() throws Exception {
        String page = AppConfig.serverHost + "/share/book/10002";
        Intent it = new Intent(app, X5WebViewActivity.class).putExtra("type", 0).putExtra("url", page);
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, it).setup().get();
        WebView wv = systemWebView(web.findViewById(R.id.x5webView));
        assertNotNull(wv);
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());

        X5WebViewActivity.x5JavaScriptInterface js = (X5WebViewActivity.x5JavaScriptInterface) shadowOf(wv).getJavascriptInterface("x5JavaScriptInterface");
        js.getVersion();
        assertEquals("javascript:getVersionCallback(" + AppConfig.getVersionDigits() + ")", shadowOf(wv).getLastLoadedUrl());
        js.setTitleText("书页");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no failure text under the loaded page", null, jb.activity.mbook.OnScreen.text(web.getWindow().getDecorView(), web.getString(R.string.netfail_refresh)));
        js.setTitleVisible(0); // the page hides the top bar: it fills the screen under the labelled 返回 button
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View shown = web.findViewById(R.id.x5webView), back = web.findViewById(R.id.back);
        jb.activity.mbook.OnScreen.check(back, web.getString(R.string.back_action));
        int[] p = new int[2], b = new int[2];
        shown.getLocationInWindow(p);
        back.getLocationInWindow(b);
        assertTrue("page " + p[1] + "+" + shown.getHeight(), p[1] + shown.getHeight() == shown.getRootView().getHeight() && b[1] >= p[1] && b[1] + back.getHeight() <= p[1] + shown.getHeight());
        js.jumpInto("/book60/auto?rtype=1&id=10001");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void onlyThePagesOfTheOpenedSiteGetTheSecretToken() throws Exception {
        Intent it = new Intent(app, X5WebViewActivity.class).putExtra("type", 0).putExtra("url", AppConfig.serverHost + "/share/book/10002");
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, it).setup().get();
        WebView wv = systemWebView(web.findViewById(R.id.x5webView));
        X5WebViewActivity.x5JavaScriptInterface js = (X5WebViewActivity.x5JavaScriptInterface) shadowOf(wv).getJavascriptInterface("x5JavaScriptInterface");
        js.getSecretToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:getSecretTokenCallback("));
        wv.loadUrl("http://elsewhere.example/page.html"); // a link leads to another site
        js.getSecretToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://elsewhere.example/page.html", shadowOf(wv).getLastLoadedUrl());
    }

    @Test public void pushPayloadOpensItsBookWhoseShareDialogSharesToWeChat() throws Exception {
        GGPushIntentService service = Robolectric.buildService(GGPushIntentService.class).create().get();
        service.onReceiveMessageData(app, new GTTransmitMessage("app", "task", "msg", "/book60/auto?rtype=1&id=10002".getBytes("UTF-8"), app.getPackageName(), ""));
        Intent push = shadowOf(app).getNextStartedActivity();
        assertNotNull(push);
        ResolveInfo ri = app.getPackageManager().resolveActivity(push, 0);
        assertNotNull("an activity takes the push intent", ri);
        assertEquals(BookFragmentActivity.class.getName(), ri.activityInfo.name);
        push.setClassName(app, ri.activityInfo.name);
        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class, push).setup().get();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertNotNull(book);
        assertEquals(BookIntroductionActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(10002, ((RecInfo) book.getParcelableExtra("BOOKINFO_KEY")).getId());

        // the book's page shares it: the dialog asks the server for the share page and hands it to WeChat
        java.lang.reflect.Field f = PackageChecker.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("3082")};
        shadowOf(app.getPackageManager()).installPackage(wx);
        PackageChecker.getInstance(app);
        BookIntroductionActivity intro = Robolectric.buildActivity(BookIntroductionActivity.class, book).setup().get();
        intro.findViewById(R.id.flyt_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        jb.activity.mbook.OnScreen.assertUsable(share.findViewById(jb.activity.mbook.R.id.tv_share_friend),
                jb.activity.mbook.R.id.tv_share_friend, jb.activity.mbook.R.id.tv_share_moments);
        share.findViewById(jb.activity.mbook.R.id.tv_share_friend).performClick();
        assertTrue("sent to WeChat and closed", waitFor(() -> !share.isShowing(), 30000));
    }

    /** WeChat's answer as its SDK sends it: to PACKAGE.wxapi.WXEntryActivity, with the answer's fields and checksum. */
    Activity weChatAnswers(BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + SocialConfig.getWxAppId();
        args.bundle = b;
        args.launchMode = 1;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("jb.activity.mbook.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        ActivityInfo ai = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        return Robolectric.buildActivity(Class.forName(ai.targetActivity).asSubclass(Activity.class), answer).setup().get();
    }

    @Test public void weChatsShareAndLoginAnswersReachTheApp() throws Exception {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Activity back = weChatAnswers(shared);
        assertTrue(back instanceof WXEntryActivity);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isFinishing());

        // a login answer goes on to WeChat's token exchange (its own server, pointed here at a page this
        // machine doesn't serve): no toast, and the screen closes once the exchange fails
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "wx-code-1";
        int toasts = ShadowToast.shownToastCount();
        String tokenUrl = WXEntryActivity.tokenUrlTemplate;
        WXEntryActivity.tokenUrlTemplate = app.getString(R.string.server_base_url) + "/no-such-page?code=CODE";
        try {
            final Activity exchanging = weChatAnswers(login);
            assertTrue(waitFor(exchanging::isFinishing, 30000));
        } finally {
            WXEntryActivity.tokenUrlTemplate = tokenUrl;
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // refused, the login code says so
        login.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(weChatAnswers(login).isFinishing());
        assertEquals("抱歉,您不被允许使用微信授权登录", ShadowToast.getTextOfLatestToast());
    }

    @Test public void appCentreListsTheServersAppsAndDownloadsOneToInstall() throws Exception {
        AppCenterActivity a = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3, 30000));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("天气小助手", texts(list.getChildAt(0).findViewById(R.id.name)).trim());
        list.getChildAt(0).findViewById(R.id.linearDown).performClick();
        assertTrue("downloaded, the installer is asked", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // handed over as a content URI the installer may read (a file URI throws on Android 7 and later)
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertTrue(apk.read() != -1);
        }
    }

    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test public void statisticsCountersArePostedToTheServerAndReset() throws Exception {
        Statistics.incrementBehaviorCount("bs_import");
        Statistics.incrementBehaviorCount("bs_import");
        Statistics.incrementBehaviorCount("menu_auto_read_direction_bottom"); // the reader's auto-read, downwards
        Statistics.reportBehavior();
        Statistics.reportStartup(false);
        assertTrue(waitFor(() -> BookServer.state().stats().size() == 2, 30000));
        String behavior = null;
        for (String[] st : BookServer.state().stats()) if ("userbehavior".equals(st[0])) behavior = st[1];
        assertNotNull(behavior);
        // version; user agent; bs_BC; bs_login; bs_import; ...
        String[] fields = behavior.split(";", -1);
        assertEquals(AppConfig.versionName, fields[0]);
        assertEquals("2", fields[4]);
        assertEquals("1", fields[183]); // between the counts of auto-read top (182) and left (184)
        assertEquals(0, LocalSettings.getInstance().getInt("bs_import", 0));
    }
}
