/*
 * Shows the signed-in user's reading statistics: avatar, name and VIP badge, today's and total
 * reading time, books read, a status line and a line chart built from hourly data. onCreate
 * inflates the layout, then initViews finds the views, creates ExperiencePresenter for this view
 * and fills placeholder statistics. After that, loadData asks the presenter to fetch, and the
 * presenter replies through showUserInfo, showExperience and showReadDuration. A bus subscription
 * lives from onStart to onStop, and onDestroy releases the presenter. The exchange link opens a
 * recharge web page.
 */
package jb.activity.mbook.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.cubicline.CubicLineView;
import com.norrobex.protocol.control.dataControl.DCReadExperience;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.avatar.AvatarHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.presenter.ExperienceContract;
import jb.activity.mbook.presenter.ExperiencePresenter;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.utils.OverlayUtils;

public class MyReadExperienceActivity extends BaseActivity<ExperienceContract.Presenter> implements View.OnClickListener, ExperienceContract.View2 {

    private TopView             topView;
    private ImageView           avatarView;
    private TextView            displayNameView;
    private ImageView           vipIconView;
    private TextView            durationTodayView;
    private TextView            durationTotalView, bookTotalView;
    private TextView            readStatusView;
    private LinearLayout        histogramLayout;
    private TextView            statisticsView;
    private TextView            exchangeGuliView;
    /**
     * Overlay view created in code, not in the layout, and handed to OverlayUtils in initViews and
     * again in refreshOverlay.
     */
    private View                maskView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced on each onStart, so it is null before the first start.
     */
    private CompositeDisposable disposables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);
        initViews();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new container is made on every onStart, and onStop calls clear() on the one from the
        // matching start.
        disposables = new CompositeDisposable();
        Flowable<Object> events = RxBus.getInstance().getFlowable();
        disposables.add(events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        if (event instanceof DCReadExperience) {
                        }
                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing on stop means bus events are not delivered while the screen is not visible.
        disposables.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class has finished its own teardown.
        presenter.onDestroy();
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        // Called through the base class; it passes true here where initViews passes false for the
        // same mask.
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void applySkin() {
        super.applySkin();

        // The top bar takes the current skin's toolbar background and search icon.
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this), SkinResources.getSearchIcon(this));
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        avatarView = (ImageView) findViewById(R.id.civ_avatar);
        displayNameView = (TextView) findViewById(R.id.tv_displayName);
        vipIconView = (ImageView) findViewById(R.id.iv_user_vip);
        durationTodayView = (TextView) findViewById(R.id.tv_stat_duration_today);
        durationTotalView = (TextView) findViewById(R.id.tv_stat_duration_total);
        bookTotalView = (TextView) findViewById(R.id.tv_stat_book_total);
        readStatusView = (TextView) findViewById(R.id.tv_read_status);
        histogramLayout = (LinearLayout) findViewById(R.id.ll_histogram);
        statisticsView = (TextView) findViewById(R.id.tv_statistics);
        exchangeGuliView = (TextView) findViewById(R.id.tv_exchange_guli);
        // Only the exchange text gets this listener, and onClick handles that id alone.
        exchangeGuliView.setOnClickListener(this);


        topView.setBackTitleVisibility(View.GONE);
        topView.setBackIconVisibility(View.VISIBLE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setCenterTitle(R.string.read_experience_title);
        topView.setBaseActivity(this);
        maskView = new View(this);
        // The mask colour comes from a resource; OverlayUtils decides how and where it is shown.
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);

        // initSkin runs before applySkin so the top bar is skinned as soon as the views exist.
        initSkin();
        applySkin();

        // 初始化Presenter
        new ExperiencePresenter(this);

        // 默认情况下没有
        bindStatistics(new GGExperienceBean());
    }

    private void loadData() {
        // Relies on the presenter set up when initViews creates ExperiencePresenter(this), which
        // is why onCreate calls initViews first.
        presenter.loadExperience();
    }

    @Override
    public void showUserInfo(GGUserInfo userInfo) {
        // The name comes from UserManager, not from userInfo; only the VIP flag and image source
        // are read from the argument.
        displayNameView.setText(UserManager.getInstance().getDisplayName());

        // Only the value 1 counts as VIP; any other value shows the dark icon.
        if (userInfo.getIsVipUser() == 1) {
            vipIconView.setBackgroundResource(R.drawable.icon_vip_light);
        } else {
            vipIconView.setBackgroundResource(R.drawable.icon_vip_dark);
        }

        AvatarHelper.loadAvatar(avatarView, userInfo.getImgsrc(), R.drawable.mb_head_default);
    }

    @Override
    public void showExperience(final GGExperienceBean experience) {
        // Wrapped in runOnUiThread so the presenter may call it from a background thread; the
        // other show methods have no wrapper and touch views on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null experience leaves the statistics and chart from earlier calls, or the
                // placeholders, unchanged.
                if (experience != null) {
                    //绑定统计项信息
                    bindStatistics(experience);

                    //绑定曲线图信息
                    if (experience.getFavorite_read_time().equals("")) {
                        // An empty favourite-time string shows a fixed "no recent reading" text
                        // instead of a blank line.
                        readStatusView.setText(R.string.no_read_book_recently);
                    } else {
                        readStatusView.setText(experience.getFavorite_read_time());
                    }

                    // A new chart is built on each call, and removeAllViews below drops the
                    // previous one, so repeated results replace the chart rather than stack. It
                    // fills the width at a fixed height of 170dp.
                    CubicLineView lineView = new CubicLineView(MyReadExperienceActivity.this);
                    lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(MyReadExperienceActivity.this, 170.0F)));
                    lineView.setPoints(experience.getHourDatas());
                    lineView.setPadding(0, 0, 0, 0);
                    lineView.setLineColor(0xFF68A2FD); //淡蓝色
                    lineView.setVerticalLineColor(0xFF68A2FD); //淡蓝色
                    // The fill uses the line's RGB with partial alpha 0x53, so the area under the
                    // curve stays translucent against the background drawable.
                    lineView.setFilledColor(0x5368A2FD);
                    lineView.setBackgroundResource(R.drawable.mb_read_experience_graph_bg);

                    histogramLayout.removeAllViews();
                    histogramLayout.addView(lineView);
                }
            }
        });
    }

    @Override
    public void showReadDuration(String duration) {
        // An empty or null duration hides the text view instead of showing a blank line.
        if (!TextUtils.isEmpty(duration)) {
            statisticsView.setText(duration);
        } else {
            statisticsView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定统计信息
     */
    private void bindStatistics(GGExperienceBean experience) {
        // Values are turned into strings first because their character lengths set the span ranges
        // below.
        String todayValue = String.valueOf(experience.getToday_read_time());
        String totalValue = String.valueOf(experience.getTotal_read_time());
        String bookValue = String.valueOf(experience.getTotal_read_rook());

        String todayStr = getString(R.string.statistics_duration_today_format, todayValue);
        String totalStr = getString(R.string.statistics_duration_total_format, totalValue);
        String bookStr = getString(R.string.statistics_book_total_format, bookValue);

        SpannableStringBuilder todaySpan = new SpannableStringBuilder(todayStr);
        // Spans assume each formatted value starts at character index 5: the value is coloured
        // orange and the next two characters gray (one for the book count). For example,
        // todayValue "35" colours indices 5–6 orange and 7–8 gray. If the format string moves the
        // placeholder, the colours fall on other characters, and setSpan throws if an end index
        // passes the string length.
        todaySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + todayValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        todaySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + todayValue.length(), 5 + todayValue.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder totalSpan = new SpannableStringBuilder(totalStr);
        totalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + totalValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + totalValue.length(), 5 + totalValue.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder bookSpan = new SpannableStringBuilder(bookStr);
        bookSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_orange)), 5, 5 + bookValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_default)), 5 + bookValue.length(), 5 + bookValue.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        durationTodayView.setText(todaySpan);
        durationTotalView.setText(totalSpan);
        bookTotalView.setText(bookSpan);
    }

    @Override
    public void onClick(View view) {
        // Only tv_exchange_guli is handled; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.tv_exchange_guli:
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                // The page address travels in RechargeActivity.EXTRA_URL for that activity to
                // load.
                intent.putExtra(RechargeActivity.EXTRA_URL, "http://books.example/webApp/activities/exchangebyread/index.html");
                startActivity(intent);
                break;
        }
    }
}
