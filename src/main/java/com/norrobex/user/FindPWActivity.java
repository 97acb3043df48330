/*
 * Two-step password recovery screen that swaps its whole content view between an account view and
 * a code view. onCreate shows a FindPasswordView and sets up the skin and the overlay.
 * showPhoneView moves to step 2 with a FindPwCodeView that is created once and reset for each
 * later phone. goBack and the back key return from step 2 to the account view; at step 1 they hide
 * the keyboard and close the activity.
 */
package com.norrobex.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.util.SystemUtils;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class FindPWActivity extends BaseActivity {
	private FindPWActivity self = this;

	// 1: account view, 2: verification code view
	private int step = 1;
	private FindPwCodeView phoneView = null;
	private FindPasswordView accountView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		accountView = new FindPasswordView(this);
		setContentView(accountView);
		// The title bar comes from the account view object itself, so it works before any other
		// view exists.
		TopViewUtil.setup(self, accountView.topView);
		applySkin();

		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		// Either view may not exist yet, so each one is skinned only once it has been created;
		// showPhoneView calls this again after switching.
		if(accountView != null){
			accountView.topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
			accountView.findViewById(R.id.find_llyt_bg).setBackgroundDrawable(SkinResources.getFindPwdBackground(self));
		}
		if(phoneView != null){
			phoneView.topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
		}
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	private View maskView;


	public void showPhoneView(String phone) {
		step = 2;

		// The code view is built once and kept, so later calls only update the phone and reset it,
		// and the top view setup is not repeated.
		if (phoneView == null) {
			phoneView = new FindPwCodeView(this, phone);
			TopViewUtil.setup(self, phoneView.topView);
		} else {
			phoneView.setPhone(phone);
			phoneView.reset();
		}

		setContentView(phoneView);
		applySkin();
	}

	public void goBack(){
		if (step == 2) {
			step = 1;
			// The same account view instance is attached again, so what it held before the switch
			// is still there.
			setContentView(accountView);
		} else {
			SystemUtils.hideKeyboard(FindPWActivity.this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed here and never reaches the base class; other keys pass
		// through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public int getFunId() {
		return -1024;
	}
}
