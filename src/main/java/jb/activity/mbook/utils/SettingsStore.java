/*
 * Wraps four private SharedPreferences files, named setting, login, coupons_collect_record and
 * schedule_task_record, behind static getters and setters. Every write uses commit, which writes
 * synchronously and reports whether it was saved, and every setter except setAutoSetting returns
 * that boolean. The language setting bridges to LocaleManager: when none is stored, the
 * system-derived locale decides it, and getLocale turns stored codes back into Locale objects.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class SettingsStore {
    private static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static boolean isFollowingSystem(Context context) {
        // Defaults to true, so a fresh install follows the system language until
        // setFollowingSystem(false) is stored.
        return getSettingsPrefs(context).getBoolean("FollowingSystem", true);
    }


    public static String getLanguage(Context context) {
        // With no stored language, a Simplified Chinese system locale yields zh-CN, and any other
        // locale, English included, yields zh-TW.
        String language = getSettingsPrefs(context).getString("language", null);
        if (language == null) {
            if (LocaleManager.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE)) {
                language = "zh-CN";
            } else {
                language = "zh-TW";
            }
        }
        return language;
    }

    public static Locale getLocale(Context context) {
        String language = getLanguage(context);
        Locale locale;
        if ("zh-CN".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-TW".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Reached only when the stored string is neither code, for example one written under
            // the language key through setString.
            locale = LocaleManager.getInstance().getLocale();
        }
        return locale;
    }

    public static boolean setFollowingSystem(Context context, boolean isFollowingSystem) {
        return getSettingsPrefs(context).edit().putBoolean("FollowingSystem", isFollowingSystem).commit();
    }

    /**
     * Stores only two codes: CHINA, PRC, CHINESE and SIMPLIFIED_CHINESE map to zh-CN, and TAIWAN,
     * TRADITIONAL_CHINESE and every locale not matched by an earlier branch, such as
     * Locale.ENGLISH, end as zh-TW.
     */
    public static boolean setLocale(Context context, Locale locale) {
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-CN").commit();
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-TW").commit();
        } else if (Locale.CHINA.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-CN").commit();
        } else if (Locale.TAIWAN.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-TW").commit();
        } else if (Locale.PRC.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-CN").commit();
        } else if (Locale.CHINESE.equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-CN").commit();
        } else if ("zh-HK".equals(locale)) {
            return getSettingsPrefs(context).edit().putString("language", "zh-TW").commit();
        } else {
            return getSettingsPrefs(context).edit().putString("language", "zh-TW").commit();
        }
    }

    public static int getSkinId(Context context) {
        // Skin id and skin type both default to 0 when never set.
        return getSettingsPrefs(context).getInt("skinid", 0);
    }

    public static boolean setSkinId(Context context,int value) {
        return getSettingsPrefs(context).edit().putInt("skinid", value).commit();
    }

    public static int getSkinType(Context context) {
        return getSettingsPrefs(context).getInt("skintype", 0);
    }

    public static boolean setSkinType(Context context,int value) {
        return getSettingsPrefs(context).edit().putInt("skintype", value).commit();
    }

    public static String getOnlineSkinDir(Context context) {
        return getSettingsPrefs(context).getString("onlioneskindir", null);
    }

    public static boolean setOnlineSkinDir(Context context,String path) {
        return getSettingsPrefs(context).edit().putString("onlioneskindir", path).commit();
    }

    public static boolean setUserHeadType(Context context, int type) {
        // Only 0, 1 and 2 are stored; any other type returns false without writing.
        // ThirdPartyLogin writes 1 after a QQ avatar and 2 after a WeChat login.
        if(type != 0 && type != 1 && type != 2){
            return false;
        }
        return getSettingsPrefs(context).edit().putInt("user_head_type", type).commit();
    }

    public static String getUserHeadUrl(Context context) {
        return getSettingsPrefs(context).getString("user_head_url", null);
    }

    public static boolean setUserHeadUrl(Context context, String headUrl) {
        return getSettingsPrefs(context).edit().putString("user_head_url", headUrl).commit();
    }

    public static String getNickname(Context context) {
        return getSettingsPrefs(context).getString("nickname", null);
    }

    public static boolean setNickname(Context context, String nickname) {
        return getSettingsPrefs(context).edit().putString("nickname", nickname).commit();
    }

    public static boolean setGender(Context context, int gender) {
        // Accepts 0 to 2 inclusive; for example, -1 or 3 returns false and leaves the stored
        // gender unchanged.
        if (gender <= -1 || gender >= 3) {
            return false;
        }
        return getSettingsPrefs(context).edit().putInt("gender", gender).commit();
    }

    public static boolean setCommentNotify(Context context, String value) {
        // Empty or null values are rejected with false, so an existing notify value cannot be
        // cleared through this setter.
        if (!TextUtils.isEmpty(value)) {
            return getSettingsPrefs(context).edit().putString("commentNotify", value).commit();
        }
        return false;
    }

    public static String getCommentNotify(Context context) {
        // Returns an empty string, not null, when nothing was saved.
        return getSettingsPrefs(context).getString("commentNotify", "");
    }
    
    /**
     * 夜间模式
     */
    public static boolean setNightMode(Context context, boolean nightMode) {
        return getSettingsPrefs(context).edit().putBoolean("night_mode_switcher", nightMode).commit();
    }
    
    public static boolean isNightMode(Context context) {
        // Defaults to false; OverlayUtils reads this flag to decide whether the night mask is
        // shown.
        return getSettingsPrefs(context).getBoolean("night_mode_switcher", false);
    }

    public static boolean setMissionPageStatus(Context context, String value) {
        return getSettingsPrefs(context).edit().putString("bs_mission_page_status", value).commit();
    }

    public static String getMissionPageStatus(Context context) {
        // Defaults to 0_0 when no status has been saved.
        return getSettingsPrefs(context).getString("bs_mission_page_status", "0_0");
    }

    /**
     * 登录系统
     */
    private static SharedPreferences getLoginPrefs(Context context) {
        // A separate file from setting, holding the openid and access_token keys written after a
        // QQ login.
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * 登录的id
     */
    public static boolean setOpenId(Context context, String openId) {
        return getLoginPrefs(context).edit().putString("openid", openId).commit();
    }

    public static boolean setAccessToken(Context context, String accessToken) {
        return getLoginPrefs(context).edit().putString("access_token", accessToken).commit();
    }

    /**
     * 领劵记录
     */
    private static SharedPreferences getCouponPrefs(Context context) {
        return context.getSharedPreferences("coupons_collect_record", Context.MODE_PRIVATE);
    }

    public static String getCouponRecord(Context context, String couponId) {
        // Records are keyed by the coupon id itself, so each coupon has one stored date and a
        // later write replaces it; null means no record.
        return getCouponPrefs(context).getString(couponId, null);
    }

    public static boolean setCouponRecord(Context context, String couponId, String date) {
        return getCouponPrefs(context).edit().putString(couponId, date).commit();
    }

    /**
     * 定时任务记录
     */
    private static SharedPreferences getScheduleTaskPrefs(Context context) {
        return context.getSharedPreferences("schedule_task_record", Context.MODE_PRIVATE);
    }

    public static boolean setLastScheduleTime(Context context, long time) {
        // Writes the same last_schedule_time key as saveLastScheduleTime, so either call replaces
        // the other's value.
        return getScheduleTaskPrefs(context).edit().putLong("last_schedule_time", time).commit();
    }

    //保存上次调度任务的时间
    public static boolean saveLastScheduleTime(Context context, long millis) {
        return getScheduleTaskPrefs(context).edit().putLong("last_schedule_time", millis).commit();
    }

    public static boolean setScheduleTaskRecord(Context context, String taskId, String date) {
        // A null context or empty taskId writes nothing and returns false; getScheduleTaskRecord
        // returns null for the same input.
        if (context != null && !TextUtils.isEmpty(taskId)) {
            return getScheduleTaskPrefs(context).edit().putString(taskId, date).commit();
        }
        return false;
    }

    public static String getScheduleTaskRecord(Context context, String taskId) {
        if (context != null && !TextUtils.isEmpty(taskId)) {
            return getScheduleTaskPrefs(context).getString(taskId, null);
        }
        return null;
    }

    //获取上次记录的vip时间
    public static String getVipLastRecordTime(Context context) {
        // VIP time is stored as a string in the setting file, not the schedule file, and is null
        // when never recorded.
        return getSettingsPrefs(context).getString("vip_last_record_time", null);
    }

    /**
     * 记录vip时间
     */
    public static boolean setVipLastRecordTime(Context context, String time) {
        return getSettingsPrefs(context).edit().putString("vip_last_record_time", time).commit();
    }

    /**
     * 保存新用户大礼包数据
     */
    public static boolean setNewUserBag(Context context, String json) {
        return getSettingsPrefs(context).edit().putString("new_user_bag", json).commit();
    }

    public static String getNewUserBag(Context context) {
        // The gift-pack data is kept as the raw JSON string passed to setNewUserBag, and is null
        // when none was saved.
        return getSettingsPrefs(context).getString("new_user_bag", null);
    }

    public static boolean markNewUserBagDeleted(Context context, int type) {
        // Type 1 selects its own key, and every other value shares the type2 key, so types 2 and 3
        // read and write one flag.
        String key = type == 1 ? "new_user_bag_delete_type1" : "new_user_bag_delete_type2";
        return getSettingsPrefs(context).edit().putBoolean(key, true).commit();
    }

    public static int getAutoSetting(Context context) {
        // Defaults to 1 when unset.
        return getSettingsPrefs(context).getInt("auto", 1);
    }

    public static void setAutoSetting(Context context,int auto) {
        // The commit result is dropped, so callers cannot tell whether the value was saved.
        getSettingsPrefs(context).edit().putInt("auto", auto).commit();
    }


    public static boolean isNewUserBagDeleted(Context context, int type) {
        String key = type == 1 ? "new_user_bag_delete_type1" : "new_user_bag_delete_type2";
        return getSettingsPrefs(context).getBoolean(key, false);
    }

    public static boolean setLong(Context context, String key, long value) {
        // Generic accessors on the setting file; a caller-chosen key can collide with the fixed
        // keys above, such as language.
        return getSettingsPrefs(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // Missing keys read as 0.
        return getSettingsPrefs(context).getLong(key, 0);
    }

    public static boolean setString(Context context,String key, String value) {
        return getSettingsPrefs(context).edit().putString(key,value).commit();
    }

}
