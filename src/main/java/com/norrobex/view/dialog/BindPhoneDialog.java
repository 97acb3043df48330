/*
 * Runs a bottom-anchored dialog that links a phone number to the signed-in user by SMS
 * verification. Tapping send validates the number, requests a code through UserRequest and starts
 * a 60-second countdown on the send button. Tapping ok submits the code with an MD5 signature, and
 * success sets bindSucceeded and dismisses. Construction also issues protocol request 100, whose
 * JSON "value" becomes a tip text; an SmsInfo reply instead starts an SMS reader that fills the
 * code input. The timer and reader are shared state, torn down in dismiss, which resets the send
 * button for the next show.
 */
package com.norrobex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util.Md5Util;
import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.otherControl.SmsInfo;
import com.jb.kdbook.R;
import com.evrotia.sms.AutoFillCallback;
import com.evrotia.sms.AutoFillManager;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.PhoneNumberValidator;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BindPhoneDialog extends Dialog implements View.OnClickListener,
		ControlCallback, AutoFillCallback {
	/**
	 * Constructor casts the Context to Activity, so callers must pass an Activity; it is used for
	 * toasts, strings and runOnUiThread.
	 */
	private Activity activity;
	private Button okButton = null, cancelButton = null, sendButton = null;
	private EditText phoneInput = null, codeInput = null;
	/**
	 * Non-null only while a countdown runs; startCountdown checks it so a second call never starts
	 * a parallel timer.
	 */
	private Timer countdownTimer = null;
	private CountdownTask countdownTask = null;
	private int countdownSeconds = COUNTDOWN_SECONDS;
	private static final int COUNTDOWN_SECONDS = 60;
	private TextView ggUserInfoTextView;
	private ImageView closeButton;
	private UserRequest userApi;
	/**
	 * Set from the trimmed input on a send click and overwritten again on ok, so the number
	 * present at ok time is the one bound and signed.
	 */
	private String phone = "";
	/**
	 * Becomes true only in the bind success callback and is never reset; callers read it through
	 * getBindSucceeded after dismissal.
	 */
	private Boolean bindSucceeded = false;
	/**
	 * Both patterns are filled by startSmsReader; codeRegex stays empty until an SmsInfo success
	 * arrives.
	 */
	private String codeContent = "";
	private String codeRegex = "";

	public BindPhoneDialog(Context context) {
		super(context, R.style.dialog_tran);
		activity = (Activity) context;
		initView();
	}

	/**
	 * requestWindowFeature must precede setContentView, because Android rejects window features
	 * once content is set.
	 */
	private void initView() {
		userApi = Http.http.createApi(UserRequest.class);
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		View dlg = layoutInflator.inflate(R.layout.mb_bind_phone_dialog, null);
		LinearLayout bg = (LinearLayout) dlg.findViewById(R.id.bglayout);
		// In landscape the panel is pinned to the full screen width and anchored to the bottom of
		// its frame.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = (int) ScreenUtil.screenWidth;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM;
			bg.setLayoutParams(lp);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dlg);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.input_phone);
		codeInput = (EditText) findViewById(R.id.input_code);
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		ggUserInfoTextView = (TextView) findViewById(R.id.giveCornTip);

		// 获取绑定手机成功后的提示文字
		ProtocolRequest req = new ProtocolRequest(100);
		// The reply arrives in handleData as a RawControl. notNetConnection ignores fun id 100, so
		// failing to load this tip shows nothing to the user.
		req.putParam("tname", "SysConfigInfo");
		req.putParam("sysConfigInfoKey", "msgWhenBindMobileSuccess");
		req.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		req.setListener(this);
		req.submit();

		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		// Posting defers the work until after layout, so the measured height is real; the mask
		// then covers the whole root and is visible only in night mode.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				if (null == maskView) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources()
							.getColor(R.color._B5000000));
					if (OverlayUtils.isNightModeOn(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(maskView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
			}
		});
	}

	/**
	 * Starts the countdown before the request returns so the button cannot be reused while it is
	 * pending. On failure the countdown is stopped and the label restored; re-registering the
	 * click listener also makes the button clickable again.
	 */
	private void sendSmsCode(String phone) {
		startCountdown();
		userApi.getSmsCode(phone, "2", RequestImpl.buildSmsCode())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						ToastUtils.showShortToast(activity, "成功发送验证码");
						LogUtil.log("success->" + s);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable t) throws Exception {
						ToastUtils.showShortToast(activity, t.getMessage());
						stopCountdown();
						sendButton.setText(R.string.edituserinfoactivity_8);
						sendButton.setOnClickListener(BindPhoneDialog.this);
					}
				});
	}

	/**
	 * The signature is the MD5 hex of code, then phone, then a fixed suffix; code "1234" with
	 * phone "13900000000" hashes "123413900000000" plus that suffix. On failure only a toast shows
	 * and the dialog stays open for a retry.
	 */
	private void bindPhone(String code) {
		String sign = Md5Util.getInstance().md5Hex(code + phone + "SIGN_SALT_PLACEHOLDER");
		userApi.bindPhone(phone, sign, code, RequestImpl.buildBindPhone())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						ToastUtils.showShortToast(activity, activity
								.getString(R.string.bindphonedialog_3));
						bindSucceeded = true;
						AppConfig.screenWidth = 1;
						BindPhoneDialog.this.dismiss();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable t) throws Exception {
						ToastUtils.showShortToast(activity, t.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Send disables itself before requesting; a failure in sendSmsCode or in the protocol
		// callbacks turns it back on.
		if (v == sendButton) {
			String phone = phoneInput.getText().toString().trim();
			if (PhoneNumberValidator.isValidPhone(phone)) {
				sendButton.setClickable(false);
				this.phone = phone;
				sendSmsCode(this.phone);
			} else {
				ToastUtils.showShortToast(activity,
						activity.getString(R.string.bindphonedialog_1));
				return;
			}
		} else if (v == okButton) {
			String code = codeInput.getText().toString().trim();
			phone = phoneInput.getText().toString().trim();
			// Ok checks the number with RegexUtil, while send uses PhoneNumberValidator.
			if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtils.showShortToast(activity,
						activity.getString(R.string.bindphonedialog_1));
			} else if (RegexUtil.isValidCode(code)) {
				bindPhone(code);
			} else {
				ToastUtils.showShortToast(activity,
						activity.getString(R.string.bindphonedialog_2));
			}
		} else if (v == cancelButton || v == closeButton) {
			dismiss();
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(final ProtocolRequest req) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (req.getFunId() != 100) {
					ToastUtils.showShortToast(activity,
							activity.getString(R.string.bindphonedialog_5));
					sendButton.setClickable(true);
				}
			}
		});
	}

	@Override
	public void error(ProtocolRequest req) {
		// Server errors are handled exactly like a missing connection.
		notNetConnection(req);
	}

	@Override
	public void handleData(final ProtocolRequest req, IControl cl) {
		if (cl != null) {
			if (cl instanceof SmsInfo) {
				final SmsInfo smsInfo = (SmsInfo) cl;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (smsInfo.isSucceed) {
							ToastUtils
									.showShortToast(activity,
											activity.getString(R.string.bindphonedialog_6));
							startSmsReader();
							startCountdown();
						} else {
							ToastUtils.showShortToast(activity, smsInfo.getMsg());
							sendButton.setClickable(true);
						}
					}
				});
			} else if (cl instanceof RawControl) {
				final RawControl rawControl = (RawControl) cl;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(rawControl
									.getDatas());
							// getString throws JSONException when "value" is absent; the catch
							// below logs it and the tip stays hidden.
							String tipString = obj
									.getString("value");
							if (tipString != null && !"".equals(tipString)) {
								ggUserInfoTextView.setVisibility(View.VISIBLE);
								ggUserInfoTextView.setText(tipString);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		}
	}

	@Override
	public void finish(ProtocolRequest req) {
	}

	/**
	 * The counter resets to 60 only when a new timer is created; ticks begin after one second and
	 * repeat every second on the Timer's background thread.
	 */
	private void startCountdown() {
		if (countdownTimer == null) {
			countdownSeconds = COUNTDOWN_SECONDS;
			countdownTimer = new Timer();
			countdownTask = new CountdownTask();
			countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
		}
	}

	private void stopCountdown() {
		if (countdownTimer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped here and startCountdown
			// builds a fresh one.
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * The check runs on the timer thread, while the display and decrement run on the UI thread.
	 * Starting from 60, the label shows 60 down to 0; the next tick sees -1, restores the send
	 * label, makes the button clickable and cancels the timer.
	 */
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			if (countdownSeconds >= 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String text = activity
								.getString(R.string.edituserinfoactivity_6)
								+ countdownSeconds
								+ activity
										.getString(R.string.edituserinfoactivity_7);
						sendButton.setText(text);
						countdownSeconds--;
						// Reasserted each tick so the button stays disabled for the whole
						// countdown.
						sendButton.setClickable(false);
						if (countdownSeconds <= 0) {
						}
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setText(R.string.edituserinfoactivity_8);
						sendButton.setClickable(true);
					}
				});
				// Cancelling the Timer from inside its own task is allowed and stops later ticks.
				stopCountdown();
			}
		}
	}

	/**
	 * 获取用户输入的手机号
	 */
	public String getPhone() {
		// Empty string until a send or ok click has read the input.
		return phone;
	}

	@Override
	public void dismiss() {
		SystemUtils.hideKeyboard(getContext(), getCurrentFocus());
		stopSmsReader();
		stopCountdown();
		sendButton.setText(R.string.edituserinfoactivity_8);
		sendButton.setClickable(true);
		super.dismiss();
	}

	public Boolean getBindSucceeded() {
		return bindSucceeded;
	}

	/**
	 * Holds the AutoFillManager singleton so it can be stopped from dismiss, onSmsReceived or a
	 * restart.
	 */
	private AutoFillManager smsCodeReader;
	private ViewGroup rootLayout;
	private View maskView;
	private int rootWidth;
	private int rootHeight;

	@Override
	public boolean isListening() {
		return true;
	}

	@Override
	public void onSmsReceived(String sender, String msg) {
		final String code = RegexUtil.findFirst(msg, codeRegex);
		if (code != null && code.length() > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeInput.setText(code);
				}
			});
			stopSmsReader();
		}
	}

	@Override
	public void onFailure(int intent, String br, String errMsg) {
	}

	/**
	 * Reads the pattern and content filters from AppConfig.startGetDataTask. readerThemeIndex 1 or
	 * 2 picks an alternative content filter; any other value keeps the first.
	 */
	private void startSmsReader() {
		codeRegex = AppConfig.startGetDataTask.getCodeRegex();
		codeContent = AppConfig.startGetDataTask.getCodeContentChinaMobile();
		if (AppConfig.readerThemeIndex == 1) {
			codeContent = AppConfig.startGetDataTask.getCodeContentChinaUnicom();
		} else if (AppConfig.readerThemeIndex == 2) {
			codeContent = AppConfig.startGetDataTask.getCodeContentChinaTelecom();
		}
		// Stops any earlier session so only one reader is active.
		if (smsCodeReader != null)
			smsCodeReader.stop(activity);
		smsCodeReader = AutoFillManager.getInstance();
		smsCodeReader.start(activity, "", codeContent, this);
	}

	private void stopSmsReader() {
		if (smsCodeReader != null)
			smsCodeReader.stop(activity);
	}

	@Override
	public void show() {
		super.show();
		if (null != maskView) {
			if (OverlayUtils.isNightModeOn(getContext())) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}
}
