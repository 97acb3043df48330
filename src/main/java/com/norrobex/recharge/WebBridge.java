package com.norrobex.recharge;

/**
 * The methods a web page may call through the JavaScript bridge of the app's web views
 * ("x5JavaScriptInterface"). Each web view screen gives its own implementation.
 */
public abstract class WebBridge {

	public abstract void getCommentsData(String topicId, int page, int size);

	public abstract void submitReplyComment(String topicId, String commentId, String content);

	public abstract void praise(String topicId, String commentId);

	public abstract void isVipWebView();

	public abstract void setUMEvent(String eventID, String option);

	public abstract void setTitleTextWithAlign(String text, int align);

	public abstract void getAppInfo();

	public abstract void getUserInfo();

	public abstract void close();

	public abstract void showOpringTip();

	public abstract void closeOpringTip(String tip);

	public abstract void setTitleVisible(int visible);

	public abstract void setTitleColor(String color);

	public abstract void setTitleViewColor(String color);

	public abstract void setComicRecord(String chapter, String totalChapter);

	public abstract void startComicIntroActivity(String id, String name);

	public abstract void startLoginActivity();

	public abstract void setTitleText(String titleText);

	public abstract void getGGNum();

	public abstract void startRechargeActivity();

	public abstract void startRechargeActivityWithFigure(int free);

	public abstract void addBookshelf(String json);

	public abstract void getIMSI();

	public abstract void getIMEI();

	public abstract void getChannel();

	public abstract void getVersion();

	public abstract void sms(String smsNumber, String smsText, String smsStartSub, String smsEndSub);

	public abstract void smsBg(String smsNumber, String smsText, String smsStartSub, String smsEndSub);

	public abstract void call(String phoneNumber);

	public abstract void SmsRegex(String Num, String Text, String SubStart);

	public abstract void AliPay(String mTotalFee, String bz);

	public abstract void AliPayNew(String json);

	public abstract void WxPay(String mTotalFee, String paytype, String businesstype, String goodsid);

	public abstract void WapPay(String paytype, String businesstype, String goodsid);

	public abstract void WxPayV3(String mTotalFee, String paytype, String businesstype, String goodsid);

	public abstract void googlePlayPay(String productId, String developerPlayload);

	public abstract void fortumoPay(String serviceId);

	public abstract void jumpInto(String order);

	public abstract void checkVersion(int force);

	public abstract void download(String name, String url);

	public abstract void getBalance(String balance);

	public abstract void getSecretToken();
}
