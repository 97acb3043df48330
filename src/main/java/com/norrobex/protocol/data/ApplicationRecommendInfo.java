/*
 * Holds one recommended app built from a JSON object: name, version, time, size, icon,
 * description, download address, reward count, sent flag and package name. The constructor keeps
 * the source text and reads each field through DCBase. The getters are read-only and there are no
 * setters.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationRecommendInfo implements DataInfo {
	/**
	 * 软件名称
	 */
	private String title;
	/**
	 * 软件版本
	 */
    private String ver; 
    /**
     * 软件更新时间
     */
    private String time;
    /**
     * 软件大小 
     */
    private String size;
    /**
     * 跳转链接，缺少协议头时补上http://
     */
    private String href;  
    /**
     * 软件图标
     */
    private BCImage cover;
    /**
     * 软件介绍
     */
    private String info;
    /**
     * 下载链接 
     */
    private String url;  
    /**
     * 获得的书币数
     */
    private int grains; 
    /**
     * 软件是否发出
     */
    private int sent;
    /**
     * 软件包名
     */
    private String packageName;

    private String json = "";
    
	/**
	 * A null object leaves every field at its default, with json as the empty string. The raw text
	 * is stored before any field is read, so getJsonStr returns it even when a later read throws
	 * and is only logged.
	 */
	public ApplicationRecommendInfo(JSONObject jo)
	{
		  if (jo == null) return;
		  
		  try
		  {
			  json = jo.toString();
			  title = DCBase.getString("title", jo);
			  ver = DCBase.getString("ver", jo);
			  time = DCBase.getString("time", jo);
			  size = DCBase.getString("size", jo);
			  href = DCBase.getString("href", jo);
			  if(!href.trim().startsWith("http://") && !href.trim().startsWith("https://")){
				  href="http://"+href;
			  }
			  cover = DCBase.getBCImage(jo);
			  info = DCBase.getString("info", jo);
			  url = DCBase.getString("url", jo);
			  grains = DCBase.getInt("grains", jo);
			  sent = DCBase.getInt("sent", jo);
			  packageName = DCBase.getString("packagename", jo);
		  }catch(JSONException ex)
		  {
			  ex.printStackTrace();
		  }
	}
	
	public String getJsonStr(){
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getVer() {
		return ver;
	}

	public String getTime() {
		return time;
	}

	public String getSize() {
		return size;
	}

	public String getHerf() {
		return href;
	}

	public BCImage getCover() {
		return cover;
	}

	public String getInfo() {
		return info;
	}

	public String getUrl() {
		return url;
	}

	public int getGrains() {
		return grains;
	}

	public int isSent() {
		return sent;
	}

	public String getPackageName() {
		return packageName;
	}

   
}
