/*
 * Holds one avatar choice parsed from JSON: its face id, image source, score, three integer flags
 * read from ifrec, ifbuy and ifuse, and a display name, each with a getter and setter.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAvatar {
	
	private int faceid;
	
	private String faceimgSrc;
	
	private int ifrec;
	
	private int ifbuy;
	
	private int ifuse;
	
	/**
	 * Public as well as exposed through getScore and setScore, so callers may write it either way.
	 */
	public float score;
	
	private String facename;
	
	public UserAvatar(JSONObject object){
		
		try{
			// A null object leaves every field at its default; a JSONException leaves the fields
			// after the failing key at theirs.
			if(object != null){
				faceid = DCBase.getInt("faceid", object);
				faceimgSrc = DCBase.getString("imgsrc", object);
				score = DCBase.getFloat("score",object);
				ifrec = DCBase.getInt("ifrec", object);
				ifbuy = DCBase.getInt("ifbuy", object);
				ifuse = DCBase.getInt("ifuse", object);
				facename = DCBase.getString("facename", object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	public int getFaceid() {
		return faceid;
	}

	public void setFaceid(int faceid) {
		this.faceid = faceid;
	}

	public String getFaceimgSrc() {
		return faceimgSrc;
	}

	public void setFaceimgSrc(String faceimgSrc) {
		this.faceimgSrc = faceimgSrc;
	}

	public int getIfrec() {
		return ifrec;
	}

	public void setIfrec(int ifrec) {
		this.ifrec = ifrec;
	}

	public int getIfbuy() {
		return ifbuy;
	}

	public void setIfbuy(int ifbuy) {
		this.ifbuy = ifbuy;
	}

	public int getIfuse() {
		return ifuse;
	}

	public void setIfuse(int ifuse) {
		this.ifuse = ifuse;
	}

	public float getScore() {
		return score;
	}


	public void setScore(float score) {
		this.score = score;
	}


	public String getFacename() {
		return facename;
	}


	public void setFacename(String facename) {
		this.facename = facename;
	}
	
}
