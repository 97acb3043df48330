/*
 * Bottom-anchored dialog that shows an HTML update message with a close button and an upgrade
 * button. The upgrade button opens a browser at the string UrlParams.getDecodedString returns for
 * key outx of the url. The dialog closes itself after ten seconds. Every close path (close button,
 * timer and cancel) goes through requestClose, which posts message 1 to the handler. The real
 * cancel therefore runs on the handler's thread, and only a request that finds timer still set
 * takes effect.
 */
package com.norrobex.version;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrobex.util.UrlParams;
import com.jb.kdbook.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 版本更新提示窗口
 * 
 */
public class VersionTipDialog extends Dialog {
	/**
	 * Non-null only while the auto-close is pending; the handler uses it as a one-shot guard.
	 */
	private Timer timer = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != timer) {
					timer.cancel();
					// Clearing timer before cancel() matters: cancel fires the OnCancelListener,
					// which posts another close request, and that request then finds timer null
					// and does nothing.
					timer = null;
					VersionTipDialog.this.cancel();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public VersionTipDialog(Context context, int theme, String url,
			String msg) {
		super(context, theme);
		getWindow().setGravity(android.view.Gravity.BOTTOM);
		initView(context, url, msg);
	}

	/**
	 * 初始化
	 * */
	protected void initView(final Context context, final String url,
			String msg) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater
				.inflate(R.layout.mb_version_tip_sgl, null);
		Button close = (Button) view.findViewById(R.id.up_version_close);
		TextView contentTextView = (TextView) view
				.findViewById(R.id.upversion_str);
		Button up = (Button) view.findViewById(R.id.upversion_button);
		contentTextView.setText(Html.fromHtml(msg));

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestClose();
			}
		});
		up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String up_url = UrlParams.getDecodedString(url, "outx");
				UrlParams.openBrowser(context, up_url);
			}
		});

		// 10秒后自动关闭
		timer = new Timer();
		// The task runs on the Timer's background thread, so it only posts a message instead of
		// touching the dialog.
		timer.schedule(new TimerTask() {
			public void run() {
				requestClose();
			}
		}, 10 * 1000);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				requestClose();
			}
		});

		// Android requires requestWindowFeature to be called before setContentView, so these two
		// calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// FILL_PARENT width with content height, together with bottom gravity, makes the dialog a
		// full-width strip at the bottom of the screen.
		wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setGravity(android.view.Gravity.BOTTOM);
	}

	/**
	 * Close当前窗口
	 * */
	private void requestClose() {
		Message m = new Message();
		m.what = 1;
		handler.sendMessage(m);
	}
}
