package com.norrobex.util;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 协议地址（URL 查询串 key=value&key=value）的读写。
 * 没有 '?' 的字符串整体按查询串处理。
 */
public class UrlParams {

    /** 某功能号（funid）的协议地址 */
    public static String buildUrl(int funid) {
        return AppConfig.serverHost + "/book60/auto?funid=" + funid + "&pver=5";
    }

    /** 注册/登录统计地址：type 1 注册 2 登录；port 1 账号 3 QQ 4 微信 */
    public static String buildUrl(int type, int port) {
        return AppConfig.serverHost + "/book60/total/userlogin.jsp?type=" + type + "&port=" + port
                + "&gg=" + AppConfig.getBuglyUid();
    }

    private static int queryStart(String url) {
        int q = url.indexOf('?');
        return q < 0 ? 0 : q + 1;
    }

    /** 参数 key=value 在 url 中的起止位置 [start, end)，不存在返回 null */
    private static int[] find(String url, String key) {
        if (url == null || key == null || key.length() == 0) {
            return null;
        }
        int start = queryStart(url);
        while (start <= url.length()) {
            int end = url.indexOf('&', start);
            if (end < 0) {
                end = url.length();
            }
            String pair = url.substring(start, end);
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                return new int[]{start, end};
            }
            start = end + 1;
        }
        return null;
    }

    /** 参数的原值，不存在时返回 "" */
    public static String getString(String url, String key) {
        int[] range = find(url, key);
        if (range == null) {
            return "";
        }
        String pair = url.substring(range[0], range[1]);
        int eq = pair.indexOf('=');
        return eq < 0 ? "" : pair.substring(eq + 1);
    }

    /** 参数经 URL 解码后的值 */
    public static String getDecodedString(String url, String key) {
        String value = getString(url, key);
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** 整数参数，不存在或不是数字时为 0 */
    public static int getIntParam(String url, String key) {
        return parseInt(getString(url, key), 0);
    }

    public static int getIntWithDefault(String url, String key, int defValue) {
        return parseInt(getString(url, key), defValue);
    }

    public static float getFloatWithDefault(String url, String key, float defValue) {
        return parseFloat(getString(url, key), defValue);
    }

    public static int parseInt(String s, int defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float parseFloat(String s, float defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** 设置参数：已有同名参数时替换其值，否则追加到末尾 */
    public static String appendParam(String url, String key, Object value) {
        if (url == null) {
            url = "";
        }
        String pair = key + "=" + (value == null ? "" : String.valueOf(value));
        int[] range = find(url, key);
        if (range != null) {
            return url.substring(0, range[0]) + pair + url.substring(range[1]);
        }
        if (url.length() == 0 || url.endsWith("?") || url.endsWith("&")) {
            return url + pair;
        }
        return url + (url.indexOf('?') < 0 && url.indexOf('=') < 0 ? "?" : "&") + pair;
    }

    /** 去掉参数（连同它的分隔符） */
    public static String removeParam(String url, String key) {
        int[] range = find(url, key);
        if (range == null) {
            return url;
        }
        int start = range[0];
        int end = range[1];
        if (end < url.length()) {
            end++; // 去掉后面的 '&'
        } else if (start > 0 && url.charAt(start - 1) == '&') {
            start--; // 最后一个参数：去掉前面的 '&'
        }
        return url.substring(0, start) + url.substring(end);
    }

    /** 查询串中所有参数名（按出现顺序） */
    public static List<String> parseParamNames(String url) {
        List<String> names = new ArrayList<String>();
        if (url == null) {
            return names;
        }
        for (String pair : url.substring(queryStart(url)).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.length() > 0) {
                names.add(name);
            }
        }
        return names;
    }

    public static void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 发短信：有发送权限时直接发出，否则打开短信编辑界面 */
    public static void sendSms(ReaderDialogHost host, String phone, String msg, PendingIntent sentIntent) {
        Activity activity = host.getHostActivity();
        if (hasPermission(activity, Manifest.permission.SEND_SMS)) {
            SmsManager.getDefault().sendTextMessage(phone, null, msg, sentIntent, null);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", msg);
            activity.startActivity(intent);
        }
    }
}
