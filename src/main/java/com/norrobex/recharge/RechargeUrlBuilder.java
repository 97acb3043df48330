/*
 * Builds recharge and Epay page URLs by appending query parameters to a base URL, and tests
 * whether a URL starts with the configured Epay address. The parameter values come from AppInfo,
 * AppConfig, skin resources and the device. buildRechargeUrl reads the active network through
 * getNetworkType and ends by calling appendInstalledPayApps, which scans installed packages.
 * buildRechargeUrlWithType appends two display parameters after that full result. Every value goes
 * in through StringBuffer.append with no URL encoding, so the caller's strings reach the query
 * unchanged.
 */
package com.norrobex.recharge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import com.norrobex.AppConfig;
import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.device.AppInfo;

/**
 * 创建调用充值URL辅助类
 */
public class RechargeUrlBuilder {

    public static String buildRechargeUrl(String url, String orderid, String orderid_topup,
            Context context) {
        if (url == null) {
            return null;
        }
        // getNetworkType returns 0, 1 or 2, and both 1 and 2 are folded into 1 here. So
        // p_easyrecharge below is 0 only when the APN is null, 3gnet or 3gwap, and 1 for cmwap,
        // any other APN or a failed lookup.
        int connectType = getNetworkType(context);
        if (connectType == 2 || connectType == 1) {
            connectType = 1;
        }
        StringBuffer buf = new StringBuffer(url);

        if (-1 == url.indexOf('?')) {
            buf.append('?');
        } else {
            buf.append('&');
        }
        buf.append("p_softid").append('=').append(AppInfo.productCode_);
        buf.append('&');
        buf.append("p_orderid").append('=').append(orderid);
        buf.append('&');
        buf.append("p_orderid_topup").append('=').append(orderid_topup);
        buf.append('&');
        // The amount is always sent as 1, whatever the order.
        buf.append("p_amt").append('=').append(1);
        buf.append('&');
        buf.append("p_ordername").append('=').append("norrobex");
        buf.append('&');
        buf.append("p_userid").append('=').append(AppConfig.getBuglyUid());
        buf.append('&');
        buf.append("p_easyrecharge").append('=');
        if (connectType == 1) {
            buf.append(1);
        } else {
            buf.append(0);
        }
        buf.append('&');
        // The base URL itself is repeated as p_url without encoding, so any '?' or '&' it holds
        // also lands inside this query.
        buf.append("p_url").append('=').append(url);
        buf.append('&');
        buf.append("version").append('=').append(AppInfo.versionName);
        buf.append('&');
        buf.append("versioncode").append('=').append(AppInfo.versionCode);
        buf.append('&');
        buf.append("vps").append('=').append(AppInfo.userAgent);
        buf.append('&');
        buf.append("channel").append('=').append(AppInfo.channel);
        buf.append('&');
        buf.append("prdtype").append('=').append(AppInfo.productType);
        // netOp takes its value from AppConfig.readerThemeIndex, appended right after the
        // "&netOp=" piece.
        buf.append("&netOp=");
        buf.append(AppConfig.readerThemeIndex);
        if (AppConfig.isWxRegistered) {
            buf.append('&');
            buf.append("line").append('=').append("off");
        }
        if ("abroad".equals(AppInfo.productType)) {
            buf.append('&');
            buf.append("isAbroad").append('=').append("on");
        }
        // Account values are sent only for VIP users, and each only when it is non-null, so either
        // can be absent on its own.
        if (AppConfig.isVipUser) {
            if (AppConfig.accountName != null) {
                buf.append("&alipay_UserId=").append(AppConfig.accountName);
            }
            if (AppConfig.accountPassword != null) {
                buf.append("&alipay_authCode=").append(AppConfig.accountPassword);
            }
        }
        // imsi is left out entirely when productName is null or empty, rather than sent with an
        // empty value.
        if (AppConfig.productName != null && AppConfig.productName.length() != 0) {
            buf.append("&imsi=").append(AppConfig.productName);
        }

        buf.append("&mac=");
        buf.append(AppInfo.macAddress);

        buf.append("&mlocale=");
        buf.append(NorroBexApplicationLike.getLanguage());

        //添加titlecolor 参数
        buf.append("&titlecolor=");
        buf.append(SkinResources.getToolbarColorHex(context));

        // The pay-app flags are appended last, after titlecolor.
        appendInstalledPayApps(buf, context);
        return buf.toString();
    }

    /**
     * 创建调用充值URL(showtype showtext 处理)
     *
     * @param url          充值页面url
     * @param orderid      订单id
     * @param orderid_topup 透传到支付平台订单id
     * @param context      上下文
     * @param showtype     显示类型
     * @param showtext     显示文本
     * @return 返回 充值URL
     */
    public static String buildRechargeUrlWithType(String url, String orderid, String orderid_topup,
            Context context, int showtype, String showtext) {
        // The display parameters are joined after the complete recharge URL, so they follow the
        // installed pay-app flags.
        return buildRechargeUrl(url, orderid, orderid_topup, context)
                + "" + "&showtype=" + showtype + "&showtext=" + showtext;
    }

    /**
     * 返回当前网络类型
     *
     * @param context context
     * @return 1:cmwap 0:3gnet、3gwap或无APN 2:其他或获取失败
     */
    private static int getNetworkType(Context context) {
        // Any exception, for example from no active network leaving activeInfo null, is caught and
        // falls through to return 2.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            String apn = activeInfo.getExtraInfo();

            if (apn == null) {
                return 0;
            }
            // The APN is compared in lower case, so "CMWAP" and "cmwap" both give 1. Unmatched
            // names break out to the final return 2.
            switch (apn.toLowerCase()) {
                case "3gnet":
                    return 0;
                case "3gwap":
                    return 0;
                case "cmwap":
                    return 1;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * 创建Epay URL
     *
     * @param url         基础url
     * @param orderid     透传到支付平台订单id
     * @param priceValue  价格
     * @param versionName 版本名
     * @return 返回Epay URL
     */
    public static String buildEpayUrl(String url, String orderid, String priceValue,
            String versionName) {
        if (url == null) {
            return null;
        }
        // Unlike buildRechargeUrl, this query uses a fixed p_softid of "12", the caller's
        // versionName and AppConfig.versionCode rather than AppInfo.versionCode. It also adds no
        // network, skin or pay-app parameters.
        StringBuffer buf = new StringBuffer(url);

        if (-1 == url.indexOf('?')) {
            buf.append('?');
        } else {
            buf.append('&');
        }
        buf.append("p_softid").append('=').append("12");
        buf.append('&');
        buf.append("p_orderid").append('=').append(orderid);
        buf.append('&');
        buf.append("p_amt").append('=').append(1);
        buf.append('&');
        buf.append("p_ordername").append('=').append("norrobex");
        buf.append('&');
        buf.append("p_userid").append('=').append(AppConfig.getBuglyUid());
        buf.append('&');
        buf.append("orderAmount").append('=').append(priceValue);
        buf.append('&');
        buf.append("version").append('=').append(versionName);
        buf.append('&');
        buf.append("p_url").append('=').append(url);
        buf.append('&');
        buf.append("vps").append('=').append(AppInfo.userAgent);
        buf.append('&');
        buf.append("channel").append('=').append(AppInfo.channel);
        buf.append('&');
        buf.append("versioncode").append('=').append(AppConfig.versionCode);
        buf.append('&');
        // alipay_uid is always the last parameter and is appended whatever AppConfig.accountName
        // holds.
        buf.append("alipay_uid").append('=').append(AppConfig.accountName);

        return buf.toString();
    }

    /**
     * 判断是不是Epay URL
     *
     * @param url
     * @return 返回 URL是否以Epay地址开头
     */
    public static boolean isEpayUrl(String url) {
        // indexOf(...) == 0 means the URL must start with the Epay address, not merely contain it.
        // A null URL gives false without getNewEpayUrl being called.
        return ((url != null) && (url.indexOf(AppConfig.startGetDataTask.getNewEpayUrl()) == 0));
    }

    /**
     * 追加已安装的支付应用标记
     *
     * @param buf     StringBuffer
     * @param context 上下文
     */
    public static void appendInstalledPayApps(StringBuffer buf, Context context) {
        // 获取包信息
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);

        PackageInfo ppinfo;
        // Each matching package appends its own flag, so when both of the first two package names
        // are installed, hasAlipay=1 appears twice. Packages matching none of the names add
        // nothing.
        for (int i = 0; i < packs.size(); i++) {
            ppinfo = packs.get(i);
            if (ppinfo.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")
                    || ppinfo.packageName.equalsIgnoreCase("com.alipay.android.app")) {
                buf.append('&');
                buf.append("hasAlipay").append('=').append("1");
            } else if (ppinfo.packageName.equalsIgnoreCase("com.tencent.mm")) {
                buf.append('&');
                buf.append("haswechat").append('=').append("1");
            }
        }
    }
}
