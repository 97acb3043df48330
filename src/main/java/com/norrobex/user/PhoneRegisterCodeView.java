/*
 * Second registration step. It shows the phone number, reads the SMS code and a password, and
 * submits a code-check request whose LoginInfo reply, on success, logs the user in. A
 * java.util.Timer ticks once a second to count down 60 seconds, and the resend button stays
 * disabled until it runs out. Tick work is posted to the UI thread. An AutoFillManager reader
 * watches incoming SMS and fills the code field with the first match of a server-supplied regex.
 * After a successful reply, onLoginSuccess writes the login state to AppConfig and UserInfoPrefs,
 * broadcasts the change, and starts monthly-list, token and follow-up requests.
 */
package com.norrobex.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.dataControl.DCMonthlyBookList;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.protocol.control.otherControl.LoginUserInfo;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;
import com.jb.login.SmsRequests;
import com.evrotia.sms.AutoFillCallback;
import com.evrotia.sms.AutoFillManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册界面 包括验证注册信息和注册界面
 */
public class PhoneRegisterCodeView extends LinearLayout implements
		ControlCallback, AutoFillCallback {

	private PhoneRegisterActivity activity;
	private LayoutInflater inflater = null;
	private EditText codeEdit = null; // 验证码输入框
	private EditText passwordEdit = null; // 密码输入框
	private Button okButton = null; // 完成按钮
	private Button sendCodeButton = null; // 发送验证码按钮
	private ImageView pwdShowIcon = null; // 是否显示密码图标
	private TextView phoneText = null; // 显示手机号码
	private String phone;
	private Timer timer = null; // 定时器
	private CountdownTask countdownTask = null; // 定时任务
	/**
	 * Read by CountdownTask on the timer thread, but decremented inside the runnable it posts to
	 * the UI thread. resetCountdown puts it back to 60.
	 */
	private int countdown = 60; // 倒计时
	private boolean pwdVisible = false; // 是否显示密码
	private LoadingView progressView;
	private Drawable activeBackground = null; // 激活状态
	private Drawable grayBackground = null; // 禁用状态
	/**
	 * Holds the password field's input type taken just before a failed reply switches it to plain
	 * text.
	 */
	private int inputTypeBackup = -1; // EditText的 inputType缓存值

	private AutoFillManager smsCodeReader = null;
	private String codeContent = "";
	/**
	 * Both values are filled by initSmsReader. codeContent goes to the reader's start call, and
	 * codeRegex is applied in onSmsReceived.
	 */
	private String codeRegex = "";

	/** 构造一个PhoneRegisterCodeView对象 */
	public PhoneRegisterCodeView(PhoneRegisterActivity activity, String phoneStr) {
		super(activity);
		this.activity = activity;
		phone = phoneStr;
		// The views must exist before the SMS reader starts, because onSmsReceived writes into
		// codeEdit.
		initView();
		initSmsReader();
	}

	public void clearCode() {
		codeEdit.setText("");
		// initSmsReader stops any running reader before starting a new one, so clearing can be
		// called repeatedly.
		initSmsReader(); // 重新读取短信
	}

	public void setPhone(String phone) {
		this.phone = phone;
		// The resend handler reads the phone field at click time, so a new number set here is used
		// by later resends.
		phoneText.setText(this.phone);
	}

	private void initView() {
		this.setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
		inflater = LayoutInflater.from(activity);
		this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		View view = inflater.inflate(R.layout.mb_phone_register_code_layout,this);
		// 进度刷新
		progressView = (LoadingView) view.findViewById(R.id.progressbarview);
		codeEdit = (EditText) view.findViewById(R.id.phonecode_edit);
		passwordEdit = (EditText) view.findViewById(R.id.pwdcode_edit);
		okButton = (Button) view.findViewById(R.id.ok_button);
		sendCodeButton = (Button) view.findViewById(R.id.button_send);// 重新发送验证码
		pwdShowIcon = (ImageView) view.findViewById(R.id.pwd_show); // 显示密码
		final TopView topView = (TopView) view.findViewById(R.id.topview);
		topView.setBacktTitle(R.string.phoneregistercodeview_1);
		topView.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the reader before leaving, so a late SMS cannot fill a view that is no
				// longer shown.
				stopCodeReader();
				activity.goBack();
			}
		});
		phoneText = (TextView) view.findViewById(R.id.text_num);
		phoneText.setText(phone);

		grayBackground = activity.getResources().getDrawable(R.drawable.mb_yanzhen_button_un);
		activeBackground = activity.getResources().getDrawable(R.drawable.mb_button_sel);

		// The countdown starts as soon as the view is built, so resend stays gray and unclickable
		// for the first 60 seconds.
		startCountdown();
		sendCodeButton.setBackgroundDrawable(grayBackground);

		/** 完成注册：校验验证码和密码后提交 */
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(activity); // 隐藏键盘

				String s1 = codeEdit.getText().toString().trim(); // 验证码
				String s2 = passwordEdit.getText().toString().trim(); // 密码
				// The checks run in order: an empty code gives coldloginview_1; a password that is
				// empty or over 50 GBK bytes gives _2; a password failing the 6–30 letters/digits
				// pattern gives _3. For example, "abc12" (5 chars) gets _3, while "abc123" reaches
				// buildRegisterRequest with the password and the code.
				if (!s1.equals("")) {
					if (!isLengthValid(s2) || s2.equals("")) {
						ToastUtils.showToast(activity, activity.getString(R.string.phoneregistercodeview_2),Toast.LENGTH_LONG);

					} else if (!isPasswordValid(s2)) {
						ToastUtils.showToast(activity, activity.getString(R.string.phoneregistercodeview_3),Toast.LENGTH_LONG);
					} else {
						ToastUtils.cancelToast();
						if (s1 == "" || s1.equals("")) {
							activity.showShareDialog(-2090, null, getResources().getString(R.string.error_check_code_null),
									activity.getString(R.string.tip_title),
									activity.getString(R.string.sure), activity.getString(R.string.cancel), "", "");
						} else if (!isPasswordValid(s2)) {
							activity.showShareDialog(-2090, null,
									getResources().getString(R.string.error_password),
									activity.getString(R.string.tip_title),
									activity.getString(R.string.sure), activity.getString(R.string.cancel), "", "");
						} else { // 注册
							HttpRequest request = buildRegisterRequest(phone, s2, s1);
							request.setListener(PhoneRegisterCodeView.this);
							request.submit();
							// 显示进度条
							progressView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ToastUtils.showToast(activity, activity.getString(R.string.coldloginview_1),Toast.LENGTH_LONG);
				}
			}
		});

		// 重新发送
		sendCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is clickable again only after the countdown has stopped and nulled
				// the timer. Reset plus start therefore creates a fresh Timer that counts from 60.
				HttpRequest request = SmsRequests.buildSmsDownloadRequest(phone);
				request.setListener(PhoneRegisterCodeView.this);
				request.submit();
				// 重置倒计时
				resetCountdown();
				startCountdown();
				// 修改的按钮状态禁用
				sendCodeButton.setBackgroundDrawable(grayBackground);
			}
		});

		// 验证码输入框失去焦点时，检查是否为空并提示
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String codes = codeEdit.getText().toString().trim();
				// Losing focus with an empty code shows the reminder toast; gaining focus clears
				// any pending toast.
				if (!hasFocus) {
					if (!codes.equals("")) {
						ToastUtils.cancelToast();
					} else {
						ToastUtils.showToast(activity, activity.getString(R.string.coldloginview_1),Toast.LENGTH_LONG);
					}
				} else {
					ToastUtils.cancelToast();
				}
			}
		});

		/** 当密码框失去焦点时，检查密码格式并提示 */
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String repwd = passwordEdit.getText().toString().trim();
				if (!hasFocus) {
					if (!isLengthValid(repwd) || repwd.equals("")) {
						ToastUtils.showToast(activity, activity.getString(R.string.phoneregistercodeview_2),Toast.LENGTH_LONG);
					} else {
						// Traced: "abc" passes the byte-length check but is under 6 chars, so it
						// gets _4. "123456" fits the pattern but passes isDigitsOnly, so it gets
						// _3. "abc123" passes every test and shows nothing.
						if (repwd.length() <= 30 && repwd.length() >= 6
								&& isPasswordValid(repwd)) {
							if (!RegexUtil.isDigitsOnly(repwd)
									&& isPasswordFormatValid(repwd)) {
							} else {
								ToastUtils.showToast(activity, activity.getString(R.string.phoneregistercodeview_3),Toast.LENGTH_LONG);
							}
						} else {
							ToastUtils.showToast(activity, activity.getString(R.string.phoneregistercodeview_4),Toast.LENGTH_LONG);
						}
					}
				} else {
					ToastUtils.cancelToast();
				}
			}
		});

		/** EditText专用的 当输入框数值改变后回调此方法 */
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Nothing is shown while typing; a pending toast is cancelled only once the text
				// passes the format check and is not all digits.
				if (RegexUtil.isDigitsOnly(content)
						|| !isPasswordFormatValid(content)) {
				} else {
					ToastUtils.cancelToast();
				}
			}
		});

		pwdShowIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pwdVisible and the transformation method must change together; the initial block
				// below sets them to match.
				if (pwdVisible) { // 隐藏密码
					pwdShowIcon.setImageResource(R.drawable.mb_pwd_hide);
					pwdVisible = false;
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码转码成“*”
				} else {
					pwdShowIcon.setImageResource(R.drawable.mb_pwd_show);
					pwdVisible = true;
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 密码以明文显示
				}
			}
		});

		// 默认不显示密码
		if (pwdVisible) {
			pwdShowIcon.setImageResource(R.drawable.mb_pwd_show);
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 密码以明文显示
		} else {
			pwdShowIcon.setImageResource(R.drawable.mb_pwd_hide);
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码转码成“*”
		}
	}

	/** 构造校验验证码的http请求。 */
	public HttpRequest buildRegisterRequest(String phone, String key,
			String smsPass) {
		// The password goes in as the key and the SMS code as smsPass, with the coldloginview_2
		// string as the second argument.
		return SmsRequests.buildSmsCodeCheckRequest(phone, getResources()
				.getString(R.string.coldloginview_2), key, smsPass);
	}

	/** 重置倒计时 */
	public void resetCountdown() {
		countdown = 60;
	}

	/** 开始倒计时 */
	private void startCountdown() {
		// The null check keeps repeated calls from scheduling a second timer. The first tick comes
		// after one second, and later ticks every second.
		if (timer == null) {
			timer = new Timer();
			countdownTask = new CountdownTask();
			timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
		}
	}

	/** 停止倒计时 */
	private void stopCountdown() {
		if (timer != null) {
			// The timer is nulled after cancel because a cancelled java.util.Timer cannot be
			// scheduled again; the next startCountdown builds a new one.
			timer.cancel();
			timer = null;
		}
	}

	private void onLoginSuccess(final LoginInfo loginInfo) {
		// 通知所有相关的地方，通行证改变了
		String oldggnum = AppConfig.getBuglyUid();
		AppConfig.setBuglyUid(loginInfo.getGgInfo().getId());
		AppConfig.lastBookId = loginInfo.getGgInfo().getMobile();
		AppConfig.sid = loginInfo.getGgInfo().getSid();
		AppConfig.loginPassword = loginInfo.getPass();
		// 如果登录账号不为空
		if (AppConfig.lastBookId != null && !AppConfig.lastBookId.equals("")) {
			// 记住登录的账号
			AppConfig.loginAccount = AppConfig.lastBookId;
		}
		// Runs after all the AppConfig fields above are set, so the saved prefs reflect the new
		// login.
		UserInfoPrefs.getInstance().saveUserInfo();
		// 发送广播通知通行证改变
		Intent intent = new Intent();
		intent.setAction("action_ggnum_chg");
		intent.putExtra("oldggnum", oldggnum);
		activity.sendBroadcast(intent);
		// 获取用户包月信息
		ProtocolRequest pReq = new ProtocolRequest(4486);
		pReq.setParserType(ProtocolParserType.MONTHLY_BOOKLIST);
		pReq.setListenerRef(new ControlCallback() {
			@Override
			public boolean isRecycle() {
				return false;
			}

			@Override
			public void notNetConnection(ProtocolRequest request) {
			}

			@Override
			public void handleData(ProtocolRequest request, IControl control) {
				// A comma list such as "12,7,30" replaces chapterIndexes with [12, 7, 30]. A null
				// or empty list returns early and leaves the previous list in place.
				String bookids = ((DCMonthlyBookList) control).getBookids();
				if (bookids == null || bookids.length() == 0)
					return;
				String[] arr = bookids.split(",");
				int count = arr.length;
				if (count > 0) {
					AppConfig.chapterIndexes = new ArrayList<Integer>();
					for (int i = 0; i < count; i++) {
						String indexStr = arr[i];
						AppConfig.chapterIndexes.add(Integer.parseInt(indexStr));
					}
				}
			}

			@Override
			public void finish(ProtocolRequest request) {
			}

			@Override
			public void error(ProtocolRequest request) {
			}
		}, true);
		pReq.submit();
		// Called right after the monthly request is submitted, without waiting for its reply.
		activity.onLoginComplete();
	}

	/** 速度校验密码是否合法,只允许字母、数字 */
	private boolean isPasswordValid(String key) {
		// Matches the whole string against 6–30 ASCII letters or digits; isPasswordFormatValid
		// below uses the same pattern.
		return key.matches("[A-Za-z0-9]{6,30}");
	}

	/** 速度校验密码是否合法,只允许字母、数字 */
	private boolean isPasswordFormatValid(String pass) {
		return pass.matches("[A-Za-z0-9]{6,30}");
	}

	/**
	 * Re-decoding the GBK bytes as ISO8859_1 gives one char per byte, so len is the GBK byte
	 * count; for example, two Chinese characters count as 4. The accepted range is 1 to 50, and an
	 * encoding exception returns false.
	 */
	private boolean isLengthValid(String key) {
		try {
			String tmp = new String(key.getBytes("GBK"), "ISO8859_1");
			int len = tmp.length();
			return (len > 0 && len <= 50);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(final ProtocolRequest request) {
	}

	/**
	 * No-connection and error replies are ignored here; finish() still hides the progress view.
	 */
	@Override
	public void error(final ProtocolRequest request) {
	}

	@Override
	public void handleData(final ProtocolRequest request, final IControl control) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (control instanceof LoginInfo) {
					LoginInfo loginInfo = (LoginInfo) control;
					final String info = loginInfo.getMsg();
					// A message without "200" counts as failure. The first four characters are
					// removed before the rest is shown in a dialog.
					if (-1 == info.indexOf("200")) {
						final String str = info.substring(4);

						// 请求失败，显示返回的信息
						activity.showShareDialog(-2090, null, str, activity.getString(R.string.tip_title),  activity.getString(R.string.sure), activity.getString(R.string.cancel),"", "");
						inputTypeBackup = passwordEdit.getInputType();
						// Both fields are switched to plain text and lose focus to the OK button,
						// so neither keeps focus behind the dialog.
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						passwordEdit.clearFocus();
						codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						codeEdit.clearFocus();
						okButton.requestFocus();
						return;
					}
					// 处理登录信息
					UserInfoPrefs.getInstance().setPhoneLogin(true);
					onLoginSuccess(loginInfo);
					// 获取token
					LoginUserInfo ggInfo = loginInfo.getGgInfo();
					String tokenUrl = UrlParams.buildUrl(4479);
					tokenUrl = UrlParams.appendParam(tokenUrl, "imei", AppConfig.qrCodeUrl);
					tokenUrl = UrlParams.appendParam(tokenUrl, "mac", AppConfig.macAddress);
					tokenUrl = UrlParams.appendParam(tokenUrl, "gg", ggInfo.getId());
					tokenUrl = UrlParams.appendParam(tokenUrl, "imsi", AppConfig.productName);
					// A null mobile is sent as an empty "phone" parameter, so the key is always
					// present.
					if (ggInfo.getMobile() != null)
						tokenUrl = UrlParams.appendParam(tokenUrl, "phone",ggInfo.getMobile());
					else
						tokenUrl = UrlParams.appendParam(tokenUrl, "phone", "");
					tokenUrl = UrlParams.appendParam(tokenUrl, "loginclass", 2);
					ProtocolRequest pReq = new ProtocolRequest(tokenUrl);
					pReq.setParserType(ProtocolParserType.ACTION_RESULT);
					pReq.setListener(new ControlCallback() {
						@Override
						public boolean isRecycle() {
							return false;
						}

						@Override
						public void notNetConnection(ProtocolRequest request) {
						}

						@Override
						public void handleData(ProtocolRequest request,
								IControl control) {
							if (control != null) {
								DCActionResult result = (DCActionResult) control;
								// Only flag 1 stores the token, both in AppConfig and in prefs;
								// any other flag keeps the previous token.
								if (1 == result.getFlag()) {
									AppConfig.userToken = result.getToken();
									UserInfoPrefs.getInstance().setGgToken(AppConfig.userToken);
								}
							}
						}

						@Override
						public void finish(ProtocolRequest request) {
						}

						@Override
						public void error(ProtocolRequest request) {
						}
					});
					pReq.submit();
					String request = UrlParams.buildUrl(1, 2);
					// Sent with no listener, so its reply is neither parsed nor handled.
					new HttpRequest(request, ProtocolParserType.NOTPARSER).submit();
				}
			}
		});
	}

	@Override
	public void finish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
			}
		});
	}

	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			// Traced from 60: each tick shows the current value and then decrements it. The tick
			// showing 1 leaves 0 and sets the gray background. The next tick shows 0 and leaves
			// -1, and the tick after that re-enables the button and stops the timer. Because the
			// decrement happens in the posted runnable, this check sees the value those runnables
			// have already lowered.
			if (countdown >= 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 倒计时
						sendCodeButton.setText(activity.getString(R.string.edituserinfoactivity_6) + countdown
								                    + activity.getString(R.string.edituserinfoactivity_7));
						countdown--;
						sendCodeButton.setClickable(false);
						if (countdown <= 0) {
							sendCodeButton.setBackgroundDrawable(grayBackground);
						}
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendCodeButton.setText(activity.getString(R.string.edituserinfoactivity_8));
						sendCodeButton.setClickable(true);
						sendCodeButton.setBackgroundDrawable(activeBackground);
					}
				});
				stopCountdown();
			}
		}
	}

	@Override
	public boolean isListening() {
		return true;
	}

	@Override
	public void onSmsReceived(String num, String content) {
		// Only the first regex match in the SMS body is used; if none is found, the reader keeps
		// listening.
		final String code = RegexUtil.findFirst(content, codeRegex);
		if(code!=null && code.length()>0){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeEdit.setText(code);
					passwordEdit.setSelected(true);
				}
			});
			// Stops after the first code is found, so later messages do not overwrite it.
			stopCodeReader(); // 停止读取
		}
	}

	@Override
	public void onFailure(int step, String fileName, String str) {
		//no action
	}
	
	private void stopCodeReader() {
		if(smsCodeReader != null){
			smsCodeReader.stop(activity);
		}
	}
	
	private void initSmsReader() {
		codeRegex 		= AppConfig.startGetDataTask.getCodeRegex();
		codeContent 	= AppConfig.startGetDataTask.getCodeContentChinaMobile();
		// readerThemeIndex 1 or 2 selects one of the other two code-content strings; any other
		// value keeps the one read above.
		if(AppConfig.readerThemeIndex == 1){ 			// 中国联通
			codeContent = AppConfig.startGetDataTask.getCodeContentChinaUnicom();
		}else if(AppConfig.readerThemeIndex == 2){   	// 中国电信
			codeContent = AppConfig.startGetDataTask.getCodeContentChinaTelecom();
		}
		
		// Stopping the current reader first keeps a restart from clearCode from leaving an earlier
		// session active.
		if(smsCodeReader != null){
			smsCodeReader.stop(activity);
		}
		
		smsCodeReader=AutoFillManager.getInstance();
		smsCodeReader.start(activity, "", codeContent, this);
	}
}
