/*
 * Splash screen that shows a loading view while a background thread creates the presenter and runs
 * start-up statistics, then opens BookFragmentActivity and finishes itself. The thread hands
 * control back to the main thread through the handler. The back key is swallowed on both press and
 * release, so the splash cannot be left early.
 */
package com.norrobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.norrobex.PresenterFactory;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.view.LoadingView;
import com.jb.kdbook.R;

public class BlankStartActivity extends Activity implements Runnable{

	private boolean destroyed;

	/**
	 * The handler is created on the main thread with the default constructor, so its messages are
	 * handled there; message 2 opens the next screen and message 3 finishes this one.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Skipped if onDestroy already ran while the background thread was working.
				if (!destroyed) {
					openBookFragment();
				}
				break;
			case 3:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadingView loadingView = new LoadingView(this);
        loadingView.setBackgroundResource(R.color.fragment_bg_color);
		setContentView(loadingView);
		new Thread(this).start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	protected void openBookFragment() {
		Intent fragment = new Intent(this, BookFragmentActivity.class);
		Intent intent = this.getIntent();
		fragment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (intent.getData() != null) {
			fragment.setData(intent.getData());
			fragment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(fragment);
		handler.sendEmptyMessageDelayed(3, 2000);
		finish();
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
        PresenterFactory.getInstance().createPresenter(this);
		Statistics.markDeepStart();
		Statistics.reportBehavior();
		Statistics.flushDeepTrack(false);
		long used = System.currentTimeMillis() - time;
		// Pads start-up to at least one second: work that takes 300 ms sleeps another 700 ms.
		if (used < (1000)) {
			try {
				Thread.sleep((1000) - used);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
