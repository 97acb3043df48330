/*
 * Fills the consumption record list from UserConsumeRecordList pages, reusing the item storage and
 * inflater of RechargeRecordAdapter. updateData turns each returned entry into a
 * ConsumeRecordItem, and getView binds its book name, time and amount text into a recycled row.
 */
package com.norrobex.consumerecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.kdbook.R;

import java.util.List;

import jb.activity.mbook.bean.user.UserConsumeRecordList;
import com.norrobex.rechargerecord.RechargeRecordAdapter;

/**
 * 我的阅读  我的消费记录Item
 * 
 */
public class ConsumeRecordAdapter extends RechargeRecordAdapter {

	public ConsumeRecordAdapter(Context context,int type) {
		super(context,type);
	}
	
	/**
	 * 更新列表项数据
	 * 
	 * @param data
	 *            列表项数据
	 */
	@Override
	public void updateData(Object data) {
		if (data instanceof UserConsumeRecordList) {
			UserConsumeRecordList tempRecord = (UserConsumeRecordList) data;
			List<UserConsumeRecordList.ListBean> listBean = tempRecord.getList();
			
			/**第一页时清空旧数据**/
			if(tempRecord.getPn() <= 1){
				items.clear();
			}
			
			// A null list from the server adds no rows but still triggers a refresh.
			for (int i = 0; listBean != null && i < listBean.size(); i++) {
				UserConsumeRecordList.ListBean bean = listBean.get(i);
				ConsumeRecordItem itemInfo = new ConsumeRecordItem();
				itemInfo.info2 = bean.getInfo();
				itemInfo.addTime = bean.getAdd_time();
				itemInfo.msg = bean.getMsg();
				items.add(itemInfo);
			}
		}
		// The refresh runs for any input, including objects of other types that add nothing.
		notifyDataSetChanged();
	}

	public class ConsumeRecordItem extends RechargeItem {
		String info2;
		String addTime;
		String msg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds as long as every entry in items was added by updateData in this class.
		ConsumeRecordItem ite = (ConsumeRecordItem) getItem(position);
		ConsumeRecordViewHolder holder;
		// A row with no holder tag is inflated again rather than cast.
		if(convertView != null && convertView.getTag() != null){
			holder = (ConsumeRecordViewHolder)convertView.getTag();
		} else {
			holder = new ConsumeRecordViewHolder();
			convertView = inflater.inflate(R.layout.mb_record_consume_list_item_new, null);
			holder.bookName = (TextView) convertView.findViewById(R.id.record_consume_bookname);
			holder.time = (TextView) convertView.findViewById(R.id.record_consume_time);
			holder.price = (TextView) convertView.findViewById(R.id.record_consume_price);
			convertView.setTag(holder);
		}
		holder.position = position;
		if (ite.info2 != null) {
			holder.bookName.setText(ite.info2);
		}else{
			// A missing name clears the text, while a missing time or amount hides its view.
			// Visibility is set back to VISIBLE in the other branch because a recycled row may
			// have been hidden earlier.
			holder.bookName.setText("");
		}
		if (ite.addTime != null) {
			holder.time.setText(ite.addTime);
			holder.time.setVisibility(View.VISIBLE);
		}else{
			holder.time.setVisibility(View.GONE);
		}
		if (ite.msg != null) {
			holder.price.setText(ite.msg);
			holder.price.setVisibility(View.VISIBLE);
		}else{
			holder.price.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ConsumeRecordViewHolder {
		TextView bookName;
		TextView time;
		TextView price;
		int position;
	}
}
