/*
 * Base list adapter for record pages. updateData turns a UserRechargeRecordList page into
 * RechargeItem rows, replacing the list on page 1 or less and appending later pages. getView shows
 * each row's reach time and info text. recordType is only stored and exposed here;
 * RecordDataLoader reads it to choose which request fills the adapter. GiftRecordAdapter extends
 * this class with its own item type and view.
 */
package com.norrobex.rechargerecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.bean.user.UserRechargeRecordList;

/**
 * 充值记录adapter
 */
public class RechargeRecordAdapter extends BaseAdapter {
    // 子项集合
    protected ArrayList<RechargeItem> items;
    protected LayoutInflater inflater;
    protected Context context;
    // 记录浏览类型
    protected int recordType;

    // 充值记录（记录条目）
    public class RechargeItem {

        String reachTime;
        String info;
    }


    /**
     * RecordDataLoader maps recordType 1 to recharge, 2 to consume and 3 to gift; any other value
     * makes its loadData send no request.
     */
    public RechargeRecordAdapter(Context context, int recordType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.recordType = recordType;

    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Objects of another type add no rows but still trigger notifyDataSetChanged at the end.
     */
    public void updateData(Object object) {
        // 判断是否是充值记录
        if (object instanceof UserRechargeRecordList) {
            UserRechargeRecordList userRechargeRecordList = (UserRechargeRecordList) object;
            // 第一页时清空旧数据
            if (userRechargeRecordList.getPn() <= 1) {
                // 清空列表中的数据
                items.clear();
            }
            // 解析
            List<UserRechargeRecordList.DataBean> dataBeans = userRechargeRecordList.getData();
            // 把子项目加入集合中去
            for (int i = 0; dataBeans != null && i < dataBeans.size(); i++) {
                UserRechargeRecordList.DataBean data = dataBeans.get(i);
                RechargeItem rechargeItem = new RechargeItem();
                rechargeItem.reachTime = data.getReach_time();
                rechargeItem.info = data.getInfo();
                items.add(rechargeItem);
            }
        }
        // 更新内容
        this.notifyDataSetChanged();
    }

    /**
     * 充值记录列表总数
     *
     * @return 条目数量
     */
    @Override
    public int getCount() {
        return items == null ? -1 : items.size();
    }

    @Override
    public Object getItem(int afterPos) {
        // A position at or past the end gives null instead of throwing; for example, position 3
        // with three items returns null.
        return items == null || afterPos >= items.size() ? null : items.get(afterPos);
    }

    @Override
    public long getItemId(int afterPos) {
        return items == null || afterPos > items.size() ? -1 : afterPos;
    }

    @Override
    public View getView(int afterPos, View convertView, ViewGroup parent) {
        RechargeItem item = (RechargeItem) getItem(afterPos);
        RechargeViewHolder viewHolder;
        RelativeLayout rl;
        // The holder is kept on the outer RelativeLayout built below, not on the inflated row, so
        // only views made by this method carry a RechargeViewHolder tag.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (RechargeViewHolder) convertView.getTag();
        } else {
            viewHolder = new RechargeViewHolder();
            // The inflated row is wrapped in a new RelativeLayout, and that wrapper is what the
            // list receives and recycles.
            rl = new RelativeLayout(context);
            RelativeLayout rl2 = (RelativeLayout) inflater
                    .inflate(R.layout.mb_record_recharge_list_item, null);
            //  到账时间文本的初始化
            viewHolder.reachTimeView = rl2.findViewById(R.id.name);
            //  信息文本的初始化
            viewHolder.infoView = rl2.findViewById(R.id.buy);
            rl.addView(rl2);
            convertView = rl;
            convertView.setTag(viewHolder);
        }
        viewHolder.position = afterPos;
        // Null fields are set to "" explicitly so a recycled row does not keep the previous row's
        // text.
        if (item.reachTime != null) {
            viewHolder.reachTimeView.setText(item.reachTime);
        } else {
            viewHolder.reachTimeView.setText("");
        }
        if (item.info != null) {
            viewHolder.infoView.setText(item.info);
        } else {
            viewHolder.infoView.setText("");
        }
        return convertView;
    }

    // 充值记录条目视图缓存
    class RechargeViewHolder {

        int position;
        TextView reachTimeView;
        TextView infoView;
    }
}
