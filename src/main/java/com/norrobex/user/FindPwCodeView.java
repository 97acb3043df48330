package com.norrobex.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;
import com.jb.login.SmsRequests;

/**
 * 找回密码第二步：输入短信验证码和新密码后提交校验
 */
public class FindPwCodeView extends LinearLayout implements ControlCallback {

	public TopView topView;
	private FindPWActivity activity;
	private EditText codeEdit; // 验证码输入框
	private EditText passwordEdit; // 新密码输入框
	private TextView phoneText; // 显示手机号码
	private LoadingView progressView;
	private String phone;

	public FindPwCodeView(FindPWActivity activity, String phoneStr) {
		super(activity);
		this.activity = activity;
		phone = phoneStr;
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		View view = LayoutInflater.from(activity).inflate(R.layout.mb_find_pw_code_layout, this);
		topView = (TopView) view.findViewById(R.id.topview);
		topView.setBacktTitle(R.string.personitem7);
		topView.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goBack();
			}
		});
		progressView = (LoadingView) view.findViewById(R.id.progressbarview);
		codeEdit = (EditText) view.findViewById(R.id.phonecode_edit);
		passwordEdit = (EditText) view.findViewById(R.id.pwdcode_edit);
		phoneText = (TextView) view.findViewById(R.id.text_num);
		phoneText.setText(phone);
		Button okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(activity);
				String code = codeEdit.getText().toString().trim();
				String pwd = passwordEdit.getText().toString().trim();
				if (code.equals("")) {
					ToastUtils.showToast(activity, activity.getString(R.string.coldloginview_1), Toast.LENGTH_LONG);
				} else if (!pwd.matches("[A-Za-z0-9]{6,30}")) {
					ToastUtils.showToast(activity, activity.getString(R.string.error_password), Toast.LENGTH_LONG);
				} else {
					HttpRequest request = SmsRequests.buildSmsCodeCheckRequest(phone,
							getResources().getString(R.string.coldloginview_2), pwd, code);
					request.setListener(FindPwCodeView.this);
					request.submit();
					progressView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void setPhone(String phone) {
		this.phone = phone;
		phoneText.setText(phone);
	}

	public void reset() {
		codeEdit.setText("");
		passwordEdit.setText("");
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		error(request);
	}

	@Override
	public void error(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void handleData(ProtocolRequest request, final IControl control) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (control instanceof LoginInfo) {
					String info = ((LoginInfo) control).getMsg();
					if (-1 == info.indexOf("200")) {
						// 校验失败，显示返回的信息
						activity.showShareDialog(-2090, null, info.substring(4), activity.getString(R.string.tip_title),
								activity.getString(R.string.sure), activity.getString(R.string.cancel), "", "");
						return;
					}
					Toast.makeText(activity, R.string.change_pw_success, Toast.LENGTH_SHORT).show();
					activity.finish();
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
}
