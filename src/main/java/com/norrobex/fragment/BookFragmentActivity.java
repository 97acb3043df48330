/*
 * Hosts the main screen: a bottom tab bar switches between panels (shelf, recommendation list,
 * category list, account) that are created on first use into one container and shown by toggling
 * their visibility. At creation it routes the launch intent, builds the shelf panel, picks a start
 * tab and registers broadcast receivers whose handlers refresh user info, downloads and shelf
 * state. While started, it also handles RxBus events for dots, reading stats, sign-in and database
 * errors. Key events and dialogs go to the current panel first, and a second back press within 1.5
 * seconds exits the app.
 */
package com.norrobex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.appcenter.InstallReceiver;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.download.DownloadManager;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.help.HelpActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.ProtocolConstants;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recom.RecomListCallback;
import com.norrobex.recom.RecomListFragment;
import com.norrobex.search.SearchSuggestManager;
import com.norrobex.startup.StartupManager;
import com.norrobex.stat.Statistics;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.update.PluginUpdater;
import com.norrobex.update.UpdateDialog;
import com.norrobex.user.NoticeLoader;
import com.norrobex.util.NetLogger;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.version.VersionUpdater;
import com.norrobex.view.HorizonScrollLayout;
import com.jb.chapter.ChapterManager;
import com.jb.dirdownload.DirDownloadManager;
import com.jb.kdbook.R;
import com.evrotia.common.view.ViewCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.ViewFactory.BookStatusChecker;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.bean.rxbus.BusVipDotEvent;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.bean.rxbus.SignedEvent;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.bookstore.BookstoreTabs;
import jb.activity.mbook.business.push.PushHelper;
import jb.activity.mbook.business.push.PushRegistrar;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.presenter.UserHeadPresenter;
import jb.activity.mbook.ui.user.AccountFragment;
import jb.activity.mbook.utils.AppState;
import jb.activity.mbook.utils.IntentUriHandler;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;

public class BookFragmentActivity extends BaseActivity implements UserInfoListener, RecomListCallback,
        HorizonScrollLayout.CanBeInterceptor, HorizonScrollLayout.OnScrollListener, ViewCallback.Listener, BookstoreTabs.OnTabSelectedListener {
    /**
     * Holds the last id passed to updateDotVisibility; each call overwrites it, including with
     * null or empty values.
     */
    String dotId;
    private BookstoreTabs tabBar;
    private ImageView foundDot, accountDot;
    private View overlayView;
    /**
     * Self reference that lets the anonymous listeners and receivers pass this activity without
     * writing BookFragmentActivity.this.
     */
    private BookFragmentActivity activity = this;
    /**
     * The panel fields stay null until their tab is first selected; the matching create method
     * assigns them, and the caller then appends them to fragments.
     */
    private BookShelfFragment bookShelfFragment = null;
    /**
     * Panel shown right now; onResume, key handling, dialogs and getFragmentId all go through it
     * and check it for null first.
     */
    private BaseFragment currentFragment = null;
    private RecomListFragment recomFragment = null;
    private RecomListFragment categoryFragment = null;
    private RecomListFragment recomFragmentAlt = null;
    private AccountFragment userFragment = null;
    /**
     * Every panel created so far, in creation order; showFragment walks this list to show one
     * panel and hide the rest, so a panel not added here is never hidden or shown.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private InstallReceiver installReceiver = null;
    private BroadcastReceiver messageReceiver;
    /**
     * Handler bound to the thread that builds the activity, which is the main thread; it is handed
     * to SoftDownloadTask.
     */
    private Handler handler = new Handler();
    protected boolean ready = true;
    private VersionUpdater versionUpdater;
    private BookStatusChecker statusChecker;
    /**
     * Recreated on each onStart and cleared on each onStop, so the bus subscription lives only
     * while the activity is started.
     */
    private CompositeDisposable rxDisposable;

    /**
     * The tab bar is built before initFragments because loadStartPage ends in selectTab, which
     * calls into tabBar; building it later would dereference null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_fragment_activity);
        tabBar = new BookstoreTabs(findViewById(R.id.bookstore_llyt_tabbar));
        tabBar.setTabListener(activity);
        enabled = false;
        initSkin();
        // The boolean result is not used here, so the home screen is built whether or not the
        // intent already opened a reader or page.
        handleLaunchIntent();
        // Hands the same intent's data URI to IntentUriHandler after handleLaunchIntent has had
        // its turn at it.
        handleIntent(getIntent());
        foundDot = (ImageView) findViewById(R.id.bookstore_iv_found_dot);
        accountDot = (ImageView) findViewById(R.id.bookstore_iv_account_dot);
        initFragments();
        // Dark translucent overlay view handed to OverlayUtils; refreshOverlay later reapplies it.
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, overlayView, false);

        com.analytics.agent.Analytics.onEvent(this, "user_open_app");
        // Binds with BIND_AUTO_CREATE so the service is created if needed; the binding is held on
        // the application context and both connection callbacks do nothing.
        getApplicationContext().bindService(new Intent(this, jb.activity.mbook.business.push.InformService.class), new android.content.ServiceConnection() {
            @Override public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {}
            @Override public void onServiceDisconnected(android.content.ComponentName name) {}
        }, BIND_AUTO_CREATE);
    }

    /**
     * Subscribes to the app-wide bus each time the activity starts; events are observed on the
     * main thread, so the branches below may touch views and show toasts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        rxDisposable = new CompositeDisposable();
        Flowable<Object> events =
                RxBus.getInstance().getFlowable();
        rxDisposable.add(events.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        LogUtil.log("i am on the way ++++++++++++");
                        if (object instanceof BusVipDotEvent) {
                            // The event's show flag drives the account tab's dot directly.
                            setAccountDotVisible(((BusVipDotEvent) object).show);
                        } else if (object instanceof GGExperienceBean) {
                            // Reading stats are applied only while the account panel is the
                            // visible one; otherwise the event is dropped.
                            if (currentFragment instanceof AccountFragment) {
                                ((AccountFragment) currentFragment).showReadingStats((GGExperienceBean) object);
                            }
                        } else if (object instanceof ShelfSwitchEvent) {

                        } else if (object instanceof SignedEvent) {
                            if (bookShelfFragment != null) {
                                LogUtil.log("Sign event>>>>Rxbus");
                                // A sign-in event makes the shelf's banner refresh, if the shelf
                                // panel exists.
                                bookShelfFragment.setBannerRefreshing(true);
                            }
                        } else if (object instanceof AdWallEvent) {

                        } else if (object instanceof SQLiteFullException) {
                            ToastUtils.showShortToast(BookFragmentActivity.this, "手机内存不足，请清理内存");
                        } else if (object instanceof SQLiteException) {
                            // Any other SQLite error is reported as a caught exception with no
                            // message to the user.
                            CrashReport.postCatchedException((SQLiteException) object);
                        }
                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        rxDisposable.clear();
    }

    /**
     * Builds the shelf panel into the lyBookCity container if it is missing and makes it current,
     * so the fragments list starts with the shelf. It then applies the skin, chooses the start tab
     * and registers the receivers. Because it runs from onCreate, the receivers are registered
     * once per activity instance, and the UserManager listener added below is removed again in
     * onDestroy.
     */
    private void initFragments() {
        statusChecker = BookStatusChecker.getInstance();
        if (bookShelfFragment == null) {
            createBookShelf((ViewGroup) findViewById(R.id.lyBookCity));
            fragments.add(bookShelfFragment);
            currentFragment = bookShelfFragment;
        }
        applySkin();
        tabBar.setVisible(View.VISIBLE);
        TypefaceManager.getInstance().requestTypefaceList();
        loadStartPage();
        registerReceivers();
        registerInstallReceiver();
        // When this flag is set, the plugin update dialog is shown on every creation; confirming
        // installs the latest plugin and then dismisses, and cancelling calls cancel.
        if (AppConfig.isWxPayEnabled) {
            final UpdateDialog updateDialog = new UpdateDialog(activity, R.string.GOVirtual_tip_remind_later, R.string.GOVirtual_tips_speed_up);
            updateDialog.setListener(new UpdateDialog.UpdateCallback() {
                @Override
                public void onConfirm() {
                    PluginUpdater updater = new PluginUpdater();
                    updater.installLatestPlugin(activity);
                    updateDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    updateDialog.cancel();
                }
            });
            updateDialog.show();
        }
        UserManager.getInstance().addListener(this);
        // User info and experience are loaded only when getBuglyUid returns a non-empty value.
        if (AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().length() > 0) {
            UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
            new UserHeadPresenter(null).loadExperience();
        }
    }

    /**
     * A null intent is ignored; a null data URI is passed on to IntentUriHandler unchanged.
     */
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            IntentUriHandler.getInstance().handle(this, uri);
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        tabBar.applySkin();
        if (bookShelfFragment != null) {
            bookShelfFragment.onSkinChanged();
        }
        if (recomFragment != null) {
            recomFragment.onSkinChanged();
        }
        if (recomFragmentAlt != null) {
            recomFragmentAlt.onSkinChanged();
        }
        if (categoryFragment != null) {
            categoryFragment.onSkinChanged();
        }
        if (userFragment != null) {
            userFragment.onSkinChanged();
        }
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.refreshOverlay(this, overlayView);
    }

    /**
     * Constructs the shelf panel inside the given container, wires its top bar and applies the
     * current skin at once, since applySkin only reaches panels that already exist. The caller
     * must add it to fragments.
     */
    private void createBookShelf(ViewGroup contentView) {
        bookShelfFragment = new BookShelfFragment(activity, contentView);
        TopViewUtil.setup(activity, bookShelfFragment.getRootView().findViewById(R.id.topview));

        bookShelfFragment.onSkinChanged();
    }

    /**
     * Recommendation list with id 4673 that reports back to this activity as its
     * RecomListCallback, so onRecomListLoaded receives its lists. Its top bar shows the left title
     * and hides the back title, back icon and center title, and the back view stays visible with
     * its click listener removed.
     */
    private void createRecomFragment(ViewGroup contentView) {
        recomFragment = new RecomListFragment(activity, contentView, 4673, this);
        recomFragment.getTopView().getLeftTextView().setVisibility(View.VISIBLE);
        recomFragment.getTopView().setLeftTitle(R.string.mb_tab_bottom_view_1);
        recomFragment.getTopView().setBackTitleVisibility(View.GONE);
        recomFragment.getTopView().setBackIconVisibility(View.GONE);
        recomFragment.getTopView().setCenterTitleVisibility(View.GONE);
        recomFragment.getTopView().getBackView().setVisibility(View.VISIBLE);
        recomFragment.getTopView().getBackView().setOnClickListener(null);
        TopViewUtil.setup(activity, recomFragment.getRootView().findViewById(R.id.topview));

        recomFragment.onSkinChanged();
    }

    private void createCategoryFragment(ViewGroup contentView) {
        // Category list with id 4480, titled in the center of its top bar.
        categoryFragment = new RecomListFragment(activity, contentView, 4480, this);
        categoryFragment.getTopView().setCenterTitle(R.string.mb_tab_bottom_view_3);
        TopViewUtil.setup(activity, categoryFragment.getRootView().findViewById(R.id.topview));
        categoryFragment.onSkinChanged();
    }

    /**
     * Account panel; onDestroy releases it if it was created.
     */
    private void createUserFragment(ViewGroup contentView) {
        userFragment = new AccountFragment(activity, contentView);
        TopViewUtil.setup(activity, userFragment.getRootView().findViewById(R.id.topview));
        userFragment.onSkinChanged();
    }

    /**
     * Routes the launch intent in priority order: a non-empty start_intent_href extra is run as a
     * server order; otherwise the data URI is parsed for store paths and a local book file;
     * otherwise the "sgl" product opens the only shelf book. Returns true when something was
     * opened.
     */
    private boolean handleLaunchIntent() {
        Intent data = getIntent();
        if (data != null) {
            String href = data.getStringExtra("start_intent_href");
            if (href != null && href.length() > 0) {
                ProtocolPageTool.handleServerOrder(this, null, href, 0);
                return true;
            }
        }
        if (data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();

                // Each call returns 0 when its keyword is absent. For a URI ending in
                // "://store/book/info/123", bookId is 123 and the other three ids stay 0.
                int readId = parseIdFromUri(uri, "://store/book/read");
                int bookId = parseIdFromUri(uri, "://store/book/info");
                int topicId = parseIdFromUri(uri, "://store/book/special");
                int orderId = parseIdFromUri(uri, "://store/activity");
                // Treats the URI path as a local file; it yields null when the file is missing, is
                // a directory or has an unknown format.
                BookRecord bookRecord = loadBookFromUri(data.getData());
                // The result is returned directly, so once the URI parses without an exception,
                // the single-book shortcut below is skipped even if nothing was opened.
                return openBookOrPage(readId, bookId, topicId, orderId, bookRecord);
            } catch (Exception e) {
                // A non-numeric last path segment or a bad file path ends up here, and the method
                // then falls through to the product check.
                e.printStackTrace();
            }
        }
        // with a single book on the shelf, open it directly
        if ("sgl".equals(AppConfig.getProductType())) {
            BookshelfManager booksHelper = BookshelfManager.getInstance();
            // Refreshes the shelf view before the book count is read.
            booksHelper.refreshView(true);
            if (booksHelper.getBookCount() == 1) {
                List<BookshelfItem> items = booksHelper.getBookItems();
                booksHelper.openBookItem(activity, items.get(0));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bookShelfFragment != null) {
            bookShelfFragment.onResume();
        }
        if (currentFragment != null) {
            showFragment(currentFragment);
            if (tabBar.getSelectedIndex() == 1) {
                AppState.currentPage = RecomListFragment.class.getSimpleName() + "1";
            }
            if (tabBar.getSelectedIndex() == 2) {
                AppState.currentPage = RecomListFragment.class.getSimpleName() + "2";
            }
            if (tabBar.getSelectedIndex() == 3) {
                AppState.currentPage = RecomListFragment.class.getSimpleName() + "3";
            }
        }
        // needRefresh is set by the buy and lazy user-info broadcasts, so the user info refresh
        // they ask for waits until the activity is visible.
        if (needRefresh) {
            UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
            needRefresh = false;
        }

    }

    /**
     * One receiver serves ten filters. App-defined actions go through registerAppReceiver so that
     * they are not exported, while the system connectivity action is registered plainly. The
     * single unregisterReceiver in onDestroy removes every one of these registrations.
     */
    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_msgcount");
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("action_version_update");
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("action_ggnum_chg");
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("action_slidemeu_msg_change");
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("action_slidemeu_msg_change_reget");
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("broadcast_buy");
        IntentFilter filter7 = new IntentFilter();
        filter7.addAction("action_slidemeu_update_app");
        IntentFilter filter8 = new IntentFilter();
        filter8.addAction("action_slidemeu_sign_ischang");
        IntentFilter filter9 = new IntentFilter();
        filter9.addAction("action_userinfo_ischange");
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_msgcount".equals(action)) {
                    if (bookShelfFragment != null) {
                        if (bookShelfFragment.topView != null) {
                            bookShelfFragment.topView.updateMessageCount();
                        }
                    }
                } else if ("action_version_update".equals(action)) {

                } else if ("action_ggnum_chg".equals(action)) {

                    String old = intent.getStringExtra("oldggnum");
                    // Runs only when the previous id is missing, empty or differs from the current
                    // getBuglyUid; an unchanged id does nothing. It flags the shelf for upload,
                    // stops chapter downloads, resumes the shelf, refreshes user info and notices,
                    // and binds push to the new id.
                    if (old == null || old.length() == 0 || !old.equals(AppConfig.getBuglyUid())) {
                        BookshelfManager.setUploadFlag(true);
                        ChapterManager.getInstance().stopDownload();
                        if (bookShelfFragment != null) {
                            bookShelfFragment.onResume();
                        }

                        UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
                        initMessageHandler();

                        PushHelper.bindAlias(activity, AppConfig.getBuglyUid());

                        PushRegistrar pushRegistrar = new PushRegistrar(activity.getApplicationContext());
                        pushRegistrar.register(AppConfig.getBuglyUid(), null);

                    }
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // If either the mobile or the Wi-Fi network reports connected, it refreshes
                    // startup data, resumes chapter downloads and refreshes user info.
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if ((gprs != null && gprs.isConnected())
                            || (wifi != null && wifi.isConnected())) {
                        StartupManager startManager = StartupManager.getInstance(BookFragmentActivity.this);
                        startManager.refresh(false);
                        ChapterManager.getInstance().startDownload();
                        UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
                    }
                } else if ("action_slidemeu_msg_change".equals(action)) {
                    if (bookShelfFragment != null) {
                        if (bookShelfFragment.topView != null) {
                            bookShelfFragment.topView.setHasNewMessage(intent.getBooleanExtra("isNew", false));
                        }
                    }
                } else if ("action_slidemeu_sign_ischang".equals(action)) {

                } else if ("action_slidemeu_update_app".equals(action)) {
                    // The update download starts only when the shelf panel and its top view exist.
                    if (bookShelfFragment != null) {
                        if (bookShelfFragment.topView != null) {
                            downloadUpdate(intent.getStringExtra("update_url"));
                        }
                    }
                } else if ("action_slidemeu_msg_change_reget".equals(action)) {

                } else if ("broadcast_buy".equals(action)) {
                    // Defers the user info refresh to the next onResume.
                    needRefresh = true;
                } else if ("action_userinfo_ischange".equals(action)) {
                    // A lazy-load request defers the refresh to onResume; otherwise it refreshes
                    // at once.
                    boolean isLazyload = intent.getBooleanExtra("extra_lazyload", false);
                    if (!isLazyload) {
                        UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
                    } else {
                        needRefresh = true;
                    }
                }
            }
        };
        registerAppReceiver(messageReceiver, filter);
        registerAppReceiver(messageReceiver, filter1);
        registerAppReceiver(messageReceiver, filter2);
        registerReceiver(messageReceiver, filter3);
        registerAppReceiver(messageReceiver, filter4);
        registerAppReceiver(messageReceiver, filter5);
        registerAppReceiver(messageReceiver, filter6);
        registerAppReceiver(messageReceiver, filter7);
        registerAppReceiver(messageReceiver, filter8);
        registerAppReceiver(messageReceiver, filter9);
    }

    /**
     * On API 33 and above the receiver is registered as RECEIVER_NOT_EXPORTED. On older versions
     * senders must hold the package-scoped permission named here, and passing null as the
     * scheduler runs onReceive on the main thread.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Both filters need the "package" data scheme because package add and replace broadcasts carry
     * a package: URI; a filter without a scheme would not match them.
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter1.addDataScheme("package");
        registerReceiver(installReceiver,
                filter);
        registerReceiver(installReceiver,
                filter1);
    }

    /**
     * The "sgl" product always opens on the shelf. Otherwise the shelf is shown when no account
     * confirmation is pending, or the id is non-empty, and the current user has local books, whose
     * directories are prefetched first. In every other case, for example a pending confirmation
     * with an empty id, the recommendation tab is shown and a shelf sync is started.
     */
    public void loadStartPage() {
        if ("sgl".equals(AppConfig.getProductType())) {
            showBookShelfTab();
        } else {
            if (!AppConfig.isAccountConfirmPending || (AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().length() > 0)) {
                List<BookRecord> localBooks = BookDatabase.getInstance().getBooksForCurrentUser();
                if (localBooks != null && localBooks.size() > 0) {
                    DirDownloadManager.getInstance().prefetchBooks(localBooks);
                    showBookShelfTab();
                    return;
                }
            }
            //显示推荐页
            showRecomTab();
            //开始同步书架
            BookshelfManager.getInstance().sync(this, false);
        }
    }

    /**
     * Matches panels with equals. The target is made visible and gets onResume and onInitView on
     * every call, so those must tolerate repeated calls; every other listed panel is set to GONE.
     */
    private void showFragment(BaseFragment fragment) {
        for (BaseFragment frag : fragments) {
            if (frag.equals(fragment)) {
                frag.setViewVisibility(View.VISIBLE);
                frag.onResume();
                frag.onInitView();
            } else {
                frag.setViewVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int side = intent.getIntExtra("bookFragment_side", 0);
        boolean exit = intent.getBooleanExtra("book_exit", false);
        LogUtil.log("onNewIntent>>>" + side + ">>>" + exit);
        if (exit) {
            finish();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetLogger.getInstance().close();
                    if (AppConfig.isEmbedded() == false) {
                        try {
                            SystemUtils.setScreenOffTimeout(BookFragmentActivity.this, Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        } else if (side == 1) {
            showBookShelfTab();
        } else if (side == 2) {
            showRecomTab();
        } else if (side == 4) {
            onEmptyTab();
        } else if (side == 5) {
            showCategoryTab();
        } else if (side == 3) {
            showUserTab();
        } else {
            LogUtil.log("onNewIntent>>>handleStartedIntent");
            // setIntent must come first because handleLaunchIntent and handleIntent read
            // getIntent().
            setIntent(intent);
            handleLaunchIntent();
            handleIntent(getIntent());
        }
        if (versionUpdater != null) {
            versionUpdater.checkUpdate();
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        BaseFragment old = currentFragment;
        BaseFragment targetFragment = null;
        ViewGroup container = (ViewGroup) findViewById(R.id.lyBookCity);
        switch (tabIndex) {
            case 0:
                if (bookShelfFragment == null) {
                    NetLogger.getInstance().write(toString(), "tid: " + Thread.currentThread().getId() + " new mBookShelfFragment");
                    createBookShelf(container);
                    fragments.add(bookShelfFragment);
                }
                targetFragment = bookShelfFragment;
                AppState.currentPage = BookShelfFragment.class.getSimpleName();
                break;
            case 1:
                if (recomFragment == null) {
                    NetLogger.getInstance().write(toString(), "tid: " + Thread.currentThread().getId() + " new mBookRecomFragment");
                    createRecomFragment(container);
                    fragments.add(recomFragment);
                }
                targetFragment = recomFragment;
                AppState.currentPage = RecomListFragment.class.getSimpleName() + "1";
                break;
            case 2:
                break;
            case 3:
                if (categoryFragment == null) {
                    NetLogger.getInstance().write(toString(), "tid: " + Thread.currentThread().getId() + " new BookCategoryFragmentNew");
                    createCategoryFragment(container);
                    fragments.add(categoryFragment);
                }
                targetFragment = categoryFragment;
                AppState.currentPage = RecomListFragment.class.getSimpleName() + "3";
                break;
            case 4:
                if (userFragment == null) {
                    createUserFragment(container);
                    fragments.add(userFragment);
                }
                // The account case does not write AppState.currentPage, so the previous page name
                // remains.
                targetFragment = userFragment;
                break;
        }
        if (targetFragment != null) {
            Statistics.recordDeepIndexOnce(targetFragment.getFragmentId(), true);
            currentFragment = targetFragment;
            showFragment(targetFragment);
        }
    }

    /**
     * 显示书架界面
     */
    public void showBookShelfTab() {
        selectTab(0);
    }

    public void showRecomTab() {
        selectTab(1);
    }

    public void onEmptyTab() {
    }

    public void showCategoryTab() {
        selectTab(3);
    }


    public void showUserTab() {
        selectTab(4);
    }

    /**
     * 选择指定的tab
     *
     * @param index tab的下标
     */
    protected void selectTab(int index) {
        onTabSelected(index);
        tabBar.selectTab(index);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (currentFragment != null) {
            dialog = currentFragment.createDialog(id);
        }
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (currentFragment != null) {
            result = currentFragment.onKeyUp(keyCode, event);
        }
        return !result ? super.onKeyUp(keyCode, event) : result;
    }

    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = currentFragment != null ? currentFragment.onKeyDown(keyCode, event) : false;
        if (!result) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (bookShelfFragment == null) {
                    showBookShelfTab();
                } else {
                    // a second back press within 1.5 seconds exits
                    long pressTime = System.currentTimeMillis();
                    if (pressTime - lastBackPressTime > 1500) {
                        android.widget.Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
                        lastBackPressTime = pressTime;
                    } else {
                        exitApp();
                        lastBackPressTime = 0;
                    }
                }
                return true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    /**
     * finish is called first. runOnUiThread runs the block at once when already on the main
     * thread. The block closes the network logger and, unless embedded, restores the screen-off
     * timeout from the system setting and kills the process; when embedded the process stays
     * alive.
     */
    protected void exitApp() {
        finish();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetLogger.getInstance().close();
                if (AppConfig.isEmbedded() == false) {
                    try {
                        SystemUtils.setScreenOffTimeout(BookFragmentActivity.this, Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        UserManager.getInstance().removeListener(this);
        if (userFragment != null) {
            userFragment.release();
        }
        if (bookShelfFragment != null) {
            bookShelfFragment.refreshBooks();
        }
    }

    @Override
    public void onPause() {
        ScreenUtil.initStatusBarHeight(this);
        super.onPause();
        Statistics.setBehaviorCount("bs_book_Count", BookshelfManager.getInstance().getBookCount());
        Statistics.reportStartup(false);

    }

    @Override
    public void onScreenChanged(int screen, int dir) {
        if (screen == 0 && bookShelfFragment != null) {
            Statistics.recordDeepIndexOnce(bookShelfFragment.getFragmentId(), true);
            bookShelfFragment.onResume();
            bookShelfFragment.showPendingPrompts();
        } else if (screen == 1 && currentFragment != null) {
            Statistics.recordDeepIndexOnce(currentFragment.getFragmentId(), true);
            showFragment(currentFragment);
        }
    }


    private BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getFragmentId() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.getFragmentId();
        }
        return 0;
    }

    /**
     * Builds a shelf record from a local file path. The name drops the last extension, so
     * "a.b.txt" becomes "a.b". Each call inserts a new record and returns it re-read by the
     * inserted id.
     */
    private BookRecord loadBookFromUri(Uri uri) throws Exception {
        String filePath = uri.getPath();
        int bookformat = com.jb.bookmark.Book.getFormatFromPath(filePath);
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory() || bookformat == -1) {
            return null;
        }
        String bookname = file.getName();
        bookname = bookname.substring(0, bookname.lastIndexOf("."));
        BookRecord newBook = BookDatabase.getInstance().createBookRecordSimple(bookname, filePath, bookformat);
        long id = BookDatabase.getInstance().insertBook(newBook);
        return BookDatabase.getInstance().findBookById(id);
    }

    private int parseIdFromUri(Uri uri, String keyword) throws Exception {
        int retValue = 0;
        String uriStr = uri.toString();
        if (uriStr.contains(keyword)) {
            retValue = (int) ContentUris.parseId(uri);
        }
        return retValue;
    }

    /**
     * Opens at most one target, in this order: online reading id, local record, introduction page,
     * topic, activity page, and finally the URL of a reader instance that was live before. The
     * static reader instance is cleared first, so the recursive calls below find none and recurse
     * at most one level.
     */
    private boolean openBookOrPage(int read, int info, int special, int homepage, BookRecord book) {
        boolean result = false;
        BookReadActivity activity = BookReadActivity.getInstance();

        BookReadActivity.setInstance(null);
        if (read > 0) {
            BookRecord bookMark = BookDatabase.getInstance().findOnlineBook(read);
            long id = 0;
            int chapter = 1;
            int chapterChars = 0;
            if (bookMark != null) {
                id = bookMark.bookId;
                chapter = bookMark.chapterId;
                chapterChars = bookMark.charIndex;
            } else {
                // With no saved bookmark, the online book is registered with type 8 and any
                // pending cover URL, and it opens at chapter 1, character 0.
                id = BookDatabase.getInstance().getOrAddBookOfType(read, "", AppConfig.consumePendingCoverUrl(), 8);
            }
            BookReadActivity.openBookByPk(this, read, id, "", chapter, chapterChars);
            result = true;
        } else if (book != null) {
            int id = book.bookId;
            String name = book.path;
            int type = book.source;
            int chapter = book.chapterId;
            int chapterChars = book.charIndex;
            // Opens the record at its saved chapter, segment and character index.
            BookReadActivity.openNetBook(this, id, name, type, chapter, book.segmentId, 0, chapterChars, -2.0F);
            result = true;
        } else if (info > 0) {
            Intent intent = new Intent(this, BookIntroductionActivity.class);
            intent.putExtra("bookid", info);
            startActivity(intent);
            result = true;
        } else if (special > 0) {
            BookTopicItemActivity.launchById(this, special);
            result = true;
        } else if (homepage > 0) {
            String url = UrlParams.buildUrl(homepage);
            ProtocolPageTool.handleServerOrder(this, null, url, 0);
            result = true;
        } else if (activity != null) {
            String bkUrl = activity.getUrl();
            int funId = UrlParams.getIntParam(bkUrl, "funid");
            if (ProtocolConstants.isNetReadPage(funId)) {
                openBookOrPage(UrlParams.getIntParam(bkUrl, "bookid"), 0, 0, 0, null);
                result = true;
            } else if (funId == -8) {
                int bookId = UrlParams.getIntParam(bkUrl, "bookid");
                openBookOrPage(0, 0, 0, 0, BookDatabase.getInstance().findBookById(bookId));
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private boolean needRefresh = false;

    @Override
    public boolean canIntercept(float x, float y, int dir, int extra) {
        return bookShelfFragment == null || bookShelfFragment.isBatchMode() == false;
    }

    @Override
    public boolean shouldBlockBack() {
        return bookShelfFragment != null && bookShelfFragment.isBatchMode();
    }

    /**
     * Fetches notices with a Handler on the calling thread's looper, which is the main thread when
     * called from onReceive; message 1 shows its object's text as a long toast.
     */
    private void initMessageHandler() {
        NoticeLoader.fetchNotice(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRecomListLoaded(List<DCRecList> recLists) {
        Iterator<DCRecList> it = recLists.iterator();
        while (it.hasNext()) {
            DCRecList rec = it.next();
            if (rec != null && rec.getStyle() == 123) {
                it.remove();
                updateDotVisibility(foundDot, rec.getDotId());
            }
        }
    }

    /**
     * A null or empty id leaves the dot as it is; otherwise the dot is shown only when the status
     * checker has no record for that id.
     */
    private void updateDotVisibility(View dot, String currrentId) {
        dotId = currrentId;
        if (dotId != null && !dotId.equals("")) {
            if (statusChecker.hasNoRecord(activity, dotId)) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the task already keyed by this URL and restarts it, or creates and adds a new one;
     * both paths clear the listener. The task is then handed to HelpActivity and a long toast is
     * shown.
     */
    public void downloadUpdate(String url) {
        SoftDownloadTask task = (SoftDownloadTask) DownloadManager.getInstance().getTask(url);
        if (task == null) {
            task = new SoftDownloadTask(getApplicationContext(), handler, url, getString(R.string.bookfragmentactivity_2));
            SoftDownloadTask.Listener l = null;
            task.setListener(l);
            DownloadManager.getInstance().addTask(task.getKey(), task);
        } else {
            SoftDownloadTask.Listener l = null;
            task.setListener(l);
            DownloadManager.getInstance().startTask(task.getKey());
        }
        HelpActivity.setLoader(task);
        ToastUtils.showToast(getApplicationContext(), getString(R.string.bookfragmentactivity_3), Toast.LENGTH_LONG);
    }

    public int getCurrentTabIndex() {
        // Returns 0 for the shelf and 1 for any other panel, including none.
        return currentFragment instanceof BookShelfFragment ? 0 : 1;
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        SearchSuggestManager.getInstance().reload(this);
        BookshelfManager.setUploadFlag(true);
        BookshelfManager.getInstance().sync(activity, false);
    }

    @Override
    public void onUserInfoChanged(Object object) {
        GGUserInfo info = (GGUserInfo) object;
        if (info != null && info.getVipRedPoint() == 1) {
            boolean needDot = needDailyDot(false);
            setAccountDotVisible(needDot);
        }
    }

    /**
     * Builds a day key from year, month and day of month; Calendar.MONTH counts from 0, so January
     * gives 0. With isReset set, it stores today's key and returns false. Otherwise it returns
     * true when the stored key is empty or differs from today's, so the dot comes back each day
     * until reset.
     */
    public boolean needDailyDot(boolean isReset) {
        boolean show = false;
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append('-')
                .append(calendar.get(Calendar.MONTH)).append('-')
                .append(calendar.get(Calendar.DAY_OF_MONTH));
        String lastTime = SettingsStore.getVipLastRecordTime(this);
        if (isReset) {
            SettingsStore.setVipLastRecordTime(this, builder.toString());
        } else {
            if (TextUtils.isEmpty(lastTime) || !lastTime.equals(builder.toString())) {
                show = true;
            }
        }
        return show;
    }

    public void setAccountDotVisible(boolean show) {
        // accountDot is looked up in onCreate, so a call before that point would dereference null.
        accountDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
