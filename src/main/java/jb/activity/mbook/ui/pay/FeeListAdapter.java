/*
 * Backs a list of chapter-purchase options built from a DCFeeList, keeping two index-aligned
 * lists: feeList holds the entries as received and decides each row's layout, while displayList
 * holds clones whose prices coupons may rewrite. When more than one chapter can be bought, an item
 * of type -1 is appended and drawn as a custom count editor. Row clicks, the custom editor's
 * buttons and text input all write the shared selectedPosition, which submitOrder later reads.
 * applyCouponsPurchase recomputes displayed prices and affordability, and submitOrder turns the
 * selected displayed entry into an order URL passed to the listener.
 */
package jb.activity.mbook.ui.pay;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.stat.Statistics;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.utils.LogUtil;

public class FeeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private Resources resources;
    /**
     * Reference prices and discounts, read back by index to undo coupon changes on displayList;
     * getItemViewType also reads the item type from here.
     */
    private ArrayList<FeeInfo> feeList = new ArrayList<FeeInfo>();
    private ArrayList<DCCouponsPurchase> couponsPurchases;
    /**
     * One clone per feeList entry at the same index; what is drawn, selected and submitted comes
     * from this list.
     */
    private List<FeeInfo> displayList = new ArrayList<FeeInfo>();
    private DCCouponsPurchase couponsPurchase;
    private String href;
    private DCFeeList feeData;
    /**
     * Sent as the "auto" order parameter; set to 0 on item click and at submit while coupons are
     * in use.
     */
    private int buyMode = 1;
    /**
     * Upper bound for the custom count; also decides whether the custom row exists at all.
     */
    private int maxChapters;
    private FeeListListener listener;
    /**
     * Changed only by applyCouponsPurchase; selects coupon units in price text and gates coupon
     * pricing and the couponsId parameter.
     */
    private boolean useCoupons = false;
    private String couponType;
    /**
     * False until the user engages the custom row; while false, the first tap on its input selects
     * the row instead of editing.
     */
    private boolean customBuyActive = false;
    /**
     * Index into displayList of the chosen row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;

    public interface FeeListListener {
        void onOrderRequested(String href, String[] names, String[] values);

        void onFeeSelected(FeeInfo fee);

        void showMessage(String msg);

        void onFeeChanged(FeeInfo fee);
    }

    public FeeListAdapter(Context context, FeeListListener listener, DCFeeList feeList) {
        this.context = context;
        this.listener = listener;
        this.resources = context.getResources();


        this.feeData = feeList;
        maxChapters = this.feeData.getMaxChapters();
        if (this.feeData != null) {
            this.href = this.feeData.getHref();
            this.feeList = (ArrayList<FeeInfo>) this.feeData.getFeeList();

            // The custom row is added only when more than one chapter can be bought and there is
            // at least one fixed option; with maxChapters of 1 no editor is shown.
            if (maxChapters > 1) {
                if (this.feeList.size() >= 1) {
                    this.feeList.add(new FeeInfo(-1));
                }
            }

            // Display entries are clones so later price rewrites on them leave the feeList entry
            // at the same index untouched for restoring.
            for (FeeInfo info : this.feeList) {
                try {
                    this.displayList.add((FeeInfo) info.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            couponsPurchases = this.feeData.getCouponsPurchases();
            if (couponsPurchases == null) {
                useCoupons = false;
            }
        }
    }

    /**
     * Copies the given fee's data into the trailing custom entry of both lists, keeping the buy
     * count already on the displayed custom entry. The argument's type is forced to -1 first so
     * the copied entries keep the custom layout. feeList gets a new object, the display entry is
     * changed in place and returned. If either list is empty the argument comes back with its type
     * unchanged.
     */
    public FeeInfo updateCustomItem(FeeInfo feeInfo) {
        if (feeList != null && displayList != null && displayList.size() >= 1 && feeList.size() >= 1) {
            feeInfo.setItemType(-1);
            FeeInfo lastInfo_1 = feeList.get(feeList.size() - 1);
            FeeInfo lastInfo_2 = displayList.get(displayList.size() - 1);
            int count = lastInfo_2.getBuycount();
            if (lastInfo_1.getItemType() == -1) {
                FeeInfo newInfo_1 = new FeeInfo();
                newInfo_1.setItemType(feeInfo.getItemType());
                newInfo_1.setMsg(feeInfo.getMsg());
                newInfo_1.setCanBuy(feeInfo.isCanBuy());
                newInfo_1.setDiscount(feeInfo.getDiscount());
                newInfo_1.setIsAble(feeInfo.getIsAble());
                newInfo_1.setIsSelected(feeInfo.getIsSelected());
                newInfo_1.setMoney(feeInfo.getMoney());
                newInfo_1.setOllMoney(feeInfo.getOllMoney());
                newInfo_1.setPirceStr(feeInfo.getPriceStr());
                newInfo_1.setValue(feeInfo.getValue());
                newInfo_1.setBuyStat(feeInfo.getBuyStat());
                newInfo_1.setBuycount(count);
                feeList.set(feeList.size() - 1, newInfo_1);
            }
            if (lastInfo_2.getItemType() == -1) {
                lastInfo_2.setItemType(feeInfo.getItemType());
                lastInfo_2.setMsg(feeInfo.getMsg());
                lastInfo_2.setCanBuy(feeInfo.isCanBuy());
                lastInfo_2.setDiscount(feeInfo.getDiscount());
                lastInfo_2.setIsAble(feeInfo.getIsAble());
                lastInfo_2.setIsSelected(feeInfo.getIsSelected());
                lastInfo_2.setMoney(feeInfo.getMoney());
                lastInfo_2.setOllMoney(feeInfo.getOllMoney());
                lastInfo_2.setPirceStr(feeInfo.getPriceStr());
                lastInfo_2.setValue(feeInfo.getValue());
                lastInfo_2.setBuyStat(feeInfo.getBuyStat());
                lastInfo_2.setBuycount(count);
                displayList.set(feeList.size() - 1, lastInfo_2);
            }
            return lastInfo_2;
        } else {
            return feeInfo;
        }
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both branches truncate toward zero, so the fraction is always dropped: 12.7 gives "12", and
     * this text is also what submitOrder sends as money.
     */
    private String formatMoney(float money) {
        float f = money % 1;
        int intmoney = 0;
        if (f > 0) {
            intmoney = (int) money;
        } else {
            intmoney = (int) money;
        }
        return intmoney + "";
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from feeList, not displayList; -1 picks the custom editor layout in
        // getView.
        return feeList.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case -1:
                convertView = getCustomItemView(position, convertView, parent);
                break;
            default:
                convertView = getFeeItemView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    class FeeItemHolder {
        LinearLayout bgLayout;
        TextView msgText;
        TextView priceText;
        TextView couponsText;
    }

    class CustomFeeHolder {
        EditText countInput;
        ImageView minusButton;
        ImageView plusButton;
        View bgLayout;
        View cursorView;
    }


    public View getFeeItemView(int position, View convertView, ViewGroup parent) {
        FeeItemHolder holder = null;
        // Rows of both layouts are recycled through the same list, so a view is reused only when
        // its tag is this holder type.
        if (convertView != null && convertView.getTag() instanceof FeeItemHolder) {
            holder = (FeeItemHolder) convertView.getTag();
        } else {
            holder = new FeeItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_fee, null);
            holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.fee_item_bg_lay);
            holder.msgText = (TextView) convertView.findViewById(R.id.fee_item_msg_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.fee_item_price_tv);
            holder.couponsText = (TextView) convertView.findViewById(R.id.fee_item_coupons_tv);
            convertView.setTag(holder);
        }
        FeeInfo info = displayList.get(position);
        // The discount label is hidden only when the discount is exactly 1.0, meaning no
        // reduction.
        if (1.0f == info.getDiscount() || 1.0f == info.getDiscount()) {
            holder.couponsText.setVisibility(View.GONE);
        } else {
            holder.couponsText.setVisibility(View.VISIBLE);
        }
        // Only the selected row gets the red border; every other row, including all rows when
        // nothing is selected, gets the gray selector.
        if (selectedPosition < 0) {
            holder.bgLayout.setBackgroundResource(R.drawable.selector_bg_white_border_gray_conner2);
        } else if (selectedPosition == position) {
            holder.bgLayout.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.selector_bg_white_border_gray_conner2);
        }
        if (info.getIsAble() == 0) {
            //当前按钮不可用
            holder.bgLayout.setEnabled(false);
        } else {
            holder.bgLayout.setEnabled(true);
        }
        holder.msgText.setText(info.getMsg());
        // Rebuilt on each bind so the unit in the text follows the current coupon state before
        // buildPriceSpan reads it.
        updatePriceString(info);
        // Equal old and new prices show a single amount with the coupon or regular unit; otherwise
        // the original amount is struck through ahead of the new one.
        if (info.getOllMoney() == info.getMoney()) {
            if (useCoupons) {
                holder.priceText.setText(formatMoney(info.getMoney()) + resources.getString(R.string.coupons_par_text));
            } else {
                holder.priceText.setText(formatMoney(info.getMoney()) + resources.getString(R.string.guli));
            }
        } else {
            holder.priceText.setText(buildPriceSpan(info));
        }
        // A 0.8 discount becomes "8.0" followed by the label string.
        holder.couponsText.setText((info.getDiscount() * 10) + resources.getString(R.string.feelistadapter_2));
        return convertView;
    }

    public View getCustomItemView(final int position, View convertView, ViewGroup parent) {
        //自定义项
        final CustomFeeHolder holder;
        if (convertView != null && convertView.getTag() instanceof CustomFeeHolder) {
            holder = (CustomFeeHolder) convertView.getTag();
        } else {
            holder = new CustomFeeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mb_fee_list_custom, null);
            holder.countInput = (EditText) convertView.findViewById(R.id.et_count);
            holder.minusButton = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.plusButton = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.bgLayout = convertView.findViewById(R.id.fee_item_bg_lay);
            holder.cursorView = convertView.findViewById(R.id.view_cursor);
            convertView.setTag(holder);
        }

        final FeeInfo info = displayList.get(position);
        // The feeList entry at the same index; the watcher writes the count into both so the two
        // lists stay in step.
        final FeeInfo previousInfo = feeList.get(position);

        // Compares with the last index rather than position, since the custom row is always the
        // last one.
        if (selectedPosition == getCount() - 1) {
            holder.bgLayout.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.selector_bg_transparent_border__conner2);
        }
        // The count is written only when positive; otherwise the input keeps whatever text it
        // already holds.
        if (info.getBuycount() > 0) {
            holder.countInput.setText(String.valueOf(info.getBuycount()));
        }

        // The cursor placeholder view is hidden while the input has focus and shown again when
        // focus leaves.
        holder.countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.cursorView.setVisibility(View.INVISIBLE);
                } else {
                    holder.cursorView.setVisibility(View.VISIBLE);
                }
            }
        });

        // On the first tap the event is consumed, so the input does not take it; instead the
        // custom row becomes selected and the listener is told. Once customBuyActive is set, taps
        // request focus and return false so the input handles them normally.
        holder.countInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtil.log("OnTouchEvent ===>");
                    if (customBuyActive) {
                        Statistics.incrementBehaviorCount("custom_buy_click");
                        holder.countInput.requestFocusFromTouch();
                        return false;
                    } else {
                        holder.countInput.setCursorVisible(true);
                        Statistics.incrementBehaviorCount("custom_buy_click_increase");
                        customBuyActive = true;
                        selectedPosition = getCount() - 1;
                        FeeListAdapter.this.notifyDataSetChanged();

                        if (listener != null) {
                            listener.onFeeSelected(info);
                        }
                    }
                }
                return true;
            }
        });
        holder.countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each accepted edit stores the count on both entries and reports the displayed entry.
            // Empty text leaves the counts unchanged but still notifies the listener.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    int d = Integer.valueOf(input);
                    // Leading zeros are stripped by rewriting the text: "05" becomes "5", and that
                    // setText re-enters this watcher, which then stores 5; the early return avoids
                    // handling the input twice.
                    if (input.startsWith("0") && !input.equals("0")) {
                        input = String.valueOf(d);
                        holder.countInput.setText(input);
                        holder.countInput.setSelection(input.length());
                        return;
                    }
                    // Counts above maxChapters are clamped: with a maximum of 30, typing 45
                    // rewrites the field to "30", shows a message, and the nested call stores 30.
                    if (d > maxChapters) {
                        input = String.valueOf(maxChapters);
                        holder.countInput.setText(String.valueOf(maxChapters));
                        holder.countInput.setSelection(input.length());
                        if (listener != null) {
                            listener.showMessage("\u5df2\u5230\u8fbe\u6700\u5927\u8d2d\u4e70\u7ae0\u6570");
                        }
                        return;
                    }
                    info.setBuycount(d);
                    previousInfo.setBuycount(d);
                }
                if (listener != null) {
                    listener.onFeeSelected(info);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Selects the custom row and lowers the count by 5. Counts of 5 or less become 1 with a
        // message, so 12 gives 7 and 5 gives 1, while an empty field becomes 0. The new text goes
        // through the watcher, which stores it.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != getCount() - 1) {
                    selectedPosition = getCount() - 1;
                }
                customBuyActive = true;
                int count = 0;
                String buy = holder.countInput.getText().toString();
                if (!TextUtils.isEmpty(buy)) {
                    count = Integer.parseInt(buy);
                    if (count > 5) {
                        count -= 5;
                    } else {
                        if (listener != null) {
                            listener.showMessage("\u6700\u5c11\u8d2d\u4e70\u4e00\u7ae0");
                        }
                        count = 1;
                    }
                } else {
                    count = 0;
                }
                holder.countInput.setText(String.valueOf(count));
                FeeListAdapter.this.notifyDataSetChanged();

                Statistics.incrementBehaviorCount("custom_buy_click_decrease");
            }
        });
        // Selects the custom row and raises the count by 5, starting from 5 when the field is
        // empty. The watcher clamps overshoot, so with a maximum of 30, 28 becomes 33 and then 30.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != getCount() - 1) {
                    selectedPosition = getCount() - 1;
                }
                customBuyActive = true;
                int count = 0;
                String buy = holder.countInput.getText().toString();
                if (!TextUtils.isEmpty(buy)) {
                    count = Integer.parseInt(buy);
                    count += 5;
                } else {
                    // 值为空的情况下
                    count = 5;
                }
                holder.countInput.setText(String.valueOf(count));
                FeeListAdapter.this.notifyDataSetChanged();

                Statistics.incrementBehaviorCount("custom_buy_click_increase");
            }
        });

        return convertView;
    }

    /**
     * Colors and strikes through the text before the first "/", which is the original amount in
     * the "original/current" form built by updatePriceString. The string must contain a "/".
     */
    public SpannableString buildPriceSpan(FeeInfo feeInfo) {
        SpannableString content = new SpannableString(feeInfo.getPriceStr());

        content.setSpan(new ForegroundColorSpan(resources.getColor(R.color._FFFF5953)), 0, feeInfo.getPriceStr().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new StrikethroughSpan(), 0, feeInfo.getPriceStr().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    public void submitOrder() {
        // Coupon purchases always go out with auto set to 0, whatever setBuyMode chose.
        if (useCoupons) {
            buyMode = 0;
        }
        if (selectedPosition < 0) {
            if (listener != null) {
                listener.showMessage("\u8bf7\u9009\u62e9\u8d2d\u4e70\u7ae0\u8282");
            }
        } else {
            FeeInfo selectedFee = displayList.get(selectedPosition);
            // An entry without a value is treated as not chosen, just like having no selection.
            if (TextUtils.isEmpty(selectedFee.getValue())) {
                if (listener != null) {
                    listener.showMessage("\u8bf7\u9009\u62e9\u8d2d\u4e70\u7ae0\u8282");
                }
                return;
            }
            // The order URL is built from the selected displayed entry, so coupon-adjusted money
            // and the custom count are what get sent.
            String subHref = Http.baseUrl + "?m=home&c=BookOrder&a=getContent";
            subHref = UrlParams.appendParam(subHref, "funid", Integer.valueOf(4010));
            subHref = UrlParams.appendParam(subHref, "auto", Integer.valueOf(buyMode));
            subHref = UrlParams.appendParam(subHref, "pver", "5");
            subHref = UrlParams.appendParam(subHref, "iprt", Integer.valueOf(0));
            subHref = UrlParams.appendParam(subHref, "isuser", Integer.valueOf(1));
            subHref = UrlParams.appendParam(subHref, "orderid", selectedFee.getOrderid());
            subHref = UrlParams.appendParam(subHref, "buycount", Integer.valueOf(selectedFee.getBuycount()));
            subHref = UrlParams.appendParam(subHref, "money", formatMoney(selectedFee.getMoney()));
            subHref = UrlParams.appendParam(subHref, "p", feeData.getP());
            subHref = UrlParams.appendParam(subHref, "bookid", feeData.getBookId());
            subHref = UrlParams.appendParam(subHref, "buyStat", selectedFee.getBuyStat());
            // The coupon id is appended only when coupons are on and a purchase has been applied.
            if (useCoupons && couponsPurchase != null) {
                //使用了代金券
                subHref = UrlParams.appendParam(subHref, "couponsId", couponsPurchase.getCouponsID());
            }
            LogUtil.log("href : " + subHref);

            //记录购买次数的行为统计
            switch (selectedFee.getBuycount()) {
                case 1:
                    Statistics.incrementBehaviorCount("buy_count_one");
                    break;
                case 10:
                    Statistics.incrementBehaviorCount("buy_count_ten");
                    break;
                case 50:
                    Statistics.incrementBehaviorCount("buy_count_fifty");
                    break;
            }

            // The parameter names go with a values array of the same length whose slots are left
            // unset here.
            String[] param = new String[2];
            param[0] = "tpbc";
            param[1] = "buyStat";
            String[] values = new String[2];
            if (listener != null) {
                listener.onOrderRequested(subHref, param, values);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected does nothing.
        if (selectedPosition != position) {
            FeeInfo info;
            // Clearing this makes the next tap on the custom input go through the first-touch
            // selection path again.
            customBuyActive = false;
            LogUtil.log("onItemClick===>" + position);
            if (useCoupons) {
                buyMode = 0;
            }
            //按钮是否可用
            info = displayList.get(position);
            // Rows with isAble of 0 never become selected, although buyMode and customBuyActive
            // have already been reset.
            if (info.getIsAble() != 0) {
                selectedPosition = position;
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onFeeSelected(displayList.get(position));
                }

            }
        }
    }

    public void setBuyMode(int mode) {
        buyMode = mode;
    }

    /**
     * The purchase must not be null. The coupon state is stored before applyCoupon runs because
     * updatePriceString reads useCoupons and couponType.
     */
    public void applyCouponsPurchase(boolean isUseCoupons, boolean isApplied, DCCouponsPurchase purchase) {
        this.useCoupons = isUseCoupons;
        this.couponType = purchase.getType();
        this.couponsPurchase = purchase;
        applyCoupon(purchase);
        this.updateCanBuy(isApplied, purchase);
    }

    /**
     * Does nothing when the fee data came without a coupon list. A PAR coupon restores every
     * displayed price and discount from feeList and relabels the unit, while a DISCOUNT coupon
     * goes through applyDiscount. The listener then gets the selected entry's new values.
     */
    public void applyCoupon(DCCouponsPurchase purchase) {
        String type;
        if (couponsPurchases != null) {
            type = purchase.getType();
            if (type.equals("PAR")) {
                //面额
                if (displayList.size() >= feeList.size()) {
                    for (int i = 0; i < displayList.size(); i++) {
                        displayList.get(i).setMoney(feeList.get(i).getMoney());
                        displayList.get(i).setDiscount(feeList.get(i).getDiscount());
                        this.updatePriceString(displayList.get(i));
                    }
                }
            } else if (type.equals("DISCOUNT")) {
                //折扣
                this.applyDiscount(purchase.getDiscount(), displayList);
            }

            if (listener != null) {
                if (selectedPosition >= 0) {
                    listener.onFeeChanged(displayList.get(selectedPosition));
                }
            }
        }
    }

    /**
     * With original 20 and current 16 the text is "20/16" followed by the coupon-par unit when a
     * PAR coupon is in use, or the regular unit otherwise.
     */
    public void updatePriceString(FeeInfo info) {
        if (useCoupons && couponType != null && couponType.equals("PAR")) {
            //显示卡券
            info.setPirceStr(formatMoney(info.getOllMoney()) + "/" + formatMoney(info.getMoney()) + resources.getString(R.string.coupons_par_text));
        } else {
            info.setPirceStr(formatMoney(info.getOllMoney()) + "/" + formatMoney(info.getMoney()) + resources.getString(R.string.guli));
        }
    }

    /**
     * The discount is a percentage, and 100 leaves the list untouched. With coupons on, 80 turns
     * an original of 25 into money 20.0 and discount 0.8. With coupons off, money and discount are
     * restored from feeList by index.
     */
    public void applyDiscount(int discountt, List<FeeInfo> arrays) {
        if (100 != discountt) {
            if (useCoupons) {
                for (FeeInfo info : arrays) {
                    //折扣
                    info.setMoney(info.getOllMoney() * (discountt / 100f));
                    info.setDiscount(discountt / (100f));
                }
            } else {
                if (arrays.size() >= feeList.size()) {
                    for (int i = 0; i < arrays.size(); i++) {
                        arrays.get(i).setMoney(feeList.get(i).getMoney());
                        arrays.get(i).setDiscount(feeList.get(i).getDiscount());
                    }
                }
            }
        }
    }

    /**
     * Marks which displayed entries the user can afford. PAR compares against the coupon's
     * balance, DISCOUNT against the account balance parsed from the fee data, and without coupons
     * every entry is buyable. Money is truncated first, so with balance 15 a price of 15.9 stays
     * buyable but 16.2 does not. The list is redrawn only when isApplied is true.
     */
    public void updateCanBuy(boolean isApplied, DCCouponsPurchase mPurchase) {
        String type;
        if (mPurchase != null) {
            type = mPurchase.getType();
            if (type.equals("PAR")) {
                //面额
                for (FeeInfo info : displayList) {
                    if (!useCoupons) {
                        info.setCanBuy(true);
                    } else {
                        //使用卡券显示可用卡券
                        if (mPurchase.getBalance() < (int) info.getMoney()) {
                            info.setCanBuy(false);
                        } else {
                            info.setCanBuy(true);
                        }
                    }
                }
            } else if (type.equals("DISCOUNT")) {
                //折扣
                for (FeeInfo info : displayList) {
                    if (!useCoupons) {
                        info.setCanBuy(true);
                    } else {
                        if (Integer.valueOf(feeData.getBalance()).intValue() < (int) info.getMoney()) {
                            info.setCanBuy(false);
                        } else {
                            info.setCanBuy(true);
                        }
                    }
                }
            }
            if (isApplied) {
                notifyDataSetChanged();
            }
        }
    }
}
