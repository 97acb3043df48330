/*
 * Runs a bottom-gravity dialog for renaming the current user. show fills the input from the
 * supplied GGUserInfo. Ok closes on a blank name, rejects a numeric one, checks connectivity, then
 * sends the change request. On success it updates the cached user from UserManager and dismisses;
 * on failure it toasts and stays open. After the first layout a dark mask is added if night mode
 * is on.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.account.UserManager;
import com.norrobex.net.NetworkUtil;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.OverlayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ModifyNicknameDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private Button okButton = null;
	private Button cancelButton = null;
	private EditText nicknameInput;
	private String nickname;
	private GGUserInfo userInfo;

	public ModifyNicknameDialog(Context context, GGUserInfo userInfo) {
		super(context, R.style.dialog_tran);
		// The cast requires an Activity, which is used for the keyboard, network check and toasts.
		activity = (Activity) context;
		this.userInfo = userInfo;
		initView();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		View dlg = layoutInflator.inflate(R.layout.mb_modify_nickname_dialog,
				null);
		LinearLayout bg = (LinearLayout) dlg.findViewById(R.id.bglayout);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = (int) ScreenUtil.screenWidth;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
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
		cancelButton = (Button) findViewById(R.id.button_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		nicknameInput = (EditText) findViewById(R.id.nickname_edit);

		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		// Runs after layout so the measured height is real. The mask is added only if night mode
		// is on at that moment; show does not revisit it.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				if (null == maskView) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources()
							.getColor(R.color._B5000000));
				}
				if (OverlayUtils.isNightModeOn(getContext())) {
					rootLayout.addView(maskView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		nicknameInput.setText(userInfo.getNickname());
		nicknameInput.setSelected(true);
	}

	private ViewGroup rootLayout;
	private View maskView;
	private int rootWidth;
	private int rootHeight;

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			nickname = nicknameInput.getText().toString().trim();
			// Input of only spaces trims to "" and closes the dialog without any request.
			if (nickname.equals("")) {
				dismiss();
			} else if (RegexUtil.isNumeric(nickname)) {
				ToastUtils
						.showToast(
								getContext(),
								getContext().getString(
										R.string.modifynicknamedialog_1),
								Toast.LENGTH_SHORT);
			} else {
				SystemUtils.hideKeyboard(activity);
				// A network type of -1 is treated as offline, and no request is sent.
				if (NetworkUtil.getNetworkType(activity) == -1) {
					android.widget.Toast.makeText(getContext(),
							R.string.net_error_tip,
							android.widget.Toast.LENGTH_SHORT).show();
				} else {
					Http.http.createApi(UserRequest.class)
							.changeName(nickname,RequestImpl.changeNickname())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<String>() {
								@Override
								public void accept(String s) throws Exception {
									// The cached user info is changed only after the server
									// accepts the name.
									UserManager.getInstance().getUserInfo()
											.setNickname(nickname);
									ToastUtils.showShortToast(activity, "更新成功");
									ModifyNicknameDialog.this.dismiss();
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable t) throws Exception {
									ToastUtils.showShortToast(activity, t.getMessage());
								}
							});

				}
			}
		} else if (v == cancelButton) {
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Hides the keyboard while the focused view still exists, before the window goes away.
		SystemUtils.hideKeyboard(getContext(), getCurrentFocus());
		super.dismiss();
	}
}
