/*
 * Runs one-time app startup and two startup requests. init, guarded by a static flag, attaches the
 * SDK and storage singletons, copies launch values from the intent into AppConfig, loads saved ids
 * and settings, and then calls checkRequests. That sends the start-logo request (function id -1)
 * and the message-count request (function id 4490). The completedRequests and runningRequests
 * maps, keyed by function id, keep each request from being resent while it is in flight or after
 * it has finished. refresh(true) clears both maps, and a failure clears only the running flag so a
 * later refresh retries. When start-logo data arrives, applyConfig copies the server, search-key,
 * logo and WeChat settings into AppConfig and LocalSettings.
 */
package com.norrobex.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.DeviceIdentity;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.search.SearchSuggestManager;
import com.norrobex.stat.Statistics;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.NetLogger;
import com.norrobex.util.PackageChecker;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.MessageCount;
import com.norrobex.protocol.control.otherControl.StartGetData;
import com.norrobex.protocol.data.StartLogoInfo;
import com.norrobex.protocol.data.StartLogoUnit;
import com.jb.chapter.ChapterManager;
import com.jb.css.CssManager;
import com.jb.dirdownload.DirDownloadManager;
import com.jb.kdbook.wxapi.QqLoginManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.business.push.PushHelper;
import jb.activity.mbook.utils.AppEnvironment;
import jb.activity.mbook.utils.LogUtil;

public class StartupManager implements ControlCallback {
    /**
     * Static, so init's work happens at most once per process, whichever instance or intent is
     * used.
     */
    private static boolean initialized = false;
    private static StartupManager instance = null;
    private Context context;
    /**
     * Set to true only in handleData, so a finished request is skipped by later checks.
     */
    private HashMap<Integer, Boolean> completedRequests = new HashMap();
    /**
     * Set when a request is submitted and removed on a network failure or an error.
     */
    private HashMap<Integer, Boolean> runningRequests = new HashMap();

    /**
     * Every call replaces the stored context with the caller's application context.
     */
    public static StartupManager getInstance(Context context) {
        if (instance == null) {
            instance = new StartupManager();
        }

        instance.context = context.getApplicationContext();
        return instance;
    }

    public void init(Activity activity, Intent intent) {
        // Later calls do nothing, even when they carry a different intent.
        if (!initialized) {
            initialized = true;
            Context appContext = activity.getApplicationContext();
            prepareContext(context);

            AppEnvironment.init(appContext);
            initSdks(appContext);
            StartGetData.InitCache(appContext);
            AppConfig.init(appContext);
            // Each AppConfig field is taken from the named intent extra; an absent extra leaves
            // the field null.
            AppConfig.accountName = intent.getStringExtra("alipay_user_id");
            AppConfig.accountPassword = intent.getStringExtra("auth_code");
            AppConfig.userId = intent.getStringExtra("app_id");
            AppConfig.deviceId = intent.getStringExtra("version");
            AppConfig.deviceModel = intent.getStringExtra("alipay_client_version");
            AppConfig.imei = intent.getStringExtra("source");
            // isVipUser is set only when all three values are non-empty; it is never set back to
            // false here.
            if (AppConfig.accountName != null && AppConfig.accountName.length() > 0 && AppConfig.accountPassword != null && AppConfig.accountPassword.length() > 0 && AppConfig.userId != null && AppConfig.userId.length() > 0) {
                AppConfig.isVipUser = true;
            }

            DeviceIdentity.getInstance().loadSavedIds();
            // Device ids are regenerated only when qrCodeUrl is null or empty after the saved ids
            // load.
            if (AppConfig.qrCodeUrl == null || AppConfig.qrCodeUrl.length() == 0) {
                DeviceIdentity.getInstance().refreshDeviceIds();
            }

            AppConfig.deviceInfo = SystemUtils.encodeDeviceInfoHash(activity);
            LocalSettings.getInstance().initSettings();
            UserInfoPrefs.getInstance().loadUserInfo();
            NetLogger.getInstance();
            // Runs after LocalSettings.initSettings, because requestStartLogo reads a stored int
            // from LocalSettings.
            checkRequests();
            PackageChecker.getInstance(appContext);
            Statistics.initialize(appContext);
            CssManager.requestUpdate();
        }
    }

    public void initSdks(Context context) {
        RequestManager.getInstance().init(context);
        UserInfoPrefs.getInstance().attach(context);
        DeviceIdentity.getInstance().attach(context);
        BookDatabase.getInstance().open(context);
        LocalSettings.getInstance().attach(context);
        ImageLoader.getInstance().attachContext(context);
        ChapterManager.getInstance().init(context);
        DirDownloadManager.getInstance().init(context);
        QqLoginManager.getInstance().init(context);
        TypefaceManager.getInstance().init(context);
        PushHelper.initPush(context);
    }

    private void prepareContext(Context context) {
    }

    public void refresh(boolean forceCheck) {
        // Before init has run, refresh does nothing.
        if (initialized) {
            if (forceCheck) {
                // Clearing runningRequests too means a request still in flight can be submitted a
                // second time.
                runningRequests.clear();
                completedRequests.clear();
            }

            checkRequests();
        }
    }

    private void checkRequests() {
        LogUtil.log("auto==> checkRequest");
        requestStartLogo();
        requestMessageCount();
    }

    private void requestMessageCount() {
        Boolean completed = completedRequests.get(4490);
        Boolean running = runningRequests.get(4490);
        // Submits only when the request has neither completed nor is marked running; an absent
        // entry counts as false.
        if ((completed == null || !completed) && (running == null || !running)) {
            runningRequests.put(4490, true);
            ProtocolRequest request = new ProtocolRequest(4490);
            request.setParserType(ProtocolParserType.MESSAGE_COUNT);
            request.setListenerRef(this, true);
            request.submit();
        }

    }

    private void requestStartLogo() {
        Boolean completed = completedRequests.get(-1);
        Boolean running = runningRequests.get(-1);
        if ((completed == null || !completed) && (running == null || !running)) {
            runningRequests.put(-1, true);
            // Sends the saved image version, default 0; applyConfig stores the server's new
            // version for the next request.
            int imgVersion = LocalSettings.getInstance().getInt("startLogoImgVersion", 0);
            ProtocolRequest request = new ProtocolRequest(-1);
            request.putParam("imgversion", "" + imgVersion);
            request.setListenerRef(this, true);
            request.submit();
        }

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Only the running flag is dropped, so the next checkRequests call sends this request again.
     */
    @Override
    public void notNetConnection(ProtocolRequest request) {
        int id = request.getFunId();
        runningRequests.remove(id);
    }

    @Override
    public void error(ProtocolRequest request) {
        // An error is treated the same as having no connection.
        notNetConnection(request);
    }

    @Override
    public void handleData(ProtocolRequest request, IControl control) {
        int id = request.getFunId();
        // Any other function id falls through without effect; case 4490 is last, so it needs no
        // break.
        switch (id) {
            case -1:
                completedRequests.put(-1, true);
                applyConfig();
                break;
            case 4490:
                completedRequests.put(4490, true);
                // With function id 4490 the request was parsed as MESSAGE_COUNT, so the control is
                // cast to MessageCount.
                MessageCount msgCount = (MessageCount) control;
                int count = msgCount.getMsgCount();
                AppConfig.setMessageCount(count);
                Intent loginSuc = new Intent();
                loginSuc.setAction("action_msgcount");
                // Broadcast after the count is stored, so receivers can read it from AppConfig.
                this.context.sendBroadcast(loginSuc);
        }

    }

    private void applyConfig() {
        // Reads the parsed startup data from AppConfig.startGetDataTask, not from the control
        // passed to handleData.
        StartGetData dataCtrl = AppConfig.startGetDataTask;
        if (!AppConfig.isCustomIpSet) {
            // Unless a custom IP is set, the host becomes the scheme plus the first server in the
            // list.
            AppConfig.serverHost = AppConfig.httpScheme + dataCtrl.getServerList().get(0);
        }

        String uTime = dataCtrl.getSearchKeysTime();
        if (uTime != null && uTime.length() > 0) {
            // The keys are joined with '§'; for example, ["a", "b", "c"] becomes "a§b§c". They are
            // stored only when an update time is present.
            StringBuffer sb = new StringBuffer();
            List skeys = dataCtrl.getSearchKeys();
            int size = skeys.size();

            for (int i = 0; i < size; ++i) {
                sb.append((String) skeys.get(i));
                if (i != size - 1) {
                    sb.append('§');
                }
            }

            LocalSettings.getInstance().putString("", sb.toString());
            LocalSettings.getInstance().putString("srchutime", uTime);
        }

        // Falls back to 1 when the cycle value cannot be parsed.
        int verUpdateCycle = UrlParams.parseInt(dataCtrl.getVersionUpdateCycle(), 1);
        LocalSettings.getInstance().putInt("verupdatecycle", verUpdateCycle);
        String superRecomText = dataCtrl.getSuperRecomText();
        if (superRecomText != null && superRecomText.length() > 0) {
            LocalSettings.getInstance().putString("bsSuperRecomText", superRecomText);
        }

        SearchSuggestManager.getInstance().reload(this.context.getApplicationContext());
        StartLogoInfo slLogoInfo = dataCtrl.getStartLogoInfo();
        if (slLogoInfo != null) {
            LocalSettings.getInstance().putLong("startLogoStartTime", slLogoInfo.getStartTime());
            LocalSettings.getInstance().putLong("startLogoEndTime", slLogoInfo.getEndTime());
            LocalSettings.getInstance().putInt("startLogoImgVersion", slLogoInfo.getImgVersion());
            // Up to three entries are read: index 0 is stored as the background, 1 as the logo,
            // and 2 as the art font. Each image is fetched into the cover cache only if it is not
            // already on disk.
            List logoList = slLogoInfo.getLogoList();
            if (logoList != null) {
                String imgUrl;
                if (logoList.size() > 0) {
                    imgUrl = ((StartLogoUnit) logoList.get(0)).getValue();
                    LocalSettings.getInstance().putString("startLogoBGValue", imgUrl);
                    if (imgUrl != null && imgUrl.length() > 0 && !ImageLoader.getInstance().existsOnDisk(AppConfig.coverCacheDir, imgUrl)) {
                        ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imgUrl, null);
                    }
                }

                if (logoList.size() > 1) {
                    imgUrl = ((StartLogoUnit) logoList.get(1)).getValue();
                    LocalSettings.getInstance().putString("startLogoValue", imgUrl);
                    if (imgUrl != null && imgUrl.length() > 0 && !ImageLoader.getInstance().existsOnDisk(AppConfig.coverCacheDir, imgUrl)) {
                        ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imgUrl, null);
                    }
                }

                if (logoList.size() > 2) {
                    imgUrl = ((StartLogoUnit) logoList.get(2)).getValue();
                    LocalSettings.getInstance().putString("startArtFontValue", imgUrl);
                    if (imgUrl != null && imgUrl.length() > 0 && !ImageLoader.getInstance().existsOnDisk(AppConfig.coverCacheDir, imgUrl)) {
                        ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imgUrl, null);
                    }
                }
            }
        }

        // The WeChat API is created and registered only when the startup data supplies a non-empty
        // app id.
        if (AppConfig.startGetDataTask.getWxAppId().length() > 0) {
            AppConfig.wxApi = WXAPIFactory.createWXAPI(this.context, AppConfig.startGetDataTask.getWxAppId());
            AppConfig.wxApi.registerApp(AppConfig.startGetDataTask.getWxAppId());
        }

        // Behaviour statistics are reported once the configuration above has been applied.
        Statistics.reportBehavior();
        Statistics.flushDeepTrack(false);
    }

    @Override
    public void finish(ProtocolRequest request) {
    }
}
