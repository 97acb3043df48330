/*
 * Builds and sends the account's network requests and passes each outcome back to a caller's
 * listener. Every public request method creates a fresh NetRequest for a package name. Most of
 * them then set header values through applyRequestParams, fill a JSON body where one is needed,
 * and send with either an AccountResponseHandler or a SimpleResponseCallback. That callback turns
 * the reply into a listener call, in most cases tagged with the same integer id that was given to
 * the send call, so a listener can tell which request answered. A single instance, held in a
 * static field and created lazily from a Context, is shared by all callers until release clears
 * it.
 */
package com.sytadex.go.account.net;

import android.content.Context;

import com.sytadex.go.account.AccountControl;
import com.sytadex.go.account.MainEntranceCache;
import com.sytadex.go.account.MainEntranceListener;
import com.sytadex.go.account.config.AppConstants;
import com.sytadex.go.account.data.MainEntranceData;
import com.sytadex.go.account.data.PayRequest;
import com.sytadex.go.account.data.RechargeRecordPage;
import com.sytadex.go.account.data.ScoreRecord;
import com.sytadex.go.account.util.ImageEncoder;
import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 账号网络请求层管理器类,负责管理账号的所有网络请求
 */
public class AccountNetManager {

	//成员对象
	private static AccountNetManager instance;
	/**
	 * Context taken from the first getInstance call; later calls that pass another Context still
	 * get this one. Requests, package names and the main-entrance cache all use it.
	 */
	private Context context;

	private AccountNetManager(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; the context
	 * argument only matters on the first call, or on the first call after release.
	 */
	public static synchronized AccountNetManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountNetManager(context);
		}
		return instance;
	}

	/**
	 * Sends request 8 with no body; gid becomes the header user id and recordStartTime the lastMod
	 * argument of applyRequestParams. The raw reply data goes to the listener unchanged, whatever
	 * the status.
	 */
	public void queryUserInfo(long gid, String recordStartTime, NetRequestListener listener){
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, recordStartTime, gid);
		AccountResponseHandler handler = new AccountResponseHandler() {
			
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					listener.handleRequestResult(0, 8, status, data, null);
				}
			}
		};
		request.sendWithResponse(8, null, handler, 1);
	}
	/**
	 * Same header setup as queryUserInfo but request 23, and the listener gets only the status:
	 * the reply data is dropped and null is passed in its place.
	 */
	public void queryAccountStatus(long gid, String recordStartTime, NetRequestListener listener){
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, recordStartTime, gid);
		AccountResponseHandler handler = new AccountResponseHandler() {
			
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					listener.handleRequestResult(0, 23, status, null, null);
				}
			}
		};
		request.sendWithResponse(23, null, handler, 1);
	}
	
	/**
	 * account fills the lastMod slot and lastTime the user id slot of the header.
	 */
	public void queryUserByToken(String account, long lastTime, NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, account, lastTime);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					JSONObject retJson = null;
					// The "user" object is unwrapped only when status is 1 and data exists; any
					// other status reaches the listener with a null result.
					if (status == 1 && data != null) {
						retJson = data.optJSONObject("user");
					}
					listener.handleRequestResult(0, 16, status, retJson, null);
				}
			}
		};
		request.sendWithResponse(16, null, handler, 1);
	}
	
	/**
	 * <br>
	 * 功能简述:发送提交积分请求
	 * 
	 * @param record
	 * @param listener
	 */
	public void submitScore(String token, long lastUpdateTime, final ScoreRecord record,
			final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, token, lastUpdateTime);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					// -1 stands for a failed or empty reply; on status 1, optInt yields 0 if
					// total_score is missing, so 0 and -1 mean different things to the listener.
					int totalScore = -1;
					if (status == 1 && data != null) {
						totalScore = data.optInt("total_score");
					} 
					// The caller's own record object is changed to hold the returned total before
					// it is handed back, so it no longer holds the submitted score afterwards.
					record.setScore(totalScore);
					listener.handleRequestResult(0, 31, status, record, null);
				}
			}
		};
		// Unlike the query methods, the body is the record's JSON, sent with the key "score"
		// through sendWithKey.
		request.sendWithKey(31, record.toJson(), "score", handler, 1);
	}

	/**
	 * <br>
	 * 功能简述:发送普通登录请求
	 * 
	 * @param account
	 * @param pwd
	 * @param listener
	 */
	public void loginWithCredentials(final long userId, String account, String pwd, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject sendData = new JSONObject();
		// lastMod is null and the user id -1 here, unlike the query methods, which pass a token
		// and a user id.
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		// The account and password are handed to addAuthParams together with the still-empty
		// sendData, which is then sent as the body.
		request.addAuthParams(sendData, account, pwd);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {

			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					// Uses the four-argument handleRequestResult and returns the caller's userId,
					// so the listener receives the id it was given.
					listener.handleRequestResult(userId, 1, code, response);
				}
			}
		};
		request.sendSimple(1, sendData, responseCallback, 2);
	}
	
	/**
	 * 刷新邮箱token
	 * @param client_id
	 * @param client_secret
	 * @param email
	 * @param listener
	 */
	public void refreshEmailToken(final String client_id, String client_secret, String email, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "client_id", client_id);
		JsonHelper.put(json, "client_secret", client_secret);
		// The value is tagged as an email when JsonHelper.isEmail accepts it; anything else, such
		// as a phone number, is sent with the other type string.
		String type = JsonHelper.isEmail(email) ? "email" : "moblie";
		JsonHelper.put(json, "type", type);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "value", email);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(0, 7, code, response, null);
				}
			}
		};
		
		request.sendSimple(7, json, responseCallback, 1);
	}
	
	public void requestEmailCode(String email, final String token, final String account, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		// Going by the code rather than the names, the token is sent as client_id and the account
		// as client_secret; type 1 is fixed for this email request.
		JsonHelper.put(json, "client_id", token);
		JsonHelper.put(json, "client_secret", account);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "email", email);
		JsonHelper.put(json, "type", 1);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(0, 21, code, response, null);
				}
			}
		};
		request.sendSimple(21, json, responseCallback, 0);
	}
	
	public void requestPhoneCode(String token, final String account, String phoneNum, String codeType, final NetRequestListener listener) {
		// phoneNum must be non-null since startsWith is called on it. A leading +86 is stripped
		// along with spaces after it, e.g. "+86 13800000000" becomes "13800000000". Because
		// startsWith already holds, indexOf returns 0 and the substring starts at 3. Numbers
		// without the prefix are sent as given.
		if (phoneNum.startsWith("+86")){
			int index = phoneNum.indexOf("+86");
			phoneNum = phoneNum.substring(index + "+86".length()).trim();
		}
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "client_id", token);
		JsonHelper.put(json, "client_secret", account);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "phone", phoneNum);
		// type 0 and bind 1 are fixed, and codeType is sent under "code".
		JsonHelper.put(json, "type", 0);
		JsonHelper.put(json, "bind", 1);
		JsonHelper.put(json, "code", codeType);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(0, 4, code, response, null);
				}
			}
		};
		request.sendSimple(4, json, responseCallback, 0);
	}
	
	public void bindPhone(final long userId, String clientId, String clientSecret, String phoneNum, String token, String refresh_token, boolean isCount, final NetRequestListener listener) {
		if (phoneNum.startsWith("+86")){
			int index = phoneNum.indexOf("+86");
			phoneNum = phoneNum.substring(index + "+86".length()).trim();
		}
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		JSONObject sendData = new JSONObject();
		// When isCount is true, refresh_token is put with a null value instead of the caller's
		// refresh_token.
		if (isCount) {
			JsonHelper.put(sendData, "refresh_token", null);
		} else {
			JsonHelper.put(sendData, "refresh_token", refresh_token);
		}
		JsonHelper.put(sendData, "client_id", clientId);
		JsonHelper.put(sendData, "client_secret", clientSecret);
		JsonHelper.put(sendData, "grant_type", "refresh_token");
		JsonHelper.put(sendData, "phone", phoneNum);
		JsonHelper.put(sendData, "type", 0);
		JsonHelper.put(sendData, "bind", 1);
		// The token parameter is sent as the "code" field, next to the stripped phone number.
		JsonHelper.put(sendData, "code", token);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 25, code, response, null);
				}
			}
		};
		request.sendSimple(25, sendData, responseCallback, 0);
	}
	
	public void registerWithUsername(final long userId, String clientId, String clientSecret, String phoneNum, String smsCode, String pwd, String nickName, String refresh_token, final NetRequestListener listener) {
		// Strips +86 the same way as requestPhoneCode before the number is put into the body.
		if (phoneNum.startsWith("+86")){
			int index = phoneNum.indexOf("+86");
			phoneNum = phoneNum.substring(index + "+86".length()).trim();
		}
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject sendData = new JSONObject();
		JsonHelper.put(sendData, "refresh_token", refresh_token);
		JsonHelper.put(sendData, "client_id", clientId);
		JsonHelper.put(sendData, "client_secret", clientSecret);
		JsonHelper.put(sendData, "grant_type", "refresh_token");
		JsonHelper.put(sendData, "phone", phoneNum);
		JsonHelper.put(sendData, "type", 0);
		JsonHelper.put(sendData, "bind", 1);
		JsonHelper.put(sendData, "code", smsCode);
		JsonHelper.put(sendData, "password", pwd);
		JsonHelper.put(sendData, "username", nickName);
		// user_type is fixed at 3; smsCode goes under "code" and nickName under "username".
		JsonHelper.put(sendData, "user_type", 3);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 30, code, response, null);
				}
			}
		};
		request.sendSimple(30, sendData, responseCallback, 0);
	}
	
	/**
	 * <br>
	 * 功能简述:发送普通登录请求
	 * 
	 * @param token
	 * @param account
	 * @param listener
	 */
	public void requestPhoneLogin(final long userId, String token, String account, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject sendData = new JSONObject();
		// Shares request id 1 with loginWithCredentials, so a listener sees both logins under the
		// same id. Here token and account fill the two addAuthParams slots that take account and
		// password there.
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		request.addAuthParams(sendData, token, account);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 1, code, response);
				}
			}
		};
		request.sendSimple(1, sendData, responseCallback, 2);
	}

	/**
	 * 第三方绑定
	 * @param openToken
	 * @param listener
	 */
	public void bindOpenAccount(final long userId, String client_id, String client_secret, String openId, String type, int user_type, String openToken, String refresh_toke, String goid, String aid, final NetRequestListener listener) {
		
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		JSONObject sendData = new JSONObject();
		JsonHelper.put(sendData, "refresh_token", refresh_toke);
		JsonHelper.put(sendData, "client_id", client_id);
		JsonHelper.put(sendData, "client_secret", client_secret);
		JsonHelper.put(sendData, "grant_type", "refresh_token");
		JsonHelper.put(sendData, "openid", openId);
		JsonHelper.put(sendData, "user_type", user_type);
		// bind is 0 here, while the phone requests send 1; the type argument is sent under
		// petname.
		JsonHelper.put(sendData, "bind", 0);
		JsonHelper.put(sendData, "petname", type);
		JsonHelper.put(sendData, "open_token", openToken);
		JsonHelper.put(sendData, "goid", goid);
		JsonHelper.put(sendData, "aid", aid);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 28, code, response, null);
				}
			}
		};
		// Sent as request 28, the same id verifyCode uses, so a listener handling 28 cannot tell
		// the two apart by id alone; the userId given back differs.
		request.sendSimple(28, sendData, responseCallback, 2);
	}
	
	/**
	 * 提交授权码
	 * @param client_id
	 * @param client_secret
	 * @param openId
	 * @param listener
	 */
	public void verifyCode(String client_id, String client_secret, String openId, final NetRequestListener listener) {
		
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		JSONObject sendData = new JSONObject();
		JsonHelper.put(sendData, "client_id", client_id);
		JsonHelper.put(sendData, "client_secret", client_secret);
		// openId is sent as the "code" field.
		JsonHelper.put(sendData, "code", openId);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					// Reports with user id 0, unlike bindOpenAccount, which passes its userId,
					// although both use id 28.
					listener.handleRequestResult(0, 28, code, response, null);
				}
			}
		};
		request.sendSimple(28, sendData, responseCallback, 2);
	}
	
	public void requestPhoneVerify(String token, String appKey, String phoneNum, String type, final NetRequestListener listener) {
		if (phoneNum.startsWith("+86")){
			int index = phoneNum.indexOf("+86");
			phoneNum = phoneNum.substring(index + "+86".length()).trim();
		}
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "client_id", token);
		JsonHelper.put(json, "client_secret", appKey);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "phone", phoneNum);
		// The type string goes under "code" while the numeric type is fixed at 1, the reverse of
		// requestPhoneCode, which fixes type 0.
		JsonHelper.put(json, "code", type);
		JsonHelper.put(json, "type", 1);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(0, 22, code, response, null);
				}
			}
		};
		request.sendSimple(22, json, responseCallback, 0);
	}
	
	public void requestPhoneBind(String token, String appKey, String account, String phoneNum, int type, int bind, final NetRequestListener listener) {
		if (phoneNum.startsWith("+86")){
			int index = phoneNum.indexOf("+86");
			phoneNum = phoneNum.substring(index + "+86".length()).trim();
		}
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "client_id", token);
		JsonHelper.put(json, "client_secret", appKey);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "phone", phoneNum);
		// Both bind and type come from the caller here, instead of being fixed as in the other
		// phone requests.
		JsonHelper.put(json, "bind", bind);
		JsonHelper.put(json, "type", type);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(0, 15, code, response, null);
				}
			}
		};
		request.sendSimple(15, json, responseCallback, 0);
	}
	
	/**
	 * The caller's JSON is sent as the body without changes, and token is passed back as the
	 * listener's fifth argument.
	 */
	public void submitProfile(final long userId, String token, String account, JSONObject data, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, null, -1);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 2, code, response, token);
				}
			}
		};
		request.sendSimple(2, data, responseCallback, 2);
	}
	
	/**
	 * Sends the caller's data as request 20 without calling applyRequestParams, and passes token
	 * back as the listener's fifth argument.
	 */
	public void submitDataRecord(final long userId, String token, String password, JSONObject data, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 20, code, response, token);
				}
			}
		};
		request.sendSimple(20, data, responseCallback, 0);
	}
	
	public void loginByCode(final long userId, String phoneNum, String pwd, String codeType, String token, String pass, 
			final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "client_id", token);
		JsonHelper.put(json, "client_secret", pass);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "value", phoneNum);
		JsonHelper.put(json, "password", pwd);
		JsonHelper.put(json, "code", codeType);
		// login_type is fixed at 3 and the phone number goes under "value"; unlike the other phone
		// methods, no +86 prefix is stripped here.
		JsonHelper.put(json, "login_type", 3);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				if (listener != null) {
					listener.handleRequestResult(userId, 18, code, response);
				}
			}
		};
		request.sendSimple(18, json, responseCallback, 0);
	}
	
	/**
	 * <br>
	 * 功能简述:发送支付请求
	 * 
	 * @param req
	 * @param lastTime
	 * @param userId
	 * @param listener
	 */
	public void requestPayment(final PayRequest req, final String lastTime, final long userId,
			final NetRequestListener listener) {
		// The package name and all header values come from the PayRequest rather than from the
		// stored context.
		NetRequest request = new NetRequest(context, req.getPackageName());
		JSONObject jsonObj = req.toJson();
		// payMode becomes the request type, getAppKey the appName slot, getCallbackUrl the appKey
		// slot, lastTime the lastMod slot and userId the user id.
		applyRequestParams(request, req.getPayMode(), req.getAppKey(), req.getCallbackUrl(), req.getAppType(), lastTime, userId);
		AccountResponseHandler handler = new AccountResponseHandler() {

			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					// The listener gets both the original PayRequest and the raw reply, whatever
					// the status.
					listener.handleRequestResult(0, 10, status, req, data);
				}
			}
		};
		request.sendWithKey(10, jsonObj, "pay", handler, 1);
	}
	
	/**
	 * <br>功能简述:发送查询充值记录请求
	 */
	public void queryPagedRecords(String packageName, String token, String account, String recordStartTime, 
			long gid, int pageIndex, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, packageName);
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "userid", gid);
		JsonHelper.put(json, "pagenum", pageIndex);
		// Each page asks for 15 records, and pageIndex picks which page; the token argument is
		// sent as starttime and account as endtime.
		int n = 15;
		JsonHelper.put(json, "size", n);
		JsonHelper.put(json, "starttime", token);
		JsonHelper.put(json, "endtime", account);
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, recordStartTime, gid);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					RechargeRecordPage page = null;
					if (status == 1 && data != null) {
						// A page is built only when status is 1 and allpage is above 0. A failure,
						// a missing allpage (optInt gives 0) or allpage 0 all reach the listener
						// as null rather than as an empty page.
						if (data.optInt("allpage") > 0) {
							page = new RechargeRecordPage();
							page.parse(data);
						}
					}
					listener.handleRequestResult(0, 12, status, page, null);
				}
			}
		};
		request.sendWithResponse(12, json, handler, 1);
	}
	
	public void requestMainEntrance(final String appKey, final String requestUrl, int requestId, int retry, 
			String query, long time, final MainEntranceListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		// Arguments map by position, not by name: requestId becomes the request type, appKey the
		// appName, requestUrl the appKey, retry the appType, query the lastMod and time the user
		// id.
		applyRequestParams(request, requestId, appKey, requestUrl, retry, query, time);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					MainEntranceParser parser = new MainEntranceParser();
					// On status 1 the raw reply is saved to MainEntranceCache before it is parsed,
					// and only then is the listener told. Any other status skips the listener and
					// calls AccountControl.reLogIn with that status. With a null listener, neither
					// the cache save nor reLogIn happens.
					if (status == 1 && data != null) {
						new MainEntranceCache(AccountNetManager.this.context).save(data);
						MainEntranceData mainEntranceData = parser.parseMainEntrance(AccountNetManager.this.context, data);
						listener.onResult(status, mainEntranceData);
					}else{
						AccountControl.reLogIn(status, true);
					}
				}
				
			}
		};
		// Always sent as request 13 whatever requestId is; requestId only sets the header request
		// type, and MainEntranceListener.onResult receives no id.
		request.sendWithResponse(13, null, handler, 1);
	}

	public void requestTaskStatus( String appKey,
			String requestUrl, int requestId, int retry, String query, long time, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		// Same positional header mapping as requestMainEntrance, but the reply goes straight to
		// the listener as request 24 for any status.
		applyRequestParams(request, requestId, appKey, requestUrl, retry, query, time);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					listener.handleRequestResult(0, 24, status, data);
				}
			}
		};
		request.sendWithResponse(24, null, handler, 1);
	
	}
	
	public void refreshToken( final String refreshToken,final String clientId,final String clientSecret,
			final long uid, final NetRequestListener listener){
		NetRequest request = new NetRequest(context, context.getPackageName());
		// clientId and clientSecret fill the appName and appKey header slots, and refreshToken and
		// uid fill lastMod and the user id, besides going into the body.
		applyRequestParams(request, 1, clientId,clientSecret, AppConstants.APP_TYPE, refreshToken, uid);
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "refresh_token", refreshToken);
		JsonHelper.put(json, "client_id", clientId);
		JsonHelper.put(json, "client_secret", clientSecret);
		JsonHelper.put(json, "grant_type", "refresh_token");
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int status, JSONObject data) {
				if (listener != null) {
					listener.handleRequestResult(0, 5, status, data);
				}
			}
		};
		request.sendSimple(5, json, responseCallback, 2);
		
	}
	/**
	 * 修改昵称
	 * @param userId
	 * @param refreshToken
	 * @param petname
	 * @param reqId
	 * @param listener
	 */
	public void requestPetnameUpdate(final long userId, final String refreshToken, final String clientId, final String clientSecret, final String petname, 
			final long reqId, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject paramsObject = new JSONObject();
		JsonHelper.put(paramsObject, "refresh_token", refreshToken);
		JsonHelper.put(paramsObject, "client_id", clientId);
		JsonHelper.put(paramsObject, "client_secret", clientSecret);
		JsonHelper.put(paramsObject, "grant_type", "refresh_token");
		JsonHelper.put(paramsObject, "petname", petname);
		// The refresh token also fills the header lastMod slot, with -1 as the user id.
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, refreshToken, -1);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				// A null response skips the listener call, so the caller hears nothing in that
				// case; reqId is passed back so the caller can match the answer to its request.
				if (listener != null && response != null) {
					listener.handleRequestResult(userId, 29, code, response, reqId);
				}
			}
		};
		request.sendSimple(29, paramsObject, responseCallback, 2);
	}
	
	public void changePassword(final long userId, final String refreshToken, final String clientId, final String clientSecret, final String oldPsw, final String newPsw, final int type,
			final long reqId, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		JSONObject paramsObject = new JSONObject();
		JsonHelper.put(paramsObject, "refresh_token", refreshToken);
		JsonHelper.put(paramsObject, "client_id", clientId);
		JsonHelper.put(paramsObject, "client_secret", clientSecret);
		JsonHelper.put(paramsObject, "grant_type", "refresh_token");
		JsonHelper.put(paramsObject, "password", oldPsw);
		JsonHelper.put(paramsObject, "new_password", newPsw);
		// The caller's type is sent as login_type; oldPsw goes under "password" and newPsw under
		// "new_password".
		JsonHelper.put(paramsObject, "login_type", type);
		applyRequestParams(request, 1, "golauncher", "YOUR_APP_KEY", AppConstants.APP_TYPE, refreshToken, -1);
		SimpleResponseCallback responseCallback = new SimpleResponseCallback() {
			@Override
			public void handleResult(int code, JSONObject response) {
				// As in requestPetnameUpdate, a null response means no callback, and reqId is
				// returned to match the answer.
				if (listener != null && response != null) {
					listener.handleRequestResult(userId, 6, code, response, reqId);
				}
			}
		};
		request.sendSimple(6, paramsObject, responseCallback, 2);
	}
	
	/**
	 * Copies its arguments one to one onto a new RequestParams and attaches it to the request;
	 * lastMod is stored through setPackageName. Each caller builds a new NetRequest first, so no
	 * params object is shared between requests.
	 */
	private void applyRequestParams(NetRequest request, int reqType, String appName,
			String appKey, int appType, String lastMod, long uid) {
		RequestParams params = new RequestParams();
		params.setPackageName(lastMod);
		params.setAppName(appName);
		params.setAppKey(appKey);
		params.setAppType(appType);
		params.setRequestType(reqType);
		params.setUserId(uid);
		request.setParams(params);
	}

	private void releaseResources() {
	}

	/**
	 * Call only after getInstance has created the instance, since releaseResources is called on it
	 * directly. Clearing the field lets the next getInstance build a new instance with the Context
	 * then given.
	 */
	public static synchronized void release() {
		instance.releaseResources();
		instance = null;
	}
	
	/**
	 * 查券
	 * @param token
	 * @param account
	 * @param requestType
	 * @param appType
	 * @param recordStartTime
	 * @param packageName
	 * @param type
	 * @param uid
	 * @param listener
	 */
	public void queryCredits(String token, String account, int requestType, int appType, String recordStartTime,
			String packageName, int type, long uid, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		// token and account fill the appName and appKey header slots; the caller's requestType and
		// appType are used as given.
		applyRequestParams(request, requestType, token, account, appType, recordStartTime, uid);
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "userid", uid);
		JsonHelper.put(json, "pid", packageName);
		JsonHelper.put(json, "type", type);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null) {
					// coins stays 0 on failure, and optInt also yields 0 when res is missing, so a
					// listener cannot tell zero coins from a failed reply by this value alone and
					// should check status.
					int coins = 0;
					if (status == 1 && data != null) {
						coins = data.optInt("res");
					}
					listener.handleRequestResult(0, 27, status, coins);
				}
			}
		};
		request.sendWithResponse(27, json, handler, 1);
	}
	
	/**
	 * 头像上传
	 * @param refreshToken
	 * @param clientId
	 * @param clientSecret
	 * @param requestId
	 * @param apptype
	 * @param icon
	 * @param userId
	 * @param portait
	 * @param optType
	 * @param imageType
	 * @param listener
	 */
	public void uploadPortrait(String refreshToken, String clientId, String clientSecret, int requestId, int apptype, String icon,
			long userId, byte[] portait, String optType, String imageType, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		// clientId and clientSecret fill the appName and appKey slots, and icon the lastMod slot
		// of the header.
		applyRequestParams(request, requestId, clientId, clientSecret, apptype, icon, userId);
		JSONObject json = new JSONObject();
		JSONObject portraitJson = new JSONObject();
		ImageEncoder encoder = new ImageEncoder();
		// The image bytes are encoded by the static ImageEncoder.encode and nested with op_type
		// and image_type under the "icon" key of the body.
		JsonHelper.put(portraitJson, "icon", ImageEncoder.encode(portait));
		JsonHelper.put(portraitJson, "op_type", optType);
		JsonHelper.put(portraitJson, "image_type", imageType);
		JsonHelper.put(json, "refresh_token", refreshToken);
		JsonHelper.put(json, "client_id", clientId);
		JsonHelper.put(json, "client_secret", clientSecret);
		JsonHelper.put(json, "grant_type", "refresh_token");
		JsonHelper.put(json, "icon", portraitJson);
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				// A reply with null data skips the listener; otherwise portraiturl, or an empty
				// string if it is absent, goes as the fifth argument whatever the status.
				if (listener != null && data != null) {
					String portraitUrl = data.optString("portraiturl");
					listener.handleRequestResult(0, 40, status, 0, portraitUrl);
				}
			}
		};
		request.sendWithKey(40, json, "data", handler, 1);
	}
	
	/**
	 * 查询即将过期的费券
	 * @param refreshToken
	 * @param clientId
	 * @param clientSecret
	 * @param requestId
	 * @param apptype
	 * @param icon
	 * @param userId
	 * @param listener
	 */
	public void queryExpiringCoins(String refreshToken, String clientId, String clientSecret, int requestId, int apptype, String icon,
			long userId, final NetRequestListener listener) {
		NetRequest request = new NetRequest(context, context.getPackageName());
		applyRequestParams(request, requestId, clientId, clientSecret, apptype, icon, userId);
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "refresh_token", refreshToken);
		JsonHelper.put(json, "client_id", clientId);
		JsonHelper.put(json, "client_secret", clientSecret);
		JsonHelper.put(json, "grant_type", "refresh_token");
		AccountResponseHandler handler = new AccountResponseHandler() {
			@Override
			public void onResponse(int status, JSONObject data) {
				if (listener != null && data != null) {
					// optJSONArray yields null when outdatecoin is missing or is not an array, so
					// the listener may receive null; a null reply skips the listener entirely.
					JSONArray jsonArr = data.optJSONArray("outdatecoin");
					listener.handleRequestResult(0, 50, status, jsonArr);
				}
			}
		};
		request.sendWithKey(50, json, "data", handler, 1);
	}
}
