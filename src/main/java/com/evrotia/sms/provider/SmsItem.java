/*
 * Holds one SMS row as read from the provider, plus display and selection flags. SmsReader fills
 * one per inbox row, always passing status 0, and AutoFillManager reads only the public address
 * and body.
 */
package com.evrotia.sms.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.SmsMessage;

public class SmsItem {
	private Context context = null;

	/**
	 * 固有属性
	 */
	public String address = null;
	public String body = null;
	private long date = 0;
	private int read = 0;
	private long threadId = 0;
	private String displayName = null;
	private String contactName = null;
	private String photoUri = null;
	private int status = 0;

	private boolean isVisible = true; // 是否可见
	private int priority = 0;

	private long id = 0;
	private boolean isLocked = false;
	private SmsMessage.MessageClass messageClass = null;
	private Drawable icon = null;

	/**
	 * 页面属性
	 */
	private boolean isSelectedForDelete = false;

	private String label = null;
	private String subtitle = null;
	public boolean isSelected = false;
	public boolean isMarked = false;
	public boolean isPending = false;
	public boolean isHidden = false;

	/**
	 * Fields the constructor does not take keep their initial values, such as visible true and
	 * every flag false.
	 */
	public SmsItem(Context context, long id, long threadId, long date, String body, int read, int status, String address) {

		this.context = context;
		this.id = id;
		this.threadId = threadId;
		this.date = date;
		this.body = body;
		this.read = read;
		this.status = status;
		this.address = address;
	}

}
