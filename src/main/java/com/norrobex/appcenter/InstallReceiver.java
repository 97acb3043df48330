/*
 * Matches received broadcasts against a static queue of package names and URLs filled by enqueue.
 * On a match it submits a ProtocolRequest to the queued URL and drops the entry. When that request
 * returns data, a user-info-changed broadcast is sent using the context from onReceive.
 */
package com.norrobex.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrobex.account.UserManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;

import java.util.ArrayList;
import java.util.List;

public class InstallReceiver extends BroadcastReceiver implements
		ControlCallback {

	/**
	 * Static, so it is shared by every receiver instance for the life of the process; enqueue
	 * keeps keys unique.
	 */
	private static List<KeyValue> pendingInstalls = new ArrayList<KeyValue>();
	/**
	 * Saved in onReceive so that handleData, which runs after the request returns, has a context.
	 */
	private Context context;

	public static void enqueue(String key, String url) {
		for (KeyValue install : pendingInstalls) {
			if (install.key.equals(key)) {
				return;
			}
		}
		pendingInstalls.add(new KeyValue(key, url));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String dataStr = intent.getDataString();
		// The package name is the second ':'-separated part of the data string. For example,
		// "package:com.example.app" gives "com.example.app".
		if (dataStr.contains(":")) {
			String[] array = dataStr.split(":");
			String pkg = array[1];
			KeyValue target = null;
			for (int i = 0; i < pendingInstalls.size(); i++) {
				KeyValue install = pendingInstalls.get(i);
				if (install.key.equals(pkg)) {
					target = install;
					ProtocolRequest request = new ProtocolRequest(
							install.value);
					request.setListener(this);
					request.submit();
					break;
				}
			}
			// Each queued entry is used only once, so a later broadcast for the same package finds
			// no match.
			if (target != null) {
				pendingInstalls.remove(target);
			}

		}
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
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		if (context != null) {
			UserManager.sendUserInfoChangedBroadcast(context, true);
		}
	}

	@Override
	public void finish(ProtocolRequest request) {
	}

}
