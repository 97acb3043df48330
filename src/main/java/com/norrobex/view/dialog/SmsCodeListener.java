/*
 * Callback contract for SMS code dialogs: receive a message, extract a code, and handle cancel and
 * key events.
 */
package com.norrobex.view.dialog;

import android.content.DialogInterface;

public interface SmsCodeListener extends DialogInterface.OnCancelListener,DialogInterface.OnKeyListener{
	public void onSmsReceived(DialogInterface dialog, int intent, int msgType, String messageContent);
	
	public Object extractCode(String messageContent);
}
