/*
 * Start-up screen that runs data migration and presenter setup off the main thread, shows a cached
 * time-based ad image unless the current hour falls in a fixed promotion window, and after a
 * three-second countdown either shows five guide pages or opens BookFragmentActivity. In parallel
 * it fetches fresh start-display data, preloads its images to disk and stores the list in
 * LocalSettings for showStartAd to read on a later start. The guide screen offers third-party,
 * account or auto login; a successful login stores the credentials, broadcasts the old user id and
 * moves on to the book screen. countDownDisposable is shared by the countdown, the ad click and
 * onDestroy.
 */
package jb.activity.mbook.ui.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrobex.AppConfig;
import com.norrobex.PresenterFactory;
import com.norrobex.bookrecord.BookDataMigrator;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCStartDisplayAtTimeList;
import com.norrobex.protocol.data.StartDisplayItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.old.SimpleRequestCallback;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.storage.UserInfoStore;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.user.LoginActivity;
import jb.activity.mbook.ui.widget.indicator.Indicator;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.ResourceUtils;
import jb.activity.mbook.utils.ThirdPartyLogin;

import org.json.JSONException;

/**
 * 开机启动广告
 */
public class GGStartActivity extends GGBaseActivity implements ThirdPartyLogin.LoginCallback {

    /**
     * Start-up ad image view; showStartAd sets its background from the disk cache and keeps the ad
     * href in its tag for the click handler.
     */
    @BindView(R.id.iv_ad)
    View iv_ad;
    /**
     * Receives a channel-specific image only while isPromotionPeriod finds the current hour inside
     * its window.
     */
    @BindView(R.id.shoufa)
    ImageView ivShouFa;
    @BindView(R.id.norrobex_logo)
    View norrobex_logo;
    @BindView(R.id.loading)
    View viewLoading;
    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.view_guide)
    View view_guide;
    @BindView(R.id.indicator)
    Indicator indicator;

    @BindView(R.id.tv_start_read)
    TextView tv_start_read;

    /**
     * Login choices on the guide screen; hidden in favour of tv_start_read when a user id is
     * already stored.
     */
    @BindView(R.id.ll_login_panel)
    View ll_login_panel;

    private int networkType;

    private DCStartDisplayAtTimeList startDisplayList;

    /**
     * Set on the main thread after the background setup finishes, when AppConfig reports a first
     * launch or a new version; decides whether the countdown ends on the guide pages or on the
     * book screen.
     */
    private boolean showGuide = false;
    /**
     * Shared by the countdown, the ad click handler and onDestroy; each disposes it so the
     * countdown stops navigating once the user has moved on.
     */
    private Disposable countDownDisposable;
    /**
     * Tick at which the countdown ends: ticks are numbered from 0 at one-second spacing, so 3 is
     * reached about three seconds after startCountDown.
     */
    private int skipSeconds = 3;
    private Intent launchIntent;
    private ThirdPartyLogin loginHelper;
    private UserRequest userRequest;

    @Override public int getLayoutId() {
        return R.layout.mvp_activity_start;
    }

    /**
     * Only sets up helpers and starts loadStartupData; the logged duration covers the synchronous
     * part, not the background work.
     */
    @Override public void initViews() {
        long start = System.currentTimeMillis();
        userRequest = Http.http.createApi(UserRequest.class);
        loginHelper = new ThirdPartyLogin(this, this);
        networkType = NetworkUtil.getNetworkType(this);
        launchIntent = getIntent();
        launchIntent.setAction("");
        loadStartupData();
        LogUtil.log("spand time=>" + (System.currentTimeMillis() - start));
    }

    /**
     * Single handler for every click bound in the view binding; start_bg only reacts when its tag
     * holds an href.
     */
    @OnClick({R.id.tv_start_read, R.id.start_bg, R.id.tv_wechat_login, R.id.tv_qq_login, R.id.tv_account_login, R.id.tv_auto_login})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.start_bg:
                if (view.getTag() != null) {
                    viewLoading.setVisibility(View.VISIBLE);
                    openBookFragment((String) view.getTag());
                }
                break;
            case R.id.tv_wechat_login:
                loginHelper.loginWithWeChat();
                break;
            case R.id.tv_qq_login:
                loginHelper.loginWithQQ();
                break;
            // Hands over to the account login screen and closes this one.
            case R.id.tv_account_login:
                startTargetActivity(LoginActivity.class);
                finish();
                break;
            case R.id.tv_auto_login:
                loginAutomatically();
                break;
            // showGuidePages makes this button visible when a user id is stored, so the reader
            // goes straight to the book screen.
            case R.id.tv_start_read:
                openBookFragment();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored auto-login request; the loading dialog is dismissed on both outcomes, and
     * on success onLoginSuccess stores the user and leaves for the book screen.
     */
    private void loginAutomatically() {
        this.showLoadingDialog();
        userRequest.autoLogin(RequestImpl.getAutoLogin())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<GGLoginInfo>() {
                @Override public void accept(GGLoginInfo ggLoginInfo) throws Exception {
                    onLoginSuccess(ggLoginInfo);
                    GGStartActivity.this.dismissLoadingDialog();
                }
            }, new Consumer<Throwable>() {
                // A failure leaves the user on the guide screen with the error message as a toast.
                @Override public void accept(Throwable throwable) throws Exception {
                    LogUtil.error(throwable);
                    ToastUtils.showShortToast(GGStartActivity.this, throwable.getMessage());
                    GGStartActivity.this.dismissLoadingDialog();
                }
            });
    }

    /**
     * Migration and presenter creation run on an io thread; only after they finish does the main
     * thread pick showGuide, request fresh ad data and start the countdown. The settings attach
     * and cached-ad display below run at once, before that background work completes.
     */
    private void loadStartupData() {
        // 耗时操作放到异步
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                new BookDataMigrator().migrateIfNeeded(GGStartActivity.this.getApplicationContext());
                PresenterFactory.getInstance().createPresenter(GGStartActivity.this);
                // The single placeholder emission only signals that setup is done.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override public void accept(Object o) throws Exception {
                if (AppConfig.isFirstLaunch) {
                    showGuide = true;
                } else if (AppConfig.isNewVersion) {
                    showGuide = true;
                }
                requestStartDisplay();
                startCountDown();
            }
        }, new Consumer<Throwable>() {
            // On a setup failure showGuide stays false and no fresh ad data is requested, so the
            // countdown goes straight to the book screen.
            @Override public void accept(Throwable throwable) throws Exception {
                LogUtil.error(throwable);
                startCountDown();
            }
        });
        // Attached before showStartAd, which reads the cached ad list from LocalSettings.
        LocalSettings.getInstance().attach(this);
        // During the promotion window the channel image takes the place of the start-up ad.
        if (!isPromotionPeriod()) {
            showStartAd();
        }
    }

    /**
     * Ticks every second on the main thread; the first tick reaching skipSeconds navigates once
     * and disposes the subscription so no later tick navigates again.
     */
    private void startCountDown() {
        btnSkip.setOnClickListener(this);
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
                @Override public void accept(Long time) throws Exception {
                    LogUtil.log("CountDown ==>>>" + time);
                    // With skipSeconds at 3, ticks 0, 1 and 2 only log; tick 3 triggers
                    // navigation.
                    if (time >= skipSeconds) {
                        if (showGuide) {
                            showGuidePages();
                        } else {
                            openBookFragment(null);
                        }
                        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                            countDownDisposable.dispose();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors are only logged, so a failed countdown leaves the screen in place.
                @Override public void accept(Throwable throwable) throws Exception {
                    LogUtil.log("Throwable ==>>>" + throwable.getMessage());
                }
            });
    }

    // region 引导页
    private void showGuidePages() {
        view_guide.setVisibility(View.VISIBLE);
        // A non-empty stored user id, as set by handleLoginSuccess, counts as logged in, so the
        // read button replaces the login panel.
        if (!TextUtils.isEmpty(AppConfig.getBuglyUid())) {
            tv_start_read.setVisibility(View.VISIBLE);
            ll_login_panel.setVisibility(View.GONE);
        }
        String thisGuidedName;
        int imageId;
        List<View> pages = new ArrayList<>();
        // Page images are looked up by name, bg_guide_1 to bg_guide_5, so adding a page needs both
        // a drawable with the next number and a higher loop bound.
        for (int i = 1; i <= 5; i++) {
            View pageView = LayoutInflater.from(this).inflate(R.layout.mvp_guide_default, null);
            thisGuidedName = "bg_guide_" + i;
            imageId = ResourceUtils.getResourceId(this, thisGuidedName, "drawable");
            ImageView iv_content = pageView.findViewById(R.id.iv_content);
            iv_content.setImageResource(imageId);
            pages.add(pageView);
        }
        // The limit equals the page count, so all five inflated pages stay attached once added.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        indicator.setPager(viewPager);
    }

    /**
     * href travels as the start_intent_href extra and may be null, as from the countdown, meaning
     * no specific target; finishing keeps back navigation from returning here.
     */
    private void openBookFragment(String href) {
        Intent intent = new Intent(this, BookFragmentActivity.class);
        intent.putExtra("start_intent_href", href);
        startActivity(intent);
        finish();
    }
    // endregion

    /*=============================启动页广告start===================================*/
    private void showStartAd() {
        // Current time as a 14-digit yyyyMMddHHmmss string, turned into a long and back to text
        // before getStartDisplayItem parses it into a Calendar.
        String currentTime = Long.parseLong(SystemUtils.formatNow("yyyyMMddHHmmss")) + "";
        StartDisplayItem startDisplayItem = getStartDisplayItem(currentTime);
        // Nothing is shown when no cached item covers the current time.
        if (startDisplayItem != null) {
            String imgURL = startDisplayItem.getImgsrc();
            if (imgURL != null && !imgURL.equals("")) {
                // 从磁盘中读取图片
                Bitmap bitmap = ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir, imgURL);
                if (bitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    iv_ad.setBackgroundDrawable(bd);
                    iv_ad.setVisibility(View.VISIBLE);
                    // Only an ad with an href becomes clickable and gets the skip button;
                    // otherwise the skip button is hidden and the ad stays until the countdown
                    // ends.
                    if (startDisplayItem.getHref() != null && startDisplayItem.getHref().length() > 0) {
                        btnSkip.setVisibility(View.VISIBLE);
                        iv_ad.setTag(startDisplayItem.getHref());
                        iv_ad.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // The listener removes itself first so a second tap cannot start
                                // the book screen twice.
                                iv_ad.setOnClickListener(null);
                                Object objUrl = v.getTag();
                                if (objUrl != null && objUrl instanceof String) {
                                    String url = (String) objUrl;
                                    viewLoading.setVisibility(View.VISIBLE);
                                    Intent intent = new Intent(GGStartActivity.this, BookFragmentActivity.class);
                                    LogUtil.log("onclick url=>" + url);
                                    intent.putExtra("start_intent_href", url);
                                    startActivity(intent);
                                    finish();
                                    // Disposed after leaving so the countdown does not open a
                                    // second book screen.
                                    if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                                        countDownDisposable.dispose();
                                    }
                                }
                            }
                        });
                        norrobex_logo.setVisibility(View.GONE);
                    } else {
                        btnSkip.setVisibility(View.GONE);
                    }
                } else {
                    // Image missing from disk: preload every image of the list that the
                    // getStartDisplayItem call above stored in startDisplayList, so a later start
                    // can show it.
                    cacheStartDisplay(startDisplayList);
                }
            }
        }
    }

    /**
     * Parses the cached list on each call, stores it in startDisplayList as a side effect, and
     * returns the first entry whose getStartDisplayItemByTime accepts the time; returns null for
     * empty settings, an unparsable time or a JSON error.
     */
    public StartDisplayItem getStartDisplayItem(String currentTime) {
        StartDisplayItem startDisplayItem = null;
        try {
            String startDisplayInfos = LocalSettings.getInstance().getString("tart_display_start_infos", "");
            Calendar calendar = SystemUtils.parseDate(currentTime, "yyyyMMddHHmmss");
            if (startDisplayInfos != null && startDisplayInfos.length() > 0 && calendar != null) {
                startDisplayList = new DCStartDisplayAtTimeList(startDisplayInfos.getBytes());
                for (StartDisplayItem temp : startDisplayList.getStartDisplaylist()) {
                    startDisplayItem = temp.getStartDisplayItemByTime(calendar);
                    if (startDisplayItem != null) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return startDisplayItem;
    }

    // 进行网络启动数据请求
    protected void requestStartDisplay() {
        // The response only refreshes the cache: showStartAd has already run for this start, so
        // new data appears on a later one. Responses of any other type are ignored.
        ProtocolRequest displayRequest = new ProtocolRequest(4491);
        displayRequest.setListenerRef(new SimpleRequestCallback() {
            @Override
            public void handleData(ProtocolRequest request, IControl control) {
                LogUtil.log(control);
                if (control != null && control instanceof DCStartDisplayAtTimeList) {
                    cacheStartDisplay(control);
                }
            }
        }, true);
        displayRequest.submit();
    }

    /**
     * Preloads each non-empty image URL into AppConfig.coverCacheDir with no callback, then stores
     * the list's toString in settings; getStartDisplayItem rebuilds the list from those bytes, so
     * toString must give the form the DCStartDisplayAtTimeList constructor parses. A null list is
     * skipped without storing.
     */
    private void cacheStartDisplay(IControl control) {
        DCStartDisplayAtTimeList displayAtTimeList = (DCStartDisplayAtTimeList) control;
        if (displayAtTimeList != null) {
            List<StartDisplayItem> startDisplaylist = displayAtTimeList.getStartDisplaylist();
            if (startDisplaylist != null) {
                for (int i = 0; i < startDisplaylist.size(); i++) {
                    String imgURL = startDisplaylist.get(i).getImgsrc();
                    if (imgURL != null && !imgURL.equals("")) {
                        // 预加载保存图片到磁盘,如果后面读取时能够读取磁盘中的图片，则ok
                        ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imgURL, null);
                    }
                }
                LocalSettings.getInstance().setTartDisplayStartInfos(displayAtTimeList.toString());
            }
        }
    }

    /**
     * Compares yyyyMMddHH values as longs; with fixed-width digits numeric order equals time
     * order, so the window is inclusive at both ends to the hour. Inside it, three channel values
     * each get their own image, other channels keep the default, and returning true suppresses the
     * ad.
     */
    private boolean isPromotionPeriod() {
        String startTime = "2018011700";
        String endedTime = "2018012200";
        String curreTime = SystemUtils.formatNow("yyyyMMddHH");
        long startTimeL = Long.parseLong(startTime);
        long endedTimeL = Long.parseLong(endedTime);
        long curreTimeL = Long.parseLong(curreTime);
        boolean isPromotion = false;
        LogUtil.log("startTime=>" + startTimeL);
        LogUtil.log("endedTime=>" + endedTimeL);
        LogUtil.log("curreTime=>" + curreTime);
        if (startTimeL <= curreTimeL && endedTimeL >= curreTimeL) {
            if ("3w360tq".equals(AppInfo.channel)) {
                ivShouFa.setImageResource(R.drawable.startlogo_360);
            } else if ("Mtbaidu".equals(AppInfo.channel)) {
                ivShouFa.setImageResource(R.drawable.startlogo_baidu);
            } else if ("Mtzhy".equals(AppInfo.channel)) {
                ivShouFa.setImageResource(R.drawable.startlogo_huawei);
            }
            isPromotion = true;
        }
        return isPromotion;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result so the third-party login flow started by loginHelper receives its
        // callback.
        loginHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        // Stops pending ticks so none navigates after the activity is gone.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override public void onLoginSuccess(GGLoginInfo loginInfo) {
        handleLoginSuccess(loginInfo);
    }

    /**
     * A null result is ignored and the user stays on this screen.
     */
    private void handleLoginSuccess(GGLoginInfo loginInfo) {
        if (loginInfo != null) {
            LogUtil.log(loginInfo);
            UserInfoStore.loginInfo = loginInfo;
            UserInfoStore.saveToken();
            LogUtil.log("广播通知全局登录成功");
            // Read before being replaced so the broadcast can carry the previous id.
            String oldggnum = AppConfig.getBuglyUid();
            AppConfig.setBuglyUid(String.valueOf(loginInfo.getGgid()));
            AppConfig.loginPassword = loginInfo.getPass();
            AppConfig.loginAccount = loginInfo.getAccount();
////////////////个人信息等/////////////////
            UserInfoPrefs.getInstance().saveUserInfo();

            // Announces the user change, with the old id under oldggnum, to any registered
            // receivers.
            Intent intent = new Intent();
            intent.setAction("action_ggnum_chg");
            intent.putExtra("oldggnum", oldggnum);
            sendBroadcast(intent);

            openBookFragment();
            finish();
        }
    }

}
