/*
 * Drives the account screen: it shows the user's profile, balances, VIP state and reading
 * statistics, and sends taps on its rows to other screens. The constructor inflates the layout and
 * adds it to the parent, binds the views, creates a UserHeadPresenter and subscribes to the RxBus
 * singleton; release() ends that subscription. refreshData() runs on resume and on
 * swipe-to-refresh, and asks UserManager and model for fresh data, which arrive through
 * showUserInfo and showExperience. showUserInfo compares balances across calls, may raise a popup,
 * and ends by calling showAccountConfirm, whose dialog result comes back through onSmsReceived.
 * The renew switch state lives in the static AppConfig.statusBarHeight, and BusAutoEvent posts
 * change it too.
 */
package jb.activity.mbook.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.consumerecord.BookConsumeRecordActivity;
import com.norrobex.fragment.BaseFragment;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.help.HelpAboutActivity;
import com.norrobex.help.HelpActivity;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.rechargerecord.BookRechargeRecordActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.user.EditUserInfoActivity;
import com.norrobex.util.UrlParams;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.ModifyPasswordDialog;
import com.norrobex.view.dialog.SmsCodeListener;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.rxbus.BusAutoEvent;
import jb.activity.mbook.bean.rxbus.BusVipDotEvent;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.bookcoupons.BookCouponsRecordActivity;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.presenter.UserHeadContract;
import jb.activity.mbook.presenter.UserHeadPresenter;
import jb.activity.mbook.utils.DialogController;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.LogUtil;

public class AccountFragment extends BaseFragment<UserHeadContract.Presenter> implements View.OnClickListener, SmsCodeListener, UserHeadContract.View2 {

    /**
     * Stays true until the first showUserInfo call finishes, so the balance-change popup can never
     * fire for the first balance seen.
     */
    private boolean firstLoad = true;
    /**
     * Balance from the previous non-null showUserInfo call; it starts at 0 but is only compared
     * once firstLoad is false.
     */
    private int lastBalance = 0;
    /**
     * Lets refreshData show the not-logged-in tip at most once for each fragment instance.
     */
    private boolean unloginTipPending = true;

    /**
     * Last value passed to showUserInfo. While it is null, several onClick branches either do
     * nothing or open LoginActivity instead.
     */
    private GGUserInfo userInfo;
    private RxBus eventBus;
    /**
     * Set in subscribeRxBus and disposed only in release().
     */
    private io.reactivex.disposables.Disposable busDisposable;

    private SwipeRefreshLayout refreshLayout;
    //头部
    private TopView topView;
    //开通vip文字提示
    private TextView openVipText;
    //用户名
    private TextView displayNameText;
    private TextView ggNameText;
    //余额显示
    private TextView rechargeAndSendText;
    //vip图标
    private ImageView vipIcon;
    //自动续费开关
    private ImageView renewSwitcher;
    //头像
    private ImageView avatarImage;
    //续费状态
    private TextView renewStateText;
    //今日阅读
    private TextView durationTodayText;
    //累计阅读
    private TextView durationTotalText;
    //书本总数
    private TextView bookTotalText;
    private TextView readDurationText;
    //QQ客服
    private TextView qqServiceText;
    //vip文字提示
    private TextView vipTipText;
    //充值文字提示
    private TextView rechargeTipText;
    //vip提示小圆点
    private View viewVipDot;

    //充值中心
    private RelativeLayout rlRecharge;
    private ImageView rechargeTipIcon;
    //签到有礼
    private RelativeLayout rlSign;
    //会员中心、续费会员
    private RelativeLayout rlVip;
    //我的包月
    private RelativeLayout rlOrder;
    //我的优惠券
    private RelativeLayout rlCoupon;
    //消费记录
    private RelativeLayout rlConsumeRecord;
    //充值赠送记录
    private RelativeLayout rlRechargeRecord;
    //自动续费管理
    private RelativeLayout rlConsumeRenew;
    //意见反馈
    private RelativeLayout rlFeedBack;
    //关于我们
    private RelativeLayout rlAbout;

    private DialogController helper;

    /**
     * Order matters: rootView is set and attached before initViews runs its findView lookups, and
     * initViews binds renewSwitcher before subscribeRxBus can deliver a BusAutoEvent that changes
     * its image.
     */
    public AccountFragment(BaseActivity activity, ViewGroup parent) {
        super(activity, parent);
        rootView = createView(activity);
        parent.addView(rootView);
        initViews();
        subscribeRxBus();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Resets the teaching-book account flag in LocalSettings whenever this view initialises
        // with the flag set.
        if (LocalSettings.getInstance().isTeachingBookAccount()) {
            LocalSettings.getInstance().setTeachingBookAccount(false);
        }
    }

    @Override
    protected View createView(Activity activity) {
        super.createView(activity);
        // Inflated with no parent and attachToRoot false; the constructor adds the result to the
        // parent itself.
        return LayoutInflater.from(activity).inflate(R.layout.layout_book_user_account, null, false);
    }

    private void initViews() {

        helper = new DialogController(activity);

        topView = (TopView) findView(R.id.topview);
        openVipText = (TextView) findView(R.id.tv_open_vip_service);
        displayNameText = (TextView) findView(R.id.tv_displayName);
        ggNameText = (TextView) findView(R.id.tv_gg_name);
        rechargeAndSendText = (TextView) findView(R.id.tv_recharge_and_send);
        vipIcon = (ImageView) findView(R.id.iv_user_vip);
        renewSwitcher = (ImageView) findView(R.id.iv_renew_switcher);
        rechargeTipIcon = (ImageView) findView(R.id.iv_recharge_tip);

        avatarImage = (ImageView) findView(R.id.civ_user_avatar);
        renewStateText = (TextView) findView(R.id.tv_renew_state);
        durationTodayText = (TextView) findView(R.id.tv_stat_duration_today);
        durationTotalText = (TextView) findView(R.id.tv_stat_duration_total);
        bookTotalText = (TextView) findView(R.id.tv_stat_book_total);
        readDurationText = (TextView) findView(R.id.tv_read_duration_for_g);
        qqServiceText = (TextView) findView(R.id.tv_qq_service);
        vipTipText = (TextView) findView(R.id.tv_vip_tip);
        rechargeTipText = (TextView) findView(R.id.tv_recharge_tip);
        viewVipDot = findView(R.id.view_vip_dot);

        // The service-link view only acts on a tap when its tag holds an action, and showUserInfo
        // is what sets that tag.
        findView(R.id.rl_experience).setOnClickListener(this);
        openVipText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        readDurationText.setOnClickListener(this);
        qqServiceText.setOnClickListener(this);

        rlRecharge = (RelativeLayout) findView(R.id.rl_recharge);
        rlSign = (RelativeLayout) findView(R.id.rl_sign);
        rlVip = (RelativeLayout) findView(R.id.rl_vip);
        rlOrder = (RelativeLayout) findView(R.id.rl_order);
        rlCoupon = (RelativeLayout) findView(R.id.rl_coupon);
        rlConsumeRecord = (RelativeLayout) findView(R.id.rl_consume_record);
        rlRechargeRecord = (RelativeLayout) findView(R.id.rl_recharge_send);
        rlConsumeRenew = (RelativeLayout) findView(R.id.rl_consume_renew);
        rlFeedBack = (RelativeLayout) findView(R.id.rl_feedback);
        rlAbout = (RelativeLayout) findView(R.id.rl_about_us);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);

        rlRecharge.setOnClickListener(this);
        rlSign.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        rlCoupon.setOnClickListener(this);
        rlConsumeRecord.setOnClickListener(this);
        rlRechargeRecord.setOnClickListener(this);
        rlConsumeRenew.setOnClickListener(this);
        rlFeedBack.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        renewSwitcher.setOnClickListener(this);
        // The two custom top-bar icons lead to the fl_custom_1 branch (message centre) and the
        // fl_custom_2 branch (HelpActivity) in onClick.
        topView.setCustom1Resource(R.drawable.ico_user_message);
        topView.setCustom2Resource(R.drawable.ico_user_setting);
        topView.getViewCustom1().setOnClickListener(this);
        topView.getViewCustom2().setOnClickListener(this);
        topView.setCenterTitleVisibility(View.GONE);
        topView.setBaseActivity(activity);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.getLeftTextView().setVisibility(View.VISIBLE);
        topView.setLeftTitle(R.string.mb_tab_bottom_view_5);
        topView.setBackTitleVisibility(View.GONE);
        topView.setBackIconVisibility(View.GONE);
        topView.getBackView().setOnClickListener(null);

        // Same singleton that subscribeRxBus listens to; onClick and updateVipDot post
        // ShelfSwitchEvent and BusVipDotEvent on it.
        eventBus = RxBus.getInstance();
        // Built with this view, and no reference is kept here; later presenter work goes through
        // model.
        new UserHeadPresenter(this);

        // Fills the three statistics rows from a freshly built bean, so they show its default
        // values until showExperience delivers real ones.
        showReadingStats(new GGExperienceBean());
        // A statusBarHeight of exactly 1 shows the renew switch as on; any other value shows it as
        // off.
        setSwitcherState((AppConfig.statusBarHeight == 1) ? true : false);
        // A pull runs the same refreshData as onResume, and showExperience stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }

    private void subscribeRxBus() {
        // observeOn moves delivery to the main thread, so accept can touch views directly. Only
        // BusAutoEvent changes anything, through its show flag; every other event is logged and
        // ignored.
        busDisposable = RxBus.getInstance().getFlowable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {

                    @Override
                    public void accept(Object t) throws Exception {
                        LogUtil.log("accept...change");
                        if (t instanceof BusAutoEvent) {
                            setSwitcherState(((BusAutoEvent) t).show);
                        }
                    }
                });
    }

    public void release() {
        // Works only after construction, because the constructor sets busDisposable; once it is
        // disposed, BusAutoEvent posts no longer reach the switch.
        busDisposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads user info, avatar and statistics each time the screen resumes.
        refreshData();
    }

    public void refreshData() {
        // A non-null, non-empty uid from AppConfig counts as logged in here; UserManager then
        // refreshes the user info, passing the comment-notify setting from SettingsStore.
        if (AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().length() > 0) {
            UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(activity));
            if (AppConfig.hasNewMessage) {
            }
        } else if (unloginTipPending) {
            unloginTipPending = false;
            showMessage(activity.getString(R.string.unlogin_tips));
        }
        // The avatar and reading experience reload in both cases; showExperience is what ends the
        // swipe spinner.
        model.loadHead(avatarImage);
        model.loadExperience();
    }

    @Override
    public int getFragmentId() {
        // The id comes from the model, not from a constant in this class.
        return model.getFunId();
    }

    @Override
    public void onClick(View view) {
        // One Intent is built per click and gets its target class in the matching branch; an id
        // with no case leaves it unused.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_open_vip_service:
                // Needs loaded user info; without it the tap does nothing.
                if (userInfo != null) {
                    Analytics.onEvent(activity, "account_vip_access");
                    intent.setClass(activity, RechargeActivity.class);
                    intent.putExtra(RechargeActivity.EXTRA_URL, "https://books.example/webApp/vip/index.html");
                    activity.startActivity(intent);
                }
                break;
            case R.id.civ_user_avatar:
                // With user info loaded this opens profile editing, otherwise the login screen.
                if (userInfo != null) {
                    intent.setClass(activity, EditUserInfoActivity.class);
                    activity.startActivity(intent);
                    Statistics.incrementBehaviorCount("account_face");
                } else {
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.rl_experience:
                if (userInfo != null) {
                    intent.setClass(activity, MyReadExperienceActivity.class);
                    activity.startActivity(intent);
                    Statistics.incrementBehaviorCount("account_read_ex");
                } else {
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.tv_read_duration_for_g:
                intent.setClass(activity, RechargeActivity.class);
                intent.putExtra(RechargeActivity.EXTRA_URL, "https://books.example/webApp/activities/exchangebyread/index.html");
                activity.startActivity(intent);
                break;
            case R.id.tv_qq_service:
                // The tag is the action of the first link set in showUserInfo; when there are no
                // links the view is hidden.
                if (view.getTag() != null) {
                    String serverOrder = view.getTag().toString();
                    ProtocolPageTool.handleServerOrder(activity, null, serverOrder, 0);
                }
                break;
            case R.id.rl_recharge:
                // Without user info a message is shown instead of opening the recharge screen.
                if (userInfo != null) {
                    intent.setClass(activity, RechargeActivity.class);
                    activity.startActivity(intent);
                    Statistics.incrementBehaviorCount("account_charge");
                } else {
                    showMessage(activity.getString(R.string.controller_1));
                }
                break;
            case R.id.rl_sign:
                intent.setClass(activity, SignActivity.class);
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("account_sign");
                break;
            case R.id.rl_vip:
                if (userInfo != null) {
                    Analytics.onEvent(activity, "account_my_vip");
                    intent.setClass(activity, RechargeActivity.class);
                    intent.putExtra(RechargeActivity.EXTRA_URL, "https://books.example/webApp/vip/index.html");
                    activity.startActivity(intent);
                    // Passing true tells the model the VIP entry was clicked, and the state it
                    // returns drives both the dot and the bus event.
                    updateVipDot(true);
                }
                break;
            case R.id.rl_order:
                intent.setClass(activity, RechargeActivity.class);
                intent.putExtra(RechargeActivity.EXTRA_URL, "https://books.example/webApp/subscribe/personalSubscribeList.html");
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("account_my_baoyue");
                break;
            case R.id.rl_coupon:    //我的优惠券
                intent.setClass(activity, BookCouponsRecordActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.rl_consume_record:
                intent.setClass(activity, BookConsumeRecordActivity.class);
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("account_consume_list");
                break;
            case R.id.rl_recharge_send:
                intent.setClass(activity, BookRechargeRecordActivity.class);
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("account_charge_list");
                break;
            case R.id.iv_renew_switcher:
                // Toggles the global flag between 1 and 0; any other value is left unchanged but
                // is still logged and saved through SettingsStore. Example: 1 becomes 0, the
                // switch shows off, and 0 is stored.
                if (AppConfig.statusBarHeight == 1) {
                    AppConfig.statusBarHeight = 0;
                    setSwitcherState(false);
                } else if (AppConfig.statusBarHeight == 0) {
                    AppConfig.statusBarHeight = 1;
                    setSwitcherState(true);
                }
                LogUtil.log("auto" + AppConfig.statusBarHeight);
                SettingsStore.setAutoSetting(activity, AppConfig.statusBarHeight);
                break;
            case R.id.rl_feedback:
                intent.setClass(activity, FeedBackActivity.class);
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("about_feedback");
                break;
            case R.id.rl_about_us:
                intent.setClass(activity, HelpAboutActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.fl_left_custom:
                // Posts ShelfSwitchEvent only when the bus has subscribers.
                if (eventBus.hasSubscribers()) {
                    eventBus.post(new ShelfSwitchEvent());
                }
                break;
            case R.id.fl_custom_1:
                // Opening the message centre clears the global new-message flag and stores the
                // current time under NewMsgNotify; showUserInfo then keeps the top-bar dot hidden
                // for the next 24 hours.
                if (AppConfig.hasNewMessage) {
                    AppConfig.hasNewMessage = false;
                    SettingsStore.setLong(activity, "NewMsgNotify", System.currentTimeMillis());
                    if (userInfo != null) {
                        userInfo.setHasNewMsgNotify(false);
                    }
                }
                intent.setClass(activity, BookMsgCenterActivity.class);
                activity.startActivity(intent);
                // The dot is cleared on every tap, even when no new-message flag was set.
                topView.setCustom1Dot(false);
                Statistics.incrementBehaviorCount("account_msg_cen");
                break;
            case R.id.fl_custom_2:
                intent.setClass(activity, HelpActivity.class);
                activity.startActivity(intent);
                Statistics.incrementBehaviorCount("bc_setting");
                break;
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Re-applies the skin's toolbar background and search icon to the top bar after the base
        // class handles the change.
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(topView.getContext()), SkinResources.getSearchIcon(topView.getContext()));
    }

    @Override
    public void showUserInfo(GGUserInfo info) {
        // A null info switches the screen to the logged-out layout in the else branch.
        userInfo = info;
        if (userInfo != null) {
            //查看充值赠送记录
            if (userInfo.getRechargetip() > 0) {
                rechargeTipIcon.setVisibility(View.VISIBLE);
                rechargeTipText.setVisibility(userInfo.getRechargetip() == 2 ? View.VISIBLE : View.GONE);
            } else {
                rechargeTipIcon.setVisibility(View.GONE);
                rechargeTipText.setVisibility(View.GONE);
            }

            if (userInfo.getIsVipUser() == 1) {
                openVipText.setVisibility(View.GONE);
                vipIcon.setBackgroundResource(R.drawable.icon_vip_light);

                // For a VIP with the red-point flag, updateVipDot(false) asks the model and posts
                // a BusVipDotEvent. The block below then sets the dot's visibility again from
                // getVipRedPoint, so on this screen the flag decides.
                if (userInfo.getVipRedPoint() == 1) {
                    updateVipDot(false);
                }
            } else {
                openVipText.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.icon_vip_dark);
            }

            if (userInfo.getVipRedPoint() == 1) {
                viewVipDot.setVisibility(View.VISIBLE);
            } else {
                viewVipDot.setVisibility(View.GONE);
            }

            // 1000 * 60 * 60 * 24 is one day in milliseconds. Example: if the message centre was
            // opened 3 hours ago, the dot stays hidden even when the info reports new messages;
            // after 25 hours, isHasNewMsgNotify decides.
            long currentTime = System.currentTimeMillis();
            long oldTime = SettingsStore.getLong(activity, "NewMsgNotify"); //上次查看右上角时间
            if ((currentTime - oldTime) < 1000 * 60 * 60 * 24) {
                topView.setCustom1Dot(false);
            } else {
                topView.setCustom1Dot(userInfo.isHasNewMsgNotify());
            }

            vipTipText.setText(userInfo.getVipTipMsg());
            displayNameText.setText(UserManager.getInstance().getDisplayName());
            displayNameText.setClickable(false);
            ggNameText.setText(activity.getString(R.string.string_gg_num_format, userInfo.getGgid()));
            // The popup needs three things: this is not the first showUserInfo call, the balance
            // differs from the last one seen, and loginPassword equals a fixed literal. Example:
            // balances 100 and then 150 on two calls show it once, and a third call at 150 does
            // not.
            if (!firstLoad && userInfo.getBalance() != lastBalance && AppConfig.loginPassword.equals("norrobex")) {
                // The host activity must be a BookFragmentActivity, or the cast throws
                // ClassCastException.
                BookFragmentActivity ba = (BookFragmentActivity) activity;
                String title = ba.getString(R.string.bookaccountfragment_16);
                String msg = title;
                String tipTitle = ba.getString(R.string.tip_title);
                String btn1 = ba.getString(R.string.bookaccountfragment_17);
                String btn2 = ba.getString(R.string.bookaccountfragment_18);
                String sms = "";
                String srcPort = "";
                // This inner listener handles dialog -2090 instead of the fragment's
                // onSmsReceived. Its button 1 opens ModifyPasswordDialog, and every result cancels
                // a non-null dialog.
                ba.showReaderPopupText(new SmsCodeListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onSmsReceived(DialogInterface dialog, int dialogId, int which, String sms) {
                        if (which == 1) {
                            new ModifyPasswordDialog(activity).show();
                        }
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }

                    @Override
                    public Object extractCode(String sms) {
                        return null;
                    }

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                }, -2090, null, msg, tipTitle, btn1, btn2, sms, srcPort);
            }
            // Updated on every non-null call, so the next comparison uses this balance.
            lastBalance = userInfo.getBalance();

            // The charged and gift balances fill the two slots of the recharge_and_send format
            // string.
            String recharges = String.valueOf(userInfo.getChargebalance());
            String gifts = String.valueOf(userInfo.getGiftbalance());
            String data = activity.getString(R.string.recharge_and_send, recharges, gifts);
            rechargeAndSendText.setText(data);
            rechargeAndSendText.setVisibility(View.VISIBLE);

            List<GGUserInfo.LinksBean> links = userInfo.getLinks();
            // Only the first link is used: its title becomes the text, and its action becomes the
            // tag that onClick passes to ProtocolPageTool.
            if (links != null && links.size() > 0) {
                qqServiceText.setVisibility(View.VISIBLE);
                GGUserInfo.LinksBean linksBean = links.get(0);
                qqServiceText.setText(linksBean.getTitle());
                qqServiceText.setTag(linksBean.getAction());
            } else {
                qqServiceText.setVisibility(View.GONE);
            }
            // The avatar is reloaded in both branches, so a login or logout updates it.
            model.loadHead(avatarImage);
        } else {
            // Logged-out state: the name shows a prompt string and becomes clickable, and the
            // balance line is made INVISIBLE so it keeps its space in the layout.
            displayNameText.setText(activity.getResources().getString(R.string.bookaccountfragment_20));
            displayNameText.setClickable(true);
            model.loadHead(avatarImage);
            rechargeAndSendText.setVisibility(View.INVISIBLE);
        }
        // Cleared after either branch. Example: a null first call followed by a call with balance
        // 50 compares 50 with 0, so the popup can show.
        firstLoad = false;
        // Runs after every update; the dialog itself shows only while the pending flag is set.
        showAccountConfirm();
    }

    /**
     * Formats the three counts into resource strings and colours each number. Every span starts at
     * index 5: the number's characters are orange, and the next two characters (one for the book
     * count) are gray. Example: today = 12 colours [5,7) orange and [7,9) gray.
     */
    public void showReadingStats(GGExperienceBean bean) {
        String today = String.valueOf(bean.getToday_read_time());
        String total = String.valueOf(bean.getTotal_read_time());
        String book_total = String.valueOf(bean.getTotal_read_rook());

        String todayTip = activity.getString(R.string.statistics_duration_today_format, today);
        String totalTip = activity.getString(R.string.statistics_duration_total_format, total);
        String bookTip = activity.getString(R.string.statistics_book_total_format, book_total);

        SpannableStringBuilder todayBuilder = new SpannableStringBuilder(todayTip);
        todayBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + today.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        todayBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + today.length(), 7 + today.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder totalBuilder = new SpannableStringBuilder(totalTip);
        totalBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + total.length(), 7 + total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder bookBuilder = new SpannableStringBuilder(bookTip);
        bookBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + book_total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + book_total.length(), 6 + book_total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        durationTodayText.setText(todayBuilder);
        durationTotalText.setText(totalBuilder);
        bookTotalText.setText(bookBuilder);
    }

    @Override
    public void showData(ProtocolRequest pr, IControl control) {
        // Passes the presenter's request and control object to ProtocolPageTool.
        ProtocolPageTool.handle_OC_Control(activity, pr, control);
    }

    @Override
    public void showExperience(GGExperienceBean bean) {
        // Stops the swipe spinner whether or not a bean arrived.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // A null bean keeps the statistics already shown.
        if (bean != null) {
            showReadingStats(bean);
        }
    }

    @Override
    public Object extractCode(String sms) {
        return null;
    }

    @Override
    public void onSmsReceived(DialogInterface dialog, int dialogId, int which, String sms) {

        // The dialog id picks the action: -2025 with button 1 requests the URL that UrlParams
        // builds from 4493 and shows dialog 69905; -2023, raised by showAccountConfirm, opens
        // ModifyPasswordDialog on button 2; -2042 with button 1 opens LoginActivity.
        if (dialogId == -2025) {
            if (which == 1) {
                String url = UrlParams.buildUrl(4493);
                model.requestData(url);
                showDialog(69905);
            }
        } else if (dialogId == -2023) {
            if (which == 2) {
                new ModifyPasswordDialog(activity).show();
            }
        } else if (dialogId == -2042) {
            if (which == 1) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        }

        // Every result ends by cancelling without a null check, unlike the inner listener, so
        // dialog must be non-null here.
        dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public void showAccountConfirm() {
        String ggCode = AppConfig.getBuglyUid();
        String password = AppConfig.loginPassword;
        boolean confirmPending = AppConfig.isAccountConfirmPending;
        // The dialog shows only when the uid and password are both non-null and non-empty and
        // AppConfig.isAccountConfirmPending is set; otherwise nothing happens.
        if (ggCode == null || password == null || ggCode.equals("") || password.equals("") || !confirmPending) {
        } else {
            BookFragmentActivity ba = (BookFragmentActivity) activity;
            String title = ba.getString(R.string.bookaccountfragment_1);
            // The message is built from resource pieces and contains the uid and the password as
            // plain text.
            String msg = ba.getString(R.string.bookaccountfragment_2) + ba.getString(R.string.bookaccountfragment_3) + ggCode + ba.getString(R.string.bookaccountfragment_4) + password;
            String cancel = ba.getString(R.string.cancel);
            String confirm = ba.getString(R.string.pop_modify);
            String sms = null;
            String srcPort = null;
            // Id -2023 sends the button result to this fragment's onSmsReceived, where the confirm
            // button (which == 2) opens ModifyPasswordDialog.
            ba.showReaderPopupText(this, -2023, null, msg, title, cancel, confirm, sms, srcPort);
            // Clearing the flag makes the dialog show once, until something sets the flag again.
            AppConfig.isAccountConfirmPending = false;
        }
    }

    private void setSwitcherState(boolean open) {
        // true and false pick two different drawables; callers pass the state taken from
        // statusBarHeight or from a BusAutoEvent.
        if (open) {
            renewSwitcher.setImageResource(R.drawable.ico_switcher_unchecked);
        } else {
            renewSwitcher.setImageResource(R.drawable.ico_switcher_uncheck);
        }
    }

    private void updateVipDot(boolean isClicked) {
        // The model decides from the click flag whether the dot shows. That result sets the dot
        // and is posted as a BusVipDotEvent, but only when the bus has subscribers.
        boolean checkDailyReset = model.checkDailyReset(isClicked);//根据是否点击来更新
        viewVipDot.setVisibility(checkDailyReset ? View.VISIBLE : View.GONE);

        if (eventBus.hasSubscribers()) {
            eventBus.post(new BusVipDotEvent(checkDailyReset));
        }
    }

}
