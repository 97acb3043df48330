/*
 * Binds a list of FeeInfo purchase options to rows of layout_purchase_item, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows a discount badge, a message, a
 * struck-through original price and the current price. Money is shortened by formatMoney.
 */
package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.FeeInfo;
import com.jb.kdbook.R;

import java.util.List;

public class FeeListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Null until setFeeInfos gets a non-null list; getCount then reports 0, so getView is not
     * asked for rows.
     */
    private List<FeeInfo> feeInfos;

    public FeeListAdapter2(Context context) {
        this.context = context;
    }

    public void setFeeInfos(List<FeeInfo> feeInfos) {
        // A null list is ignored and the earlier list stays. No notifyDataSetChanged is called
        // here, so a list set after display shows only once the caller refreshes.
        if (feeInfos == null || feeInfos.size() < 0) return;
        this.feeInfos = feeInfos;
    }

    @Override
    public int getCount() {
        return feeInfos == null ? 0 : feeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return feeInfos == null ? null : feeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_purchase_item, null);
            holder.labelLayout = (ConciseLabelLayout) convertView.findViewById(R.id.cll_purchase_item);
            holder.firstText = (TextView) convertView.findViewById(R.id.tv_purchase_item_fir);
            holder.secondText = (TextView) convertView.findViewById(R.id.tv_purchase_item_sec);
            // Set once when the row is created, so recycled rows keep the strike-through on the
            // original price.
            holder.secondText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.thirdText = (TextView) convertView.findViewById(R.id.tv_purchase_item_thi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeeInfo info = feeInfos.get(position);
        // The discount is multiplied by ten before formatting, so a discount of 0.85 shows as 8.5
        // followed by the zhe string.
        holder.labelLayout.setCornerRatio(2.2f)
                .setText(formatMoney(info.getDiscount() * 10.0f) + context.getResources().getString(R.string.zhe))
                .setTextSize(context.getResources().getDimension(R.dimen.sp_10))
                .setTextColor(Color.parseColor("#ffffff"))
                .setFillColor(Color.parseColor("#68A2FD"))
                .setStrokeWidth(context.getResources().getDimension(R.dimen.dp_1))
                .setCornerRadius(context.getResources().getDimension(R.dimen.dp_6))
                .setFillBackgroundColor(Color.parseColor("#F8F7F2"))
                .setStrokeColor(Color.parseColor("#808080"))
                .setSelectedStrokeColor(Color.parseColor("#68A2FD"));

        // Only an isSelected value of 1 selects the badge; any other value clears it on a recycled
        // row.
        holder.labelLayout.setSelectedState(info.getIsSelected() == 1);

        holder.firstText.setText(info.getMsg());
        holder.secondText.setText(formatMoney(info.getOllMoney()) + context.getResources().getString(R.string.guli));
        holder.thirdText.setText(formatMoney(info.getMoney()) + context.getResources().getString(R.string.guli));

        return convertView;
    }

    class ViewHolder {
        ConciseLabelLayout labelLayout;
        TextView firstText;
        TextView secondText;
        TextView thirdText;
    }

    private String formatMoney(float money) {
        // Rounds to two decimals and drops a zero fraction: 3.456 becomes 345.6, rounds to 346 and
        // gives "3.46", while 3.0 gives "3".
        float rounded = Math.round(money * 100) / 100f;
        if ((rounded % 1) > 0) {
            return String.valueOf(rounded);
        } else {
            return String.valueOf((int) rounded);
        }
    }
}
