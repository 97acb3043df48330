/*
 * Keeps the search-suggestion services in step and answers suggestion lookups for typed input.
 * initialize, reload and the two locale switches start, stop and replace the shared
 * SearchKeywordReporter and HotWordLoader in a set order. searchSuggestions turns the input into
 * pinyin and loads from BookDatabase the search keywords and hot-search items filed under its
 * first letter. It then returns prefix matches, with search keywords ahead of hot-search items.
 * The lists for the last initial stay in memory until the initial changes or clearCache runs.
 */
package com.norrobex.search;

import android.content.Context;

import com.norrobex.bookrecord.BookDatabase;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;

public class SearchSuggestManager {

    private static SearchSuggestManager instance = null;
    /** 检索提示最多匹配数 */
    private static int maxResults = 2;
    private PinyinConverter pinyinConverter = null;
    private List<HotSearchItem> suggestItems = null;
    private List<SearchKeyword> hotWords = null;
    /**
     * Compared with the first char of the input's pinyin; -1 never equals a char, so the first
     * lookup always loads.
     */
    private int lastInitial = -1; // 最近给定的首字母

    public static SearchSuggestManager getInstance() {
        if (instance == null) {
            instance = new SearchSuggestManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        SearchKeywordReporter.getInstance().startReporting(context);
        HotWordLoader.getInstance().startLoading(context);
    }

    /**
     * release comes before newInstance so the old thread's loop stops on its next check while the
     * new loader starts with the counter read from settings.
     */
    public synchronized void reload(Context context) {
        // 重新加载内容
        HotWordLoader.getInstance().release();
        SearchKeywordReporter.getInstance().stopReporting();
        // 修改存储的会话id
        SearchKeywordReporter.resetInstance().startReporting(context);
        // 开启热词加载，会清空缓存的热词
        HotWordLoader.newInstance().startLoading(context);
    }

    /**
     * After release, getInstance builds a new unstarted loader that is used only to clear the
     * store, reset cmod to 1 and save the current locale code; these writes must come before
     * newInstance, because a loader reads cmod only when it is built.
     */
    public synchronized void switchLocale(Context context) {
        // 清空历史记录
        HotWordLoader.getInstance().release();
        HotWordLoader.getInstance().flushCache();
        HotWordLoader.getInstance().resetModCounter();
        HotWordLoader.getInstance().setLocale(getLocaleCode());
        HotWordLoader.newInstance().startLoading(context);
    }

    public synchronized void switchKeywordLocale(Context context) {
        // 关闭检索关键字收集线程，清空内存数据和本地存储
        SearchKeywordReporter.getInstance().stopReporting();
        SearchKeywordReporter.getInstance().flushStore();
        SearchKeywordReporter.getInstance().reset();
        SearchKeywordReporter.getInstance().setLocale(getLocaleCode());
        // 更换繁简体存放字段
        SearchKeywordReporter.resetInstance().startReporting(context);
    }

    private String getLocaleCode() {
        return isTraditionalLocale() ? "zh-TW" : "zh-CN";
    }

    private boolean isTraditionalLocale() {
        return NorroBexApplicationLike.getLanguage().equals("zh-TW");
    }

    /**
     * Example: a stored "zh-CN" while the app language is "zh-TW" is rejected, and so is an empty
     * code; any other code passes.
     */
    public boolean isAvailableLocale(String localeCode) {
        if (localeCode.equals("")) {
            return false;
        } else if (localeCode.equals("zh-CN") && isTraditionalLocale()) {
            return false;
        } else if (localeCode.equals("zh-TW") && !isTraditionalLocale()) {
            return false;
        }
        return true;
    }

    public List<SearchSuggestion> searchSuggestions(String input, int maxResults) {
        // 剥离标点符号
        input = stripPunctuation(input);
        // Empty input, or input made only of punctuation, returns null.
        if (input != null && input.length() != 0) {
            int resultLimit = maxResults;
            List<SearchSuggestion> suggestions = null;

            // 获取输入的拼音
            PinyinConverter converter = getPinyinConverter();
            // isLatin is true only when every character is an ASCII letter.
            boolean isLatin = input.matches("[A-Za-z]+$");
            String pinyin = converter.toPinyin(input).toUpperCase();
            // Example: "wo" and "wode" both start with W, so the second call reuses the lists
            // loaded for the first.
            char initial = pinyin.charAt(0);
            // 首字母相同，不重复加载检索数据
            if (initial != lastInitial) {
                if (suggestItems != null) {
                    suggestItems.clear();
                }
                if (hotWords != null) {
                    hotWords.clear();
                }
                lastInitial = initial;
                suggestItems = BookDatabase.getInstance().getHotSearch(initial);
                hotWords = BookDatabase.getInstance().getSearchKeywords(initial);
            }
            // null means nothing is filed under this initial; an empty list means there were
            // candidates but none matched.
            if ((suggestItems == null || suggestItems.size() == 0) && (hotWords == null || hotWords.size() == 0)) {
                return null;
            }

            suggestions = new ArrayList<SearchSuggestion>();
            int i, hotWordsCount;
            // 检索搜索记录：添加输入词开头的搜索记录，如果是拼音输入，则添加拼音开头的搜索记录
            if (hotWords != null && hotWords.size() != 0) {
                hotWordsCount = hotWords.size();
                for (i = 0; i < hotWordsCount; i++) {
                    SearchKeyword keywordItem = hotWords.get(i);
                    boolean isMatched = false;
                    // Latin input may match on the keyword or on its pinyin, other input only on
                    // the keyword prefix. Example: input "ab" becomes pinyin "AB" and matches an
                    // entry with pinyin "ABC" even when its keyword does not start with "ab".
                    if (isLatin && (keywordItem.getKeyword().startsWith(input) || keywordItem.getPinyin().startsWith(pinyin))) {
                        isMatched = true;
                    } else if (keywordItem.getKeyword().startsWith(input)) {
                        isMatched = true;
                    }

                    if (isMatched) {
                        addUnique(suggestions, keywordItem);
                    }
                    // Stops at the class limit of two, which leaves room for hot-search items.
                    if (suggestions.size() == SearchSuggestManager.maxResults)
                        break;
                }
            }
            if (suggestItems == null || suggestItems.size() == 0)
                return suggestions;
            // 检索缓存数据：添加输入词开头的数据，如果是拼音输入，则添加拼音开头的数据
            int hotSearchCount = suggestItems.size();
            for (i = 0; i < hotSearchCount; i++) {
                HotSearchItem item = suggestItems.get(i);
                boolean isMatched = false;
                if (isLatin && (item.getKeyword().startsWith(input) || item.getPinyin().startsWith(pinyin))) {
                    isMatched = true;
                } else if (item.getKeyword().startsWith(input)) {
                    isMatched = true;
                }

                if (isMatched) {
                    addUnique(suggestions, item);
                }
                // The total cut-off comes from the parameter.
                if (suggestions.size() >= resultLimit)
                    break;
            }

            return suggestions;

        } else {
            return null;
        }
    }

    /**
     * Resetting lastInitial forces the next lookup to reload from the database.
     */
    public void clearCache() {
        lastInitial = -1;
        if (suggestItems != null) {
            suggestItems.clear();
            suggestItems = null;
        }
        if (hotWords != null) {
            hotWords.clear();
            hotWords = null;
        }

        System.gc();
    }

    /**
     * Duplicates are found by keyword text, so an entry added earlier wins over a later one with
     * the same text.
     */
    private boolean addUnique(List<SearchSuggestion> suggestions, SearchSuggestion suggestion) {
        for (SearchSuggestion item : suggestions) {
            if (item.getKeyword().equals(suggestion.getKeyword())) {
                return false;
            }
        }
        suggestions.add(suggestion);
        return true;
    }

    private PinyinConverter getPinyinConverter() {
        if (pinyinConverter == null) {
            pinyinConverter = new PinyinConverter();
        }
        return pinyinConverter;
    }

    private String stripPunctuation(String input) {
        // Removes Unicode punctuation plus the listed ASCII and full-width symbols; for example
        // "红楼梦！" becomes "红楼梦".
        return input.replaceAll("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]", "");
    }

}
