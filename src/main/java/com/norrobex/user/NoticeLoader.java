/*
 * Fetches a notice text from the server and hands it to a caller's Handler. fetchNotice sends
 * request 0x11df only when AppConfig returns a non-empty uid, and asks for the reply to be parsed
 * as JSON. The anonymous callback reads the raw reply; when its "code" field is 1, it posts a
 * Message with what=1 and obj set to the "msg" string. Empty replies, malformed JSON and a null
 * handler all end without any message.
 */
package com.norrobex.user;

import android.os.Handler;
import android.os.Message;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoader {
	public static void fetchNotice(final Handler handler) {
		String uid = AppConfig.getBuglyUid();
		if (uid.length()>0) {
			ProtocolRequest  req = new ProtocolRequest(0x11df);
			req.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			req.setListenerRef(new ControlCallback() {
				
				@Override
				public boolean isRecycle() {
					return false;
				}
				
				@Override
				public void notNetConnection(ProtocolRequest request) {
					
				}
				
				@Override
				public void handleData(ProtocolRequest request, IControl control) {
					if (control == null) {
						return;
					}
					
					RawControl rc = (RawControl)control;
					if (rc == null || rc.getDatas() == null || rc.getDatas().equals("")) {
						return;
					}
					try {
						JSONObject jsonData = new JSONObject(rc.getDatas());
						int code = jsonData.getInt("code");
						if (handler != null && code == 1) {
							// The message is sent from whichever thread runs handleData, and the
							// Handler delivers it on its own Looper thread.
							Message reply = new Message();
							reply.what = 1;
							reply.obj = jsonData.getString("msg");
							handler.sendMessage(reply);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				@Override
				public void finish(ProtocolRequest request) {
					
				}
				
				@Override
				public void error(ProtocolRequest request) {
					
				}
			}, true);
			RequestManager.getInstance().execute(req);
		}
	}

}
