package com.norrobex.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.protocol.control.otherControl.OCPopupPage;
import com.norrobex.recharge.RechargeActivity;

/**
 * Tells the user the balance is too low and offers the recharge page. The text and the button
 * labels come from the server's popup page (funid -2098) when there is one. At most one shows
 * at a time.
 */
public class RechargeDialog extends AlertDialog {
	private static boolean showing = false;

	public RechargeDialog(final Activity activity, OCPopupPage page) {
		super(activity);
		String positive = null;
		String negative = null;
		if (page != null) {
			setMessage(page.getTitle());
			positive = page.getRstr();
			negative = page.getLstr();
		}
		if (TextUtils.isEmpty(positive)) {
			positive = activity.getString(android.R.string.ok);
		}
		if (TextUtils.isEmpty(negative)) {
			negative = activity.getString(android.R.string.cancel);
		}
		setButton(BUTTON_POSITIVE, positive, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity, RechargeActivity.class));
			}
		});
		setButton(BUTTON_NEGATIVE, negative, (OnClickListener) null);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showing = false;
			}
		});
	}

	public static boolean isDialogShowing() {
		return showing;
	}

	public void setTipText(String text) {
		setMessage(text);
	}

	@Override
	public void show() {
		showing = true;
		super.show();
	}
}
