package jb.activity.mbook.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值缓存（接口数据、测试页的覆盖设置）
 */
public class CacheHelper {
    private static CacheHelper instance;
    private final SharedPreferences prefs;

    private CacheHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gg_cache", Context.MODE_PRIVATE);
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper(context);
        }
        return instance;
    }

    /**
     * @param now true 立即写入，false 后台写入
     */
    public void put(String key, String value, boolean now) {
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void putBoolean(String key, boolean value, boolean now) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, value);
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
