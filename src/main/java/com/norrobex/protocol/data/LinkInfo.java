package com.norrobex.protocol.data;

/**
 * One link of the user account info: the parts of one "links" entry, in order.
 */
public class LinkInfo implements DataInfo {
	private String title;
	private String action;
	private String icon;
	private String tip;

	public LinkInfo(String title) {
		this.title = title;
	}

	public LinkInfo(String title, String action) {
		this(title);
		this.action = action;
	}

	public LinkInfo(String title, String action, String icon) {
		this(title, action);
		this.icon = icon;
	}

	public LinkInfo(String title, String action, String icon, String tip) {
		this(title, action, icon);
		this.tip = tip;
	}

	public String getTitle() {
		return title;
	}

	public String getAction() {
		return action;
	}

	public String getIcon() {
		return icon;
	}

	public String getTip() {
		return tip;
	}
}
