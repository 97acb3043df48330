/*
 * Parses one recommended entry from JSON into a name, picture URL, target URL, description, intent
 * and a status code that decides how the entry opens. parse returns false when the entry should be
 * dropped.
 */
package com.sytadex.go.account.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONObject;

/**
 * 应用解析内容类
 */
public class RecJumper {
	/** 应用名称 */
	private String name;
	/** 图片url */
	private String picUrl;
	
	/** 应用网址 */
	private String url;
	
	/** 描述 */
	private String description;
	
	private Intent intent;
	/** 应用状态 3:即将推出 4:网页打开 13:GO应用下载 */
	private int status = 0;
	private int rid;
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setDescription(String des ) {
		description = des;
	}

	/**
	 * 解析json数据
	 */
	public boolean parse(Context ctx, JSONObject jo) {
		rid = jo.optInt("rid");
		String srcUrl = jo.optString("url");
		//控制跳转行为
		int type = jo.optInt("type");
		// The text "coming soon" sets status 3 without keeping the URL. Type 0 keeps the URL as a
		// web link with status 4. Any other type builds an Intent through JsonHelper.parseIntent,
		// and a failure there drops the entry. Example: type 1 with URL "x" sets status 13, keeps
		// the URL, then still builds the intent.
		if (srcUrl != null) {
			if (srcUrl.equals("coming soon")) {
				setStatus(3);
			} else {
				if(type==0){
					this.url = srcUrl;
					setStatus(4);
					
				}else{
					String des = jo.optString("des");
					if("下载".equals(des)||type == 1){//type == 1 GO应用下载
						setStatus(13);
						this.url = srcUrl;
					}
					setDescription(des);
					try {
						
						Intent mIntent = JsonHelper.parseIntent(ctx, srcUrl);
						this.intent = mIntent;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		name = jo.optString("r_name");
		
		picUrl = jo.optString("p_url");
		
		// Only non-zero types must have both a picture and a URL; a type 0 entry is accepted even
		// when these fields are empty.
		if (type != 0 && (TextUtils.isEmpty(picUrl) || TextUtils.isEmpty(srcUrl))) {
			return false;
		}
		return true;
	}
	
}
