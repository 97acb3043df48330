/*
 * Backs the notice list: it turns pages of message data into rows and colors each row's marker by
 * position, or grey once read. Clicking a row opens its link. Read message ids are kept in memory
 * and also as a comma-separated string in local settings under "msgisread". A click adds an id,
 * and each update drops ids no longer in the list. Pages after the first are appended to the rows,
 * while page 1 or lower replaces them.
 */
package com.norrobex.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.ReaderDialogHost;
import com.norrobex.image.CachedImageAdapter;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.dataControl.DCMessageList;
import com.norrobex.protocol.data.MessageInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class MessageListAdapter extends CachedImageAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater = null;

	private ArrayList<MessageItem> items = null;

	/**
	 * Loads the saved read ids and splits them on commas into a list without duplicates.
	 * String.split drops trailing empty strings, so "12,15," gives "12" and "15".
	 */
	public MessageListAdapter(Context context) {
		this.context = context;
		items = new ArrayList<MessageItem>();
		inflater = LayoutInflater.from(context);
		this.readIdsText = LocalSettings.getInstance().getString("msgisread", "");
		readIdList = new ArrayList<String>();
		String[] temp = readIdsText.split(",");
		for (int i = 0; i < temp.length; i++) {
			if (!readIdList.contains(temp[i])) {
				readIdList.add(temp[i]);
			}
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItem item = (MessageItem) getItem(position);
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mb_msg_center_list_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.msgcover);
			holder.headColor = (ImageView) convertView.findViewById(R.id.headcolor);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.triImage = (ImageView) convertView.findViewById(R.id.triimg);
			holder.divider = (ImageView) convertView.findViewById(R.id.devideline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		// Rows cycle through blue, orange and green by position, so row 4 (4 % 3 = 1) is orange. A
		// read row is then repainted grey, overriding that color.
		if (position % 3 == 0) {
			holder.headColor.setBackgroundColor(blueColor);
		} else if (position % 3 == 1) {
			holder.headColor.setBackgroundColor(orangeColor);
		} else if (position % 3 == 2) {
			holder.headColor.setBackgroundColor(greenColor);
		}

		// item is used without a null check, so position must be within getCount.
		loadImage(holder.cover, item.imageRes, item.imgSrc);
		if (1 == item.readFlag) {
			holder.headColor.setBackgroundColor(readColor);
		}
		// A null title or time is shown as a single space so the text view is still set.
		if (item.title != null) {
			holder.titleView.setText(item.title);
		} else {
			holder.titleView.setText(" ");
		}
		if (item.time != null) {
			holder.timeView.setText(item.time);
		} else {
			holder.timeView.setText(" ");
		}

		return convertView;
	}

	private final int blueColor = 0xff3dabdc;
	private final int orangeColor = 0xffdc843d;
	private final int greenColor = 0xff94db3d;
	private final int readColor = 0xff9d9d9e;

	/**
	 * Holds a row's child views as the row's tag, so a recycled row skips the findViewById calls.
	 * position records the row it last showed.
	 */
	class ViewHolder {
		ImageView cover;
		TextView titleView;
		TextView timeView;
		ImageView triImage;
		ImageView headColor;
		ImageView divider;
		int position = -1;
	}

	/**
	 * readFlag starts at -1 and is set to 1 for read or 0 for unread in updateMessages. imageRes
	 * holds the matching read or unread drawable passed to loadImage.
	 */
	class MessageItem {
		int msgId;
		String title = null;
		String time = null;
		int readFlag = -1;
		String link = null;
		String imgId = null;
		String imgSrc = null;
		int imageRes;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageItem item = (MessageItem) getItem(position);
		if (item != null && item.link != null && item.link.length() > 0) {
			ProtocolPageTool.handleServerOrder((ReaderDialogHost) context, null, item.link, 4457);
			item.readFlag = 1;
			item.imageRes = R.drawable.mb_msg_read;
			String readId = item.msgId + "";
			if (!readIdList.contains(readId)) {
				readIdList.add(readId);
				// Appending keeps the stored text in the same trailing-comma form that the
				// constructor splits.
				readIdsText += readId + ",";
				LocalSettings.getInstance().putString("msgisread", readIdsText);

				Intent intent = new Intent();
				intent.setAction("action_msgcount");
				context.sendBroadcast(intent);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Each MessageInfo becomes a row, marked read when its id is already in readIdList.
	 */
	public void updateMessages(DCMessageList messageList) {
		if (messageList.getCurrentPage() <= 1) {
			items.clear();
		}
		ArrayList<MessageInfo> messageItems = (ArrayList<MessageInfo>) messageList.getMsgList();
		if (messageItems != null) {
			MessageItem item = null;
			for (int i = 0; i < messageItems.size(); i++) {
				MessageInfo info = messageItems.get(i);
				item = new MessageItem();
				item.msgId = info.getMsgID();
				if (readIdList.contains(item.msgId + "")) {
					item.readFlag = 1;
					item.imageRes = R.drawable.mb_msg_read;
				} else {
					item.readFlag = 0;
					item.imageRes = R.drawable.mb_msg_unread;
				}
				item.title = info.getTitle();
				item.time = info.getSubmitTime();
				item.link = info.getLink();
				item.imgId = info.getImgID();
				item.imgSrc = info.getImgSrc();
				items.add(item);
			}
		}

		// Drops saved ids that match no row now held in items, so the saved list keeps only ids
		// present in the list. Example: saved "12,15," with rows 12 and 20 removes 15 and rewrites
		// the setting as "12,".
		ArrayList<String> delIds = new ArrayList<String>();
		boolean found = false;// 有一个msgid 等于那条读过的,就不删除
		for (int i = 0; i < readIdList.size(); i++) {
			found = false;
			String trim = readIdList.get(i).trim();
			for (int j = 0; j < items.size(); j++) {
				if ((items.get(j).msgId + "").equals(trim)) {
					found = true;
					break;
				}
			}
			if (!found) {
				delIds.add(trim);
			}
		}
		if (delIds.size() > 0) {
			readIdList.removeAll(delIds);
			readIdsText = "";
			for (int i = 0; i < readIdList.size(); i++) {
				readIdsText += readIdList.get(i) + ",";
			}
			LocalSettings.getInstance().putString("msgisread", readIdsText);
		}

		this.notifyDataSetChanged();
	}

	private String readIdsText = "";
	private ArrayList<String> readIdList = null;
}
