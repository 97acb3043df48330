/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, using the app id
 * from the social configuration.
 */
package jb.activity.mbook.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.utils.SocialConfig;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The API object is created with a null app id, so the id is supplied only through the
		// registerApp call below.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp(SocialConfig.getWxAppId());
	}

}
