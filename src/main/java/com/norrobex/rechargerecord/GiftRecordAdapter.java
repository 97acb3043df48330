/*
 * Gift-record list adapter that reuses the recharge adapter's item list and paging rule but fills
 * it with GiftItem rows parsed from UserGiftRecordList. It draws those rows with its own gift
 * layout. The constructor loads four status icons and eight text colors into lists in a fixed
 * order. getView picks entries from those lists by each row's numeric status, 1 to 4, so the list
 * order and the status codes must stay in step. Rows are cached through a GiftViewHolder stored as
 * the view's tag.
 */
package com.norrobex.rechargerecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.bean.user.UserGiftRecordList;

// 赠送页面处理adapter
public class GiftRecordAdapter extends RechargeRecordAdapter {

    // 状态图标
    private ArrayList<Drawable> drawables;
    // 各种文字颜色
    private ArrayList<Integer> colors;
    // 上下文
    private Context context4;
    // 礼品记录条目类
    public class GiftItem extends RechargeRecordAdapter.RechargeItem {

        /**
         * GiftItem subclasses RechargeItem so it fits the inherited items list; getView casts it
         * back, so every item in this adapter must be a GiftItem.
         */
        String validateDate;
        String info3;
        String money;
        /**
         * Numeric status parsed from the server string; getView styles only the values 1 to 4.
         */
        int status;
    }


    public GiftRecordAdapter(Context context, int recordType) {
        super(context, recordType);
        context4 = context;

        // Icon order matters: the icon for a status is at index status - 1. For example, status 3
        // uses index 2, the overdue head.
        drawables = new ArrayList<>();
        drawables.add(
                context.getResources().getDrawable(R.drawable.mb_record_never_head));
        drawables.add(
                context.getResources().getDrawable(R.drawable.mb_record_already_head));
        drawables.add(
                context.getResources().getDrawable(R.drawable.mb_record_overdue_head));
        drawables.add(
                context.getResources().getDrawable(R.drawable.mb_record_useing_head));
        // Indices 0 to 3 are the main text colors for statuses 1 to 4, and 4 to 7 are attribute
        // and state colors. Status 1 uses 4 and 5, status 2 uses 4 and 6, status 3 uses 6 for
        // state, and status 4 uses 7 for both.
        colors = new ArrayList<>();
        colors.add(
                context.getResources().getColor(R.color.record_present_never_font_color));
        colors.add(
                context.getResources().getColor(R.color.record_present_already_font_color));
        colors.add(
                context.getResources().getColor(R.color.record_present_overdue_font_color));
        colors.add(
                context.getResources().getColor(R.color.record_present_useing_font_color));
        colors.add(context.getResources()
                .getColor(R.color.record_present_guli_attribute_font_color));//4
        colors.add(
                context.getResources().getColor(R.color.record_present_guli_state1_font_color));//5
        colors.add(
                context.getResources().getColor(R.color.record_present_guli_state2_font_color));//6
        colors.add(context.getResources()
                .getColor(R.color.record_present_guli_state3_font_color));//7
    }

    @Override
    public void updateData(Object object) {
        // Any other object type adds no rows but still reaches notifyDataSetChanged below.
        if (object instanceof UserGiftRecordList) {
            UserGiftRecordList userRechargeRecordList = (UserGiftRecordList) object;
            // A page number of 1 or less starts a fresh list, so loading page 1 again replaces the
            // rows while later pages append.
            if (userRechargeRecordList.getPn() <= 1) {
                items.clear();
            }
            // 记录数据
            List<UserGiftRecordList.DataBean> giftBooks = userRechargeRecordList.getData();
            // A null data list counts as empty, and the page check above has already run, so an
            // empty first page leaves the list cleared.
            for (int i = 0; giftBooks != null && i < giftBooks.size(); i++) {
                UserGiftRecordList.DataBean beanData = giftBooks.get(i);
                GiftItem giftItem = new GiftItem();
                giftItem.info3 = beanData.getInfo();
                giftItem.money = beanData.getMoney();
                giftItem.validateDate = beanData.getValidate_date();
                // Integer.parseInt throws NumberFormatException on a null or non-numeric status.
                // That exception is not caught here, so it leaves updateData before
                // notifyDataSetChanged.
                giftItem.status = Integer.parseInt(beanData.getStatus());
                items.add(giftItem);
            }
        }
        this.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        GiftItem item = (GiftItem) this.getItem(index);
        GiftViewHolder viewHolder;
        LinearLayout linearLayout;
        // A recycled view without a tag is treated like no view, and a new layout is inflated and
        // tagged below.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (GiftViewHolder) convertView.getTag();
        } else {
            viewHolder = new GiftViewHolder();
            linearLayout = (LinearLayout) inflater
                    .inflate(R.layout.mb_record_present_list_item, null);
            // 状态
            viewHolder.headIcon = linearLayout.findViewById(R.id.record_iv_present_item_head);
            // 信息描述
            viewHolder.infoText = linearLayout.findViewById(R.id.record_tv_guli_text);
            // 赠送数量
            viewHolder.countText = linearLayout.findViewById(R.id.record_tv_guli_count);
            // 日期
            viewHolder.validityText = linearLayout.findViewById(R.id.record_tv_validity_date);
            // 属性
            viewHolder.attributeText = linearLayout.findViewById(R.id.record_tv_guli_attribute);
            // 状态文字
            viewHolder.stateText = linearLayout.findViewById(R.id.record_tv_guli_state);
            linearLayout.setTag(viewHolder);
            convertView = linearLayout;
        }
        // Every text field is set on each bind, to "" for nulls, because a recycled view still
        // shows the previous row's values.
        viewHolder.position = index;
        // 赠送数量
        if (item.money != null) {
            viewHolder.countText.setText(item.money);
        } else {
            viewHolder.countText.setText("");
        }
        // 日期
        if (item.validateDate != null) {
            viewHolder.validityText
                    .setText(context4.getString(R.string.mb_record_validity_date) + item.validateDate);
        } else {
            viewHolder.validityText.setText("");
        }
        // 属性
        if (item.info3 != null) {
            viewHolder.attributeText.setText(item.info3);
        } else {
            viewHolder.attributeText.setText("");
        }
        //设置不同的显示
        if (item.status == 1) {
            // 从未使用状态
            viewHolder.headIcon.setImageDrawable(drawables.get(0));
            viewHolder.infoText.setTextColor(colors.get(0));
            viewHolder.countText.setTextColor(colors.get(0));
            viewHolder.validityText.setTextColor(colors.get(0));
            viewHolder.attributeText.setTextColor(colors.get(4));
            viewHolder.stateText.setText(context4.getString(R.string.mb_record_never));
            viewHolder.stateText.setTextColor(colors.get(5));
        } else if (item.status == 2) {
            //已使用状态
            viewHolder.headIcon.setImageDrawable(drawables.get(1));
            viewHolder.infoText.setTextColor(colors.get(1));
            viewHolder.countText.setTextColor(colors.get(1));
            viewHolder.validityText.setTextColor(colors.get(1));
            viewHolder.attributeText.setTextColor(colors.get(4));
            viewHolder.stateText.setText(context4.getString(R.string.mb_record_already));
            viewHolder.stateText.setTextColor(colors.get(6));
        } else if (item.status == 3) {
            //已过期状态
            viewHolder.headIcon.setImageDrawable(drawables.get(2));
            viewHolder.infoText.setTextColor(colors.get(2));
            viewHolder.countText.setTextColor(colors.get(2));
            viewHolder.validityText.setTextColor(colors.get(2));
            // Overdue rows color the attribute with the overdue color at index 2, not the shared
            // attribute color at index 4 used by statuses 1 and 2.
            viewHolder.attributeText.setTextColor(colors.get(2));
            viewHolder.stateText.setText(context4.getString(R.string.mb_record_overdue));
            viewHolder.stateText.setTextColor(colors.get(6));
        } else if (item.status == 4) {
            // 使用中状态
            viewHolder.headIcon.setImageDrawable(drawables.get(3));
            viewHolder.infoText.setTextColor(colors.get(3));
            viewHolder.countText.setTextColor(colors.get(3));
            viewHolder.validityText.setTextColor(colors.get(3));
            viewHolder.attributeText.setTextColor(colors.get(7));
            viewHolder.stateText.setText(context4.getString(R.string.mb_record_useing));
            viewHolder.stateText.setTextColor(colors.get(7));
        }
        // For a status outside 1 to 4 no branch runs, so the icon, colors and state text stay as
        // the recycled view last had them.
        return convertView;
    }

    /**
     * Holds a row's child views so a recycled row skips findViewById; one instance per inflated
     * layout, kept as its tag.
     */
    class GiftViewHolder {
        int position;
        ImageView headIcon;
        TextView infoText;
        TextView countText;
        TextView validityText;
        TextView attributeText;
        TextView stateText;
    }
}
