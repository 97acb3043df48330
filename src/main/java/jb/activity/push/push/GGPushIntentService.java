/*
 * Handles callbacks from the Getui push SDK service. Most callbacks only log what they receive,
 * and the two notification callbacks do nothing. The only path that acts is a pass-through
 * message: its payload bytes become text, which is handed to startMainActivity as an extra on an
 * explicit intent that opens the book app's main screen. No state is shared between callbacks.
 */
package jb.activity.push.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GGPushIntentService extends GTIntentService
{

	@Override
	public void onReceiveServicePid(Context context, int pid)
	{
		Log.e("GGPushIntentService", "onReceiveServicePid ==> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg)
	{
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		Log.e("GGPushIntentService", "appid = " + appid + " taskid = " + taskid + " messageid = " + messageid + " pkg = " + pkg + " cid = " + cid);
		// A message without a payload is logged and dropped, so no screen is opened for it.
		if(payload == null){
			Log.e("GGPushIntentService", "payload is null");
		} else {
			// The String(byte[]) constructor decodes with the platform default charset.
			String data = new String(payload);
			Log.e("GGPushIntentService", "透传信息 : " + data);
			// The whole payload text is passed on unparsed as the href value.
			startMainActivity(context, data);
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid)
	{
		Log.e("GGPushIntentService", "onReceiveClientId ==> " + clientid);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean isonline)
	{
		Log.e("GGPushIntentService", "onReceiveOnlineState ==> " + (isonline ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage)
	{
		Log.e("GGPushIntentService", "onReceiveCommandResult ==> " + cmdMessage);
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg)
	{
		
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg)
	{
		
	}
	public void startMainActivity(Context context, String href){
		try {
			Intent intent = new Intent();
			intent.putExtra("start_intent_href", href);
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setAction("com.norrobex.main");
			// This context is a service rather than an activity, so the new-task flag is needed to
			// start an activity from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Setting a component makes the intent explicit, so it goes straight to this class
			// regardless of the action and category set above.
			intent.setComponent(new ComponentName("jb.activity.mbook",
					"jb.activity.mbook.ui.BookMainActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
