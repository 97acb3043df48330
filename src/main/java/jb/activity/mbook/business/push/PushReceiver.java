/*
 * Broadcast receiver that reads an integer action code from the extras. The payload case decodes
 * the byte array to text and starts the href activity the same way GGPushIntentService does. The
 * client id case only logs, and any other code is ignored.
 */
package jb.activity.mbook.business.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrobex.util.DebugLog;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras. A missing action key reads as 0 and falls through to the
		// default branch.
		Bundle bundle = intent.getExtras();
		DebugLog.logError("Push", "onReceive() action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action"))
		{
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				
				if (payload != null)
				{
					String data = new String(payload);
					
					DebugLog.logError("Push", data);
					
					// 解析并跳转
					launchHref(context, data);
				}
				
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				DebugLog.logError("Push", "Got ClientID:" + cid);

				break;
				
			default:
				break;
		}
	}
	
	public void launchHref(Context context, String href) {
		try
		{
			Intent startIntent = new Intent("jb.activity.mbook");
			startIntent.putExtra("start_intent_href", href);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startIntent);
		} catch (Exception e)
		{
			DebugLog.logError("Push", "launchHref() failed: " + e + " href=" + href);
		}
		
	}

}
