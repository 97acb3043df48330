package mp.lib.model;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;

import mp.MpActivity;
import mp.am;
import mp.lib.dc;
import mp.lib.dy;
import mp.lib.ek;
import mp.lib.ep;
import mp.lib.er;

/**
 * A facade for using web-widget as a payment method.
 */
public final class Widget {

	public static boolean enabled = false;

	/**
	 * Creates new dialog with embedded web widget, using given params, and
	 * starts loading the widget into it.
	 * 
	 * @param context
	 *           - the context needed in creating web widget
	 * @param paymentInfo
	 *           - payment properties
	 * @param price
	 *           - localized price, passed only together with currency
	 * @param currency
	 *           - currency of the localized price
	 * @param displayString
	 *           - the string displayed in the widget, if not empty
	 * @param multiplier
	 *           - multiplier passed to the widget
	 * @param paymentSupport
	 *           - payment support status code
	 * @return paymentDialog
	 */
	public static Dialog createPaymentDialog(Context context, final n paymentInfo,
		String price, String currency, String displayString, double multiplier,
		int paymentSupport) {

		final Dialog d = new Dialog(context);
		Window window = d.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// 边框透明，看不到边框
		window.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(1, 1,
			Bitmap.Config.ARGB_8888)));

		WebView webView = new WebView(context);
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		if (android.os.Build.VERSION.SDK_INT >= 7) {
			webView.getSettings().setDomStorageEnabled(true);
		}

		webView.setBackgroundColor(0x00000000);
		webView.setId(1);
		webView.setPadding(0, 0, 0, 0);
		webView.setFocusable(true);
		webView.setOnTouchListener(new z());

		LinearLayout ll = new LinearLayout(context);
		ll.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		ViewGroup.LayoutParams ll2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		d.setContentView(ll, ll2);

		ll.setMinimumHeight(180);

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				 webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		// Creating url
		final String paymentCode = paymentInfo.l();
		ep u = new ep(Uri.parse("https://a.fortumo.com/")
			.buildUpon());
		u.a("mobile_widget");
		u.b(paymentInfo.i());
		u.a("service_id", paymentInfo.f());
		u.a("user_id", paymentInfo.h());

		// If locale version of price was provided, pass those too.
		if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(currency)) {
			u.a("tc_price", price);
			u.a("tc_currency", currency);
		}

		u.a("product_name", paymentInfo.d());

		if (!TextUtils.isEmpty(displayString)) {
			u.a("display_string", displayString);
		}

		u.a("multiplier", String.format("%.2f", multiplier));
		u.a("payment_code", paymentCode);

		// Used to notify that payment request is from a tablet or other unsupported device
		String inappType = "unknown";

		switch (paymentSupport) {
			case -73:
			case -71:
			case -7:
			case 0:
				inappType = "tablet";
				break;
			case 5:
			case 6:
			case 7:
			case 31:
			case 32:
			case 51:
			case 72:
				inappType = "not_supported";
				break;
		}

		u.a("inapp", inappType);

		// Pass also telephone connection info (if any).
		er sim = ek.d(context);
		u.a("mnc", sim.a());
		u.a("mcc", sim.c());

		String msisdn = ek.b(context);
		if(!TextUtils.isEmpty(msisdn))
			u.a("msisdn", msisdn);
		
		//添加当前的版本信息
		u.a("android", "9.3.0");
		
	
		// pass channel id to fortumo server
		String channelId = am.d(context);
		if (channelId != null) {
			u.a("channel_id", channelId);
		}

		String url = u.a()
			.toString();
		am.a("Starting to load widget");
		am.a("widget", "true");

		webView.loadUrl(url);
		return d;
	}

	/**
	 * Creates payment request.
	 * 
	 * @param serviceId
	 *           Service identifier.
	 * @param userId
	 *           User identifier.
	 * @return Payment request.
	 */
	public static k createRequest(String serviceId, String userId) {
		k payment = new k(serviceId, userId);
		payment.b(3);

		return payment;
	}

	/**
	 * Adds javascript interface and listeners to the passed dialog.
	 * 
	 * @param dialog
	 *           - dialog created by createPaymentDialog
	 */
	public static void bindDialog(final Dialog dialog, final n paymentInfo,
		final MpActivity callback, final k callbackPayment) {

		final WidgetHolder holder = new WidgetHolder();

		// WebView is marked with this ID, by the method that created the
		// dialog
		final WebView webView = (WebView) dialog.findViewById(1);

		// A javascript bridge to the native application
		holder.bridge = new FortumoAndroid(callback, callbackPayment, paymentInfo, webView);
		webView.requestFocus();
		webView
			.addJavascriptInterface(holder.bridge, "FortumoAndroid");

		dialog.setOnCancelListener(new aa(holder, callback, paymentInfo));

		webView.setWebChromeClient(new ac());
		webView.setWebViewClient(new ai(callback));
	}

	static final class WidgetHolder {

		FortumoAndroid bridge;
		dy session;
		dc db;
	}

	/**
	 * A bridge to Java from Javascript that will be exposed through a
	 * {@link WebView}.
	 */
	public static class FortumoAndroid {

		final WebView webView;
		private final MpActivity activity;
		private final k request;

		private final n info;

		public FortumoAndroid(MpActivity activity, k request,
			n info, WebView w) {
			this.activity = activity;
			this.request = request;
			this.info = info;
			this.webView = w;
		}

		/**
		 * Posts the dismissal task to the main thread.
		 */
		private void postDismiss() {
			new Handler(Looper.getMainLooper()).post(new aj(this));
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onClose() {
			activity.removeDialog(13);
			postDismiss();
			activity.b();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onFailed() {
			am.a("Widget payment failed");
			activity.removeDialog(13);
			postDismiss();
			activity.b();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void onSuccess(String messageId, String services,
			String price, String currency, String endDate) {


			HashMap<String, String> map = new HashMap<String, String>();
			map.put("price", price);
			map.put("currency", currency);

			am.a("Widget payment succesful", map);

			if (!TextUtils.isEmpty(endDate) && !"undefined".equals(endDate) && !"1".equals(services)) {
				request.c(true);
				request.a(0).i(endDate);
				info.b(endDate);
				info.c(services);
			}

			info.d(currency);
			info.e(price);

			info.a(2);

			dc d = dc.a(activity.getApplicationContext());
			SQLiteDatabase db = d.a();
			info.c(db);
			d.b();
			info.a(activity);
			
			activity.removeDialog(13);
			activity.a(info);
			
			postDismiss();
		}

		/**
		 * Sends an SMS with providing body and receiver. This Java method is
		 * accessible from JavaScript through a
		 * {@link WebView}.addJavascriptInterface().
		 * <p>
		 * To make this work, the application has to have the
		 * "android.permission.SEND_SMS" permission granted in it's
		 * AndroidManifest.xml like this: <code>
		 *          <uses-permission android:name="android.permission.SEND_SMS"></uses-permission>
		 * </code>
		 * </p>
		 * 
		 * @param receiver
		 *           The receiver of the message.
		 * @param body
		 *           The body of the message.
		 * @return Status of the SMS sending action: <code>true</code> if an SMS
		 *         attempt was made; <code>false</code> on otherwise.
		 */
		@JavascriptInterface
		public boolean sendSms(String receiver, String body) {
			if (receiver == null || body == null || receiver.length() == 0) {
				String.format("Required parameters are empty");
			} else if (!(activity
				.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED)) {
				String
					.format("Required permission \"android.permission.SEND_SMS\" is NOT granted.");
			} else {
				// Android does not check for valid mcc and mnc codes that are
				// expected to be sent
				// While it should be disallowed to send an SMS to a short code,
				// while having no (or unknown) cellular network connection,
				// we hereby stop it from happening:
				er sim = ek.d(activity);
				if (!(sim.a().equals("0") && sim.c().equals("0"))) {
					mp.lib.u.a(receiver, body, null);
					return true;
				} else
					String.format("Cannot send SMS. No mcc/mnc");
			}

			return false;
		}
	}
}
