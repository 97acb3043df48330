/*
 * Sends one form-encoded POST to a fixed URL on a pooled worker thread and reports the outcome to
 * an optional listener. Callers set a listener and parameters, then call submit, which hands the
 * object to RequestManager. run then merges the shared app parameters into the same map, checks
 * connectivity, posts, and calls back. Each run creates its own DefaultHttpClient and shuts it
 * down afterwards. Listener calls are skipped when no listener is set or when it reports itself
 * recycled.
 */
package com.norrobex.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norrobex.AppConfig;
import com.norrobex.util.NetLogger;
import com.norrobex.util.Recyclable;

import jb.activity.mbook.device.AppInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

@Deprecated
public class ApiRequest2 implements Runnable{
	/**
	 * Holds both caller and common parameters, and all of them go into the POST body, none into
	 * the URL. A later put with the same name replaces the earlier value.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private HttpRequestListener listener = null;
	private static String DEFAULT_CONTENT_TYPE = "application/xml";
	
	private String url = "";
	public ApiRequest2(String url){
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setListener(HttpRequestListener lsnr) {
		this.listener = lsnr;
	}

	public void putParam(String name, String value){
		params.put(name, value);
	}
	
	/**
	 * Nothing runs if RequestManager has not been given a Context, because its execute drops the
	 * task in that case.
	 */
	public void submit(){
		RequestManager.getInstance().execute(this);
	}
	
	@Override
	public void run() {
		addCommonParams();
		DefaultHttpClient client = null;
		try{
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// A network type of -1 means no connection. Then only onNoNetwork and onComplete reach
			// the listener, and no request is made.
			if(NetworkUtil.getNetworkType(RequestManager.getInstance().getContext()) == -1){
				//无网络链接
				if(listener != null && !listener.isRecycle()){
					listener.onNoNetwork(this);
				}
			}else{
				httpParams.setBooleanParameter("http.protocol.expect-continue", false);
				httpParams.setParameter("http.useragent", "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like" +
					"Gecko) Version/4.0 Mobile Safari/533.1 ");
				httpParams.setParameter("http.socket.timeout", 1000 * 20);
				httpParams.setParameter("http.connection.timeout", 1000 * 20);
				
				// Spaces are stripped from the URL before the request is built.
				HttpPost post = new HttpPost(url.replace(" ", ""));
				this.addHeaders(post);
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(toNameValuePairs(), "UTF-8");
				post.setEntity(ent);
				// The listener must read the entity inside onResponse, because the finally block
				// shuts down the connection manager as soon as this branch returns.
				HttpResponse httpResponse = client.execute(post);
				NetLogger.getInstance().write("request", url);				
				if(listener != null && !listener.isRecycle()){
					listener.onResponse(this, httpResponse);
				}
	    	}
		}catch(Exception e){
	    	// An exception thrown by the listener's own onResponse also lands here, so onError can
	    	// follow onResponse.
	    	e.printStackTrace();
	    	if(listener != null && !listener.isRecycle()){
				listener.onError(this);
			}
	    }finally{
	    	if(client != null)
	    		client.getConnectionManager().shutdown();
		}
		
		// onComplete comes last on every path, after the client has been shut down.
		if(listener != null && !listener.isRecycle()){
			listener.onComplete(this);
		}
	}
	
	private void addHeaders(AbstractHttpMessage message){
		message.addHeader("Accept", "application/octet-stream, application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
		message.addHeader("Accept-Encoding", "gbk, utf-8, utf-16, iso-8859-1;q=0.6, identity;q=0.1");
		message.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	}


    private List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> e : params.entrySet()) {
            String pName = e.getKey();
            String pValue = e.getValue();            
            list.add(new BasicNameValuePair(pName, pValue));
        }
        
        return list;
   }
    
    /**
     * Called at the start of run, so these values overwrite caller params with the same names.
     * prdtype, imsi, goid and goaccount are added only when their source is non-empty or non-zero;
     * otherwise any caller value for that name stays.
     */
    public void addCommonParams()
    {
        putParam("sid", AppConfig.sid);
        putParam("gg", AppConfig.getBuglyUid());
        putParam("acnt", AppConfig.loginAccount);
        putParam("vps", AppInfo.userAgent);
        putParam("pver", "5");
        putParam("channel", AppInfo.channel);
        if(AppConfig.getProductType()!=null&&AppConfig.getProductType().length()!=0){
        	putParam("prdtype",  AppConfig.getProductType());
        }
        if (AppConfig.productName != null && AppConfig.productName.length()!= 0){
            putParam("imsi", AppConfig.productName);
        }
    	putParam("versioncode", AppConfig.versionCode);
        putParam("csid", "1");
        if (AppConfig.lastPassportMessage != null &&
        		AppConfig.lastPassportMessage.length() != 0)
            putParam("goid",  AppConfig.lastPassportMessage);
        if (AppConfig.lastSyncTime != 0){
            putParam("goaccount",  AppConfig.lastSyncTime + "");
        }
    }

    /**
     * All callbacks arrive on the worker thread that runs the request, not on the thread that
     * called submit.
     */
    public interface HttpRequestListener extends Recyclable {
        void onNoNetwork(ApiRequest2 request);

        void onResponse(ApiRequest2 request, HttpResponse response);

        void onError(ApiRequest2 request);

        void onComplete(ApiRequest2 request);
    }
}
