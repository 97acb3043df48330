package com.norrobex.slidemenu;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenuItem {
	private String url;// 点击后的地址
	private String title;// 标题
	private String imageUrl;// 图标
	private int order;// 顺序
	private boolean pointVisible = false;// 是否显示提示点
	private boolean freeGuli = false;
	private String updateTime = "";// 更新时间
	private BookShelfSlideMenuAdapter.ItemViewHolder viewHolder = null;

	public SlideMenuItem() {
		super();
	}

	public SlideMenuItem(String json) {
		if (json != null && !json.equals("")) {
			try {
				JSONObject jObject = new JSONObject(json);
				this.title = DCBase.getString("title", jObject);
				this.imageUrl = DCBase.getString("imgsrc", jObject);
				this.updateTime = DCBase.getString("updatetime", jObject);
				this.url = DCBase.getString("url", jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPointVisible() {
		return pointVisible;
	}

	public void setPointVisible(boolean pointVisible) {
		this.pointVisible = pointVisible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setFreeGuli(boolean isFreeGuli) {
		this.freeGuli = isFreeGuli;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public boolean isFreeGuli() {
		return freeGuli;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public BookShelfSlideMenuAdapter.ItemViewHolder getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(BookShelfSlideMenuAdapter.ItemViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}
}
