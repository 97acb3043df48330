/*
 * Holds one account's profile and session fields as a mutable bean that callers fill through
 * setters and read back. Three getters derive values instead of returning a field: getPhoneNum,
 * getDisplayName and getUserInfoMap. The last two show the nickname or the detail map only when
 * accountState is 8, 9 or 99 or loginFlag is 1. Otherwise they fall back to the user id, a fixed
 * label or null. logout clears only userId and token, so every other profile field keeps its value
 * until it is overwritten.
 */
package com.sytadex.go.account.data;

import com.sytadex.go.account.util.JsonHelper;

import java.util.HashMap;

/**
 * 
 * <br>类描述:账户信息类
 */
public class AccountInfo {
	/** GO账户ID号 */
	private long userId;
	/** 用户昵称 */
	private String nickName;
	/** 邮箱地址 */
	private String email;
	/** 附加token */
	private AuthToken token;
	/** 账户类型 */
	private int accountType;
	/** 登录用户名 */
	private String userName;
	/** 用户的手机号 */
	private String phoneNum;
	/** 帐号状态 */
	private int accountState;
	/** 是否已激活 */
	private boolean verified;
	/** 用户的头像url */
	private String avatarUrl;
	/** 是否绑定 */
	private int bindState;
	private String openId;
	private String unionId;
	/** 登陆的类型 */
	private int loginType;
	/** vip等级 */
	private int vipLevel;
	/** 登录标记 */
	private int loginFlag = 0;

	private String region;

	private int age;

	private int ageGroup;

	private int gender;

	private String signature;

	private int points;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return this.nickName;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 设置账户类型
	 * 
	 * @param type
	 */
	public void setAccountType(int type) {
		accountType = type;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(AuthToken token) {
		this.token = token;
	}

	/**
	 * @return the token
	 */
	public AuthToken getToken() {
		return token;
	}

	/**
	 * 获取账户类型
	 * 
	 * @return accountType
	 */
	public int getAccountType() {
		return accountType;
	}

	/**
	 * 获取登录类型
	 * 
	 * @return loginFlag
	 */
	public int getLoginFlag() {
		return loginFlag;
	}

	/**
	 * 设置登录类型
	 * 
	 * @param flag
	 */
	public void setLoginFlag(int flag) {
		loginFlag = flag;
	}

	/**
	 * 获取手机号，若为空或无效则返回go id
	 * 
	 * @return String
	 */
	public String getPhoneNum() {
		// Falls back to the numeric user id as text when the stored number is null or fails
		// JsonHelper.isPhoneNumber, so the result is never null; e.g. phoneNum "abc" with userId
		// 42 returns "42".
		if (phoneNum == null || !JsonHelper.isPhoneNumber(phoneNum)) {
			return userId + "";
		}
		return phoneNum;
	}

	/**
	 * 设置号码
	 * 
	 * @param phoneNum
	 */
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	
	/**
	 * 用户退出登录
	 */
	public void logout(){
		// Only the id and token are reset; accountState and loginFlag are left as they were, so
		// getDisplayName and getUserInfoMap still pass their state test after logout and then
		// report id 0.
		userId = 0;
		token = null;
	}

	public int getAccountState() {
		return accountState;
	}

	public void setAccountState(int state) {
		accountState = state;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * 获取用户显示名称：用户昵称 > 账户id > "GO账户"
	 * 
	 * @return String
	 */
	public String getDisplayName(boolean seUserName) {
		// The nickname is used only for accountState 8, 9 or 99 or loginFlag 1; otherwise
		// seUserName picks between the id and the fixed label. Example: state 8 with nickname ""
		// returns the id as text, state 0 with seUserName false returns "GO账户".
		if ((accountState == 8 || accountState == 9 || accountState == 99 || loginFlag == 1)) {
			if (nickName != null && !"".equals(nickName)) {
				return nickName;
			} else {
				return userId + "";
			}
		} else {
			if(seUserName){
				return userId + "";
			}else{
				return "GO账户";
			}
		}
	}

	public HashMap getUserInfoMap(boolean isLogin) {
		// Returns null unless isLogin is true and the same state test as getDisplayName passes.
		// The raw map holds userId boxed as a Long and the raw phoneNum field rather than the
		// getPhoneNum fallback, so "mPhoneNum" may map to null.
		if (isLogin && (accountState == 8 || accountState == 9 || accountState == 99 || loginFlag == 1)) {
			HashMap map = new HashMap();
			map.put("mUsername", userName);
			map.put("mUserId", userId);
			map.put("mNickName", nickName);
			map.put("mPhoneNum", phoneNum);
			map.put("mheadIconUrl", avatarUrl);
			return map;
		} else {
			return null;
		}
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}
	
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
	
	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int type) {
		loginType = type;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return this.gender;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return this.userName;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setAgeGroup(int ageGroup) {
		this.ageGroup = ageGroup;
	}

	public int getPoints() {
		return this.points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getRegion() {
		return this.region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
