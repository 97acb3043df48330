/*
 * Shows a purchase screen for a book's fee options, lets the user pick a fee entry and a coupon,
 * and submits the order. onCreate reads a DCFeeList from the launch intent, and buildContentView
 * builds the UI from it. Taps on the fee grid reach onFeeSelected through FeeListAdapter. For some
 * entries that method loads an order alert asynchronously before updatePayButton enables buying.
 * The fields canBuy, netError and currentFee are shared between the click handler, the Rx
 * subscription and the ControlCallback methods. Those callbacks also close the order dialog that
 * onOrderRequested opens.
 */
package jb.activity.mbook.ui.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.analytics.agent.Analytics;
import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.activity.BookServerPageActivity;
import com.norrobex.feeList.FeeListDialog;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.otherControl.OCCommonPage;
import com.norrobex.protocol.control.otherControl.OCPopupPage;
import com.norrobex.protocol.control.otherControl.OCToast;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.ProtocolPageView;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.BindPhoneDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.api.BookLoader;
import jb.activity.mbook.bean.rxbus.BusAutoEvent;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;

public class PaymentActivity extends BaseActivity implements View.OnClickListener, ControlCallback, FeeListAdapter.FeeListListener {

    /**
     * Static and weak so launch can tell whether an instance is still alive without keeping it in
     * memory; onCreate sets it and onDestroy clears it.
     */
    private static WeakReference<Context> contextRef;
    private LayoutInflater layoutInflater;
    private FeeListAdapter adapter;
    private View maskView;
    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it before
     * unregistering.
     */
    BroadcastReceiver buyReceiver;
    private Context appContext;

    public static final String feeListTag = FeeListDialog.class.getSimpleName();

    private ViewGroup contentView;
    private TopView topView;
    private TextView payText;
    private TextView discountView;
    private TextView vipDiscountView;
    private TextView confirmButton;
    private TextView bindTipView;
    private LinearLayout accountInfoLayout;
    private FrameLayout loadingFrame;
    private LinearLayout loadingLayout;

    private CheckBox contractCheck;
    private ViewGroup rootLayout;
    private String bookName = "";

    private boolean hasCoupons;
    private ArrayList<DCCouponsPurchase> coupons;
    private DCCouponsPurchase couPur;
    /**
     * Holds one view per entry of coupons, at the same index; onClick and refreshCoupons rely on
     * the two lists lining up.
     */
    private ArrayList<View> couponViews;
    /**
     * 1 or 0, kept in step with AppConfig.statusBarHeight by the checkbox listener and passed to
     * the adapter as its buy mode.
     */
    private int contractMode = 1;

    private DCFeeList feeListData;

    private BookLoader feeService;
    private FeeInfo pendingFee = null;
    /**
     * False while an order alert is loading for the selected entry; the confirm button and coupon
     * taps check it.
     */
    private boolean canBuy = true;
    /**
     * Last entry passed to onFeeSelected; the failure paths redraw the button from it.
     */
    private FeeInfo currentFee = null;
    private TextView netFailView;
    private boolean netError = false;
    /**
     * Holds the order-alert subscriptions; cleared in onDestroy so results are not delivered to a
     * destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so launch refuses a second start even if the fee data is
        // missing below.
        contextRef = new WeakReference<Context>(this);

        if (getIntent() != null) {
            feeListData = getIntent().getParcelableExtra(DCFeeList.class.getSimpleName());
            // Without fee data the method returns before init, so no layout is built and no
            // receiver is registered.
            if (feeListData == null) {
                return;
            }

            bookName = TextUtils.isEmpty(feeListData.getBookName()) ? "" : feeListData.getBookName();
        }

        feeService = new BookLoader();
        init(this);

        Analytics.onEvent(this, "user_enter_read_page_recharge");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (buyReceiver != null)
            unregisterReceiver(buyReceiver);

        // Clearing the static reference lets a later launch call start a new instance.
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    /**
     * Starts the screen for a result with request code 1011, but only when no live instance is
     * recorded in contextRef. A second call while one is open is ignored.
     */
    public static void launch(Activity activity, DCFeeList dcFeeList) {
        if (contextRef == null || contextRef.get() == null) {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra(DCFeeList.class.getSimpleName(), dcFeeList);
            activity.startActivityForResult(intent, 1011);
        }
    }

    /**
     * Must run after feeListData is set, because buildContentView reads it. Registers a receiver
     * that closes this screen when a "broadcast_buy" broadcast arrives.
     */
    protected void init(Context mContext) {
        this.appContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        setContentView(buildContentView(mContext));
        applySkin();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // The mask is a dark overlay view; onResume and refreshOverlay keep its visibility in line
        // with night mode.
        OverlayUtils.updateOverlay(this, maskView, false);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("broadcast_buy");
        buyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("broadcast_buy".equals(action)) {
                    finish();
                }
            }
        };
        registerReceiver(buyReceiver, localIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so a night-mode change made elsewhere is reflected when the
        // user returns.
        if (maskView != null) {
            if (OverlayUtils.isNightModeOn(appContext))
                maskView.setVisibility(View.VISIBLE);
            else
                maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the recharge layout and binds the header, balance, account, description, coupon
     * list, contract checkbox, fee grid and VIP message. Runs once from init. It assigns every
     * view field that the later callbacks use, and only then triggers the first fee selection.
     */
    public View buildContentView(Context mContext) {
        coupons = feeListData.getCouponsPurchases();

        Resources resources = mContext.getResources();
        contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_recharge, null);
        NoScrollGridView feeGridView = (NoScrollGridView) contentView.findViewById(R.id.feeGridView);

        topView = contentView.findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle(bookName);
        topView.setBaseActivity(this);

        TextView discount = (TextView) contentView.findViewById(R.id.discount_info);
        TextView tv_balance = (TextView) contentView.findViewById(R.id.tv_balance);
        TextView tv_account = (TextView) contentView.findViewById(R.id.tv_account);
        TextView tv_book_name = contentView.findViewById(R.id.tv_title_name);
        bindTipView = contentView.findViewById(R.id.tv_bind_tip);
        payText = contentView.findViewById(R.id.tv_to_pay);
        discountView = contentView.findViewById(R.id.tv_discount);
        confirmButton = (TextView) contentView.findViewById(R.id.tvConfirm);
        accountInfoLayout = contentView.findViewById(R.id.ll_account_info);
        loadingFrame = contentView.findViewById(R.id.fl_loading);
        loadingLayout = contentView.findViewById(R.id.ll_loading);
        netFailView = contentView.findViewById(R.id.tv_net_fail);
        vipDiscountView = contentView.findViewById(R.id.tv_vip_discount_msg);

        confirmButton.setOnClickListener(this);

        ViewGroup mPanelCoupons = contentView.findViewById(R.id.layout_fee_coupons);
        contractCheck = (CheckBox) contentView.findViewById(R.id.cb_contract_extension);
        rootLayout = contentView.findViewById(R.id.root_layout);

        // Each coupon view is tagged with its index so onClick can map it back to the same entry
        // in coupons. PAR coupons show their balance and DISCOUNT coupons show their discount
        // divided by 10. Any other type keeps the layout's default text.
        if (coupons != null) {
            this.couponViews = new ArrayList<View>();
            for (int i = 0; i < coupons.size(); i++) {
                DCCouponsPurchase cou = coupons.get(i);
                final View couponsView = layoutInflater.inflate(R.layout.item_coupons_layout, null);

                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 50);
                couponsView.setLayoutParams(lp);

                TextView textMsg = (TextView) couponsView.findViewById(R.id.couponsMsg);
                textMsg.setTextColor(getResources().getColor(R.color.txt_gray_light));
                if (cou.getType().equals("PAR"))
                    textMsg.setText(resources.getString(R.string.coupons_par_msg) + cou.getBalance() + resources.getString(R.string.guli));
                else if (cou.getType().equals("DISCOUNT"))
                    textMsg.setText(resources.getString(R.string.coupons_discount_msg) + cou.getDiscount() / 10 + resources.getString(R.string.zhe));

                couponsView.setTag(i);
                couponsView.setOnClickListener(this);
                couponViews.add(couponsView);
                mPanelCoupons.addView(couponsView, i);
            }
            hasCoupons = true;
        } else {
            hasCoupons = false;
            // With no coupon list, couponViews stays null and the coupon panel is hidden, so no
            // coupon view can be clicked.
            mPanelCoupons.setVisibility(View.GONE);
        }

        adapter = new FeeListAdapter(mContext, this, feeListData);
        feeGridView.setAdapter(adapter);
        feeGridView.setOnItemClickListener(adapter);

        // Starts checked only when AppConfig.statusBarHeight equals the initial mode of 1.
        contractCheck.setChecked(contractMode == AppConfig.statusBarHeight);
        contractCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new mode to the field, the shared AppConfig value and SettingsStore.
                // It posts a BusAutoEvent only when the bus has subscribers, then passes the mode
                // to the adapter.
                if (isChecked) {
                    contractMode = 1;
                    AppConfig.statusBarHeight = 1;
                } else {
                    contractMode = 0;
                    AppConfig.statusBarHeight = 0;
                }
                if (RxBus.getInstance().hasSubscribers()) {
                    RxBus.getInstance().post(new BusAutoEvent(AppConfig.statusBarHeight == 1));
                }
                SettingsStore.setAutoSetting(PaymentActivity.this, AppConfig.statusBarHeight);
                if (adapter != null)
                    adapter.setBuyMode(contractMode);
            }
        });

        String amount = feeListData.getBalance();
        if (TextUtils.isEmpty(amount)) {
            tv_balance.setVisibility(View.GONE);
        } else {
            tv_balance.setText(resources.getString(R.string.balance_format, amount));
            tv_balance.setVisibility(View.VISIBLE);
        }

        // The account line prefers AppConfig.lastBookId, then AppConfig.pageTurnModeIndex, then
        // the id from getBuglyUid, each after trimming. If all three are empty it falls back to a
        // fixed string.
        String _buglySn = AppConfig.getBuglyUid().trim();
        String _gzipSn = AppConfig.pageTurnModeIndex.trim();
        String _gtmUserId = AppConfig.lastBookId.trim();
        if (!TextUtils.isEmpty(_gtmUserId)) {
            tv_account.setText(getString(R.string.account_format, _gtmUserId));
        } else if (!TextUtils.isEmpty(_gzipSn)) {
            tv_account.setText(getString(R.string.account_format, _gzipSn));
        } else if (!TextUtils.isEmpty(_buglySn)) {
            tv_account.setText(getString(R.string.account_format, _buglySn));
        } else {
            tv_account.setText(R.string.feelistdialog_4);
        }

        String desc = feeListData.getDesc();
        if (TextUtils.isEmpty(desc)) {
            discount.setVisibility(View.GONE);
        } else {
            // The description is HTML and is rendered through Html.fromHtml.
            discount.setText(Html.fromHtml(desc));
            discount.setVisibility(View.VISIBLE);
        }
        tv_book_name.setText(feeListData.getPname());

        // Runs the adapter's item-click handler for position 0 with null views, so the first entry
        // is handled as if tapped. This happens only after all the views used by the fee callbacks
        // have been assigned.
        adapter.onItemClick(null, null, 0, 0);

        // Tip with a clickable link that opens the phone binding dialog
        if (AppConfig.screenWidth == 0) {
            Spannable spannable;
            spannable = new SpannableStringBuilder(getString(R.string.payment_bind_tip));

            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hotbook_tab_color4)), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final BindPhoneDialog dialog = new BindPhoneDialog(PaymentActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog2) {
                            // On a successful bind, the cached user info gets the new phone number
                            // and a user-info-changed broadcast is sent. If no user is cached,
                            // nothing changes.
                            if (dialog.getBindSucceeded()) {
                                GGUserInfo userInfo = UserManager.getInstance().getUserInfo();
                                if (userInfo != null) {
                                    userInfo.setPhone(dialog.getPhone());
                                    UserManager.sendUserInfoChangedBroadcast(PaymentActivity.this, false);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindTipView.setText(spannable);
            bindTipView.setMovementMethod(LinkMovementMethod.getInstance());
            bindTipView.setVisibility(View.VISIBLE);
        }

        updateVipDiscount();

        return contentView;
    }

    /**
     * Shows the VIP discount message only to users whose isVipUser flag is not 1. Tapping it opens
     * RechargeActivity on the user's VIP page URL. Without a logged-in user or URL it shows a
     * "please log in first" toast instead. The text depends on whether the book itself is a VIP
     * book.
     */
    private void updateVipDiscount() {
        if (feeListData.getIsVipUser() != 1) {
            vipDiscountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getVipPageUrl())) {
                        Intent i = new Intent(appContext, RechargeActivity.class);
                        i.putExtra(RechargeActivity.EXTRA_URL, UserManager.getInstance().getUserInfo().getVipPageUrl());
                        appContext.startActivity(i);
                    } else {
                        ToastUtils.showShortToast(appContext, "请先登录");
                    }
                }
            });
            vipDiscountView.setVisibility(View.VISIBLE);
            if (feeListData.getIsVipBook() == 1) {
                vipDiscountView.setText(appContext.getString(R.string.vip_book_discount_msg));
            } else {
                vipDiscountView.setText(appContext.getString(R.string.vip_user_discount_msg, String.valueOf(feeListData.getVipAllBookDiscount())));
            }
        } else {
            vipDiscountView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed while AppConfig.isDebugRender is set; other keys go to the base
        // class.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && AppConfig.isDebugRender) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On key up the search key is always consumed, and volume keys only while
        // AppConfig.isDebugRender is set.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (AppConfig.isDebugRender) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Both branches return the value cast to int, so fractions are dropped: 12.9 becomes "12".
     */
    private String formatMoney(float f) {
        int n = (int) f;
        boolean isInt = f % 1 > 0;

        return isInt ? String.valueOf(n) : String.valueOf(n);
    }

    @Override
    public void onClick(View view) {
        int index;
        // For an entry of item type -1, a failed order-alert load turns the button into a refresh
        // that retries onFeeSelected. While the load is still running, taps are ignored. Every
        // other case submits the order through the adapter.
        if (view.getId() == R.id.tvConfirm) {
            if (currentFee != null && currentFee.getItemType() == -1) {
                if (netError) {
                    onFeeSelected(currentFee);
                    return;
                }
                if (!canBuy) {
                    return;
                }
            }
            if (adapter != null)
                adapter.submitOrder();
        } else {
            // Any view other than the confirm button is a coupon view, and its tag is the index
            // into coupons.
            index = (Integer) view.getTag();
            couPur = coupons.get(index);

            // Disabled coupons ignore taps. An enabled one toggles, but it reaches the adapter
            // only when no order-alert load is in progress.
            if (couPur.isAble()) {
                boolean isOn = toggleCoupon(view);
                if (canBuy)
                    adapter.applyCouponsPurchase(isOn, true, couPur);
            }
        }
    }

    // Checks the clicked coupon (or unchecks it if already checked) and unchecks all others
    private boolean toggleCoupon(View currentView) {
        // Returns the clicked coupon's new selection state. Selecting a coupon hides the contract
        // checkbox and deselecting it shows the checkbox again.
        boolean isChecked = false;
        if (currentView != null) {
            for (View view : couponViews) {
                if (view == currentView) {
                    ImageView chk = (ImageView) currentView.findViewById(R.id.couponsChecked);
                    if (chk.isSelected()) {
                        chk.setImageDrawable(chk.getResources().getDrawable(R.drawable.bg_check_border_gray));
                        chk.setSelected(false);
                        isChecked = false;

                        contractCheck.setVisibility(View.VISIBLE);
                    } else {
                        chk.setImageDrawable(chk.getResources().getDrawable(R.drawable.mb_ischeck2));
                        chk.setSelected(true);

                        isChecked = true;
                        contractCheck.setVisibility(View.GONE);
                    }
                } else {
                    ImageView chk = (ImageView) view.findViewById(R.id.couponsChecked);
                    chk.setImageDrawable(chk.getResources().getDrawable(R.drawable.bg_check_border_gray));
                    chk.setSelected(false);
                }
            }
        }

        return isChecked;
    }

    /**
     * Re-applies every selected coupon that is still usable and deselects any that became
     * unusable, telling the adapter in both cases. It then greys out the text of unusable coupons.
     * The contract checkbox reappears only if no coupon stays applied. showToast is passed through
     * to the adapter.
     */
    private void refreshCoupons(boolean showToast) {
        if (coupons == null || coupons.size() == 0)
            return;
        boolean isOpenPrivilege = true;
        for (int i = 0; i < coupons.size(); i++) {
            View view = this.couponViews.get(i);
            DCCouponsPurchase cou = this.coupons.get(i);

            ImageView chk = (ImageView) view.findViewById(R.id.couponsChecked);
            if (chk.isSelected()) {
                if (cou.isAble()) {
                    adapter.applyCouponsPurchase(true, showToast, cou);
                    isOpenPrivilege = false;
                } else {
                    chk.setImageDrawable(chk.getResources().getDrawable(R.drawable.bg_check_border_gray));
                    chk.setSelected(false);
                    adapter.applyCouponsPurchase(false, showToast, cou);
                }
            }

            TextView textMsg = (TextView) view.findViewById(R.id.couponsMsg);

            if (!cou.isAble()) {
                textMsg.setTextColor(getResources().getColor(R.color.txt_gray_light));
            } else {
                textMsg.setTextColor(getResources().getColor(R.color.txt_gray_default));
            }

        }

        if (isOpenPrivilege) {
            contractCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes usability for the given fee. A PAR coupon is usable only when its balance covers
     * the fee's money truncated to int. For example, a balance of 20 against 25.9 compares 20 with
     * 25, so the coupon is disabled. DISCOUNT coupons are always usable, and other types keep
     * their current flag.
     */
    private void updateCouponAvailability(FeeInfo feeInfo) {
        if (coupons == null || coupons.size() == 0)
            return;
        for (DCCouponsPurchase cou : coupons) {
            if (cou.getType().equals("PAR")) {
                if (cou.getBalance() < (int) feeInfo.getMoney()) {
                    cou.setAble(false);
                } else {
                    cou.setAble(true);
                }
            } else if (cou.getType().equals("DISCOUNT")) {
                cou.setAble(true);
            }
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this), SkinResources.getSearchIcon(this));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    public void onFeeSelected(FeeInfo feeInfo) {
        currentFee = feeInfo;
        // Entries of item type -1 with a positive buy count need an order alert from the server
        // first. The button shows the loading state until the result arrives. Other entries update
        // coupons and the button immediately, with coupon toasts allowed.
        if (feeInfo.getItemType() == -1 && feeInfo.getBuycount() > 0) {
            canBuy = false;
            netError = false;
            updatePayButton(canBuy, feeInfo);
            disposables.add(feeService.loadOrderAlert(AppConfig.getBuglyUid(), feeListData.getBookId(), feeListData.getP(), feeInfo.getBuycount(), RequestImpl.buildBase())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<DCFeeList>() {
                                @Override
                                public void accept(DCFeeList dcFeeList) throws Exception {
                                    LogUtil.log("DCFeeList:" + dcFeeList.getMaxChapters());
                                    canBuy = true;
                                    netError = false;
                                    if (dcFeeList != null) {
                                        List<FeeInfo> newList = dcFeeList.getFeeList();
                                        if (newList != null && newList.size() >= 1) {
                                            FeeInfo fr = newList.get(0);
                                            if (adapter != null)
                                                fr = adapter.updateCustomItem(fr);
                                            updateCouponAvailability(fr);
                                            refreshCoupons(false);
                                            updatePayButton(canBuy, fr);
                                            LogUtil.log("DCFeeList:" + dcFeeList.getMaxChapters());
                                        }
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // netError is set before updatePayButton so the failure text
                                    // and the refresh label are shown instead of the spinner.
                                    LogUtil.log(throwable.getMessage());
                                    netError = true;
                                    updatePayButton(false, currentFee);
                                }
                            }));
        } else {
            canBuy = true;
            updateCouponAvailability(feeInfo);
            refreshCoupons(true);
            updatePayButton(canBuy, feeInfo);
        }

    }

    /**
     * Does nothing for a null fee. When enabled, it shows the price line and, if the original
     * price exceeds the price paid, the saving hint. When disabled, it swaps the account info for
     * the loading frame, which shows a failure text or a spinner depending on netError.
     */
    protected void updatePayButton(boolean isEnabled, FeeInfo fr) {
        if (fr != null) {
            if (isEnabled) {
                confirmButton.setText("购买");
                accountInfoLayout.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                // Price and discount text
                SpannableStringBuilder discPriceBuilder = new SpannableStringBuilder();
                float discMoney = fr.getOllMoney() - fr.getMoney();
                float realMoney = fr.getMoney();
                String discPrice = formatMoney(discMoney);
                String realPrice = formatMoney(realMoney);
                discPriceBuilder.append("需支付: ").append(realPrice).append("谷粒");
                // "需支付: " is 5 characters, so the red span starts at the price and runs to the end
                // of the two-character unit. For a price of "30" it covers characters 5 to 8, the
                // text "30谷粒".
                discPriceBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_red_default)),
                        5, 7 + realPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (discMoney > 0) {
                    SpannableStringBuilder discPriceHintBuilder = new SpannableStringBuilder();
                    discPriceHintBuilder.append("（优惠").append(discPrice).append("谷粒）");
                    // The hint is "（优惠" plus the amount plus "谷粒）", three characters on each side.
                    // For an amount of "5" the spans are 0–3 grey, 3–4 brand colour and 4–7 grey.
                    discPriceHintBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    discPriceHintBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_brand_new)), 3, 3 + discPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    discPriceHintBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light)), 3 + discPrice.length(), 6 + discPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    discountView.setText(discPriceHintBuilder);
                    discountView.setVisibility(View.VISIBLE);
                } else
                    discountView.setVisibility(View.GONE);
                payText.setText(discPriceBuilder);
            } else {
                accountInfoLayout.setVisibility(View.GONE);
                loadingFrame.setVisibility(View.VISIBLE);
                if (netError) {
                    confirmButton.setText("刷新");
                    netFailView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    netFailView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onOrderRequested(String content, String[] orderCodes, String[] paycodes) {
        if (!isFinishing()) {
            showDialog(69911);
        }
        LogUtil.log("confirm:" + content);

        BookReadActivity.openUrlWithOptions(this, content, orderCodes, paycodes);
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtils.showShortToast(this, message);
    }

    @Override
    public void onFeeChanged(FeeInfo fr) {
        updatePayButton(canBuy, fr);
    }

    @Override
    public void handleData(final ProtocolRequest req, final IControl control) {
        // Posted to the UI thread because every branch touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (req.getFunId() == 4010) {
                    try {
                        // Activity.dismissDialog throws for an id that was never shown, so the
                        // exception is swallowed.
                        dismissDialog(69911);
                    } catch (Exception e) {
                    }

                    int type = control.getType();

                    // Control types 30003, 30002 and 30001 open a server page, a popup dialog or a
                    // toast. Any other type is treated as a completed purchase: it shows a
                    // "purchase succeeded" toast and closes the screen.
                    if (30003 == type) {
                        BookServerPageActivity.start(PaymentActivity.this, (OCCommonPage) control, req.getFunId());
                    } else if (30002 == type) {
                        OCPopupPage ocpp = (OCPopupPage) control;
                        ProtocolPageView ppv = ProtocolPageTool.handleControlPage(PaymentActivity.this, ocpp);
                        if (ppv != null)
                            showShareDialog(0, ppv, "",
                                    ocpp.getTitle(),
                                    ocpp.getLstr(), ocpp.getRstr(), ocpp.getLaction(), ocpp.getRaction());
                    } else if (30001 == type) {
                        OCToast oct = (OCToast) control;
                        Toast.makeText(PaymentActivity.this, oct.getMsg(), oct.getShowTime()).show();
                    } else {
                        Toast.makeText(PaymentActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // Every other request is handled as a fee-list reply, through the same steps
                    // as a successful order-alert load.
                    canBuy = true;
                    netError = false;
                    DCFeeList fl = (DCFeeList) control;
                    if (fl != null) {
                        List<FeeInfo> newList = fl.getFeeList();
                        if (newList != null && newList.size() >= 1) {
                            FeeInfo fr = newList.get(0);
                            if (adapter != null)
                                fr = adapter.updateCustomItem(fr);
                            updateCouponAvailability(fr);
                            refreshCoupons(false);
                            updatePayButton(canBuy, fr);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void notNetConnection(final ProtocolRequest req) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (req.getFunId() == 4010) {
                    try {
                        dismissDialog(69911);
                        Toast.makeText(PaymentActivity.this, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                } else {
                    netError = true;
                    updatePayButton(false, currentFee);
                }
            }
        });
    }

    @Override
    public void error(final ProtocolRequest req) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (req.getFunId() == 4010) {
                    try {
                        dismissDialog(69911);
                        Toast.makeText(PaymentActivity.this, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                } else {
                    netError = true;
                    updatePayButton(false, currentFee);
                }
            }
        });
    }

    @Override
    public void finish(final ProtocolRequest req) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (req.getFunId() == 4010) {
                    try {
                        dismissDialog(69911);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

}
