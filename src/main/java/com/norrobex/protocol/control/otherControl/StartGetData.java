/*
 * Holds the start-up configuration the app keeps in one object: service endpoint addresses with
 * built-in defaults, SMS code templates, statistics and payment switches, search and logo data,
 * and a server list, each exposed through a plain getter and setter. Two values also persist to
 * SharedPreferences: the app switch and the rank tab list. Persistence needs InitCache to be
 * called first, which binds a static preferences handle shared by every instance; until then both
 * values live only in memory. The rank tabs are static as well, so all instances see one list,
 * loaded lazily from storage or filled with four defaults.
 */
package com.norrobex.protocol.control.otherControl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.RankTabInfo;
import com.norrobex.protocol.data.StartLogoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartGetData implements IControl   {
    /**
     * Endpoint fields start with built-in defaults, and each one with a setter can be replaced at
     * runtime; the getters return whatever was stored last.
     */
    private String forgetPWUrl = "http://passport.example/xuan/forgetpass.aspx";//找回密码
    private String protectPWUrl = "http://passport.example/xuan/protectchange.aspx";//保护密码
    private String regUrl = "http://passport.example/JsonApi/Reg.aspx";//注册
    private String loginUrl = "http://passport.example/JsonApi/Login.aspx";//登录
    private String authCodeUrl = "http://passport.example/Vacode.aspx";//验证码
    private String checkUserExists ="http://passport.example/JsonApi/UserExists.aspx";//验证用户是否存在
    private String changePwdUrl = "http://passport.example/JsonApi/PassChange.aspx";//设置密码
    private String newEpayUrl = "http://bookpay.example/newfeeserver/webcontent/html2/indexnew.jsp";//支付地址
	private String newEpayUrlTest = "http://192.168.2.229:8085/newfeeserver/webcontent/html2/indexnew.jsp";//测试用支付地址
    private String bindQQUrl = "http://passport.example/JsonApi/Ref.aspx";//绑定qq账号
    private String smsCodeCheck = "http://passport.example/JsonApi/SMS_Check.aspx";//短信校验（绑定手机）
    private String smsDownCodeUrl = "http://passport.example/JsonApi/SMS_Down.aspx";//短信校验码获取
    private String aliPayOrderUrl = "http://paygateway.example/PayServer/interface/alipay/sdk.jsp";//支付宝下单地址
    private String mobileMMUrl = "http://paygateway.example/PayServer/interface/payplatform/norrobex/android/mm/notify.jsp";//短代下单地址
    private String cartoonPayList = "http://paygateway.example/PayServer/interface/payplatform/norrobex/android/easyrecharge/getValidInfo.jsp";//漫画支付列表网址
    /**
     * No default here, so getPhoneNumUrl returns null until setPhoneNumUrl is called.
     */
    private String phoneNumUrl; //取手机号Url

    /**
     * The three bindPhone fields also start null and only change through their setters.
     */
    private String bindPhoneChinaMobile;//绑定中国移动
    private String bindPhoneChinaUnicom;//绑定中国联通
    private String bindPhoneChinaTelecom;//绑定中国电信
    /**
     * Each template embeds the same six-digit character-class pattern that codeRegex holds, but
     * they are separate strings, so changing codeRegex through its setter leaves the templates
     * untouched.
     */
    private String codeContentChinaMobile = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";//移动验证码消息内容
    private String codeContentChinaUnicom = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";//联通验证码消息内容
    private String codeContentChinaTelecom = "【示例公司】尊敬的用户你好，这是你的验证码[0-9][0-9][0-9][0-9][0-9][0-9]，有效期是20分钟，请尽快输入验证码!";//电信验证码消息内容
    /**
     * Matches exactly six consecutive ASCII digits, one character class per digit.
     */
    private String codeRegex = "[0-9][0-9][0-9][0-9][0-9][0-9]";//验证码正则表达式

    /**
     * Static, so one preferences handle is shared by every instance; it stays null until InitCache
     * runs, and every persistent read or write checks for null first.
     */
    private static SharedPreferences sp = null;
    private static String SP_KEY = "NORROBEX_START_DATA";
    /*Start 网络接口*/
    private String dataType;
    private String serverTime;
    private String currentMnStr;//当前书月时间
    private String nextMnStr;//下月书月时间
    private String logoStarttime;
    private String logoEndtime;
    private Bitmap specialLogo;//特殊日期图片
    private List<String> serverList; ///< 服务器地址列表
    /**
     * Default 1 is also the fallback that getAppOnOff returns when the persisted key is absent.
     */
    private int appOnOff = 1;
    /**
     * Preferences key under which setAppOnOff stores the switch as an int.
     */
    private static final String LOCAL_APP_SWITCH = "local_app_switch";
    /*End*/ 
    private List<String> searchKeys = new ArrayList<String>();
    private String searchKeysTime;
    private String versionUpdateCycle;
    private String tipAfterRegistSucc;
    private String actionOnTipAfterRegistSucc;
    /**
     * Both hot-word values stay -1 until their setters store something else.
     */
    private int srchHotWordVersion = -1;
    private int srchHotWordMods = -1;
    private StartLogoInfo startLogoInfo = null;
    private String packageName = "jb.activity.mbook";
    private String superRecomText;//超级推荐文字
    /**
     * All four statistics flags start true and change only through their setters.
     */
    private boolean statisUserBehavior = true;//统计开关 默认均为打开
    private boolean statisPerformance = true;
    private boolean statisError = true;
    private boolean statisDeep = true;
    /**
     * Static and shared across instances; getRankTabs fills it lazily, and setRankTabs replaces
     * the whole reference.
     */
    private static List<RankTabInfo> rankTabs = new ArrayList<RankTabInfo>();
    private int msgCount;
    private int versionUpdateFlag;
    private boolean isShowReadEndingRec = false;	//是否显示阅读界面推荐在线书籍
    private boolean isUseMobileCode = true;	//true:使用移动MM短代支付。false:不使用移动MM短代支付
    /**
     * The three payment identifiers start as empty strings rather than null, so callers that skip
     * a null check get "" until a value is set.
     */
    private String wxAppId = "";		///< 微信APP id
    private String wxAppKey = "";		///< 微信APP key
    private String wxPartnerId = "";	///< 商户号
    private String wxPackageValue = "Sign=WXPay";
    
    private String googlePayUrl = "http://bookpay-cdn.example/newfeeserver/webcontent/bookinterface/googlePay.jsp";//Google支付参数获取Url
    /**
     * Must run before the app switch or rank tabs can be saved or restored. Only the first call
     * binds the preferences, and later calls do nothing even if they pass a different Context.
     * Without it, setAppOnOff and setRankTabs keep their values only in memory, and getRankTabs
     * falls back to its defaults.
     */
    public static void InitCache(Context context){
    	if(sp == null){
    		sp = context.getSharedPreferences(SP_KEY,Context.MODE_PRIVATE);
    	}
    }

    /**
     * Returns the fixed type code -1 that this object reports through IControl.
     */
    public int getType(){
    	return -1;
    }
    
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getCurrentMnStr() {
        return currentMnStr;
    }

    public void setCurrentMnStr(String currentMnStr) {
        this.currentMnStr = currentMnStr;
    }

    public String getNextMnStr() {
        return nextMnStr;
    }

    public void setNextMnStr(String nextMnStr) {
        this.nextMnStr = nextMnStr;
    }

    public String getLogoStarttime() {
        return logoStarttime;
    }

    public void setLogoStarttime(String logoStarttime) {
        this.logoStarttime = logoStarttime;
    }

    public String getLogoEndtime() {
        return logoEndtime;
    }

    public void setLogoEndtime(String logoEndtime) {
        this.logoEndtime = logoEndtime;
    }

    public Bitmap getSpecialLogo() {
        return specialLogo;
    }

    public void setSpecialLogo(Bitmap specialLogo) {
        this.specialLogo = specialLogo;
    }

    /**
     * May return null when no server was ever added, or when setServerList stored null.
     */
    public List<String> getServerList() {
        return serverList;
    }

    public void setServerList(List<String> serverList) {
        this.serverList = serverList;
    }
    
    /**
     * Creates the list on first use, so it works even after setServerList(null). Duplicates are
     * not filtered, and entries keep the order in which they were added.
     */
    public void addServer(String url){
        if(this.serverList == null)
            this.serverList = new ArrayList<String>();
        this.serverList.add(url);
    }

	public String getPhoneNumUrl() {
		return phoneNumUrl;
	}

	public void setPhoneNumUrl(String phoneNumUrl) {
		this.phoneNumUrl = phoneNumUrl;
	}

	public String getForgetPWUrl() {
		return forgetPWUrl;
	}

	public void setForgetPWUrl(String forgetPWUrl) {
		this.forgetPWUrl = forgetPWUrl;
	}

	public String getProtectPWUrl() {
		return protectPWUrl;
	}

	public void setProtectPWUrl(String protectPWUrl) {
		this.protectPWUrl = protectPWUrl;
	}

	public String getBindPhoneChinaMobile() {
		return bindPhoneChinaMobile;
	}

	public void setBindPhoneChinaMobile(String bindPhoneChinaMobile) {
		this.bindPhoneChinaMobile = bindPhoneChinaMobile;
	}

	public String getBindPhoneChinaUnicom() {
		return bindPhoneChinaUnicom;
	}

	public void setBindPhoneChinaUnicom(String bindPhoneChinaUnicom) {
		this.bindPhoneChinaUnicom = bindPhoneChinaUnicom;
	}

	public String getBindPhoneChinaTelecom() {
		return bindPhoneChinaTelecom;
	}

	public void setBindPhoneChinaTelecom(String bindPhoneChinaTelecom) {
		this.bindPhoneChinaTelecom = bindPhoneChinaTelecom;
	}

	public String getRegUrl() {
		return regUrl;
	}

	public void setRegUrl(String regUrl) {
		this.regUrl = regUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getAuthCodeUrl() {
		return authCodeUrl;
	}

	public void setAuthCodeUrl(String authCodeUrl) {
		this.authCodeUrl = authCodeUrl;
	}

	public String getCheckUserExists() {
		return checkUserExists;
	}

	public void setCheckUserExists(String checkUserExists) {
		this.checkUserExists = checkUserExists;
	}

	public String getChangePwdUrl() {
		return changePwdUrl;
	}

	public void setChangePwdUrl(String changePwdUrl) {
		this.changePwdUrl = changePwdUrl;
	}

	public String getNewEpayUrl() {
		return newEpayUrl;
	}

	public void setNewEpayUrl(String newEpayUrl) {
		this.newEpayUrl = newEpayUrl;
	}

	public String getBindQQUrl() {
		return bindQQUrl;
	}

	public void setBindQQUrl(String bindQQUrl) {
		this.bindQQUrl = bindQQUrl;
	}

	public String getSmsCodeCheck() {
		return smsCodeCheck;
	}

	public void setSmsCodeCheck(String smsCodeCheck) {
		this.smsCodeCheck = smsCodeCheck;
	}

	public String getSmsDownCodeUrl() {
		return smsDownCodeUrl;
	}

	public void setSmsDownCodeUrl(String smsDownCodeUrl) {
		this.smsDownCodeUrl = smsDownCodeUrl;
	}

	public String getAliPayOrderUrl() {
		return aliPayOrderUrl;
	}

	public void setAliPayOrderUrl(String aliPayOrderUrl) {
		this.aliPayOrderUrl = aliPayOrderUrl;
	}

	public String getCartoonPayList() {
		return cartoonPayList;
	}

	public void setCartoonPayList(String cartoonPayList) {
		this.cartoonPayList = cartoonPayList;
	}

    /**
     * Starts as an empty list, but setSearchKeys can replace it with any list, including null.
     */
    public List<String> getSearchKeys(){
    	return searchKeys;
    }

    public void setSearchKeys(List<String> searchKeys) {
        this.searchKeys = searchKeys;
    }

    public String getSearchKeysTime() {
        return searchKeysTime;
    }

    public void setSearchKeysTime(String searchKeysTime) {
        this.searchKeysTime = searchKeysTime;
    }
    
    public String getVersionUpdateCycle() {
        return versionUpdateCycle;
    }

    public void setVersionUpdateCycle(String versionUpdateCycle) {
        this.versionUpdateCycle = versionUpdateCycle;
    }
    
    public String getTipAfterRegistSucc(){
    	return this.tipAfterRegistSucc;
    }
    
    public void setTipAfterRegistSucc(String tip){
    	this.tipAfterRegistSucc = tip;
    }
    
    public String getActionOnTipAfterRegistSucc(){
    	return this.actionOnTipAfterRegistSucc;
    }
    
    public void setActionOnTipAfterRegistSucc(String action){
    	this.actionOnTipAfterRegistSucc = action;
    }
    
    public int getSrchHotWordVersion(){
    	return this.srchHotWordVersion;
    }
    
    public void setSrchHotWordVersion(int version){
    	this.srchHotWordVersion = version;
    }
    
    public int getSrchHotWordMods(){
    	return this.srchHotWordMods;
    }
    
    public void setSrchHotWordMods(int mods){
    	this.srchHotWordMods = mods;
    }
    
    public StartLogoInfo getStartLogoInfo(){
    	return this.startLogoInfo;
    }
    
    public void setStartLogoInfo(StartLogoInfo logoInfo){
    	this.startLogoInfo = logoInfo;
    }
    
    public String getPackageName(){
    	return this.packageName;
    }
    
    public void setPackageName(String packageName){
    	this.packageName = packageName;
    }
    
    /** Persisted switch value when the cache is initialised, otherwise the in-memory value */
    public int getAppOnOff(){
    	if(StartGetData.sp == null)
    		return this.appOnOff;
    	// Reads the persisted value first and uses the in-memory field only as the fallback. For
    	// example, if one instance calls setAppOnOff(0) after InitCache, a new instance whose
    	// field is still 1 also returns 0.
    	return StartGetData.sp.getInt(LOCAL_APP_SWITCH, this.appOnOff);
    }
    
    public void setAppOnOff(int appOnOff){
    	this.appOnOff = appOnOff;
    	// commit writes synchronously, so the stored value is on disk before this method returns.
    	if(StartGetData.sp != null)
    		StartGetData.sp.edit().putInt(LOCAL_APP_SWITCH, this.appOnOff).commit();
    }
    
    public String getSuperRecomText(){
    	return this.superRecomText;
    }
    
    public void setSuperRecomText(String superRecomText){
    	this.superRecomText = superRecomText;
    }
    
    public boolean isStatisUserBehavior(){
    	return this.statisUserBehavior;
    }
    
    public void setStatisUserBehavior(boolean value){
    	this.statisUserBehavior = value;
    }
    
    public boolean isStatisPerformance(){
    	return this.statisPerformance;
    }
    
    public void setStatisPerformance(boolean value){
    	this.statisPerformance = value;
    }
    
    public boolean isStatisError(){
    	return this.statisError;
    }
    
    public void setStatisError(boolean value){
    	this.statisError = value;
    }
    
    public boolean isStatisDeep(){
    	return this.statisDeep;
    }
    
    public void setStatisDeep(boolean value){
    	this.statisDeep = value;
    }
    
    /**
     * Returns the shared static list itself, not a copy, so a caller that changes it changes the
     * tabs for every instance.
     */
    public static List<RankTabInfo> getRankTabs(){
    	if(StartGetData.rankTabs == null)
    		StartGetData.rankTabs = new ArrayList<RankTabInfo>();
    	// Storage is read only while the list is empty. Once it holds entries, whether loaded,
    	// defaulted or set, it is returned as is without reading storage again.
    	if(StartGetData.rankTabs.size() == 0){
    		if(StartGetData.sp != null){
        		// Missing key gives null, which skips parsing and goes straight to the defaults.
        		String rankTabStr = StartGetData.sp.getString(NAME_RANK_TAB, null);
        		if(rankTabStr != null){
        			try {
        	    		// Expects the format setRankTabs writes; for example,
        	    		// [{"title":"A","pty":5}] yields one RankTabInfo with title "A" and pty 5.
        	    		JSONArray rankTabsArray = new JSONArray(rankTabStr);
    					for (int i = 0; i < rankTabsArray.length(); i++) {
    	    	    		JSONObject rankTabObj = rankTabsArray.getJSONObject(i);
    	    	    		String title = rankTabObj.getString("title");
    	    	    		int pty = rankTabObj.getInt("pty");
    	    	    		StartGetData.rankTabs.add(new RankTabInfo(title, pty));
    	    	    	}
    				} catch (JSONException e) {
    					// A missing field or a bad entry stops the loop, but the tabs parsed
    					// before it stay in the list; only when none were parsed do the defaults
    					// below apply.
    					e.printStackTrace();
    				}
        		}
        	}
        	// Four default tabs with pty 1 to 4 are added in memory only and are never written to
        	// storage.
        	if(StartGetData.rankTabs.size() == 0){
        		StartGetData.rankTabs.add(new RankTabInfo("最新", 1));
        		StartGetData.rankTabs.add(new RankTabInfo("最热", 2));
        		StartGetData.rankTabs.add(new RankTabInfo("男生", 3));
        		StartGetData.rankTabs.add(new RankTabInfo("女生", 4));
        	}
    	}
    	return StartGetData.rankTabs;
    }
    
    public static void setRankTabs(List<RankTabInfo> rankTabs){
    	StartGetData.rankTabs = rankTabs;
    	// An empty list replaces the in-memory tabs but is not stored, so the next getRankTabs
    	// sees size 0 and reloads the previously stored tabs, or the defaults if nothing was ever
    	// stored.
    	if(StartGetData.sp != null && rankTabs.size() > 0){
    		JSONArray rankTabsArray = new JSONArray();
    		for(int i = 0; i < rankTabs.size(); i++){
    			RankTabInfo rankTabInfo = rankTabs.get(i);
	    		// Each entry is serialised on its own, so one failing entry is left out while the
	    		// others are still saved.
	    		try {
	    			JSONObject rankTabObj = new JSONObject();
					rankTabObj.put("title", rankTabInfo.getTitle());
					rankTabObj.put("pty", rankTabInfo.getPty());
					rankTabsArray.put(rankTabObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		// Overwrites the whole stored array under one key with a synchronous commit.
    		StartGetData.sp.edit().putString(NAME_RANK_TAB, rankTabsArray.toString()).commit();
    	}
    }
    
    /**
     * A compile-time constant, so the static methods above can use it even though it is declared
     * after them.
     */
    private static final String NAME_RANK_TAB = "rankTab";
    
    public int getMsgCount() {
        return msgCount;
    }
    
    public void setMsgCount(int pMsgCount) {
        msgCount = pMsgCount;
    }
    
    public int getVersionUpdateFlag() {
    	return versionUpdateFlag;
    }
    
    public void setVersionUpdateFlag(int versionUpdateFlag) {
    	this.versionUpdateFlag = versionUpdateFlag;
    }

	public String getMobileMMUrl() {
		return mobileMMUrl;
	}

	public void setMobileMMUrl(String mobileMMUrl) {
		this.mobileMMUrl = mobileMMUrl;
	}

	public boolean isShowReadEndingRec() {
		return isShowReadEndingRec;
	}

	public void setShowReadEndingRec(boolean isShowReadEndingRec) {
		this.isShowReadEndingRec = isShowReadEndingRec;
	}

	public boolean isUseMobileCode() {
		return isUseMobileCode;
	}

	public void setUseMobileCode(boolean isUseMobileCode) {
		this.isUseMobileCode = isUseMobileCode;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public String getWxAppKey() {
		return wxAppKey;
	}

	public void setWxAppKey(String wxAppKey) {
		this.wxAppKey = wxAppKey;
	}

	public String getWxPartnerId() {
		return wxPartnerId;
	}

	public void setWxPartnerId(String wxPartnerId) {
		this.wxPartnerId = wxPartnerId;
	}

	/**
	 * The only payment field with a non-empty default; the other three start as "".
	 */
	public String getWxPackageValue() {
		return wxPackageValue;
	}

	public void setWxPackageValue(String wxPackageValue) {
		this.wxPackageValue = wxPackageValue;
	}

	public String getCodeRegex() {
		return codeRegex;
	}

	public void setCodeRegex(String codeRegex) {
		this.codeRegex = codeRegex;
	}

	public String getCodeContentChinaMobile() {
		return codeContentChinaMobile;
	}

	public void setCodeContentChinaMobile(String codeContentChinaMobile) {
		this.codeContentChinaMobile = codeContentChinaMobile;
	}

	public String getCodeContentChinaUnicom() {
		return codeContentChinaUnicom;
	}

	public void setCodeContentChinaUnicom(String codeContentChinaUnicom) {
		this.codeContentChinaUnicom = codeContentChinaUnicom;
	}

	public String getCodeContentChinaTelecom() {
		return codeContentChinaTelecom;
	}

	public void setCodeContentChinaTelecom(String codeContentChinaTelecom) {
		this.codeContentChinaTelecom = codeContentChinaTelecom;
	}

	public String getGooglePayUrl() {
		return googlePayUrl;
	}

	public void setGooglePayUrl(String googlePayUrl) {
		this.googlePayUrl = googlePayUrl;
	}

}
