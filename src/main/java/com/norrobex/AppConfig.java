package com.norrobex;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.jb.kdbook.wxapi.WxApiHelper;
import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.control.otherControl.StartGetData;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.cache.CacheHelper;
import jb.activity.mbook.device.AppInfo;

/**
 * 应用的静态配置与会话状态。
 * 许多字段名与其内容不符（读写处为准）：qrCodeUrl 是 IMEI，productName 是 IMSI，
 * lastBookId 是手机号，pageTurnModeIndex 是昵称，statusBarHeight 是自动订阅开关，
 * screenWidth 是是否绑定手机，isDebugRender 是音量键翻页。
 * 服务器地址只来自一个设置：字符串资源 R.string.server_base_url。
 */
public class AppConfig {

    // ---- 服务器 ----
    public static String httpScheme = "http://";
    public static String serverHost = readServerBaseUrl(NorroBexApplicationLike.getAppContext());
    public static String backupServerHost = serverHost;
    public static String restApiPath = "/book60/rest";
    public static boolean isCustomIpSet = false;
    /** 启动协议(-1)的结果，由协议解析填充，从不为 null */
    public static StartGetData startGetDataTask = new StartGetData();

    // ---- 目录 ----
    public static String coverCacheDir = "";
    public static String cacheDir = "";
    public static String skinDir = "";

    // ---- 设备与会话 ----
    public static String versionName = "";
    public static String versionCode = "";
    public static String qrCodeUrl;
    public static String macAddress;
    public static String productName;
    public static String sid = "";
    public static String loginAccount = "";
    public static String userToken = "";
    public static String loginPassword = "";
    public static String lastBookId = "";
    public static String pageTurnModeIndex = "";
    public static String rememberPassword = "0";
    public static String accountName;
    public static String accountPassword;
    public static String userId;
    public static String deviceId;
    public static String deviceModel;
    public static String imei;
    public static String loginState;
    public static String lastPassportMessage;
    public static int lastSyncTime = 0;
    public static String extraInfo = "";
    public static String deviceInfo;
    public static String bookshelfRecommendText = "";
    public static String[] searchHistory = new String[10];
    public static List<Integer> chapterIndexes;
    public static int clientType = 3;
    public static DCAccountSelectList accountSelectList;
    public static IWXAPI wxApi;
    public static WxApiHelper wxApiHelper;
    public static Point screenSize = new Point();

    // ---- 开关 ----
    public static boolean isFirstLaunch = false;
    public static boolean isNewVersion = false;
    public static boolean isAccountConfirmPending = false;
    public static boolean isDebugRender = false;
    public static boolean isAutoBrightness = true;
    public static boolean isStatusBarShown = false;
    public static boolean isImeiAvailable = false;
    public static boolean hasNewMessage = false;
    public static boolean isVipUser = false;
    public static boolean isWxRegistered = false;
    public static boolean isWxShareEnabled = false;
    public static boolean isWxPayEnabled = false;
    public static boolean isUpdateEnabled = true;
    public static boolean isVoiceOn = false;
    public static boolean isLogToSdcard = false;
    public static boolean needPluginUpdate = false;

    // ---- 阅读设置 ----
    public static int readerSkinId = 2;
    public static int readerDayBrightness = 120;
    public static int readerNightBrightness = 40;
    public static int readerFontSize = 22;
    public static int readerOrientation = 0;
    public static int imageDownloadMode = 1;
    public static int readerThemeIndex = 0;
    public static int readerCharSpace = 1;
    public static int autoLoadMore = 1;
    public static int keepScreenOn = 1;
    public static int bookshelfShowType = 0;
    public static int readerDefaultTheme = 0;
    public static int readerBatteryLevel = 0;
    private static int readerViewWidth = 480;
    private static int readerViewHeight = 800;
    public static float screenScaleX = 1.0f;
    public static float screenScaleY = 1.0f;
    public static int statusBarHeight = 0;
    public static int protocolFontSize = 16;
    public static int screenWidth = 0;
    public static int pageFlipCount = 0;
    public static String pageTurnEffect = "仿真翻页";

    private static String userGgId = "";
    private static String packageVersionName = "";
    private static String productType;
    private static String channel;
    private static String pendingCoverUrl;
    private static boolean specialBuild = false;
    private static int saccSwitch = 1;
    private static int sbsSwitch = 1;
    private static int sfrgbSwitch = 1;
    private static int messageCount = 0;
    private static int readerStateQ = -1;
    private static int readerStateR = -1;

    private static String readServerBaseUrl(Context context) {
        return context == null ? "" : context.getString(R.string.server_base_url);
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        serverHost = readServerBaseUrl(app);
        backupServerHost = serverHost;
        String base = app.getFilesDir().getAbsolutePath() + File.separator;
        coverCacheDir = base + "cover" + File.separator;
        cacheDir = base + "cache" + File.separator;
        skinDir = base + "Skin" + File.separator;
        new File(coverCacheDir).mkdirs();
        new File(cacheDir).mkdirs();
        new File(skinDir).mkdirs();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            packageVersionName = info.versionName;
            versionName = packageVersionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reload(app);
    }

    /** 读入测试页（TestUpdateActivity）保存的版本号、产品类型和渠道（空表示不覆盖） */
    public static void reload(Context context) {
        CacheHelper cache = CacheHelper.getInstance(context);
        String version = cache.getString("update_version_key");
        versionName = TextUtils.isEmpty(version) ? packageVersionName : version;
        String product = cache.getString("update_product_key");
        productType = TextUtils.isEmpty(product) ? null : product;
        String ch = cache.getString("update_channel_key");
        channel = TextUtils.isEmpty(ch) ? null : ch;
    }

    /** 用户 id（ggid），"" 表示游客 */
    public static String getBuglyUid() {
        return userGgId;
    }

    public static void setBuglyUid(String uid) {
        userGgId = uid == null ? "" : uid;
    }

    public static String getProductType() {
        return productType != null ? productType : AppInfo.productType;
    }

    public static void setProductType(String type) {
        productType = type;
    }

    public static String getChannel() {
        return channel != null ? channel : AppInfo.channel;
    }

    public static String getFeedParam() {
        return getProductType();
    }

    public static String getVersionDigits() {
        return versionName == null ? "" : versionName.replaceAll("[^0-9]", "");
    }

    /** 记下书籍详情页取得的封面地址，加入书架时取走一次 */
    public static void setCoverUrl(String url) {
        pendingCoverUrl = url;
    }

    public static String consumePendingCoverUrl() {
        String url = pendingCoverUrl;
        pendingCoverUrl = null;
        return url;
    }

    public static boolean isHtmlEnabled() {
        return false;
    }

    /** 应用总是独立运行，退出时结束进程 */
    public static boolean isEmbedded() {
        return false;
    }

    public static boolean isSpecialBuild() {
        return specialBuild;
    }

    public static void setSpecialBuild(boolean special) {
        specialBuild = special;
    }

    public static void setSaccSwitch(int value) {
        saccSwitch = value;
    }

    /** switch.txt 的 sbs：阅读菜单显示“回书架” */
    public static void setSbsSwitch(int value) {
        sbsSwitch = value;
    }

    /** switch.txt 的 sfrgb：计费页显示免费领取按钮 */
    public static void setSfrgbSwitch(int value) {
        sfrgbSwitch = value;
    }

    public static boolean isToBookshelfShown() {
        return sbsSwitch == 1;
    }

    public static boolean isBkFlagSet() {
        return sfrgbSwitch == 1;
    }

    /** 未读消息数（funid 4490） */
    public static void setMessageCount(int count) {
        messageCount = count;
    }

    public static void setPageTurnMode(String mode) {
        pageTurnEffect = mode;
    }

    public static void setReaderFontSize(int size) {
        readerFontSize = size;
    }

    public static void setReaderViewWidth(int width) {
        readerViewWidth = width;
    }

    public static void setReaderViewHeight(int height) {
        readerViewHeight = height;
    }

    public static void computeScreenScaleX() {
        screenScaleX = readerViewWidth / 480.0f;
    }

    public static void computeScreenScaleY() {
        screenScaleY = readerViewHeight / 800.0f;
    }

    public static void setReaderStateQ(int state) {
        readerStateQ = state;
    }

    public static void setReaderStateR(int state) {
        readerStateR = state;
    }
}
