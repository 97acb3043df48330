/*
 * Activity that runs WeChat login and receives share results. When launched with from_login it
 * sends an authorization request. The SDK's answer comes through onResp, where the auth code is
 * exchanged for an access token and openid, and those are then used to fetch the user profile;
 * each request runs over HTTPS on a background thread. A parsed profile is stored in
 * AppConfig.wxApiHelper and sets resultCode to 10000, which finish passes to setResult. Failures
 * and cancellations finish with resultCode as it stands.
 */
package com.jb.kdbook.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import jb.activity.mbook.utils.SocialConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static String tokenUrlTemplate = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	public static String userInfoUrlTemplate = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private final static String wxScope = SocialConfig.getWxScope();
	private final static String wxState = SocialConfig.getWxState();
	private final static String wxAppId = SocialConfig.getWxAppId();
	private IWXAPI wxApi;
	/**
	 * Starts at -100. onCreate sets it to 100 when the activity is not launched for login, and it
	 * becomes 10000 only after a profile parses in full.
	 */
	private int resultCode = -100;// 微信返回处理
	private String accessToken;
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWxApi();
		boolean fromLogin = getIntent().getBooleanExtra("from_login", false);// 判断是登录还是分享
		// 判断是否需要发起微信授权
		if (fromLogin) {
			sendAuthRequest();
		} else {
			resultCode = 100;
		}
	}

	/**
	 * 微信回调处理完毕，结束页面
	 */
	public void finish() {
		DebugLog.logError("WXEntryActivity", "resultCode = " + resultCode);
		setResult(resultCode);
		super.finish();
	}

	private void initWxApi() {
		// 注册app到微信
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
		wxApi.registerApp(wxAppId);
		// The intent goes to the SDK before onCreate checks from_login, so an intent that carries
		// a WeChat callback is dispatched to onReq or onResp.
		wxApi.handleIntent(getIntent(), this);
	}

	/**
	 * 发起微信授权登录，跳转到微信
	 */
	private void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = wxScope;
		req.state = wxState;
		wxApi.sendReq(req);
		// The activity finishes right after the request is sent. The auth code is handled only
		// when a later intent reaches onResp.
		finish();
	}

	/**
	 * 通过授权码获取微信授权token和openid
	 * @param code
	 */
	private void requestAccessToken(String code) {
		// Each placeholder is replaced with the URL-encoded app id, app secret or code.
		String tokenUrl = tokenUrlTemplate.replace("APPID", urlEncode(SocialConfig.getWxAppId()));
		tokenUrl = tokenUrl.replace("SECRET", urlEncode(SocialConfig.getWxAppSecret()));
		tokenUrl = tokenUrl.replace("CODE", urlEncode(code));
		DebugLog.logError("WXEntryActivity", "请求Path : " + tokenUrlTemplate);
		HttpGetter.httpGet(tokenUrl, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				DebugLog.logError("WXEntryActivity", "token & openid received");
				// Runs on the HttpGetter worker thread. If parsing fails, the activity finishes
				// and accessToken or openId stays null, so fetchWxUserInfo sends nothing.
				parseTokenResponse(result);
				fetchWxUserInfo();
			}

			@Override
			public void onError(Exception e) {
				finish();
			}
		});
	}

	/**
	 * 拉取微信用户信息
	 */
	private void fetchWxUserInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both values must be non-empty. Otherwise no request is made, and this method
				// does not call finish.
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
					String userInfoUrl = userInfoUrlTemplate.replace("ACCESS_TOKEN", urlEncode(accessToken));
					userInfoUrl = userInfoUrl.replace("OPENID", urlEncode(openId));
					HttpGetter.httpGet(userInfoUrl, new HttpCallback() {
						@Override
						public void onSuccess(String result) {
							parseWxUserInfo(result);
							setResult(resultCode);
							finish();
						}
						@Override
						public void onError(Exception e) {
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	public void onReq(BaseReq baseReq) {
		DebugLog.logError("wechat", "调起微信 : ");
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugLog.logError("wechat", "调起微信 : " + resp.errStr + resp.errCode);
		// For ERR_OK, the response type decides the path. An auth response starts the token
		// exchange and leaves the activity open until the HTTP callbacks finish it. A share
		// response shows a toast and finishes. Every other error code shows a toast and finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(resp instanceof SendAuth.Resp){
				SendAuth.Resp r = (SendAuth.Resp)resp;
				requestAccessToken(r.code);
			} else if (resp instanceof SendMessageToWX.Resp){
				ToastUtils.showShortToast(this, "分享成功");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtils.showShortToast(this, "已取消微信操作");
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtils.showShortToast(this, "抱歉,您不被允许使用微信授权登录");
			finish();
			break;
		default:
			ToastUtils.showShortToast(this, "抱歉,非法请求,请联系客服人员");
			finish();
			break;	
		}
	}

	/**
	 * Uses UTF-8 form encoding, so a space becomes '+'. If encoding throws, the input is returned
	 * unchanged.
	 */
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 解析微信授权API返回的ACCESS_TOKEN和OPEN_ID
	 * @param json
	 */
	private void parseTokenResponse(String json) {
		JSONObject result;
		try {
			result = new JSONObject(json);
			// The getString calls whose results are discarded still require expires_in,
			// refresh_token and scope. A missing key throws JSONException, which finishes the
			// activity.
			accessToken = result.getString("access_token");
			result.getString("expires_in");
			result.getString("refresh_token");
			openId = result.getString("openid");
			result.getString("scope");
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
	}


	/**
	 * 解析微信用户信息
	 * @param json
	 * resultCode 标识
	 */
	private void parseWxUserInfo(String json){
		try {
			DebugLog.logError("WXEntryActivity", "微信用户数据 : " + json);
			// Every field, including unionid, must be present, and sex must be an int. If any is
			// missing, the activity finishes with resultCode unchanged and nothing is stored.
			JSONObject result = new JSONObject(json);
			WxApiHelper wxApiHelper = new WxApiHelper();
			wxApiHelper.setOpenId(result.getString("openid"));
			wxApiHelper.setNickname(result.getString("nickname"));
			wxApiHelper.setSex(result.getInt("sex"));
			wxApiHelper.setProvince(result.getString("province"));
			wxApiHelper.setCity(result.getString("city"));
			wxApiHelper.setCountry(result.getString("country"));
			wxApiHelper.setHeadImgUrl(result.getString("headimgurl"));
			wxApiHelper.setUnionId(result.getString("unionid"));
			AppConfig.wxApiHelper = wxApiHelper;
			resultCode = 10000;
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
	}

	public static class HttpGetter {

		/**
		 * Runs one GET on a new thread with 8-second connect and read timeouts. It joins the
		 * body's lines with no separators and passes the text to onSuccess. An error status that
		 * makes getInputStream throw, or any other exception, goes to onError. Both callbacks run
		 * on that worker thread.
		 */
		public static void httpGet(final String urlStr, final HttpCallback callback) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection con = null;
					//暂存原HttpsURLConnection的SSLSocketFactory及证书校验
					SSLSocketFactory oldSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
					HostnameVerifier oldHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
					try {
						URL url = new URL(urlStr);
						con = (HttpURLConnection) url.openConnection();

						con.setRequestMethod("GET");
						con.setConnectTimeout(8000);
						con.setReadTimeout(8000);
						con.setDoInput(true);
						con.setDoOutput(false);
						InputStream is = con.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						if (callback != null) {
							callback.onSuccess(sb.toString());
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError(e);
						}
					} finally {
						if (con != null) {
							con.disconnect();
						}
						//恢复原HttpsURLConnection的SSLSocketFactory及证书校验
						HttpsURLConnection.setDefaultSSLSocketFactory(oldSslSocketFactory);
						HttpsURLConnection.setDefaultHostnameVerifier(oldHostnameVerifier);
					}
				}
			}).start();
		}
	}

	/**
	 * Callbacks for HttpGetter, invoked on its worker thread. A null callback is allowed and is
	 * simply not called.
	 */
	public interface HttpCallback {
		void onSuccess(String result);
		void onError(Exception e);
	}
}
