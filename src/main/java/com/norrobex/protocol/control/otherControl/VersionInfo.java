package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

/**
 * The reply to the version check (funid 11): the action to take, the download URL and the message.
 */
public class VersionInfo implements IControl {
	private int action;
	private String downUrl;
	private String msg;

	public VersionInfo(int action, String downUrl, String msg) {
		this.action = action;
		this.downUrl = downUrl;
		this.msg = msg;
	}

	@Override
	public int getType() {
		return IControl.VERSION_VALIDATION;
	}

	public int getAction() {
		return action;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getMsg() {
		return msg;
	}
}
