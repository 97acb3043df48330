/*
 * Holds a process-wide singleton that works out the app locale from the system locale once and
 * caches it until resetLocale clears it. Only mainland and Taiwan Chinese are mapped to their
 * fixed Chinese locales; every other locale falls back to the JVM default locale.
 */
package jb.activity.mbook.utils;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import jb.activity.mbook.NorroBexApplicationLike;

public class LocaleManager {

    /**
     * Cached result of getLocale; null means it must be computed again.
     */
    private Locale mLocale;
    private static LocaleManager mInstance;
    private LocaleList mLocaleList;

    private LocaleManager() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocaleList = LocaleList.getDefault();
        }
    }

    public static LocaleManager getInstance() {
        synchronized (LocaleManager.class) {
            if (mInstance == null) {
                mInstance = new LocaleManager();
            }
        }
        return mInstance;
    }

    public Locale getLocale() {
        if (mLocale != null) {
            return mLocale;
        } else {
            Locale systemSupportLocale;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24+ the first entry of the locale list is the system's preferred locale;
                // when the list is empty, the app configuration's first locale is used instead.
                if (mLocaleList != null && mLocaleList.size() > 0) {
                    systemSupportLocale = mLocaleList.get(0);
                } else {
                    mLocaleList = LocaleList.getDefault();
                    Configuration configuration = NorroBexApplicationLike.getAppContext().getResources().getConfiguration();
                    systemSupportLocale = configuration.getLocales().get(0);
                }
            } else {
                systemSupportLocale = NorroBexApplicationLike.getAppContext().getResources().getConfiguration().locale;
            }
            // Builds language-country: a zh_TW system locale gives zh-TW, and en_US gives en-US,
            // which falls to the default branch.
            String lanStr = systemSupportLocale.getLanguage() + "-" + systemSupportLocale.getCountry();
            if ("zh-CN".equals(lanStr)) {
                mLocale = Locale.SIMPLIFIED_CHINESE;
            } else if ("zh-TW".equals(lanStr)) {
                mLocale = Locale.TRADITIONAL_CHINESE;
            } else {
                mLocale = Locale.getDefault();
            }
            return mLocale;
        }
    }

    public void resetLocale() {
        mLocale = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocaleList = LocaleList.getDefault();
        }
    }
}
