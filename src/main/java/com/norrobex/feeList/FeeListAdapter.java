/*
 * Shows a list of purchase options ("fees") with their prices and builds a purchase request URL
 * when a buyable option is tapped. The constructor pulls a DCFeeList from the SmsCodeListener and
 * copies its entries, so originFeeList stays as the unchanged baseline while feeList holds clones
 * that get repriced. setCouponsPurchase switches the payment mode and coupon type, reprices
 * feeList through applyCoupons, and then marks each entry buyable or not through updateCanBuy.
 * getView renders feeList, and onItemClick merges the chosen entry's command and the current mode
 * into href, then hands the result back through onSmsReceived.
 */
package com.norrobex.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.stat.Statistics;
import com.norrobex.util.DebugLog;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class FeeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Resources resources;
    private SmsCodeListener dialogHelper;
    private Context context;
    private Dialog dialog;
    private String href;
    /**
     * Sent as the "auto" URL parameter; it starts at 1 and is set to 0 on any click made while
     * paying with coupons. It then stays 0 until setAutoBuy changes it.
     */
    private byte autoBuy = 1;
    /**
     * Set to false in the constructor when the fee data carries no coupon purchases, and reset by
     * setCouponsPurchase. It chooses the price unit text, whether prices are rewritten in the
     * command and URL, and whether the balance limits which entries can be bought.
     */
    private boolean useCoupons = true;
    private DCCouponsPurchase coupons;
    /**
     * Never modified here; every repricing copies money and discount back from it, index by index,
     * into feeList.
     */
    private ArrayList<FeeInfo> originFeeList = new ArrayList<FeeInfo>();
    private List<FeeInfo> feeList = new ArrayList<FeeInfo>();
    /**咕哩币或F点操作结果**/
    private DCFeeList feeListData;
    private String couponsType;
    /**
     * When this is null, applyCoupons does nothing at all.
     */
    private ArrayList<DCCouponsPurchase> couponsPurchases;

    public FeeListAdapter(Context context, Dialog dialog, SmsCodeListener dialogHelper) {
        this.context = context;
        this.dialog = dialog;
        this.dialogHelper = dialogHelper;

        resources = context.getResources();

        // If extractCode yields null, both lists stay empty and href stays null, so the adapter
        // shows no rows.
        feeListData = (DCFeeList) dialogHelper.extractCode(FeeListDialog.TAG);
        if (null != feeListData) {
            this.href = feeListData.getHref();
            originFeeList = (ArrayList<FeeInfo>) feeListData.getFeeList();
            // Each entry is cloned so that repricing feeList cannot change the original values. An
            // entry whose clone fails is skipped, which leaves feeList shorter and shifts its
            // indices against originFeeList.
            for (FeeInfo f : originFeeList) {
                try {
                    feeList.add((FeeInfo) f.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            couponsPurchases = feeListData.getCouponsPurchases();
            if (null == couponsPurchases) { //强制为咕哩币支付
                useCoupons = false;
            }
        }
    }

    @Override
    public int getCount() {
        return feeList.size();
    }

    @Override
    public Object getItem(int position) {
        return feeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FeeItemHolder {
        LinearLayout itemBackground;
        TextView msgText;
        TextView priceText;
        TextView couponsText;
    }

    class CustomItemHolder {
        EditText countEdit;
        ImageView leftArrow;
        ImageView rightArrow;
    }

    //将float转换成string，要处理有的数字小数点大于0、有的小数点为.0的问题
    private String toIntString(float value) {
        // Drops the fraction in both branches, for example 12.5f gives "12" and 10.0f gives "10".
        return value % 1 > 0 ? String.valueOf((int) value) : String.valueOf((int) value);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from originFeeList, not from feeList, so a position past the end of
        // originFeeList throws here.
        return originFeeList.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            // A type of -1 gets the count editor row, and every other value gets the normal price
            // row.
            case -1: //自定义数量的条目
                view = getCustomItemView(position, convertView, parent);
                break;
            default:
                view = getFeeItemView(position, convertView, parent);
        }

        return view;

    }

    public View getFeeItemView(int position, View convertView, ViewGroup parent) {
        FeeItemHolder holder = null;
        // A recycled view is reused only if its tag holds the matching holder type, because the
        // two row layouts share one list.
        if (convertView != null && (convertView.getTag() instanceof FeeItemHolder)) {
            holder = (FeeItemHolder) convertView.getTag();
        } else {
            holder = new FeeItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.mb_fee_list_item, null);
            holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.fee_item_bg_lay);
            holder.msgText = (TextView) convertView.findViewById(R.id.fee_item_msg_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.fee_item_price_tv);
            holder.couponsText = (TextView) convertView.findViewById(R.id.fee_item_coupons_tv);

            convertView.setTag(holder);
        }
        FeeInfo feeInfo = feeList.get(position);

        // A discount of 1.0 means no discount, so the label is hidden but still takes its space
        // (INVISIBLE rather than GONE).
        if (1.0f == feeInfo.getDiscount() || 1.0f == feeInfo.getDiscount()) { //不打折不显示
            holder.couponsText.setVisibility(View.INVISIBLE);
        } else {
            holder.couponsText.setVisibility(View.VISIBLE);
        }

        if (!feeInfo.isCanBuy()) {   //不可点的背景
            // Entries that cannot be bought get a flat gray background. Buyable ones get white and
            // then the selector drawable, which replaces that white.
            holder.itemBackground.setBackgroundColor(resources.getColor(R.color._ffcccccc));
        } else {
            holder.itemBackground.setBackgroundColor(resources.getColor(R.color.white));
            holder.itemBackground.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_fee_dialog_item_selector));
        }
        holder.msgText.setText(feeInfo.getMsg());
        // The price string is rebuilt on every bind, so it follows the current mode and coupon
        // type even after applyDiscount, which does not touch it.
        updatePriceText(feeInfo);

        // When the price equals the original, only one number and the unit for the current mode
        // are shown. Otherwise buildPriceText shows the old price crossed out.
        if (feeInfo.getOllMoney() == feeInfo.getMoney()) {
            if (useCoupons) {
                holder.priceText.setText(toIntString(feeInfo.getMoney()) + resources.getString(R.string.coupons_par_text));
            } else {
                holder.priceText.setText(toIntString(feeInfo.getMoney()) + resources.getString(R.string.guli));
            }
        } else {
            holder.priceText.setText(buildPriceText(feeInfo));
        }
        // The stored discount is a fraction, so 0.8 is shown as 8.0 followed by the label string.
        holder.couponsText.setText(feeInfo.getDiscount() * 10 + resources.getString(R.string.feelistadapter_2));

        return convertView;
    }


    public View getCustomItemView(int position, View convertView, ViewGroup parent) {
        CustomItemHolder holder = null;
        if (convertView != null && (convertView.getTag() instanceof CustomItemHolder)) {
            holder = (CustomItemHolder) convertView.getTag();
        } else {
            holder = new CustomItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_mb_fee_list_custom, null);
            holder.countEdit = (EditText) convertView.findViewById(R.id.et_count);
            holder.leftArrow = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        }

        // This row is only inflated and cached here, and no data from its entry is bound to it.
        return convertView;
    }

    public SpannableString buildPriceText(FeeInfo feeInfo) {
        // Relies on the "old/new" text from updatePriceText. For "50/40" plus the unit,
        // indexOf("/") is 2, so only "50" is colored and struck through. If the text has no "/",
        // the end index becomes -1.
        SpannableString priceSpan = new SpannableString(feeInfo.getPriceStr());
        priceSpan.setSpan(
                new ForegroundColorSpan(resources.getColor(R.color._FFFF5953)), 0, feeInfo.getPriceStr().indexOf("/"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        priceSpan.setSpan(
                new StrikethroughSpan(), 0, feeInfo.getPriceStr().indexOf("/"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return priceSpan;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Paying with coupons turns off automatic payment for this request and for every later
        // one.
        if ((useCoupons)) { //ture是代金券支付，让自动支付消失
            autoBuy = 0;
        }

        FeeInfo fee = feeList.get(position);//得到选择的feeInfo
        // An isAble value of 0 blocks the purchase, while the canBuy flag only changes the
        // background.
        if (fee.getIsAble() == 0) //0不可点
            return;

        String feeCMD = fee.getValue();
        // In coupon mode the command is rewritten to carry the current money and discount.
        feeCMD = fillCouponParams(fee, feeCMD);
        DebugLog.logError("CouponsFee", feeCMD);

        String feehref = href;
        // The first parameter name in href is the slot for the fee command. It is removed and then
        // appended again with feeCMD after the fixed parameters, so href must hold at least one
        // parameter or the click does nothing.
        List<String> segments = UrlParams.parseParamNames(feehref);
        if (segments != null && segments.size() != 0) {
            String lastSeg = segments.get(0);
            if (lastSeg != null && lastSeg.length() != 0) {
                feehref = UrlParams.removeParam(feehref, lastSeg);
                feehref = UrlParams.appendParam(feehref, "funid", 4010);
                feehref = UrlParams.appendParam(feehref, "auto", autoBuy);
                feehref = UrlParams.appendParam(feehref, lastSeg, feeCMD);
                feehref = UrlParams.appendParam(feehref, "pver", "5");
                feehref = UrlParams.appendParam(feehref, "iprt", 0);
                feehref = UrlParams.appendParam(feehref, "isuser", 1);
                feehref = UrlParams.appendParam(feehref, "orderid", fee.getOrderid());
                feehref = UrlParams.appendParam(feehref, "buycount", fee.getBuycount());
                // The money value is sent without its fraction, so 39.9 becomes "39".
                feehref = UrlParams.appendParam(feehref, "money", toIntString(fee.getMoney()));

                if (useCoupons && coupons != null) {
                    feehref = UrlParams.appendParam(feehref, "couponsId", coupons.getCouponsID());
                }
                // Only counts of 1, 10 and 50 are recorded, and any other count just goes on to
                // send the request.
                switch (fee.getBuycount()) {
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
                // The finished URL goes back through the listener together with the dialog.
                dialogHelper.onSmsReceived(dialog, 0, 0, feehref);
            }
        }
    }

    public void setAutoBuy(byte autoBuy) {
        this.autoBuy = autoBuy;
    }

    /**
     * data must not be null, because getType is called on it. The mode and type are stored before
     * applyCoupons and updateCanBuy run, since updatePriceText reads them and the buyable check
     * uses the new prices.
     */
    public void setCouponsPurchase(boolean hasCoupons, DCCouponsPurchase data) {
        this.useCoupons = hasCoupons;
        couponsType = data.getType();
        coupons = data;
        applyCoupons(data);
        updateCanBuy(data);


    }

    /**
     * 代金券与Fpoint同集成，且在同一列表显示，将代金券应用到Fpoint countValue每次切换都是获取原始的originFeeList，
     * 由originFeeList生成feelist，然后在设置代金券优惠，
     * Fpoint也在这里计算
     */
    public void applyCoupons(DCCouponsPurchase data) {
        if (null != couponsPurchases) {
            String couponsType = data.getType();
            if (couponsType.equals("PAR")) {
                // Restores each clone from the original at the same index, which undoes an earlier
                // discount. It runs only when feeList is not shorter than the baseline, since
                // otherwise indices would not line up.
                if (feeList.size() >= originFeeList.size()) {
                    for (int i = 0; i < feeList.size(); i++) {
                        // 拿原始的列表，算优惠后的价格
                        feeList.get(i).setMoney(originFeeList.get(i).getMoney());
                        feeList.get(i).setDiscount(originFeeList.get(i).getDiscount());
                        updatePriceText(feeList.get(i));
                    }
                }
            } else if (couponsType.equals("DISCOUNT")) {
                applyDiscount(data.getDiscount(), feeList);
            }
            // Refreshes the list only when coupon purchases exist, so in that mode the list is not
            // redrawn here.
            notifyDataSetChanged();
        }
    }


    public void updatePriceText(FeeInfo fee) {
        // A PAR coupon in coupon mode uses the coupon unit text, and any other case uses the unit
        // string named guli.
        if (useCoupons && couponsType != null && couponsType.equals("PAR")) { //替换直接买书的简洁列表priceStr
            fee.setPirceStr(toIntString(fee.getOllMoney()) + "/" + toIntString(fee.getMoney()) + resources.getString(R.string.coupons_par_text));
        } else {
            fee.setPirceStr(toIntString(fee.getOllMoney()) + "/" + toIntString(fee.getMoney()) + resources.getString(R.string.guli));
        }
    }

    public void applyDiscount(int discount, List<FeeInfo> feeList) {
        // A discount of exactly 100 leaves every entry as it was, with nothing recomputed or
        // restored.
        if (100 != discount) {
            if (useCoupons) {
                for (FeeInfo f : feeList) {
                    // The discount is a percentage of the original price, so 80 turns 50 into 40.0
                    // and stores 0.8.
                    f.setMoney(f.getOllMoney() * (discount / 100.0f));
                    f.setDiscount(discount / 100.0f);
                }
            } else {    //切换到咕哩币时的optimization
                // Out of coupon mode, original prices are restored under the same index-alignment
                // guard used in applyCoupons.
                if (feeList.size() >= originFeeList.size()) {
                    for (int i = 0; i < feeList.size(); i++) {
                        feeList.get(i).setMoney(originFeeList.get(i).getMoney());
                        feeList.get(i).setDiscount(originFeeList.get(i).getDiscount());
                    }
                }
            }
        }
    }


    /**
     * 决定咕哩币支付时是否可点
     */
    public void updateCanBuy(DCCouponsPurchase data) {
        if (data != null) {
            String couponsType = data.getType();
            // Out of coupon mode every entry can be bought. For PAR the limit is the coupon
            // balance, and for DISCOUNT it is the balance from the fee list. Both are compared
            // with the price cut to an integer, so a balance of 39 blocks a price of 40.0 but
            // allows 39.9.
            if (couponsType.equals("PAR")) {
                for (FeeInfo f : feeList) {
                    if (!useCoupons) {
                        f.setCanBuy(true);
                        continue;
                    }
                    if (data.getBalance() < (int) f.getMoney()) {
                        f.setCanBuy(false);
                    } else {
                        f.setCanBuy(true);
                    }
                }
            } else if (couponsType.equals("DISCOUNT")) {
                for (FeeInfo f : feeList) {
                    if (!useCoupons) {
                        f.setCanBuy(true);
                        continue;
                    }
                    // Integer.valueOf boxes or parses the fee-list balance, and a non-numeric
                    // string would throw here.
                    if (Integer.valueOf(feeListData.getBalance()) < (int) f.getMoney()) {
                        f.setCanBuy(false);
                    } else {
                        f.setCanBuy(true);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the command unchanged when there is no fee, the command is empty, or coupon mode is
     * off.
     */
    public String fillCouponParams(FeeInfo fee, String feeCMD) {
        if (fee != null && !TextUtils.isEmpty(feeCMD) && this.useCoupons) {
            StringBuffer sb = new StringBuffer();
            if (useCoupons) {
                String[] values = feeCMD.split(","); //以,分割
                String[] parm = values[0].split("_");  //以_分割
                // The first comma-separated group must hold at least one "_", because its second
                // field is replaced with the integer price. For example "p_30,x" at a price of
                // 24.0 becomes "p_24,x".
                parm[1] = String.valueOf((int) fee.getMoney());
                sb.delete(0, sb.length());
                for (int i = 0; i < parm.length; i++) {
                    sb.append(parm[i]);
                    if (i < parm.length - 1) {
                        sb.append("_");
                    }
                }
                values[0] = sb.toString();

                // For DISCOUNT the second field of the last group also gets the fraction, so
                // "d_1.0" becomes "d_0.8". couponsType must be set here, which only
                // setCouponsPurchase does.
                if (couponsType.equals("DISCOUNT")) {
                    String[] discount = values[values.length - 1].split("_");
                    discount[1] = String.valueOf(fee.getDiscount());
                    sb.delete(0, sb.length());
                    for (int i = 0; i < discount.length; i++) {
                        sb.append(discount[i]);
                        if (i < discount.length - 1) {
                            sb.append("_");
                        }
                    }
                    values[values.length - 1] = sb.toString();
                }
                sb.delete(0, sb.length());
                for (int i = 0; i < values.length; i++) {
                    sb.append(values[i]);
                    if (i < values.length - 1) {
                        sb.append(",");
                    }
                }
            }
            DebugLog.logError("Fee", sb.toString());
            feeCMD = sb.toString();
        }
        return feeCMD;
    }
}
