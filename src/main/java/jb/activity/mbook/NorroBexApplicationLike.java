/*
 * Runs application startup through a Tinker application delegate and holds app-wide language and
 * skin state in static fields so other code can read it through the static getters. onCreate sets
 * up caches, HTTP, the X5 web view, broadcast receivers, crash reporting, hot patching and the
 * database helper, then reconciles the stored language with the system language. Two receivers
 * keep that language state in sync: one reacts to system configuration changes, the other to
 * in-app language, skin and night-mode actions. Every language change goes through
 * updateConfigurationWithLocale, which applies mLocal to the shared resources and broadcasts
 * LANGUAGE_CHANGED.
 */
package jb.activity.mbook;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norrobex.util.DebugLog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import com.analytics.agent.Analytics;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.greendao.DaoMaster;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.utils.CacheInitializer;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.LocaleManager;
import jb.activity.mbook.utils.SettingsStore;

public class NorroBexApplicationLike extends DefaultApplicationLike {
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Whether the app language tracks the system language; loaded from SettingsStore in onCreate
     * and changed only after SettingsStore accepts the new value.
     */
    private static boolean followingSystem = true;
    /**
     * The language currently applied to resources; null until onCreate reads it from
     * SettingsStore, so the static locale getters depend on onCreate having run.
     */
    private static Locale mLocal;

    /**
     * Cached skin id and type, compared against SettingsStore so SKIN_CHANGED is sent only when
     * either one has changed.
     */
    private static int mSkinId;
    private static int mSkinType;
    /**
     * Set at the start of onCreate; getAppContext returns null before that.
     */
    private static NorroBexApplication ggApp;

    public NorroBexApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    public static NorroBexApplication getAppContext() {
        return ggApp;
    }


    //监听系统语言的变化，注意！应用语言设置与系统语言无关。系统语言为应用语言设置的默认值。只有在选择跟随系统的过程中，系统语言变化应用语言才会跟着变化
    private BroadcastReceiver mOutBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After resetLocale, LocaleManager.getLocale() is compared with the applied mLocal. If
            // the app follows the system and the new locale is not Chinese, zh-TW is stored and
            // applied. For example, with mLocal zh-CN and the system switched to English, mLocal
            // becomes zh-TW and LANGUAGE_CHANGED is sent. A switch to Chinese only stores it and
            // sends the NONEEDRESTAR action, with no configuration update.
            if (intent.getAction() == Intent.ACTION_CONFIGURATION_CHANGED) {
                LocaleManager.getInstance().resetLocale();
                if (followingSystem) {
                    if (!LocaleManager.getInstance().getLocale().equals(mLocal)) {
                        if (!(LocaleManager.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE) || LocaleManager.getInstance().getLocale().equals(Locale.TRADITIONAL_CHINESE))) {
                            if (SettingsStore.setLocale(getAppContext(), Locale.TRADITIONAL_CHINESE)) {
                                mLocal = Locale.TRADITIONAL_CHINESE;
                                updateConfigurationWithLocale();
                            }
                        } else {
                            if (SettingsStore.setLocale(getAppContext(), LocaleManager.getInstance().getLocale())) {
                                mLocal = LocaleManager.getInstance().getLocale();
                            }
                            // 当系统语言变成了简体或繁体，给没有重启界面，而是获取文字的地方做一个广播通知改变了语言。
                            mLocalBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR"));
                        }
                    }
                } else {
                    // When the app does not follow the system, a system change that replaced the
                    // resource locale is undone by re-applying the pinned mLocal.
                    if (!mLocal.equals(LocaleManager.getInstance().getLocale())) {
                        updateConfigurationWithLocale();
                    }
                }
            }
        }
    };

    //应用内语言切换监听器
    private BroadcastReceiver mInBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ////////////////应用内语言切换方法/////////////////////
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL") {
                // Switching back to following the system takes effect only if it was off. mLocal
                // then becomes the system locale when that is simplified or traditional Chinese,
                // and zh-TW otherwise. Each step runs only when SettingsStore reports the write
                // succeeded.
                LocaleManager.getInstance().resetLocale();
                if (!followingSystem) {
                    if (SettingsStore.setFollowingSystem(getAppContext(), true)) {
                        followingSystem = true;
                        if (!(LocaleManager.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE)) && !(LocaleManager.getInstance().getLocale().equals(Locale.TRADITIONAL_CHINESE))) {
                            if (SettingsStore.setLocale(getAppContext(), Locale.TRADITIONAL_CHINESE)) {
                                mLocal = Locale.TRADITIONAL_CHINESE;
                                updateConfigurationWithLocale();
                            }
                        } else {
                            if (SettingsStore.setLocale(getAppContext(), LocaleManager.getInstance().getLocale())) {
                                mLocal = LocaleManager.getInstance().getLocale();
                                updateConfigurationWithLocale();
                            }
                        }
                    }
                }
            }
            // Pins the app to simplified Chinese and turns off following if needed. If mLocal is
            // already zh-CN, only the following flag changes and no LANGUAGE_CHANGED is sent.
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN") {
                LocaleManager.getInstance().resetLocale();
                if (followingSystem) {
                    if (SettingsStore.setFollowingSystem(getAppContext(), false)) {
                        followingSystem = false;
                        if (!mLocal.equals(Locale.SIMPLIFIED_CHINESE)) {
                            if (SettingsStore.setLocale(getAppContext(), Locale.SIMPLIFIED_CHINESE)) {
                                mLocal = Locale.SIMPLIFIED_CHINESE;
                                updateConfigurationWithLocale();
                            }
                        }
                    }
                } else {
                    if (!mLocal.equals(Locale.SIMPLIFIED_CHINESE)) {
                        if (SettingsStore.setLocale(getAppContext(), Locale.SIMPLIFIED_CHINESE)) {
                            mLocal = Locale.SIMPLIFIED_CHINESE;
                            updateConfigurationWithLocale();
                        }
                    }
                }
            }
            // Mirrors the simplified Chinese branch, pinning the app to zh-TW instead.
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW") {
                LocaleManager.getInstance().resetLocale();
                if (followingSystem) {
                    if (SettingsStore.setFollowingSystem(getAppContext(), false)) {
                        followingSystem = false;
                        if (!mLocal.equals(Locale.TRADITIONAL_CHINESE)) {
                            if (SettingsStore.setLocale(getAppContext(), Locale.TRADITIONAL_CHINESE)) {
                                mLocal = Locale.TRADITIONAL_CHINESE;
                                updateConfigurationWithLocale();
                            }
                        }
                    }
                } else {
                    if (!mLocal.equals(Locale.TRADITIONAL_CHINESE)) {
                        if (SettingsStore.setLocale(getAppContext(), Locale.TRADITIONAL_CHINESE)) {
                            mLocal = Locale.TRADITIONAL_CHINESE;
                            updateConfigurationWithLocale();
                        }
                    }
                }
            }

            // SettingsStore is read as the source of truth. The broadcast fires only if the stored
            // id or type differs from the cached pair, so a repeated request with unchanged
            // settings is silently ignored.
            if (intent.getAction() == "jb.activity.mbook.action.SKIN_CHANGTO_NEW") {
                int local_skinid = SettingsStore.getSkinId(getAppContext());
                int local_skintype = SettingsStore.getSkinType(getAppContext());
                if (local_skinid != mSkinId || local_skintype != mSkinType) {
                    mSkinId = local_skinid;
                    mSkinType = local_skintype;
                    mLocalBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.SKIN_CHANGED"));
                }
            }
            // Relays the night-mode action under a different action name for local listeners.
            if (intent.getAction() == "jb.activity.mbook.action_NIGHT_MODE_CHANGED") {
                mLocalBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action_NIGHT_MODE_TURN"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        // Must come first, because every later step, including the receivers and
        // updateConfigurationWithLocale, reaches the application through getAppContext.
        ggApp = (NorroBexApplication) getApplication();

        CacheInitializer.init(getAppContext());
        AppInfo.init(getApplication());
        Http.initHttp(getApplication());

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {//下载结束回调
                DebugLog.logError("GGBookX5Webview", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {//安装完成回调
                DebugLog.logError("GGBookX5Webview", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {//下载回调
                DebugLog.logError("GGBookX5Webview", "onDownloadProgress");
            }
        });
        QbSdk.initX5Environment(getAppContext(), null);

        // Created before any call to updateConfigurationWithLocale below, which sends through this
        // manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getAppContext());
        IntentFilter mIntentFilter = new IntentFilter();
        ////////////系统级监听//////////////
        mIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        ////////////应用内监听//////////////
        mIntentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL");
        mIntentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN");
        mIntentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW");
        mIntentFilter.addAction("jb.activity.mbook.action.SKIN_CHANGTO_NEW");
        mIntentFilter.addAction("jb.activity.mbook.action_NIGHT_MODE_CHANGED");
        mLocalBroadcastManager.registerReceiver(mInBroadcastReceiver, mIntentFilter);
        // The same filter is registered with the application context so that
        // ACTION_CONFIGURATION_CHANGED, a system broadcast that local broadcasts never carry,
        // reaches mOutBroadcastReceiver.
        getAppContext().registerReceiver(mOutBroadcastReceiver, mIntentFilter);
        // Loaded after registration, so a broadcast arriving between registration and these two
        // lines would see the default true and a null mLocal.
        followingSystem = SettingsStore.isFollowingSystem(getAppContext());
        mLocal = SettingsStore.getLocale(getAppContext());

        // At startup, following the system with a non-Chinese system locale forces zh-TW. A
        // Chinese system locale leaves the stored mLocal as it is, without re-reading the system
        // value.
        if (followingSystem) {
            //系统语言既不是简体也不是繁体时，默认使用繁体
            if (!(LocaleManager.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE)) && !(LocaleManager.getInstance().getLocale().equals(Locale.TRADITIONAL_CHINESE))) {
                mLocal = Locale.TRADITIONAL_CHINESE;
                updateConfigurationWithLocale();
            }
        } else {
            // A pinned language is applied only when it differs from the current system locale,
            // which avoids a redundant configuration update and LANGUAGE_CHANGED broadcast.
            if (!mLocal.equals(LocaleManager.getInstance().getLocale())) {
                updateConfigurationWithLocale();
            }
        }

        mSkinId = SettingsStore.getSkinId(getAppContext());
        mSkinType = SettingsStore.getSkinType(getAppContext());

        //bug&友盟
        initBugly();

        initTinker();

        initDao();

        long end = System.currentTimeMillis();
        LogUtil.log("spand time=>" + (end - start));
    }

    private void initUM() {
    }

    /**
     * Logs fixed startup values, starts Bugly crash reporting tagged with the AppInfo channel,
     * then starts the analytics agent with the same channel; AppInfo must already be initialized,
     * which onCreate ensures.
     */
    private void initBugly() {
        LogUtil.log("channel>>>>" + AppInfo.channel);
        LogUtil.log("start>>>>2018011700");
        LogUtil.log("end>>>>2018012200");
        LogUtil.log("canupdata>>>>0");
        LogUtil.log("showmid>>>>0");

        // 配置Bugly开发者策略
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getAppContext());
        strategy.setAppChannel(AppInfo.channel);
        // 这里实现SDK初始化，调试时，将第三个参数改为true
        Bugly.init(getAppContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // 统计初始化
        com.analytics.agent.Analytics.startWithConfig(new com.analytics.agent.Analytics.AnalyticsConfig(getAppContext(), "YOUR_ANALYTICS_APP_KEY", AppInfo.channel));

    }

    /**
     * Returns true only when the permission is granted. On Android M and later,
     * Context.checkSelfPermission is called by reflection and any reflection or invocation failure
     * counts as not granted. Earlier versions ask PackageManager about this app's own package.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds a JSON string with "mac" and "device_id" and returns null if anything throws. The
     * device id falls back in order: the telephony device id (only with READ_PHONE_STATE), then
     * the MAC address, then Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }

            String mac = null;
            FileReader fstream = null;
            // The wlan0 address file is tried first and eth0 only if it is missing. If neither
            // exists, the MAC stays null.
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                try {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                } catch (FileNotFoundException e2) {
                    fstream = null;
                }
            }
            // Only the first line of the sysfs file is read as the MAC. Both readers are closed in
            // finally, and close failures are logged, not rethrown.
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    mac = in.readLine();
                } catch (IOException e) {
                    mac = null;
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // org.json drops a key whose value is null, so a missing MAC simply leaves "mac" out
            // of the output.
            json.put("mac", mac);

            // An empty string counts the same as null here, so an empty device id still falls
            // through to the next source.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tags later Bugly crash reports with the given user id; it should be called after initBugly
     * has run.
     */
    public static void setBuglyUID(String uid) {
        CrashReport.setUserId(uid);
    }


    @Override
    public void onTerminate() {
        // Unregisters both receivers registered in onCreate.
        getAppContext().unregisterReceiver(mOutBroadcastReceiver);
        mLocalBroadcastManager.unregisterReceiver(mInBroadcastReceiver);
        super.onTerminate();
    }

    /**
     * Callers set mLocal first; this writes it into the shared Configuration, applies it to the
     * application resources, then notifies local listeners.
     */
    private void updateConfigurationWithLocale() {
        Configuration configuration = getAppContext().getResources().getConfiguration();
        configuration.locale = mLocal;
        getAppContext().getResources().updateConfiguration(configuration, null);
        //通知语言已改变
        mLocalBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.LANGUAGE_CHANGED"));
    }

    /**
     * 获取当前是不是跟随系统
     */
    public static boolean isFollowingSystem() {
        return followingSystem;
    }

    /**
     * 获取当前的语言
     */
    public final static String getLocaleKey() {
        // Country followed by language, with no separator: zh_CN yields "CNzh". sameLocal compares
        // against this same format.
        return mLocal.getCountry() + mLocal.getLanguage();
    }

    public final static boolean sameLocal(String locale) {
        return (mLocal.getCountry() + mLocal.getLanguage()).equals(locale);
    }

    public static String getLanguage() {
        // Maps mLocal to a language tag. Any locale other than the two Chinese constants,
        // including other Chinese variants, also yields "zh-TW".
        if (mLocal.equals(Locale.SIMPLIFIED_CHINESE)) {
            return "zh-CN";
        } else if (mLocal.equals(Locale.TRADITIONAL_CHINESE)) {
            return "zh-TW";
        }
        else {
            return "zh-TW";
        }
    }

    public static int getSkinID() {
        return mSkinId;
    }

    public static int getSkinType() {
        return mSkinType;
    }

    /**
     * 初始化Tinker热更新
     */
    private void initTinker() {
        // 调用TinkerPatch初始化
        TinkerPatch.init(this)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setAppChannel(AppInfo.channel)
                .setFetchPatchIntervalByHours(3);
        // 每隔3个小时去访问后台是否有更新，跟初始化的interval共同作用
        LogUtil.log("current patch version is " + TinkerPatch.with().getPatchVersion());
        // Triggers the patch check after TinkerPatch.init above has configured the interval and
        // channel; TinkerPatch.with() relies on that init having happened.
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        // MultiDex is installed at base-context attach time, before onCreate, so classes in
        // secondary dex files are loadable by the time startup code uses them.
        super.onBaseContextAttached(base);
        // 安装MultiDex
        MultiDex.install(base);
    }

    /**
     * Android API 14之后处理
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Forwards to the real Application, since this delegate is not itself an Application.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Database open helper shared through getHelper; set in onCreate by initDao.
     */
    private static DaoMaster.DevOpenHelper helper;

    private void initDao() {
        helper = new DaoMaster.DevOpenHelper(ggApp, "gg-db", null);
    }

    public static DaoMaster.DevOpenHelper getHelper() {
        // If called before initDao has run, this creates a helper for the "jili-db" database
        // instead of the "gg-db" one that initDao opens. Because ggApp may still be null at that
        // point, the helper may be created without a context.
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(ggApp, "jili-db", null);
        }
        return helper;
    }

}
