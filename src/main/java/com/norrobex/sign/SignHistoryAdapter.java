/*
 * Keeps sign-in history records across pages for a list. setData clears the list when page 1 (or
 * lower) arrives and adds later pages to the end. For example, page 1 with 10 records and then
 * page 2 with 10 records gives 20 rows. getView binds each record's time, title and content
 * through a ViewHolder.
 */
package com.norrobex.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCSignHistoryList;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class SignHistoryAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Set when the object is created, so it is never null and the null branches below are not
	 * taken.
	 */
	protected ArrayList<DCSignHistoryList.SignRecord> records = new ArrayList<DCSignHistoryList.SignRecord>();
	protected LayoutInflater inflater;

	public SignHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Input that is not a DCSignHistoryList leaves the records as they are, but the list is still
	 * notified.
	 */
	public void setData(Object data) {
		if (data instanceof DCSignHistoryList) {
			DCSignHistoryList dcList = (DCSignHistoryList) data;
			if (dcList.getCurPage() <= 1) {
				records.clear();
			}
			// An empty page adds nothing, while page 1 has already cleared the list.
			if (dcList.getListSize() > 0) {
				records.addAll(dcList.getList());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records == null ? -1 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records != null && position <= records.size() ? records
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (records != null && position <= records.size()) ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is read before the row is bound; its fields are set on the text views
		// directly.
		DCSignHistoryList.SignRecord record = (DCSignHistoryList.SignRecord) getItem(position);
		ViewHolder holder;
		// A reused view without a holder tag is treated like a missing view, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.mb_sign_history_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) linearLayout.findViewById(R.id.time);
			holder.title = (TextView) linearLayout.findViewById(R.id.title);
			holder.content = (TextView) linearLayout.findViewById(R.id.content);
			linearLayout.setTag(holder);
			convertView = linearLayout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(record.signTime);
		holder.title.setText(record.signTitle);
		holder.content.setText(record.signContent);
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView title;
		TextView content;
	}
}
