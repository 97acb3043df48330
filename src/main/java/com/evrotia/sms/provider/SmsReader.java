package com.evrotia.sms.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsReader {

	/**
	 * uri define
	 */
	public static final Uri inboxUri = Uri.parse("content://sms/inbox");

	/**
	 * @param context
	 * @return latest sms id in the inbox else -1
	 */
	public static long getLatestSmsId(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(inboxUri, new String[] { "_id" }, null, null,
					"_id desc limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only when the query throws. The exception is logged.
		return -1;
	}

	/**
	 * get inbox sms items with the given sms id.
	 * 
	 * @param context
	 * @param _id
	 * @return inbox sms whose _id equals the given id
	 */
	public static List<SmsItem> queryInboxSms(Context context, long _id) {
		List<SmsItem> list = new ArrayList<SmsItem>();
		// An id of 0 or below, including -1 for "none", returns an empty list without a query.
		if (_id > 0) {
			long id;
			long threadId;
			long date;
			String body;
			int read;
			String address;
			Cursor cursor = null;
			try {
				String[] projection = new String[] { "_id", "thread_id", "date", "body", "read", "address" };
				// Type 1 selects received messages. Because _id is unique, the list holds at most
				// one item.
				String selection = "type = ? AND _id = ? ";
				String[] selectionArgs = new String[] { "1", String.valueOf(_id) };
				String sortOrder = "date asc";
				cursor = context.getContentResolver().query(inboxUri, projection, selection, selectionArgs, sortOrder);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						id = cursor.getLong(0);
						threadId = cursor.getLong(1);
						date = cursor.getLong(2);
						body = cursor.getString(3);
						read = cursor.getInt(4);
						address = cursor.getString(5);

						list.add(new SmsItem(context, id, threadId, date, body, read, 0, address));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return list;
	}

}
