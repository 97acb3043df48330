package com.norrobex.prefs;

import android.content.Context;

import com.norrobex.AppConfig;
import com.jb.util.UiConstants;

import java.util.List;

/**
 * 本地设置偏好
 * 负责 LocalSetting 配置文件中应用设置、教程状态、阅读器设置等的读写
 *
 * 对应 SharedPreferences 名称：LocalSetting
 * 包含教程标记、阅读器设置、推送开关、搜索历史等
 */
public class LocalSettings extends PrefsBase {

    public static final String fullscreenAdShowCountKey = "fullscreen_ad_showcount_"+ AppConfig.versionName + "_";

	// ========== 单例 ==========
	private static LocalSettings instance;

	public static LocalSettings getInstance() {
		if (instance == null) {
			instance = new LocalSettings();
		}
		return instance;
	}

	@Override
	public void attach(Context context) {
		super.attach(context);
		prefs = appContext.getSharedPreferences("LocalSetting", Context.MODE_PRIVATE);
	}

	// ========== 应用初始化设置 ==========

	/**
	 * 初始化并加载本地设置
	 * 如果SharedPreferences为空则写入默认值，否则加载已有设置
	 */
	public void initSettings() {
		if (prefs.getAll().size() == 0) {
			AppConfig.isFirstLaunch = true;
			AppConfig.isVoiceOn = true;
			saveSettingsToPrefs();
			setAllTeachingFlags(true);
			setCheckForUpdate(false);
		} else {
			loadSettingsFromPrefs();
		}
		if (AppConfig.isNewVersion) {
			setAllTeachingFlags(true);
		}
		if (AppConfig.isFirstLaunch) {
			prefs.edit().putInt("issugd", 0).commit();
			AppConfig.pageFlipCount = 1;
			prefs.edit().putInt("IsSecondLogin", 1).commit();
			setAllTeachingFlags(true);
		}
		loadSearchKeys();
		loadSearchHistory();
		prefs.edit().putString("spversion", AppConfig.versionName).commit();
	}

	/**
	 * 从SharedPreferences加载设置到内存
	 * 读取 LocalSetting 中的各阅读器设置和UI设置
	 */
	private void loadSettingsFromPrefs() {
		AppConfig.readerBatteryLevel = prefs.getInt("IsTipNewUser", 0);
		AppConfig.readerCharSpace = prefs.getInt("movement", 1);
		prefs.getInt("PreChapterNum", 3); // 读取结果未使用
		AppConfig.imageDownloadMode = prefs.getInt("GetImgInWifi", 1);
		AppConfig.autoLoadMore = prefs.getInt("automaticLoadMore", 1);
		AppConfig.pageTurnEffect = prefs.getString("PageMode", AppConfig.pageTurnEffect);
        AppConfig.setPageTurnMode(prefs.getString("PageMode",AppConfig.pageTurnEffect));
        AppConfig.isStatusBarShown = prefs.getBoolean("status_isshow", false);
		AppConfig.keepScreenOn = prefs.getInt("keepScreenOn", 1);
		AppConfig.readerOrientation = prefs.getInt("CanvasMode", 0);
		AppConfig.readerSkinId = prefs.getInt("skinid", 2);
		if (AppConfig.readerSkinId == 0) {
			AppConfig.readerSkinId = 2;
		}
		AppConfig.readerDayBrightness = prefs.getInt("BGLight_new", AppConfig.readerDayBrightness);
		AppConfig.readerNightBrightness = prefs.getInt("BGLightNight_new", AppConfig.readerNightBrightness);
        AppConfig.isAutoBrightness = prefs.getBoolean("isSystemLight", AppConfig.isAutoBrightness);
		AppConfig.setReaderFontSize(prefs.getInt("FontSize", AppConfig.readerFontSize));
		UiConstants.screenTimeoutLevel = prefs.getInt("Light", UiConstants.screenTimeoutLevel);
		UiConstants.dayThemeId = prefs.getInt("dayThemeId", UiConstants.dayThemeId);
		UiConstants.nightThemeId = prefs.getInt("nightThemeId", UiConstants.nightThemeId);
		AppConfig.isDebugRender = prefs.getBoolean("volumeSwitch", AppConfig.isDebugRender);
		AppConfig.bookshelfRecommendText = prefs.getString("bsSuperRecomText", AppConfig.bookshelfRecommendText);

        AppConfig.isNewVersion = prefs.getString("spversion", "0").equals(AppConfig.versionName) ? false : true;
		UiConstants.platformType = prefs.getInt("local_setting_system_skin_id", UiConstants.platformType);
		AppConfig.isWxShareEnabled = prefs.getBoolean("ad_ssp_last_switch", false);
	}

	/**
	 * 保存当前设置到SharedPreferences
	 * 将内存中的阅读器设置和UI设置写入持久化存储
	 */
	private void saveSettingsToPrefs() {
		AppConfig.setReaderFontSize((int) (AppConfig.readerFontSize * AppConfig.screenScaleX));
		if (AppConfig.screenScaleX > 1) {
			AppConfig.setReaderFontSize((int) (AppConfig.readerFontSize * 0.95));
		}
		prefs.edit()
                .putInt("movement", AppConfig.readerCharSpace)
                .putInt("PreChapterNum", AppConfig.readerDefaultTheme)
                .putInt("automaticLoadMore", AppConfig.autoLoadMore)
                .putString("PageMode", AppConfig.pageTurnEffect)
                .putInt("keepScreenOn", AppConfig.keepScreenOn)
                .putInt("CanvasMode", AppConfig.readerOrientation)
                .putInt("skinid", AppConfig.readerSkinId)
                .putInt("BGLight_new", AppConfig.readerDayBrightness)
                .putInt("BGLightNight_new", AppConfig.readerNightBrightness)
                .putInt("FontSize", AppConfig.readerFontSize)
                .putInt("dayThemeId", UiConstants.dayThemeId)
                .putInt("nightThemeId", UiConstants.nightThemeId)
                .putInt("GetImgInWifi", AppConfig.imageDownloadMode)
                .putInt("local_setting_system_skin_id", UiConstants.platformType)
                .putInt("Light", UiConstants.screenTimeoutLevel)
                .putBoolean("volumeSwitch", AppConfig.isDebugRender)
                .putBoolean("isSystemLight", AppConfig.isAutoBrightness)
                .putInt("bs_show_type", AppConfig.bookshelfShowType)
                .putString("bsSuperRecomText", AppConfig.bookshelfRecommendText).commit();
	}

	// ========== 教程状态管理 ==========

	/**
	 * 设置全部教程状态（teachingIndex, teachingIntroduction, teachingReading,
	 * teachingReadingMenu, teachingCategoryIndex）
	 */
	public void setAllTeachingFlags(boolean b) {
		setTeachingIndex(b);
		setTeachingIntroduction(b);
		setTeachingReading(b);
		setTeachingReadingMenu(b);
        setTeachingCategoryIndex(b);
	}

	/**
	 * 设置首页教程是否展示
     */
	public void setTeachingIndex(boolean b) {
		prefs.edit().putBoolean("teachingIndex", b).commit();
	}

	/**
	 * 设置分类页面是否展示教程
     */
	public void setTeachingCategoryIndex(boolean b) {
		prefs.edit().putBoolean("teachingCategoryIndex", b).commit();
	}

    /**
     * 设置书架１　教程
     */

    public void setTeachingBookShelfGuide1(boolean b) {
        prefs.edit().putBoolean("teaching_book_shelf_guide1", b).commit();
    }

    /**
     * 设置书架2 教程
     */

    public void setTeachingBookShelfGuide2(boolean b) {
        prefs.edit().putBoolean("teaching_book_shelf_guide2", b).commit();
    }

    /**
     * 设置书架3 教程
     */

    public void setTeachingBookShelfGuide3(boolean b) {
        prefs.edit().putBoolean("teaching_book_shelf_guide3", b).commit();
    }

    /**
     * 设置书架账号 教程
     */

    public void setTeachingBookAccount(boolean b) {
        prefs.edit().putBoolean("teaching_book_account", b).commit();
    }



    /**
     * 设置介绍教程是否展示
     */
    public void setTeachingIntroduction(boolean b) {
        prefs.edit().putBoolean("teachingIntroduction", b).commit();
    }
    /**
     * 设置阅读界面教程是否展示
     */
    public void setTeachingReading(boolean b) {
        prefs.edit().putBoolean("teachingReading", b).commit();
    }

	public void setCheckForUpdate(boolean b) {
		prefs.edit().putBoolean("checkforupdate", b).commit();
	}

    public void setTeachingReadingMenu(boolean b) {
        prefs.edit().putBoolean("teachingReadingMenu", b).commit();
    }
    public void setTeachingReadingMenu2(boolean b) {
        prefs.edit().putBoolean("teachingReadingMenu2", b).commit();
    }

	public boolean isTeachingCategoryIndex() {
		return prefs.getBoolean("teachingCategoryIndex", true);
	}

    public boolean isTeachingBookShelfGuide1(){
        return prefs.getBoolean("teaching_book_shelf_guide1",true);
    }
    public boolean isTeachingBookShelfGuide2(){
        return prefs.getBoolean("teaching_book_shelf_guide2",true);
    }
    public boolean isTeachingBookShelfGuide3(){
        return prefs.getBoolean("teaching_book_shelf_guide3",true);
    }
    public boolean isTeachingBookAccount(){
        return prefs.getBoolean("teaching_book_account",true);
    }

    public boolean isTeachingReadingMenu() {
        return prefs.getBoolean("teachingReadingMenu", true);
    }

    public boolean isTeachingReadingMenu2() {
        return prefs.getBoolean("teachingReadingMenu2", true);
    }

	public void setGetImgInWifi(int value){
		prefs.edit().putInt("GetImgInWifi",value).commit();
	}

	/**
	 * 设置音量键开关
	 */
	public void setVolumeSwitch(boolean b){
		prefs.edit().putBoolean("volumeSwitch",b).commit();
	}

	public void setStatusIsShow(boolean b){
		prefs.edit().putBoolean("status_isshow",b).commit();
	}
	public void setLight(int value){
		prefs.edit().putInt("Light",value).commit();
	}
    public void setPageMode(String value){
        prefs.edit().putString("PageMode",value).commit();
    }

    /**
     * 设置删除本地书籍
     */
    public void setLocalDeleteBook(boolean b) {
        prefs.edit().putBoolean("local_delete_lbook", b).commit();
    }

	/**
	 * 设置推送开关（对应 loacl_setting_push_switch）
	 */
	public void setLocalPushSwitch(boolean b) {
		prefs.edit().putBoolean("loacl_setting_push_switch", b).commit();
	}

	/**
	 * 读取推送开关（对应 loacl_setting_push_switch）
	 */
	public boolean isPushSwitchEnabled() {
		return prefs.getBoolean("loacl_setting_push_switch", true);
	}

	/**
	 * 读取删除本地书籍
	 */
	public boolean isLocalDeleteBook() {
		return prefs.getBoolean("local_delete_lbook", false);
	}

	// ========== 搜索历史管理 ==========

	/**
	 * 从SharedPreferences加载搜索关键词
	 * 读取 SrchRecBnm，拆分后存入 AppConfig.startGetDataTask 的搜索关键词列表
	 */
	private void loadSearchKeys() {
		String[] parts = prefs.getString("SrchRecBnm", "").split(String.valueOf('§'));
		List<String> searchKeys = AppConfig.startGetDataTask.getSearchKeys();
		searchKeys.clear();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.trim().length() > 0) {
				searchKeys.add(part);
			}
		}
		System.gc();
	}

	// ========== 开屏图信息管理 ==========

	/**
	 * 设置开屏图所有信息（为null或空时不保存）
     */
	public void setTartDisplayStartInfos(String infos) {
		if (null != infos && infos.length()!=0) {
			prefs.edit().putString("tart_display_start_infos", infos).commit();
		}
	}

	/**
	 * 从SharedPreferences加载搜索历史
	 * 读取 SrchRec，拆分后存入 AppConfig.searchHistory（最多存满该数组）
	 */
	private void loadSearchHistory() {
		String[] srHistory = prefs.getString("SrchRec", "").split(String.valueOf('§'));
		int count = 0;
		for (int i = 0; i < srHistory.length && count < AppConfig.searchHistory.length; i++) {
			String srValue = srHistory[i];
			if (srValue.trim().length() > 0) {
				AppConfig.searchHistory[count] = srValue;
				count++;
			}
		}
		System.gc();
	}
}
