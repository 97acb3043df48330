/*
 * Parses the signed-in user's account profile from JSON: identity, balances, VIP flags, level
 * data, a list of links and a list of face ids. The constructor logs the raw JSON, reads each key
 * in turn, hands the two arrays to setLinks and setFaceids, and finally copies the new-message
 * flag into the global AppConfig.hasNewMessage. getDisplayName picks among nickname, phone and gg;
 * the remaining members read or replace single fields.
 */
package com.norrobex.protocol.data;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountInfo implements DataInfo {
	
	/**
	 * A regular expression matching the literal two-character separator ||, used to split each
	 * link string into its parts.
	 */
	private static final String DECOLL = "\\|\\|";

	public static final int LOGIN_CLASS_GG = 1;
	
	public static final int LOGIN_CLASS_PHONE = 2;
	
	public static final int LOGIN_CLASS_QQ = 3;
	
	public static final int LOGIN_CLASS_NICKNAME = 4;
	
	public static final int LOGIN_CLASS_WECHAT = 5;

	private String gg;
	
	private String nickName;
	
	private String phone;
	
	/**
	 * balance, chargebalance and giftbalance are read from separate keys; nothing here derives one
	 * from the others.
	 */
	private int balance;
	private int giftbalance;
	
	public int getChargebalance() {
		return chargebalance;
	}

	private int chargebalance;
	
	public int getUnusedCouponsNum() {
		return unusedCouponsNum;
	}

	private int unusedCouponsNum;
	
	private int isauto;
	
	private List<LinkInfo> links;

	private List<String> faceids;
			
	private boolean qqBind;
	
	private int score;
	
	private String headimgSrc;
	
	private int faceid;
		
	private int sex;
	
	private String level;
	
	private int rechargetip;
	private int leveltip;
	
	private int loginclass;

	private String experience;
	private String vipTipMsg;
	private String vipPageUrl;
	
	private boolean isNewUser;
	private int isVipUser;
	private int vipRedPoint;
	private boolean hasNewMsgNotify;
	
	public UserAccountInfo(JSONObject object){
		
		try{
			if(object != null){
				// The whole object is logged before any field is read, so it appears in the log
				// even when parsing later fails.
				LogUtil.log(object.toString());
				isNewUser = DCBase.getBoolean("isNewUser", object);
				isVipUser = DCBase.getInt("isVipUser", object);
				vipRedPoint = DCBase.getInt("vipRedPoint", object);
				vipTipMsg = DCBase.getString("vipTipMsg", object);
				vipPageUrl = DCBase.getString("vipPageUrl", object);
				gg = DCBase.getString("gg", object);
				nickName = DCBase.getString("nickname", object);
				phone = DCBase.getString("phone", object);
				balance = DCBase.getInt("balance", object);
				chargebalance = DCBase.getInt("chargebalance", object);
				giftbalance = DCBase.getInt("giftbalance", object);
				isauto = DCBase.getInt("isauto", object);
				qqBind = DCBase.getBoolean("qqbind", object);
				// A JSONException from the links array aborts the rest of the constructor, leaving
				// later fields such as score, faceid and loginclass at their defaults and the
				// global message flag unchanged.
				setLinks(object);
				score = DCBase.getInt("score", object);
				headimgSrc = DCBase.getString("imgsrc", object);
				faceid = DCBase.getInt("faceid", object);
				setFaceids(object);
				sex = DCBase.getInt("sex", object);
				loginclass = DCBase.getInt("loginclass", object);
			    level = DCBase.getString("level", object);
			    leveltip = DCBase.getInt("leveltip", object);
			    rechargetip = DCBase.getInt("rechargetip", object);
			    experience = DCBase.getString("experience", object);
			    unusedCouponsNum = DCBase.getInt("unusedCouponsNum", object);
			    hasNewMsgNotify = DCBase.getBoolean("hasNewMsgNotify", object);
				// Constructing any instance whose object parses to the end overwrites the app-wide
				// new-message flag.
				AppConfig.hasNewMessage = hasNewMsgNotify;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setFaceids(JSONObject object) throws JSONException {
			
			// Absent or JSON-null faceids leaves the current list untouched; otherwise each
			// element is turned into text, so a numeric 12 becomes the string 12.
			if(!object.isNull("faceids")){
				JSONArray arr = object.getJSONArray("faceids");
				List<String> tFaceids = new ArrayList<String>();
				for(int i = 0, len = arr.length(); i < len; i++){
					tFaceids.add(arr.get(i).toString());
				}
				setFaceids(tFaceids);
			}
			
	} 
	
	public void setLinks(JSONObject object) throws JSONException {
		
		if(!object.isNull("links")){
			JSONArray arr = object.getJSONArray("links");
			List<LinkInfo> linkInfos = new ArrayList<LinkInfo>();
			for(int i = 0, len = arr.length(); i < len; i++){
				// String.split drops trailing empty parts, so a||b|| yields two values and picks
				// the two-argument LinkInfo constructor, while an empty string yields one empty
				// value.
				String[] vals = arr.get(i).toString().split(DECOLL);
				LinkInfo linkInfo = null;
				if(vals.length == 1){
					linkInfo = new LinkInfo(vals[0]);
				}else if(vals.length == 2){
					linkInfo = new LinkInfo(vals[0],vals[1]);
				}else if(vals.length == 3){
					linkInfo = new LinkInfo(vals[0],vals[1],vals[2]);
				}else if(vals.length == 4){
					linkInfo = new LinkInfo(vals[0],vals[1],vals[2],vals[3]);
				}
				// A string with more than four parts matches no branch and a null entry is
				// appended, so the list keeps one slot per array element.
				linkInfos.add(linkInfo);
			}
			setLinks(linkInfos);
		}
	}

	/**
	 * Prefers a non-empty nickname, then a non-empty phone, and otherwise returns gg as stored,
	 * which may itself be null or empty.
	 */
	public String getDisplayName(){
		if(nickName != null && nickName.length() > 0){
			return nickName;
		}else if(phone != null && phone.length() > 0){
			return phone;
		}else{
			return gg;
		}
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public int getIsVipUser() {
		return isVipUser;
	}

	public void setIsVipUser(int isVipUser) {
		this.isVipUser = isVipUser;
	}

	public int getVipRedPoint() {
		return vipRedPoint;
	}

	public void setVipRedPoint(int vipRedPoint) {
		this.vipRedPoint = vipRedPoint;
	}

	public String getVipTipMsg() {
		return vipTipMsg;
	}

	public void setVipTipMsg(String vipTipMsg) {
		this.vipTipMsg = vipTipMsg;
	}

	public String getVipPageUrl() {
		return vipPageUrl;
	}

	public void setVipPageUrl(String vipPageUrl) {
		this.vipPageUrl = vipPageUrl;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getIsauto() {
		return isauto;
	}

	public void setIsauto(int isauto) {
		this.isauto = isauto;
	}

	public List<LinkInfo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkInfo> links) {
		this.links = links;
	}

	public void setFaceids(List<String> faceids) {
		this.faceids = faceids;
	}
	
	public boolean isQqBind() {
		return qqBind;
	}

	public void setQqBind(boolean qqBind) {
		this.qqBind = qqBind;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setHeadimgSrc(String headimgSrc) {
		this.headimgSrc = headimgSrc;
	}

	public String getHeadimgSrc() {
		return headimgSrc;
	}

	public int getFaceid() {
		return faceid;
	}

	public void setFaceid(int faceid) {
		this.faceid = faceid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex){
		this.sex = sex;
	}
	
	public int getLoginclass() {
		return loginclass;
	}

	public void setLoginclass(int loginclass){
		this.loginclass = loginclass;
	}

	public List<String> getFaceids(){
		return faceids;
	}

	public String getLevel() {
		return level;
	}

	public int getLeveltip() {
		return leveltip;
	}

	public int getRechargetip() {
		return rechargetip;
	}

	public String getExperience() {
		return experience;
	}

	public int getGiftbalance() {
		return giftbalance;
	}

	public void setHasNewMsgNotify(boolean hasNewMsgNotify) {
		this.hasNewMsgNotify = hasNewMsgNotify;
	}

	public boolean getHasNewMsgNotify() {
		return hasNewMsgNotify;
	}
	
}
