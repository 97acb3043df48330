/*
 * Holds the label and sort-mode value for one tab of a ranking list; the constructor sets both and
 * setters can change them.
 */
package com.norrobex.protocol.data;

/**
 * 榜单列表Tab数据
 * 
 * 
 */
public class RankTabInfo {
	private String title; //名称
	private int pty; //排序方式

	
	public RankTabInfo(String title, int pty) {
		super();
		this.title = title;
		this.pty = pty;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPty() {
		return pty;
	}

	public void setPty(int pty) {
		this.pty = pty;
	}
}
