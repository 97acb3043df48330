/*
 * Builds the HTTP request for an API call from header, form-parameter and JSON-parameter maps that
 * callers fill before createRequest runs. For GET, the headers become real HTTP headers and
 * nothing else is sent. For POST, everything is packed into one UTF-8 JSON body: headers under
 * "head", form parameters under "data", then URL parameters and JSON values as top-level keys.
 * Because the maps are read only inside createRequest, entries added after it has run are not part
 * of the built request.
 */
package com.norrobex.net;

import android.os.Build;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import jb.activity.mbook.device.AppInfo;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jb.activity.mbook.NorroBexApplicationLike;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends ProtocolRequest {

	private HttpMethod method = HttpMethod.POST;// 缺省是POST
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Created lazily by addJsonParam, so it stays null until a JSON value is added; buildBody
	 * checks for null before iterating.
	 */
	private Map<String, Object> jsonParams = null;

	/**
	 * When true, the header map is left out of both outgoing forms: the GET HTTP headers and the
	 * POST "head" object.
	 */
	private boolean headersDisabled = false;

	/**
	 * Values that may be null are still stored here; addHeaders and buildBody skip null values
	 * when the request is built. Optional headers such as imsi, imei, ishtml and prdtype are added
	 * only when their source is non-empty or enabled. mlocale is sent twice, as a header and
	 * through the inherited putParam.
	 */
	@Override
	public void addCommonParams() {

		addHeader("version", AppConfig.versionName);
		addHeader("versioncode", AppConfig.versionCode);
		addHeader("platform", "android");
		addHeader("sys", "android" + Build.VERSION.RELEASE);
		addHeader("model", Build.MODEL);
		// Written as width*height, for example 1080*1920.
		addHeader("dpi", AppConfig.screenSize.x + "*"
				+ AppConfig.screenSize.y);
		addHeader("channel", AppInfo.channel);

		if (!(AppConfig.productName == null || AppConfig.productName.length() == 0)) {
			addHeader("imsi", AppConfig.productName);
		}
		addHeader("gg", AppConfig.getBuglyUid());

		addHeader("acnt", AppConfig.loginAccount);
		addHeader("sid", AppConfig.sid);
		addHeader("token", AppConfig.userToken);
		addHeader("mac", AppConfig.macAddress);

		if (!(AppConfig.qrCodeUrl == null || AppConfig.qrCodeUrl.length() == 0)) {
			addHeader("imei", AppConfig.qrCodeUrl);
		}
		if (AppConfig.isHtmlEnabled()) {
			addHeader("ishtml", 1 + "");
		}
		addHeader("vps", AppInfo.userAgent);
		if (!(AppConfig.getProductType() == null || AppConfig.getProductType().length() == 0)) {
			addHeader("prdtype", AppConfig.getProductType());
		}
		addHeader("mcountry", Locale.getDefault().getISO3Country());
		addHeader("mlocale", NorroBexApplicationLike.getLanguage());
		putParam("mlocale", NorroBexApplicationLike.getLanguage());
	}

	/**
	 * A second call with the same name overwrites the earlier value.
	 */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
	
	public void addParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * An empty content type falls back to application/xml for GET and to form-urlencoded UTF-8 for
	 * POST. For POST, the header map goes into the JSON body rather than into HTTP headers.
	 */
	@Override
	protected HttpUriRequest createRequest(String url) throws UnsupportedEncodingException {
		HttpRequestBase req;
		String contentType = getContentType();
		if (method == HttpMethod.GET) {
			HttpGet httpget = new HttpGet(url);
			addHeaders(httpget, TextUtils.isEmpty(contentType) ? "application/xml" : contentType);
			addHeaders(httpget);
			req = httpget;
		} else {
			HttpPost httpPost = new HttpPost(url);
			addHeaders(httpPost, TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded; charset=UTF-8" : contentType);
			HttpEntity body = buildBody();
			if (body != null) {
				httpPost.setEntity(body);
			}
			req = httpPost;
		}
		return req;
	}

	/**
	 * Entries with an empty name or a null value are dropped. setHeader replaces any header
	 * already set under the same name.
	 */
	private void addHeaders(HttpGet httpget) {
		if(headersDisabled) {
			return;
		}
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			String headerName = entry.getKey();
			String headerValue = entry.getValue();
			if (TextUtils.isEmpty(headerName) || headerValue == null) {
				continue;
			}
			httpget.setHeader(headerName, headerValue);
		}
	}

	/**
	 * Keys are put in this order: head, data, URL params, then JSON params. A later put overwrites
	 * an earlier key, so a URL param named "data" would replace the data object. Example: headers
	 * {sid:"a"} and params {id:"7"} give {"head":{"sid":"a"},"data":{"id":"7"}}.
	 */
	private HttpEntity buildBody() {
		JSONObject obj = new JSONObject();
		if (!headersDisabled) {
			JSONObject head = new JSONObject();
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String headerName = entry.getKey();
				String headerValue = entry.getValue();
				if (TextUtils.isEmpty(headerName) || headerValue == null) {
					continue;
				}
				try {
					head.put(headerName, headerValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			try {
				obj.put("head", head);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject data = new JSONObject();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			if (TextUtils.isEmpty(paramName) || paramValue == null) {
				continue;
			}
			try {
				data.put(paramName, paramValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			obj.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> urlParms = getUrlParams();
		for (Map.Entry<String, String> entry : urlParms.entrySet()) {
			String urlParamName = entry.getKey();
			String urlParamValue = entry.getValue();
			if (TextUtils.isEmpty(urlParamName) || urlParamValue == null) {
				continue;
			}
			try {
				obj.put(urlParamName, urlParamValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//添加JSON类型的参数
		if(jsonParams != null) {
			for(Map.Entry<String, Object> entry : jsonParams.entrySet() ) {
				String paramName = entry.getKey();
				Object paramValue = entry.getValue();
				if(TextUtils.isEmpty(paramName) || paramValue == null) {
					continue;
				}
				// addJsonParam accepts any Object, but only JSONObject and JSONArray values reach
				// the body; anything else is skipped silently.
				if(!(paramValue instanceof JSONObject ||
						paramValue instanceof JSONArray)) {
					continue;
				}
				
				try {
					obj.put(paramName, paramValue);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		// If the charset is rejected, body stays null and createRequest sends the POST without an
		// entity.
		StringEntity body = null;
		try {
			body = new StringEntity(obj.toString(), "utf-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * The superclass value wins; headers are only a fallback, so a header is hidden whenever the
	 * superclass has the same key.
	 */
	@Override
	public Object getParam(String key) {
		Object rt = super.getParam(key);
		if(rt == null) {
			return headers.get(key);
		} else {
			return rt;
		}
	}

	/**
	 * An empty key or a null value is ignored rather than stored.
	 */
	public void addJsonParam(String key, Object value) {
		if(TextUtils.isEmpty(key) || value == null) {
			return;
		}
		if(jsonParams == null) {
			jsonParams = new HashMap<String, Object>();
		}
		
		jsonParams.put(key, value);
	}
	
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public static enum HttpMethod {
		GET, POST
	}
}
