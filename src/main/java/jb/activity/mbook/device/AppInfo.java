/*
 * Collects app and device facts into static fields once at startup so any code can read them
 * afterwards. init reads the package version and manifest meta-data, picks the product code, then
 * fills channel, OS version, device id, MAC address, user agent, sign and country in that order.
 * The helpers are public and can be called alone, but encodeUserAgent embeds imei, productCode_
 * and versionName, so its output is complete only after init has set those.
 */
package jb.activity.mbook.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.b.a.a.g;
import com.norrobex.AppConfig;
import com.norrobex.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class AppInfo {
    public static String versionName;
    public static String versionCode;
    public static String userAgent;
    public static String channel;
    public static String productType;
    public static String imei;
    public static String osVersion;
    /**
     * Stays 128 unless the ProductType meta-data is abroad (352) or type_kd (kdProductCode_, 250).
     */
    public static int productCode_ = 128;
    public static String appKey;
    public static String appSecret;
    public static int kdProductCode_ = 250;
    public static String sign;
    public static String country;
    public static String macAddress;
    public static String screenSize;

    public static void init(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode + "";
            Bundle metaData = appInfo.metaData;
            // Without meta-data, productType, appKey and appSecret keep their current values and
            // productCode_ is unchanged.
            if (null != metaData) {
                productType = metaData.getString("ProductType");
                appKey = metaData.getString("AppKey");
                appSecret = metaData.getString("AppSecret");
                if ("abroad".equals(productType)) {
                    productCode_ = 352;
                } else if ("type_kd".equals(productType)) {
                    productCode_ = kdProductCode_;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            //源生版本的产品类型为src
            AppConfig.setProductType("src");
            e.printStackTrace();
        }
        channel = g.a(context);
        if (TextUtils.isEmpty(channel)) {
            channel = "kd360zs";
        }
        osVersion = "android" + Build.VERSION.RELEASE;
        imei = getDeviceId(context);
        macAddress = getMacAddress(context);
        userAgent = encodeUserAgent(context);
        // MD5 hex of versionCode, the device id, android plus the OS release, and 3gbook joined
        // with no separator; it depends on versionCode and imei being set above.
        sign = Md5Util.getInstance().md5Hex(versionCode + imei + "android" + Build.VERSION.RELEASE + "3gbook");
        country = Locale.getDefault().getISO3Country();
    }

    /**
     * Also sets the static screenSize as widthPixels_heightPixels, for example 1080_1920. The
     * seven #-joined fields are URL-encoded in UTF-8, so each # becomes %23; if that encoding
     * fails the raw string is returned.
     */
    public static String encodeUserAgent(Context context) {

        String androidStr = "android" + Build.VERSION.RELEASE;
        String modelStr = Build.MODEL;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = dm.widthPixels + "_" + dm.heightPixels;
        String userAgent = "1#" + androidStr + "#" + modelStr + "#" + imei + "#" + productCode_ + "#" + screenSize + "#" + versionName;
        try {
            userAgent = URLEncoder.encode(userAgent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return userAgent;
    }


    /**
     * Returns the telephony device id, or ANDROID_ID when that id is null or reading it throws
     * SecurityException.
     */
    public static String getDeviceId(Context context) {
        // 获取手机IMEI号,唯一识别码
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (deviceId != null) {
            return deviceId;
        } else {
            return android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
}
