/*
 * Two-step phone registration screen that swaps its content view between a register view and a
 * code view. onCreate shows a PhoneRegisterView and sets up the title bar, the skin and the
 * overlay. showPhoneView moves to step 2 with a PhoneRegisterCodeView that is created once and
 * cleared for each later phone. goBack and the back key step back to the register view or close
 * the activity, and onLoginComplete closes it directly.
 */
package com.norrobex.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class PhoneRegisterActivity extends BaseActivity {

	private PhoneRegisterActivity self = this;

	// 1: register view, 2: verification code view
	private int step = 1;
	private PhoneRegisterCodeView phoneView = null;
	private PhoneRegisterView registerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerView = new PhoneRegisterView(this);
		setContentView(registerView);
		// The title bar is looked up in the current content, so this has to follow setContentView.
		TopViewUtil.setup(self, findViewById(R.id.topview));
		applySkin();

		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		// findViewById searches the content currently shown; when showPhoneView calls this before
		// switching, that is still the register view, so the code view's own bar is skinned
		// separately.
		findViewById(R.id.topview).setBackgroundDrawable(SkinResources.getToolbarBackground(self));
		if(phoneView != null){
			phoneView.findViewById(R.id.topview).setBackgroundDrawable(SkinResources.getToolbarBackground(self));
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
		
		if (phoneView == null) {
			phoneView = new PhoneRegisterCodeView(this, phone);
			TopViewUtil.setup(self, phoneView.findViewById(R.id.topview));
			// Skin is applied only when the code view is first built; a reused view keeps what it
			// had.
			applySkin();
		} else {
			phoneView.setPhone(phone);
			// The same instance is kept, with the new phone set and any entered code cleared.
			phoneView.clearCode();
		}

		setContentView(phoneView);
	}

	/**
	 * Closes the activity whichever step is showing.
	 */
	public void onLoginComplete() {
		finish();
	}

	public void goBack(){
		if (step == 2) {
			step = 1;
			setContentView(registerView);
		} else {
			finish();
		}
	}

	@Override
	public int getFunId() {
		return -1026;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed and routed to goBack; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
