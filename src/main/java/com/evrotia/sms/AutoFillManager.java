/*
 * Watches the SMS content provider for a new inbox message and passes the first one that matches
 * the configured regex or sender to a callback. start stores the filters and callback, then either
 * replays the last match in test mode or starts a background thread whose handler is fed by a
 * ContentObserver on the SMS provider. On each change outside airplane mode the handler compares
 * the newest inbox id with the last one seen and only examines ids above it. start refuses while
 * an observer thread exists, so stop must run before the next start; filters and the last match
 * are static and shared.
 */
package com.evrotia.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.jb.kdbook.R;
import com.evrotia.sms.provider.SmsItem;
import com.evrotia.sms.provider.SmsReader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoFillManager {
    // 自动填入短信测试模式
	public static boolean enabled = false;
	/**
	 * Evaluated once when the class loads, so changing enabled later does not change debugCode.
	 */
	public static String debugCode = enabled ? "123456" : null;

	private static AutoFillManager instance = null;
	
	/**
	 * internal status
	 */
	private HandlerThread observerThread = null;
	private SmsHandler smsHandler = null;
	private SmsContentObserver smsObserver = null;

	// configuration
	private AutoFillCallback callback = null;

	/**
	 * Hold the last matched message; they stay empty strings until a match, so a test-mode replay
	 * before any match passes two empty strings.
	 */
	private static String lastAddress = "";
	private static String lastBody = "";
	private static String filterAddress = "";
	private static String filterRegex = "";

	Handler uiHandler;
	
	public static AutoFillManager getInstance() {
		if (instance == null) {
			instance = new AutoFillManager();
		}
		return instance;
	}

	/**
	 * A non-empty regex takes precedence and must match the whole body, since matches() is used;
	 * e.g. "\\d{6}" fails on "Code 123456". The sender is compared only when the regex is empty,
	 * and a null body or two empty filters give false.
	 */
	private boolean matchesFilter(SmsItem sms) {
		boolean ret = false;
		if (sms.body != null) {
			if (filterRegex.length() > 0) {
			    Pattern p = Pattern.compile(filterRegex);
			    Matcher m = p.matcher(sms.body);
			    ret = m.matches();
			} else if (filterAddress.length() > 0) {
				if (sms.address.equals(filterAddress)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns false for a null callback or an existing observer thread, and true otherwise, even
	 * when the callback is not listening and nothing is registered.
	 */
	public boolean start(Context context, String address, String regex, AutoFillCallback callback) {
		boolean ret = true;

		if (callback == null) {
			return false;
		}
		if (observerThread != null) {
			Toast.makeText(context, context.getString(R.string.sgl_opr_tip7), Toast.LENGTH_LONG).show();
			return false;
		}

		filterRegex = regex;
		filterAddress = address;
		this.callback = callback;

		// In test mode the replay runs synchronously on the caller's thread and no observer is
		// created.
		if (enabled && !callback.isListening()) {
			this.callback.onSmsReceived(lastAddress, lastBody);
		} else {
			// register sms observer
			if (callback.isListening()) {
				observerThread = new HandlerThread("SmsContentObserverHandler", Process.THREAD_PRIORITY_BACKGROUND);
				observerThread.start();
				smsHandler = new SmsHandler(observerThread.getLooper(), context);
				smsObserver = new SmsContentObserver(smsHandler, context);
				// notifyForDescendants is true, so changes under sub-paths such as the inbox also
				// reach the observer.
				context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
			}

		}

		return ret;
	}

	public void stop(Context context) {
		if (observerThread != null) {
			// Quitting the looper ends the thread and drops any queued change messages before the
			// observer is unregistered.
			observerThread.getLooper().quit();
			observerThread = null;
			smsHandler = null;

			context.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	private void showToast(Context context, String msg, String clipText) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, R.string.sms_1, Toast.LENGTH_LONG).show();
				
			}
		});
	}

	private class SmsHandler extends Handler {

		long lastSmsId = -1;
		private Context context = null;

		public SmsHandler(Looper looper, Context context) {
			super(looper);
			// Seeding with the newest id at start means messages already in the inbox are never
			// reported, only later ones.
			lastSmsId = SmsReader.getLatestSmsId(context);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the observer thread, so the provider queries and both callback methods are
			// called off the UI thread.
			long currentSmsId = SmsReader.getLatestSmsId(context);

			boolean matches = false;
			SmsItem sms = null;

			// Repeated change notices for one message are absorbed here because the id is no
			// longer greater. Example: last 41, newest 42 queries id 42; a second notice still
			// sees 42 and does nothing.
			if (currentSmsId > lastSmsId) {
				// Advanced before the query, so an id whose query fails or does not match is not
				// examined again.
				lastSmsId = currentSmsId;
				List<SmsItem> list = SmsReader.queryInboxSms(context, currentSmsId);
				int count = list.size();
				/**
				 * one by one
				 */
				sms = null;
				for (int i = 0; i < count; i++) {
					sms = list.get(i);

					// match pattern to find our vcode
					if (matchesFilter(sms)) {
						matches = true;
						break;
					}
				}

				// Also reached when the query returns nothing, for example when the newest row is
				// not of type 1; every failure path reports errorType 1.
				if (!matches) {
					callback.onFailure(1, null, null);
				}
			}

			if (matches) {
				lastAddress = sms.address;
				lastBody = sms.body;

				// A sender-only match can carry an empty body, which is reported as a failure
				// rather than passed on.
				if (lastBody == null || lastBody.length() == 0) {
					callback.onFailure(1, null, null);
				} else {
					callback.onSmsReceived(lastAddress, lastBody);
				}

			}
		}
	}

	private class SmsContentObserver extends ContentObserver {
		private Handler handler = null;
		private Context context = null;

		public SmsContentObserver(Handler handler, Context context) {
			super(handler);
			this.handler = handler;
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String airplaneMode = Settings.System.getString(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON);
			boolean isAirplaneModeOn = "1".equals(airplaneMode);

			// While airplane mode is on, changes are ignored without moving lastSmsId, so the next
			// change outside airplane mode examines only the newest id.
			if (!isAirplaneModeOn) {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}
	}
}
