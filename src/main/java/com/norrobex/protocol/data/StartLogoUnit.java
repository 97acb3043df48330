package com.norrobex.protocol.data;

/**
 * One picture of the start screen: its id and image URL.
 */
public class StartLogoUnit implements DataInfo {
	private int id;
	private String value;

	public StartLogoUnit(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
