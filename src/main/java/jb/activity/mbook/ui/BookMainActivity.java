/*
 * Main screen that hosts four tab fragments inside a drawer layout. initViews reuses any ready
 * fragments the fragment manager still holds, creates the missing ones and hands all four to
 * FragmentTabAdapter, whose change listener keeps currentTabIndex current for back-key and intent
 * routing. initData registers a broadcast receiver, builds the intent handler that onNewIntent
 * later relies on, starts local collection when a user id exists and fetches the home feed into
 * the cache. Between onStart and onStop an RxBus subscription handles app-wide events on the main
 * thread.
 */
package jb.activity.mbook.ui;

import io.reactivex.Flowable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.norrobex.GgIdProvider;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.collect.LocalCollector;
import com.norrobex.download.DownloadManager;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.fragment.BookFragment;
import com.norrobex.help.HelpActivity;
import com.norrobex.util.ToastUtils;
import com.huawei.android.hms.agent.HWHelper;
import com.jb.data.books.store.BookListStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.BookStatusChecker;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.bean.rxbus.BusVipDotEvent;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.bean.rxbus.SignedEvent;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.business.tab.TabEvents;
import jb.activity.mbook.cache.CacheHelper;
import com.norrobex.AppConfig;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.presenter.UserHeadPresenter;
import jb.activity.mbook.ui.experience.ExperienceHelper;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.main.FragmentTabAdapter;
import jb.activity.mbook.ui.main.IntentHandler;
import jb.activity.mbook.ui.main.feedsort.FeedSortFragment;
import jb.activity.mbook.ui.feed.BaseHomeFeedFragment;
import jb.activity.mbook.ui.user.UserFragment;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.UpdateChecker;
import jb.activity.mbook.utils.LogUtil;

public class BookMainActivity extends GGBaseActivity {

    @BindView(R.id.dl_layout)
    DrawerLayout drawerLayout;
    BookStatusChecker statusChecker;

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    private io.reactivex.disposables.CompositeDisposable disposables;
    private io.reactivex.disposables.Disposable feedDisposable;
    private List<BaseFragment> tabFragments;
    private FragmentTabAdapter tabAdapter;
    private BookFragment bookFragment = null;
    private BaseHomeFeedFragment homeFeedFragment = null;
    private FeedSortFragment categoryPageFragment = null;
    private UserFragment userFragment = null;
    private View maskView;

    ExperienceHelper experienceHelper;

    /**
     * Index into tabFragments, changed only by the tab-change listener; it is 0 until a switch is
     * reported.
     */
    private int currentTabIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBarHeight();
        // Clears the gg_first_user_in flag each time this activity is created.
        CacheHelper.getInstance(this).putBoolean("gg_first_user_in", false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Maps the bookFragment_side extra to a tab: 1 to 0, 2 to 1, 5 to 2, 3 to 3. Any other
        // value, including the default 0 when the extra is missing, falls through to the intent
        // handler.
        int bookFragment_side = intent.getIntExtra("bookFragment_side", 0);
        LogUtil.log("onNewIntent>>>" + bookFragment_side + ">>>" + intent.getBooleanExtra("book_exit", false));
        if (bookFragment_side == 1) {
            showTab(0);
        } else if (bookFragment_side == 2) {
            showTab(1);
        } else if (bookFragment_side == 5) {
            showTab(2);
        } else if (bookFragment_side == 3) {
            showTab(3);
        } else {
            LogUtil.log("onNewIntent>>>handleStartedIntent");
            // setIntent replaces what getIntent returns; without it getIntent would still give the
            // launching intent. intentHandler is only created in initData.
            setIntent(intent);
            intentHandler.handle();
        }
    }

    // Check if any fragment has handled the key event before passing it on
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The current tab fragment sees the key first; tabFragments must already have been built
        // by initViews.
        if (tabFragments.get(currentTabIndex) != null) {
            handled = tabFragments.get(currentTabIndex).onKeyDown(keyCode, event);
        }
        if (!handled) {
            // Back closes an open left drawer first; otherwise, on tab 0 the task is sent to the
            // background without finishing, and on any other tab it returns to tab 0. Back is
            // always reported as handled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    if (bookFragment != null && currentTabIndex == 0) {
                        moveTaskToBack(false);
                    } else {
                        showTab(0);
                    }
                }
                handled = true;
            } else {
                // Keys other than back that no fragment handled get the default activity handling.
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    public void showTab(int showTabIndex) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Closes the drawer without animation so the tab switch is not delayed behind it.
            drawerLayout.closeDrawer(Gravity.LEFT, false);
        }
        LogUtil.log("showTabIndex=>"+showTabIndex);
        // Before initViews creates tabAdapter, a call only logs.
        if (tabAdapter != null) {
            tabAdapter.switchTab(showTabIndex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh container each start; onStop clears it, which disposes the subscription, so
        // events are handled only between onStart and onStop.
        disposables = new io.reactivex.disposables.CompositeDisposable();
        Flowable<Object> events = RxBus.getInstance().getFlowable();
        disposables.add(events.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object event) throws Exception {
                if (event instanceof BusVipDotEvent) {

                } else if (event instanceof GGExperienceBean) {
                    if (experienceHelper != null) {
                        experienceHelper.update((GGExperienceBean) event);
                    }
                } else if (event instanceof ShelfSwitchEvent) {
                    // Opens the left drawer unless it is already open.
                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                } else if (event instanceof SignedEvent) {
                    if (bookFragment != null) {

                    }
                } else if (event instanceof AdWallEvent) {

                } else if (event instanceof SQLiteFullException) {
                    ToastUtils.showShortToast(BookMainActivity.this, "手机内存不足，请清理内存");
                } else if (event instanceof SQLiteException) {
                    // Other SQLite errors are reported to Bugly as caught exceptions without
                    // telling the user.
                    CrashReport.postCatchedException((SQLiteException) event);
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    BroadcastReceiver updateReceiver;
    Handler handler;
    UpdateChecker updateChecker;

    @Override
    public void initViews() {
        // 侧滑菜单不可打开
        setupDrawerLock();
        // 华为渠道检测
        initHuaweiHelper();

        // The overlay view is kept in a field so onNightModeChanged can refresh the same view.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        experienceHelper = new ExperienceHelper(this);
        tabFragments = new ArrayList<BaseFragment>();
        // After a configuration change or process restart the fragment manager may still hold
        // fragments; reusing those marked ready keeps duplicate instances from being added.
        // Matching uses exact class equality, so subclasses are not picked up.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).ready) {
                    if (fragment.getClass().equals(BookFragment.class)) {
                        bookFragment = (BookFragment) fragment;
                    } else if (fragment.getClass().equals(BaseHomeFeedFragment.class)) {
                        homeFeedFragment = (BaseHomeFeedFragment) fragment;
                    } else if (fragment.getClass().equals(FeedSortFragment.class)) {
                        categoryPageFragment = (FeedSortFragment) fragment;
                    } else if (fragment.getClass().equals(UserFragment.class)) {
                        userFragment = (UserFragment) fragment;
                    }
                }
            }
        }
        // Any tab not recovered above is created fresh, so all four references are non-null from
        // here on.
        if (bookFragment == null) {
            bookFragment = new BookFragment();
        }
        if (homeFeedFragment == null) {
            homeFeedFragment = new BaseHomeFeedFragment();
        }
        if (categoryPageFragment == null) {
            categoryPageFragment = new FeedSortFragment();
        }
        if (userFragment == null) {
            userFragment = new UserFragment();
        }
        // The add order fixes the tab indices: 0 BookFragment, 1 home feed, 2 FeedSortFragment, 3
        // UserFragment; onNewIntent and onKeyDown depend on these positions.
        tabFragments.add(bookFragment);
        tabFragments.add(homeFeedFragment);
        tabFragments.add(categoryPageFragment);
        tabFragments.add(userFragment);

        tabAdapter = new FragmentTabAdapter(this, tabFragments, R.id.id_content, null);
        tabAdapter.setTabChangeListener(new TabEvents.OnTabChangeListener() {
            @Override
            public void onTabChanged(int index, BaseFragment fragment) {
                // Every switch to tab 1 refreshes the home feed, but only once that fragment is
                // ready.
                currentTabIndex = index;
                if (currentTabIndex == 1 && homeFeedFragment != null && homeFeedFragment.ready) {
                    homeFeedFragment.refresh();
                }
            }
        });

        // Every branch shows tab 1; the only difference is that a non-empty list of shelf items is
        // also pushed into BookListStore.
        if (GgIdProvider.needGgId && (AppConfig.getBuglyUid() == null || AppConfig.getBuglyUid().length() <= 0)) {
            showTab(1);
        } else {
            List<BookshelfItem> books = BookshelfManager.getInstance().getBookItems();
            if (books == null || books.size() <= 0) {
                showTab(1);
            } else {
                BookListStore.getInstance().setBooks(books);
                showTab(1);
            }
        }
    }

    private void initReceiver() {
        // This handler is passed to each new download task in startDownload, so initReceiver has
        // to run before any download starts.
        handler = new Handler();
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The update action starts a download of the URL in the extra; the other action
                // refreshes the book shelf only when both the fragment and its shelf exist.
                if ("action_slidemeu_update_app".equals(action)) {
                    startDownload(intent.getStringExtra("update_url"));
                } else if ("action_ggnum_chg".equals(action)) {
                    if (bookFragment != null && bookFragment.bookShelf != null)
                        bookFragment.bookShelf.refresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_slidemeu_update_app");
        filter.addAction("action_ggnum_chg");
        // From API 33 the receiver is registered as not exported; on older versions a broadcast
        // permission string is passed instead, so only senders holding that permission are
        // delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // 检查版本
        updateChecker = new UpdateChecker(this);
        // The update check runs about 2000 ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateChecker.check(false);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initReceiver has run, since unregistering a receiver that was
        // never registered throws.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        // Disposing the feed request stops its callbacks from running after the activity is
        // destroyed.
        if (feedDisposable != null) {
            feedDisposable.dispose();
        }
    }

    public void startDownload(String url) {
        // 检查是否已经开启下载
        SoftDownloadTask task = (SoftDownloadTask) DownloadManager.getInstance().getTask(url);
        if (task == null) {
            task = new SoftDownloadTask(getApplicationContext(), handler, url, getString(R.string.bookfragmentactivity_2));
            task.setListener(null);
            DownloadManager.getInstance().addTask(task.getKey(), task);
        } else {
            task.setListener(null);
            DownloadManager.getInstance().removeTask(task.getKey());
        }
        HelpActivity.setLoader(task);
        ToastUtils.showToast(getApplicationContext(), getString(R.string.bookfragmentactivity_3), Toast.LENGTH_LONG);
    }

    private void setupDrawerLock() {
        // The drawer is locked closed only when the package name is com.jb.kdbook; other packages
        // can still open it.
        if ("com.jb.kdbook".equals(getPackageName())) {
            // 侧滑菜单不可打开
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * 华为渠道检测普通版与华为版
     */
    private void initHuaweiHelper() {
        if ("jb.activity.mbook.huawei".equals(getPackageName())) {
            // Only the jb.activity.mbook.huawei package creates an HWHelper and calls connect; the
            // instance is not kept.
            new HWHelper(this).connect();
        }
    }

    IntentHandler intentHandler;

    @Override
    protected void initData() {
        initReceiver();
        // 处理跳转
        intentHandler = new IntentHandler(this);
        intentHandler.handle();

        statusChecker = BookStatusChecker.getInstance();
        // Local collection and experience sync run only when a non-empty Bugly user id exists.
        if (AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().length() > 0) {
            //开启本地采集
            LocalCollector.getInstance().start(false, AppInfo.getDeviceId(this));

            //多设备同步数据
            UserHeadPresenter dataSync = new UserHeadPresenter(null);
            dataSync.loadExperience();
        }

        UserRequest request = Http.http.createApi(UserRequest.class);
        // doOnNext runs before observeOn switches threads, so the cache write happens on the
        // thread that delivers the response. Only a non-empty list is serialized with Gson and
        // stored under gg_feed_shelf_recom, so an empty result leaves the previous cache in place.
        feedDisposable = request.loadHomeFeed(6, 1, AppConfig.getFeedParam(), RequestImpl.buildFeed())
                .doOnNext(new io.reactivex.functions.Consumer<List<FeedDataBean>>() {
                    @Override
                    public void accept(List<FeedDataBean> data) throws Exception {
                        if (data != null && data.size() > 0) {
                            String cache = new com.google.gson.Gson().toJson(data);
                            LogUtil.log("feed cache=>" + cache);
                            CacheHelper.getInstance(BookMainActivity.this).put("gg_feed_shelf_recom", cache, false);
                        }
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<FeedDataBean>>() {
                               @Override
                               public void accept(List<FeedDataBean> result) throws Exception {
                                   LogUtil.log("list size=>" + result.size());
                               }
                           }, new io.reactivex.functions.Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Feed errors are only logged; the screen shows no error.
                                   LogUtil.error(throwable);
                               }
                           }
                );
    }

    @Override
    protected void onNightModeChanged() {
        super.onNightModeChanged();
        // Refreshes the same mask view created in initViews to match the new night mode.
        OverlayUtils.refreshOverlay(this, maskView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_main;
    }

    /**
     * 初始化获得是deimen中status_bar_height
     */
    private void initStatusBarHeight() {
        try {
            // Reads the framework's internal status_bar_height dimen id through reflection. Any
            // failure, such as the class being absent or access denied, is caught and printed and
            // leaves GgIdProvider.statusBarHeight unchanged.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field =  dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimens).toString());
            GgIdProvider.statusBarHeight = getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
