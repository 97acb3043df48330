/*
 * Runs as a low-priority background thread that fills the local hot-search store from the server,
 * one module at a time. run first moves rows left in the older srch_hw table into that store. It
 * then compares the server version in AppConfig with the stored one and clears the store when the
 * version changed. After that it loops: request module currentMod, let onResponse parse the reply
 * into pending on this same thread, write pending with flushBatch, then sleep. Progress is saved
 * in LocalSettings under cmod, shwv and mods, so a new loader resumes from the last saved module.
 */
package com.norrobex.search;

import android.content.Context;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.db.BookDao;
import com.norrobex.net.ApiRequest2;
import com.norrobex.net.NetworkUtil;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.UrlParams;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * 加载热词到缓存
 */
public class HotWordLoader extends Thread implements ApiRequest2.HttpRequestListener {

    /**
     * Shared loader; release clears it, so the next getInstance builds a fresh, unstarted thread.
     */
    private static HotWordLoader instance = null;
    /** 默认请求间隔 */
    private static int normalInterval = 10 * 1000;
    /** 网络类型为 2 时的请求间隔 */
    private static int shortInterval = 3 * 1000;
    private Context context;
    private volatile boolean running = false;
    private List<HotSearchItem> pending = new ArrayList<HotSearchItem>();
    /**
     * Next module to request, read once when the object is built; -1 when nothing was saved, which
     * makes run stop unless a version change resets it to 1.
     */
    private int currentMod = LocalSettings.getInstance().getInt("cmod", -1);

    public static HotWordLoader getInstance() {
        if (instance == null) {
            instance = new HotWordLoader();
            instance.setPriority(Thread.MIN_PRIORITY);
        }
        return instance;
    }

    /**
     * Thread.start may run only once per Thread object, so reload and switchLocale restart loading
     * on the object returned here; unlike getInstance it leaves the default priority.
     */
    public static HotWordLoader newInstance() {
        instance = null;
        instance = new HotWordLoader();
        return instance;
    }

    /**
     * running must be set before start, because the load loop in run exits as soon as it reads
     * false.
     */
    public void startLoading(Context context) {
        this.running = true;
        this.context = context;
        instance.start();
    }

    /**
     * The thread is not interrupted; it ends when the load loop next reads running, and callers of
     * getInstance get a new object from now on.
     */
    public void release() {
        if (instance != null) {
            running = false;
            instance = null;
        }
        System.gc();
    }

    @Override
    public void run() {
        // 旧数据更新到新数据库结构
        if (BookDao.getInstance(context).hasTable(BookDao.dbPath, "srch_hw")) {
            // Moves old history one initial at a time: take the newest row's initial, copy every
            // row with that initial into the hot-search store, delete those rows, wait 10 s, and
            // repeat until none are left, then drop the table; an exception is printed and the
            // loop tries again.
            while (true) {
                try {
                    List<HotSearchItem> result = BookDao.getInstance(context).getRecentSearches(1);
                    if (null != result && result.size() > 0) {
                        int initial = result.get(0).getInitial();
                        List<HotSearchItem> current = BookDao.getInstance(context).getSearchHistoryByCode(initial);
                        if (null != current && current.size() > 0) {
                            saveEntries(current);
                            BookDao.getInstance(context).deleteSearchHistory(initial);
                            current.clear();
                        }
                        pause(10 * 1000);
                    } else {
                        BookDao.getInstance(context).dropTable("srch_hw");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 版本或模块无效时,需要关闭当前线程
        if (AppConfig.startGetDataTask.getSrchHotWordVersion() <= 0 || AppConfig.startGetDataTask.getSrchHotWordMods() <= 0) {
            release();
            return;
        }

        // 版本存在更新时，需要清理本地数据
        if (isVersionNewer()) {
            // A higher server version makes all saved data stale, so the store is emptied and the
            // module counter restarts at 1 before the new version and module count are recorded.
            flushCache();
            LocalSettings.getInstance().putInt("cmod", 1);
            LocalSettings.getInstance().putInt("shwv", AppConfig.startGetDataTask.getSrchHotWordVersion());
            LocalSettings.getInstance().putInt("mods", AppConfig.startGetDataTask.getSrchHotWordMods());
            currentMod = 1;
        }

        // 模块无效
        if (currentMod <= 0) {
            release();
            return;
        }

        // 加载热词数据
        String localeCode = getLocale();
        // Example: with getSrchHotWordMods() returning 3 and currentMod at 1, modules 1 and 2 are
        // fetched and the loop ends once currentMod reaches 3; a module that yields no entries
        // leaves currentMod unchanged, so the same module is asked for again after the pause.
        while (running && hasMoreMods()) {
            // 不可用语言，请求新的数据
            if (!SearchSuggestManager.getInstance().isAvailableLocale(localeCode)) {
                this.running = false;
                SearchSuggestManager.getInstance().switchLocale(context);
                return;
            }
            // request.run performs the HTTP call on this thread, so onResponse has already filled
            // pending when flushBatch runs.
            requestHotWords(currentMod);
            flushBatch();
            int speed = NetworkUtil.getNetworkType(context);
            // Network type 2 polls every 3 s; every other type waits 10 s.
            int interval = speed == 2 ? shortInterval : normalInterval;
            pause(interval);
        }
    }

    /**
     * 引发线程暂停一段时间
     */
    private void pause(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将待处理缓存数据写入数据库
     */
    private void flushBatch() {
        // The count is taken before the list is cleared, because the module counter advances only
        // when this module produced entries.
        int pendingCount = pending.size();
        // 保存到数据库
        saveEntries(pending);
        pending.clear();
        System.gc();

        // 保存当前模块ID
        if (pendingCount > 0) {
            // Saved at once so a restarted loader continues with the next module.
            currentMod++;
            LocalSettings.getInstance().putInt("cmod", currentMod);
        }
    }

    /**
     * 批量保存搜索数据
     */
    private void saveEntries(List<HotSearchItem> items) {
        try {
            BookDatabase.getInstance().saveHotSearch(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除已经缓存的热搜词数据
     */
    public void flushCache() {
        BookDatabase.getInstance().clearHotSearch();
    }

    private void requestHotWords(int mod) {
        String url = UrlParams.buildUrl(4105);
        url = UrlParams.appendParam(url, "mod", mod);
        ApiRequest2 request = new ApiRequest2(url);
        request.setListener(this);
        request.run();
    }

    /**
     * Expected body: an int version that is skipped, an int count, then for each entry a UTF
     * keyword, an int flag, a UTF pinyin that is uppercased, and an int weight; entries with an
     * empty keyword or pinyin are dropped, and any read error empties the whole list, discarding
     * the module.
     */
    private void parseEntries(DataInputStream dis, List<HotSearchItem> items) {
        // 保证服务器返回的数据符合一定规范，否则需要处理
        try {
            // 读取版本号
            dis.readInt();

            // 解析词条
            int i, flag, weight, letter, len = dis.readInt();
            String keyword, pinyin;
            for (i = 0; i < len; i++) {
                keyword = dis.readUTF();
                flag = dis.readInt();
                pinyin = dis.readUTF().toUpperCase();
                weight = dis.readInt();
                if (keyword != null && keyword.length() != 0 && pinyin != null && pinyin.length() != 0) {
                    // The initial's char code is the key used for lookups by
                    // initial.
                    letter = pinyin.charAt(0);
                    items.add(new HotSearchItem(keyword, flag, weight, letter, pinyin));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            items.clear();
        }
    }

    private boolean isVersionNewer() {
        int current = LocalSettings.getInstance().getInt("shwv", -1);
        return AppConfig.startGetDataTask.getSrchHotWordVersion() > current;
    }

    private boolean hasMoreMods() {
        return currentMod < AppConfig.startGetDataTask.getSrchHotWordMods();
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onNoNetwork(ApiRequest2 request) {

    }

    @Override
    public void onError(ApiRequest2 request) {

    }

    @Override
    public void onResponse(ApiRequest2 request, HttpResponse response) {
        try {
            // 处理返回数据
            StatusLine line = response.getStatusLine();
            int statusCode = line.getStatusCode();
            // Only 200 and 206 replies are parsed; any other status leaves pending empty, so the
            // module is requested again.
            if (statusCode == 200 || statusCode == 206) {
                int length = (int) response.getEntity().getContentLength();
                parseEntries(new DataInputStream(response.getEntity().getContent()), pending);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    @Override
    public void onComplete(ApiRequest2 request) {

    }

    /**
     * run compares this stored code with the app language before every request.
     */
    public void setLocale(String localeCode) {
        LocalSettings.getInstance().putString("search_hotword_locale", localeCode);
    }

    private String getLocale() {
        return LocalSettings.getInstance().getString("search_hotword_locale", "");
    }

    /**
     * Writes only the stored counter; a loader that is already built keeps its own currentMod.
     */
    public void resetModCounter() {
        LocalSettings.getInstance().putInt("cmod", 1);
    }

}
