/*
 * Wraps the push SDK's PushManager. Initialization and alias binding happen only while the local
 * push switch is on, and initialization registers GGPushService and GGPushIntentService with the
 * application context. Stopping does not check the switch.
 */
package jb.activity.mbook.business.push;

import android.content.Context;
import android.text.TextUtils;

import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.DebugLog;
import com.igexin.sdk.PushManager;

public class PushHelper {
	
	public static void initPush(Context context)
	{
		if (LocalSettings.getInstance().isPushSwitchEnabled())
		{
			DebugLog.logError("GGPush", "初始化个推推送");
			
			PushManager.getInstance().initialize(context.getApplicationContext(), GGPushService.class);  
			PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GGPushIntentService.class);
		}
	}
	
	/**
	 * Returns the SDK's result only when a context, a non-empty uid and the enabled switch are all
	 * present. Otherwise it returns false without contacting the SDK.
	 */
	public static boolean bindAlias(final Context context, final String uid)
	{
		if (context != null && !TextUtils.isEmpty(uid) && LocalSettings.getInstance().isPushSwitchEnabled())
		{
			DebugLog.logError("GGPush", "绑定推送别名 : " + uid);
			boolean result = PushManager.getInstance().bindAlias(context.getApplicationContext(), uid);
			
			return result;
		}
		
		return false;
	}
	
	public static void stopPush(Context context)
	{
		PushManager.getInstance().stopService(context.getApplicationContext());
	}

}
