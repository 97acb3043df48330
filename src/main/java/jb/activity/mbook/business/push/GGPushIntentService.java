/*
 * Receives callbacks from the push SDK's intent service. Only transmitted message data leads to
 * any action: a non-null payload becomes text, and launchHref asks the system to start whatever
 * activity answers the custom action string, passing that text as an href extra. The service pid,
 * client id, online state and command result callbacks only write to the debug log.
 */
package jb.activity.mbook.business.push;

import android.content.Context;
import android.content.Intent;

import com.norrobex.util.DebugLog;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GGPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        DebugLog.logError("GGPushIntentService", "onReceiveServicePid ==> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        DebugLog.logError("GGPushIntentService", "onReceiveClientId ==> " + clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        DebugLog.logError("GGPushIntentService", "onReceiveOnlineState ==> " + (online ? "online" : "offline"));
    }

    /**
     * Logs the message identifiers first. A null payload ends the call after a log line, so
     * nothing is launched.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        DebugLog.logError("GGPushIntentService", "appid = " + appid + " taskid = " + taskid + " messageid = "
                + messageid + " pkg = " + pkg + " cid = " + cid);

        if (payload == null) {
            DebugLog.logError("GGPushIntentService", "payload is null");
        } else {
            // The bytes are decoded with the platform default charset, so the sender's encoding
            // must match it for non-ASCII hrefs.
            String payloadText = new String(payload);
            DebugLog.logError("GGPushIntentService", "透传信息 : " + payloadText);
            // 解析并跳转
            launchHref(context, payloadText);
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        DebugLog.logError("GGPushIntentService", "onReceiveCommandResult ==> " + cmdMessage);
    }

    /**
     * Builds an implicit intent on the custom action string. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context here is a service, not an activity. Any exception, such as no activity
     * matching the action, is caught and printed, so the callback itself does not throw.
     */
    public void launchHref(Context context, String href) {
        try {
            Intent startIntent = new Intent("jb.activity.mbook");
            startIntent.putExtra("start_intent_href", href);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
