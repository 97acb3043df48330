/*
 * Lets the user ask for a password-recovery SMS code for an 11-digit phone number, or place a call
 * to a support number. A click on the get-code button checks the number and, unless it matches
 * AppConfig.lastBookId, first asks for confirmation in a popup. It then builds the request with
 * this view as listener and hands it to RequestManager. The ControlCallback methods post their
 * work to the UI thread: handleData passes the phone text to activity.showPhoneView, finish hides
 * the progress view, and failures show a toast.
 */
package com.norrobex.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;

public class FindPasswordView extends LinearLayout implements OnClickListener,
		ControlCallback {

	/**
	 * Chooses which layout initViews inflates; the constructor sets it to 1, so the layout with
	 * the call button is used.
	 */
	private int step;
	public TopView topView;
	private Button callTelButton;
	private FindPWActivity activity;
	private EditText phoneEdit;
	private Button getCodeButton;
	private Resources resources;
	/** ui */
	private LoadingView progressView;

	/** 获得根据不同的状态获得不同的界面 */
	public FindPasswordView(FindPWActivity activity) {
		super(activity);
		this.activity = activity;
		// Must be set before initViews, which reads it to pick the layout.
		step = 1;
		resources = this.activity.getResources();
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (this.step == 1) {
			View view = inflater.inflate(R.layout.mb_get_pw2_view, this);
			topView = (TopView) view.findViewById(R.id.topView);
			this.callTelButton = (Button) view.findViewById(R.id.call_tel_button);
			this.callTelButton.setOnClickListener(this);
			this.getCodeButton = (Button) view.findViewById(R.id.get_code_button);
			this.getCodeButton.setOnClickListener(this);
			this.phoneEdit = (EditText)view.findViewById(R.id.get_pw_phone);
			// Shown when a code request is sent and hidden again by finish().
			this.progressView=(LoadingView) view.findViewById(R.id.progressbarview);
			this.initTopView(view);
		} else {
			// This branch binds no call button, so callTelButton stays null here.
			View view = inflater.inflate(R.layout.mb_get_pw_view, this);
			this.getCodeButton = (Button) view.findViewById(R.id.get_code_button);
			topView = (TopView) view.findViewById(R.id.topView);
			this.getCodeButton.setOnClickListener(this);
			this.phoneEdit = (EditText)view.findViewById(R.id.get_pw_phone);
			this.progressView=(LoadingView) view.findViewById(R.id.progressbarview);
			this.initTopView(view);
		}
	}

	private void initTopView(View view) {
		this.topView.setBacktTitle(R.string.personitem7);
		this.topView.setRightButtomsVisibility(View.GONE);
		// The back view gets this same listener, and onClick tells it apart by identity rather
		// than by id.
		this.topView.getBackView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == this.topView.getBackView()) {
			activity.goBack();
		}else if(id == R.id.get_code_button){
			// The text is trimmed, so surrounding spaces do not count toward the 11 digits; for
			// example, a 10-digit entry gets the getpwview_1 toast.
			SystemUtils.hideKeyboard(activity);
			final String phone = phoneEdit.getText().toString().trim();
			int phoneLen = phone.length();
			if ((RegexUtil.isDigitsOnly(phone) && phoneLen == 11)) {
				boolean havedLogined = false;

				// In this document, PhoneRegisterCodeView.onLoginSuccess sets lastBookId to the
				// logged-in mobile. A matching number therefore skips the confirmation popup and
				// sends the request at once.
				if (phone.equals(AppConfig.lastBookId)) {
					havedLogined = true;
				}
				if (!havedLogined) { // 弹出提示框
					activity.showReaderPopupText(new SmsCodeListener() {
						@Override
						public void onSmsReceived(DialogInterface dialog,
								int flag, int btn, String obj) {
							// Button 1 dismisses the dialog, then sends the same request as the
							// no-popup path; button 2 only cancels it.
							switch (btn) {
							case 1: // 确定
								{
									dialog.dismiss();
									HttpRequest request = buildSmsCodeRequest(phone, 5, "find");
									RequestManager.getInstance().execute(request);
									// 显示进度条
									progressView.setVisibility(View.VISIBLE);
								}
								break;
							case 2: // 取消
								dialog.cancel();
								break;
							default:
								break;
							}						
						}

						@Override
						public Object extractCode(String code) {
							return null;
						}

						@Override
						public void onCancel(DialogInterface dialog) {
						}

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return false;
						}
					}, 0, null, activity.getString(R.string.find_tips),
							activity.getString(R.string.tip_title), activity
									.getString(R.string.allow), activity
									.getString(R.string.cancel), "", "");	
				} else { // 请求验证码
					HttpRequest request = buildSmsCodeRequest(phone, 5, "find");
					RequestManager.getInstance().execute(request);					
					// 显示进度条
					progressView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(activity,activity.getString(R.string.getpwview_1), Toast.LENGTH_SHORT).show();
			}
		}else if(id == R.id.call_tel_button){
			// With CALL_PHONE granted, ACTION_CALL dials directly; without it, only an explanatory
			// dialog is shown.
			if (SystemUtils.hasPermission("android.permission.CALL_PHONE", activity)){
				Intent intent = new Intent(Intent.ACTION_CALL,
			            Uri.parse("tel:" + activity.getString(R.string.norrobex_phone)));
	        	activity.startActivity(intent);
			}else{
				 String message = getResources().getString(R.string.getpwview_2);
				 activity.showShareDialog(-2090, null, message,
						 activity.getString(R.string.tip_title),
							activity.getString(R.string.sure), activity.getString(R.string.cancel), "", "");
			}
		}
	}

	/**
	 * Builds the GET URL from the server-supplied base. It adds '?' when the base has no query yet
	 * and '&' when it does, so a base that already holds "?a=1" gets "&FT_USER_MOBILE=...". Both
	 * callers pass reg 5 and type "find". Setting this view as listener routes the result into the
	 * callbacks below.
	 */
	public HttpRequest buildSmsCodeRequest(String phone, int reg, String type) {
		String smsDownCodeUrl = AppConfig.startGetDataTask.getSmsDownCodeUrl();
		StringBuffer buffer = new StringBuffer(smsDownCodeUrl);
		if (-1 == smsDownCodeUrl.indexOf('?')) {
			buffer.append('?');
		} else {
			buffer.append('&');
		}
		buffer.append("FT_USER_MOBILE=").append(phone); // 手机号
		buffer.append("&FT_USER_SMSFID=").append(reg);
		buffer.append("&FT_USER_FRID=1201");
		buffer.append("&FT_USER_TYPE=").append(type);
		HttpRequest request = new HttpRequest(buffer.toString(),
				ProtocolParserType.SMS_DOWN_PARSER);
		request.setListener(this);
		return request;
	}
	
	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(final ProtocolRequest request) {
		// The toast is posted through runOnUiThread, so it shows on the UI thread whichever thread
		// reports the missing connection.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.net_error_tip,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void error(final ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.net_error_tip,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void handleData(final ProtocolRequest request, final IControl control) {
		// The control is not inspected; phoneEdit is read again here, so the text in the field at
		// response time is what goes to showPhoneView.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String phone = phoneEdit.getText().toString().trim();
				activity.showPhoneView(phone);
			}
		});
	}
	
	@Override
	public void finish(ProtocolRequest request) {
		// Runs after each request ends, so the progress view shown on send is always hidden again
		// here.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
			}
		});
	}
}
