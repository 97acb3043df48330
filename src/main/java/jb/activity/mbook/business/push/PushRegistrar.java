/*
 * Sends the push credentials from the manifest meta-data, plus the SDK client id, to the server in
 * a protocol request. It retries from finish until a reply arrives through handleData or three
 * attempts have been made.
 */
package jb.activity.mbook.business.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.igexin.sdk.PushManager;

public class PushRegistrar implements ControlCallback {

	/**
	 * Both fields are static, so the success flag and the attempt count are shared by every
	 * instance for the life of the process.
	 */
	private static boolean registered = false;
	private static int attempts = 0;
	
	private String appId = "";
	private String appKey = "";
	private String clientId = "";
	private String appSecret = "";
	
	public PushRegistrar(Context context)
	{
		try
		{
			// A key missing from the meta-data becomes null, replacing the empty default. A
			// missing bundle leaves all four fields empty, including the client id.
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (bundle != null)
			{
				appId = bundle.getString("PUSH_APPID");
				appKey = bundle.getString("PUSH_APPKEY");
				appSecret = bundle.getString("PUSH_APPSECRET");
				clientId = PushManager.getInstance().getClientid(context);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A null request builds a fresh one; an empty client id then returns before submitting, and no
	 * attempt is counted. A non-null request, as passed from finish, is resubmitted unchanged, so
	 * the username is ignored in that case.
	 */
	public void register(String username, ProtocolRequest request)
	{
		if (request == null)
		{
			request = new ProtocolRequest(4625);
			request.putParam("push_appid", appId);
			request.putParam("push_appkey", appKey);
			request.putParam("push_appsecret", appSecret);
			request.putParam("push_mastersecret", "YOUR_PUSH_MASTER_SECRET");
			if (clientId == null || clientId.equals(""))
			{
				return;
			}
			
			request.putParam("push_clientid", clientId);
			
			if (username != null)
			{
				request.putParam("push_alias", username);
			}
			
			request.setListener(this);
			request.submit();
		}
		else
		{
			request.submit();
		}
		
		attempts++;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		
	}

	@Override
	public void error(ProtocolRequest request) {
		notNetConnection(request);
		
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		registered = true;
		
	}

	/**
	 * Retry loop. After the first submit, attempts is 1, and each failed finish resubmits until
	 * attempts reaches 3, so there are at most three submissions.
	 */
	@Override
	public void finish(ProtocolRequest request) {
		if (registered || attempts >= 3)
		{
			return;
		}
		
		register("", request);
	}
	
	

}
