package com.norrobex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 基础包装类
 * 所有Prefs子类的基类，封装了通用的读写方法
 */
public class PrefsBase {
	protected static Context appContext = null;
	protected SharedPreferences prefs;

	/**
	 * 初始化Context（保存的是ApplicationContext）
	 */
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}

	// ========== 带commit的写入方法（供子类调用）==========

	public void putBoolean(String key, Boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	// ========== 带默认值防御的读取方法（供子类调用）==========

	public Boolean getBoolean(String key, Boolean defaultValue) {
		try {
			return prefs.getBoolean(key, defaultValue);
		} catch (Exception e) {
			putBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		try {
			return prefs.getInt(key, defaultValue);
		} catch (Exception e) {
			putInt(key, defaultValue);
		}
		return defaultValue;
	}

	public String getString(String key, String defaultValue) {
		try {
			return prefs.getString(key, defaultValue);
		} catch (Exception e) {
			putString(key, defaultValue);
		}
		return defaultValue;
	}
}
