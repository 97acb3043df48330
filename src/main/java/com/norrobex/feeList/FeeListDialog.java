/*
 * Builds a bottom-anchored purchase dialog from a DCFeeList that the SmsCodeListener hands over
 * under TAG. It shows coupon rows, a grid of fee options backed by FeeListAdapter, an auto-buy
 * toggle, the balance, a user line, an HTML description and a free-get or recharge button. Coupon
 * taps and the auto-buy toggle keep the dialog's selection state and the adapter in step, and when
 * only one fee option exists the grid is replaced by a single button whose price text is rebuilt
 * on every coupon change. A dark mask view, added after the first layout pass, is shown only in
 * night mode.
 */
package com.norrobex.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.view.dialog.BaseDialog;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;

import java.util.ArrayList;

import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.utils.OverlayUtils;

public final class FeeListDialog extends BaseDialog implements OnClickListener {
    public final static String TAG = FeeListDialog.class.getSimpleName();

    private DCFeeList feeList;
    private ViewGroup rootView;
    private ViewGroup rootLayout;
    private LayoutInflater inflater;
    /**
     * Starts at 1 in createContentView and is passed to the adapter each time the auto-buy row is
     * tapped.
     */
    private byte autoBuyFlag;//是否自动购买
    private ImageView autoCheckedView;
    private FeeListAdapter feeOptionAdapter;

    private Context context;
    /**
     * Measured size of rootLayout, read only after the first layout pass.
     */
    private int rootWidth, rootHeight;
    /**
     * Created once, after the first layout pass; its visibility follows night mode and is
     * refreshed on every show.
     */
    private View maskView;

    public FeeListDialog(Context context, int theme, SmsCodeListener smslistener) {
        super(context, theme, smslistener);
    }

    @Override
    protected void buildView(final Context context) {
        // With no listener the dialog gets no content at all, because createContentView needs the
        // listener to obtain the fee list.
        if (listener == null) {
            return;
        }

        this.context = context;
        // Must be set before createContentView runs, because the coupon rows are inflated through
        // this field.
        this.inflater = LayoutInflater.from(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = createContentView(context, this, listener);
        setContentView(view);

        // Full width, height fitting the content, and pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.BOTTOM);
        // Posting defers this until rootLayout has been laid out, so the measured width and height
        // are no longer zero.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();
                if (maskView == null) {
                    maskView = new View(context);
                    maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
                    if (OverlayUtils.isNightModeOn(context)) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }
                // The mask gets the measured height of the content, so it covers exactly the
                // dialog body.
                rootLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
            }
        });
    }

    @Override
    public void show() {
        // maskView is still null if the posted layout runnable has not run yet; night mode may
        // change between shows, so visibility is re-read each time.
        super.show();
        if (null != maskView) {
            if (OverlayUtils.isNightModeOn(context)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the fee options; hidden when the list has exactly one entry.
     */
    private NoScrollGridView feeGridView;

    /**
     * True whenever the fee list carries a non-null coupon list.
     */
    private boolean hasCoupons;
    private ArrayList<DCCouponsPurchase> coupons;
    /**
     * Parallel to coupons: the row at index i shows coupons.get(i), and each row's tag holds that
     * index.
     */
    private ArrayList<View> couponViews;
    /**
     * The coupon last clicked; it stays set even after that coupon is unchecked, so selection
     * state is passed along separately.
     */
    private DCCouponsPurchase selectedCoupon;
    private TextView autoMsgView;
    /**
     * Set from the first fee entry on each coupon click.
     */
    private FeeInfo selectedFee = null;

    /**
     * Expects buildView to have set inflater and context first. Fills every part of the layout
     * from the extracted DCFeeList and returns the root view for setContentView.
     */
    public View createContentView(Context context, final Dialog dialog, SmsCodeListener smsListener) {
        feeList = (DCFeeList) smsListener.extractCode(TAG);
        coupons = feeList.getCouponsPurchases();
        Resources res = context.getResources();

        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mb_fee_list_dialog2, null);
        feeGridView = (NoScrollGridView) rootView.findViewById(R.id.feeGridView);
        final SmsCodeListener slistener = smsListener;
        TextView preferentialInfoView = (TextView) rootView.findViewById(R.id.preferential_info);
        Button fGetBtn = (Button) rootView.findViewById(R.id.free_get_butoon);
        TextView balanceView = (TextView) rootView.findViewById(R.id.feellist_balance);
        TextView userNameView = (TextView) rootView.findViewById(R.id.feellist_userName);
        TextView title = (TextView) rootView.findViewById(R.id.charTitle);

        ViewGroup couponsLay = (ViewGroup) rootView.findViewById(R.id.fee_coupons_lay);
        autoMsgView = (TextView) rootView.findViewById(R.id.autoMsg);

        rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);

        // One clickable row per coupon; each has a 50 px bottom margin and its index as the tag
        // that onClick uses to find the coupon.
        if (null != coupons) {
            couponViews = new ArrayList<>();
            for (int i = 0; i < coupons.size(); i++) {
                DCCouponsPurchase couponsPurchase = coupons.get(i);
                View view = inflater.inflate(R.layout.item_coupons_lay, null);
                MarginLayoutParams marginLayoutparams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                marginLayoutparams.setMargins(0, 0, 0, 50);
                view.setLayoutParams(marginLayoutparams);
                TextView msgView = (TextView) view.findViewById(R.id.couponsMsg);
                if (couponsPurchase.getType().equals("PAR")) {
                    msgView.setText(res.getString(R.string.coupons_par_msg) + couponsPurchase.getBalance() + res.getString(R.string.guli));
                } else if (couponsPurchase.getType().equals("DISCOUNT")) {
                    // The discount is divided as an int, so 85 shows as 8 before the zhe string.
                    // Types other than PAR and DISCOUNT leave the layout's own text.
                    msgView.setText(res.getString(R.string.coupons_discount_msg) + (couponsPurchase.getDiscount() / 10) + res.getString(R.string.zhe));
                }

                view.setTag(i);
                view.setOnClickListener(this);
                couponViews.add(view);

                couponsLay.addView(view, i);
            }
            hasCoupons = true;
        } else {
            hasCoupons = false;
            couponsLay.setVisibility(View.GONE);
        }

        feeOptionAdapter = new FeeListAdapter(context, dialog, slistener);
        feeGridView.setAdapter(feeOptionAdapter);
        feeGridView.setCacheColorHint(0);
        feeGridView.setOnItemClickListener(feeOptionAdapter);

        autoCheckedView = (ImageView) rootView.findViewById(R.id.autoChecked);
        // The flag is assigned 1 just above the check, so the auto-buy icon always starts checked.
        autoBuyFlag = 1;
        if (1 == autoBuyFlag) {
            autoCheckedView.setSelected(true);
            autoCheckedView.setImageDrawable(autoCheckedView.getResources().getDrawable(R.drawable.mb_ischeck2));
        }
        // Tapping the row flips the icon first, then copies its new state into autoBuyFlag and on
        // to the adapter.
        rootView.findViewById(R.id.fee_auto_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoCheck(autoCheckedView);
                if (autoCheckedView.isSelected()) {
                    autoBuyFlag = 1;
                } else {
                    autoBuyFlag = 0;
                }
                if (feeOptionAdapter != null) {
                    feeOptionAdapter.setAutoBuy(autoBuyFlag);
                }
            }
        });
        // The first coupon starts checked. Auto-buy is greyed, its icon hidden and its row
        // disabled, the same state toggleCoupon applies when a coupon is chosen.
        if (hasCoupons) {
            View cView = couponViews.get(0);
            TextView msgView = (TextView) cView.findViewById(R.id.couponsMsg);
            ImageView chooseView = (ImageView) cView.findViewById(R.id.couponsChecked);
            chooseView.setSelected(true);
            chooseView.setImageDrawable(autoCheckedView.getResources().getDrawable(R.drawable.mb_ischeck2));
            autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
            autoCheckedView.setVisibility(View.GONE);
            rootView.findViewById(R.id.fee_auto_lay).setEnabled(false);
            selectedCoupon = coupons.get(0);
            feeOptionAdapter.setCouponsPurchase(hasCoupons, selectedCoupon);
        }

        fullBookView = (TextView) rootView.findViewById(R.id.full_book_btn);
        // With a single fee option the grid is hidden; the full-book button shows that option's
        // price, and tapping it runs the adapter's item click for position 0, as if the first grid
        // cell were tapped.
        if (feeList.getFeeList().size() == 1) {
            fullBookView.setVisibility(View.VISIBLE);
            updatePriceText(feeList.getFeeList().get(0), selectedCoupon, hasCoupons);
            feeGridView.setVisibility(View.GONE);

            fullBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feeOptionAdapter.onItemClick(feeGridView, v, 0, 0);
                }
            });
        }

        //显示余额
        String balance = feeList.getBalance();
        // Hidden when the balance is null or empty; otherwise shown between two resource strings.
        if (null == balance || "".equals(balance)) {
            balanceView.setVisibility(View.GONE);
        } else {
            balanceView.setText(res.getString(R.string.feelistdialog_1) + balance + res.getString(R.string.guli));
            balanceView.setVisibility(View.VISIBLE);
        }

        String uid = AppConfig.getBuglyUid().trim();
        String lastBookMode = AppConfig.pageTurnModeIndex.trim();
        String lastBookId = AppConfig.lastBookId.trim();

        // The user line takes the first non-empty of lastBookId, pageTurnModeIndex and the uid,
        // and falls back to a fixed string when all are empty.
        if (null != lastBookId && !"".equals(lastBookId)) {
            userNameView.setText(res.getString(R.string.feelistdialog_2) + lastBookId);
        } else if (null != lastBookMode && !"".equals(lastBookMode)) {
            userNameView.setText(res.getString(R.string.feelistdialog_2) + lastBookMode);
        } else if (null != uid && !"".equals(uid)) {
            userNameView.setText(res.getString(R.string.feelistdialog_2) + uid);
        } else {
            userNameView.setText(R.string.feelistdialog_4);
        }


        String desc = feeList.getDesc();
        if (TextUtils.isEmpty(desc)) {
            preferentialInfoView.setVisibility(View.GONE);
        } else {
            preferentialInfoView.setText(Html.fromHtml(desc));
            preferentialInfoView.setVisibility(View.VISIBLE);
        }

        // When isWxRegistered is set the button opens RechargeActivity and counts an
        // "account_charge" event. Otherwise it serves the fee list's URL.
        if (AppConfig.isWxRegistered) {
            rootView.findViewById(R.id.fee_warning).setVisibility(View.VISIBLE);
            fGetBtn.setText(R.string.feelistdialog_5);
            fGetBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                    Statistics.incrementBehaviorCount("account_charge");
                }
            });
        } else {
            final String url = feeList.getUrl();
            // Active only with a non-empty URL and an app switch value other than 1; otherwise it
            // is kept in place but invisible.
            if (null != url && !"".equals(url) && AppConfig.startGetDataTask.getAppOnOff() != 1) {
                fGetBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing its own listener first makes a second tap do nothing, so the
                        // URL is sent to the listener once.
                        fGetBtn.setOnClickListener(null);
                        slistener.onSmsReceived(dialog, 0, 0, url);
                        Statistics.incrementBehaviorCount("buy_get_mon");
                    }
                });
            } else
                fGetBtn.setVisibility(View.INVISIBLE);

            // Even with a usable URL the button is hidden unless the bk flag is set.
            if (!AppConfig.isBkFlagSet())
                fGetBtn.setVisibility(View.INVISIBLE);
        }

        title.setText(feeList.getPname());
        return rootView;
    }


    /**
     * Flips the selected state and swaps the checked and unchecked icons; null views and views
     * that are not ImageViews are ignored.
     */
    public void toggleAutoCheck(View chooseView) {
        if (null != chooseView && chooseView instanceof ImageView) {
            if (chooseView.isSelected()) {
                chooseView.setSelected(false);
                ((ImageView) chooseView).setImageDrawable(chooseView.getResources().getDrawable(R.drawable.mb_uncheck2));
            } else {
                chooseView.setSelected(true);
                ((ImageView) chooseView).setImageDrawable(chooseView.getResources().getDrawable(R.drawable.mb_ischeck2));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are swallowed only while isDebugRender is set; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && AppConfig.isDebugRender) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up swallows volume keys under isDebugRender, like onKeyDown, and always swallows the
        // search key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (AppConfig.isDebugRender) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Both branches truncate toward zero, so 12.9 and 12.0 both give "12".
     */
    private String formatMoney(float money) {
        if ((money % 1) > 0) {
            return String.valueOf((int) money);
        } else {
            return String.valueOf((int) money);
        }
    }

    /**
     * Handles taps on coupon rows only, since only they register this listener. The tapped row's
     * index picks the coupon, and the adapter receives the new checked state with it.
     */
    @Override
    public void onClick(View v) {
        boolean selected = toggleCoupon(v);
        int pos = (Integer) v.getTag();
        selectedCoupon = coupons.get(pos);
        feeOptionAdapter.setCouponsPurchase(selected, selectedCoupon);

        selectedFee = feeList.getFeeList().get(0);
        // The price text is only rebuilt when the full-book button is in use, that is with exactly
        // one fee option.
        if (feeList.getFeeList().size() == 1 && selectedFee != null) {
            updatePriceText(selectedFee, selectedCoupon, selected);
        }
    }

    /**
     * Checks or unchecks the tapped row and unchecks every other row, so at most one coupon is
     * checked at a time. Checking one disables the auto-buy row; unchecking restores it. Returns
     * the tapped row's new state, or false if the view is not a coupon row.
     */
    private boolean toggleCoupon(View chooseView) {
        boolean result = false;
        if (null != chooseView) {
            for (View v : couponViews) {
                if (v == chooseView) {
                    ImageView imgv = (ImageView) chooseView.findViewById(R.id.couponsChecked);
                    if (imgv.isSelected()) {
                        imgv.setImageDrawable(imgv.getResources().getDrawable(R.drawable.mb_uncheck2));
                        imgv.setSelected(false);
                        autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._FF119FF1));
                        autoCheckedView.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.fee_auto_lay).setEnabled(true);
                        result = false;
                    } else {
                        imgv.setImageDrawable(imgv.getResources().getDrawable(R.drawable.mb_ischeck2));
                        imgv.setSelected(true);
                        autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
                        autoCheckedView.setVisibility(View.GONE);
                        rootView.findViewById(R.id.fee_auto_lay).setEnabled(false);
                        result = true;
                    }
                } else {
                    ImageView imgv1 = (ImageView) v.findViewById(R.id.couponsChecked);
                    imgv1.setImageDrawable(imgv1.getResources().getDrawable(R.drawable.mb_uncheck2));
                    imgv1.setSelected(false);
                }
            }
        }

        return result;
    }

    private TextView fullBookView;

    /**
     * Works on a clone, so the FeeInfo held by the fee list is never changed. Without a selected
     * coupon the text is the message plus the truncated price. A selected coupon whose type is
     * neither PAR nor DISCOUNT, or a null coupon, leaves the text unchanged.
     */
    public void updatePriceText(FeeInfo feeInfo, DCCouponsPurchase coupon, boolean hasSelected) {
        if (null != feeInfo) {
            try {
                FeeInfo fee = (FeeInfo) feeInfo.clone();
                if (!hasSelected) {
                    fullBookView.setText(feeInfo.getMsg() + formatMoney(feeInfo.getMoney()) + " " + context.getResources().getString(R.string.guli));
                } else {
                    if (null != coupon) {
                        String type = coupon.getType();
                        if (type.equals("PAR")) {
                            fee.setMoney(feeInfo.getMoney());
                            fee.setDiscount(feeInfo.getDiscount());
                            // PAR keeps the original money and discount. The text has a space
                            // before the old price and a slash before the new one, which
                            // buildPriceSpan relies on.
                            fee.setPirceStr(fee.getMsg() + " " + formatMoney(fee.getOllMoney()) + " /" + formatMoney(fee.getMoney()) + getContext().getString(R.string.coupons_par_text));
                            fullBookView.setText(buildPriceSpan(fee));
                        } else if (type.equals("DISCOUNT")) {
                            int couponDiscount = coupon.getDiscount();
                            // A zero discount leaves the text as it was.
                            if (couponDiscount != 0) {
                                // The coupon discount is a percentage: 80 gives 0.8, so an old
                                // price of 50 becomes 40 and the text reads message, " 50/40" and
                                // the guli string.
                                float discount = couponDiscount / (float) 100;
                                fee.setMoney(fee.getOllMoney() * discount);
                                fee.setDiscount(couponDiscount);
                                fee.setPirceStr(fee.getMsg() + " " + formatMoney(fee.getOllMoney()) + "/" + formatMoney(fee.getMoney()) + getContext().getString(R.string.guli));
                                fullBookView.setText(buildPriceSpan(fee));
                            }
                        }
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Colours and strikes the range from the first space to the first slash, which normally covers
     * the old price. For message "Book", old price 50 and new price 40 it marks " 50". A space
     * inside the message moves the start earlier, and the text must contain a space before a slash
     * for the range to be valid.
     */
    public SpannableString buildPriceSpan(FeeInfo fee) {
        SpannableString spanString = new SpannableString(fee.getPriceStr());
        spanString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color._FFFF5953)),
                fee.getPriceStr().indexOf(" "),
                fee.getPriceStr().indexOf("/"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StrikethroughSpan(),
                fee.getPriceStr().indexOf(" "),
                fee.getPriceStr().indexOf("/"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
