/*
 * Shows the chapter purchase screen: it reads a DCFeeList parcel from the launching intent, fills
 * the header, chapter, balance, purchase-option grid and coupon rows from it, and keeps a running
 * total for the selected option. initViews runs each step once from onCreate in a fixed order,
 * because the grid needs clonedFees from cloneFees and the total needs selectedFee from
 * initFeeGrid. The grid's items are the entries of clonedFees, whose isSelected flags onItemClick
 * rewrites so only the tapped one is marked before the adapter and the total are refreshed. When
 * the intent carries no data, the chapter rows hide and the balance shows a fallback text.
 */
package com.norrobex.feeList;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.util.DebugLog;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.BindPhoneDialog;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.business.setting.skin.SkinResources;

/**
 * 书籍章节订购列表UI.
 */
public class BookPurchaseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    private TopView topView;
    private TextView bindMessageView;


    private TextView chapterNameView;
    private TextView chapterMessageView;
    private TextView totalPayView;

    private TextView balanceView;
    private TextView autoBuyView;

    private NoScrollGridView feeGridView;
    private LinearLayout couponsContainer;

    /**
     * Options as delivered in feeData; stays null when the intent carries no fee data.
     */
    private List<FeeInfo> feeInfos;

    /**
     * Parcel read from the FEE_LIST_DATA extra; null when that extra is absent.
     */
    private DCFeeList feeData;

    /**
     * Option whose price initTotalPay shows; first set to the first clone in initFeeGrid, then to
     * the tapped entry in onItemClick.
     */
    private FeeInfo selectedFee;

    private FeeListAdapter2 feeAdapter;

    /**
     * Grid data source; its entries carry the isSelected flags that onItemClick rewrites.
     */
    private List<FeeInfo> clonedFees = new ArrayList<FeeInfo>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens here, so the views are filled once per creation from the intent
        // extras.
        initViews();
    }

    @SuppressWarnings("deprecation")
    protected void initViews() {

        setContentView(R.layout.activity_book_purchase);

        // 顶部栏
        topView = (TopView) findViewById(R.id.topview);

        // 绑定提示
        bindMessageView = (TextView) findViewById(R.id.tv_purchase_bind_message);

        // 当前书籍章节名信息
        chapterNameView = (TextView) findViewById(R.id.tv_purchase_chapter_name);

        // 当前书籍章节信息
        chapterMessageView = (TextView) findViewById(R.id.tv_purchase_chapter_message);

        // 需支付
        totalPayView = (TextView) findViewById(R.id.tv_purchase_total_pay);

        // 账户余额
        balanceView = (TextView) findViewById(R.id.tv_purchase_banlance);


        // 自动购买选项
        autoBuyView = (TextView) findViewById(R.id.tv_purchase_auto_buy);


        // 订购选项容器
        feeGridView = (NoScrollGridView) findViewById(R.id.nsgv_purchase_fee_container);


        // 优惠券容器
        couponsContainer = (LinearLayout) findViewById(R.id.ll_purchase_coupons_container);


        // 设置顶部栏文字
        topView.setBacktTitle("章节订购");
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);

        // 设置TopView的回调对象
        topView.setBaseActivity(this);

        // 获取传递过来的数据
        feeData = getIntent().getParcelableExtra("FEE_LIST_DATA");
        // With no extra, feeInfos stays null, cloneFees adds nothing and the data-driven sections
        // fall back or stay empty.
        if (feeData != null) {
            feeInfos = feeData.getFeeList();
        }

        // Must run before initFeeGrid, which reads clonedFees.
        cloneFees();

        // 初始化各项视图信息
        initBindMessage();
        initChapterName();
        initChapterMessage();
        initBalance();

        initFeeGrid();
        initCoupons();

        // Runs last among the sections because it reads selectedFee, which initFeeGrid sets.
        initTotalPay();

        // 更换皮肤
        applySkin();
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // Reached from the end of initViews, after topView has been found, so the toolbar
        // background follows the current skin.
        topView.setBackgroundDrawable(SkinResources.getToolbarBackground(this));

    }

    /**
     * Fills clonedFees with each option's clone(); an option whose clone throws is logged and
     * skipped, so clonedFees can be shorter than feeInfos and its indices then no longer line up
     * with it.
     */
    protected void cloneFees() {
        // 复制订购选项列表
        if (feeInfos != null) {

            for (FeeInfo info : feeInfos) {
                try {
                    clonedFees.add((FeeInfo) info.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            DebugLog.logError("BookPurchase", feeInfos.toString());
        }
    }

    @SuppressWarnings("deprecation")
    protected void initBindMessage() {
        // The prompt is hidden whenever AppConfig.lastBookId is non-empty; otherwise part of the
        // resource text is made tappable.
        if (!TextUtils.isEmpty(AppConfig.lastBookId)) {
            bindMessageView.setVisibility(View.GONE);
        } else {
            String message = getResources().getString(R.string.purchase_bind_message);

            SpannableString spannable = new SpannableString(message);

            // Click, underline and colour spans all cover the same fixed range, characters 16 to
            // 19 of the resource string, so the resource must be at least 20 characters long and
            // the range must move if its wording changes.
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    new BindPhoneDialog(BookPurchaseActivity.this).show();
                }

            }, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._FF68A2FD)),//
                    16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bindMessageView.setText(spannable);
            // LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn
            // but never fires.
            bindMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected void initChapterName() {
        if (feeData != null && !TextUtils.isEmpty(feeData.getPname())) {
            chapterNameView.setText(feeData.getPname());
        } else {
            chapterNameView.setVisibility(View.GONE);
        }
    }

    protected void initChapterMessage() {
        if (feeData != null && !TextUtils.isEmpty(feeData.getDesc())) {
            // Keeps only the text after the first '>': desc "a>b" gives index 2 and shows "b";
            // with no '>' indexOf gives -1, index becomes 0 and the whole string is kept.
            int index = feeData.getDesc().indexOf('>') + 1;
            String temp = feeData.getDesc().substring(index, feeData.getDesc().length());

            chapterMessageView.setText(temp);
        } else {
            chapterMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化订购章节数目选项
     */
    protected void initFeeGrid() {
        if (feeData != null) {

            feeAdapter = new FeeListAdapter2(this);

            // Preselects the first option, so clonedFees must hold at least one entry whenever
            // feeData is present, or get(0) throws.
            selectedFee = clonedFees.get(0);

            clonedFees.get(0).setIsSelected(1);

            feeAdapter.setFeeInfos(clonedFees);

            feeGridView.setAdapter(feeAdapter);
            feeGridView.setOnItemClickListener(this);

        }
    }

    /**
     * 初始化优惠券
     */
    protected void initCoupons() {
        if (feeData != null) {

            ArrayList<DCCouponsPurchase> couponsPurchases = feeData.getCouponsPurchases();

            LayoutInflater inflater = LayoutInflater.from(this);

            if (couponsPurchases != null && couponsPurchases.size() >= 0) {

                // One drawable instance serves every row; its bounds are set here because
                // setCompoundDrawables draws a drawable at the bounds it already has.
                Drawable drawable = getResources().getDrawable(R.drawable.selector_purchase_coupons_item);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                for (DCCouponsPurchase purchase : couponsPurchases) {

                    DebugLog.logError("BookPurchase", "purchase : " + purchase.toString());

                    TextView tempView = (TextView) inflater.inflate(R.layout.layout_purchase_coupon_item, null);

                    tempView.setCompoundDrawables(drawable, null, null, null);



                    // PAR rows show the balance and DISCOUNT rows show the discount times ten
                    // followed by 折, so 0.8 becomes 8.0折; a row of any other type is added with
                    // the layout's own text.
                    if (purchase.getType().equalsIgnoreCase("PAR")) {
                        tempView.setText("面值券 : " + purchase.getBalance());
                    } else if (purchase.getType().equalsIgnoreCase("DISCOUNT")) {
                        tempView.setText("折扣券 : " + purchase.getDiscount() * 10.0F + "折");
                    }

                    couponsContainer.addView(tempView);

                }
            }
        }
    }

    /**
     * 初始化账户余额栏
     */
    @SuppressWarnings("deprecation")
    protected void initBalance() {
        // An empty or missing balance falls back to a plain message asking the user to check the
        // login.
        if (feeData != null && !TextUtils.isEmpty(feeData.getBalance())) {

            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("账户余额: ")//
                    .append(feeData.getBalance())//
                    .append(getResources().getString(R.string.guli));

            // Colours from index 5 to the end, which takes in the balance and the unit text after
            // it.
            builder.setSpan(new ForegroundColorSpan(//
                    getResources().getColor(R.color._FF68A2FD)), 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            balanceView.setText(builder);
        } else {
            balanceView.setText("暂无谷粒数据, 请检查是否已经登录成功!");
        }
    }

    /**
     * 初始化需支付金额
     */
    @SuppressWarnings("deprecation")
    protected void initTotalPay() {
        // Called from initViews and after each grid tap, each time rebuilding the whole text from
        // selectedFee.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("需支付: ")//
                .append(formatMoney(selectedFee.getMoney()))//
                .append("谷粒");

        // The prefix "需支付: " is five characters, so the colour starts at the amount and runs
        // through the unit.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(//
                R.color._FF68A2FD)), 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalPayView.setText(builder);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (clonedFees != null && clonedFees.size() >= position - 1) {


            // Clears every other entry's flag so only the tapped position stays selected; the
            // adapter then redraws from these flags and the total follows selectedFee.
            for (int i = 0; i < clonedFees.size(); i++) {
                if (i == position) {
                    clonedFees.get(i).setIsSelected(1);
                    selectedFee = clonedFees.get(i);
                } else {
                    clonedFees.get(i).setIsSelected(0);
                }
            }

            feeAdapter.notifyDataSetChanged();
            initTotalPay();
        }
    }

    /**
     * Rounds to two decimals and drops a zero fraction: 3.456 gives Math.round(345.6) = 346, so
     * "3.46"; 10.0 gives 10.0 % 1 = 0 and prints "10".
     */
    private String formatMoney(float money) {
        float rounded = Math.round(money * 100) / 100f;
        if (rounded % 1 > 0) {
            return String.valueOf(rounded);
        } else {
            return String.valueOf((int)rounded);
        }

    }
}
