/*
 * Runs the start screen. It shows a SplashView, then on the first resume starts a worker thread
 * that creates the presenter, requests start display data and an optional toast, loads bundled
 * single books, and schedules the end of the splash. The main-thread handler does the rest.
 * Message 3 runs toNextContent, which sets up guide pages on a first launch or a new version.
 * Message 1 opens the main activity once. Replies to request 4491 feed
 * SplashView.cacheDisplayItems, and replies to 4562 may show a toast.
 */
package com.norrobex.startpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.PresenterFactory;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.stat.Statistics;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.OCToast;

import jb.activity.mbook.business.functionpager.FunctionPagerController;
import jb.activity.mbook.utils.LogUtil;

public class StartActivity extends BaseActivity implements ControlCallback,
		SplashCallback, Runnable {

	private boolean needGuide = false;
	private boolean guideShown = false;
	private boolean jumped = false;
	private boolean workStarted = false;
	private Intent startIntent;
	private int StartType;

	private SplashView splashView;

	/**
	 * Created with the activity on the main thread, so messages and runnables posted from the
	 * worker thread run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// jumped lets openMain run at most once, even if the timer, the guide and an href
				// tap all send message 1.
				if (!StartActivity.this.jumped) {
					StartActivity.this.jumped = true;
					StartActivity.this.openMain();
				}
				break;
			case 3:
				StartActivity.this.toNextContent();
				break;			
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppConfig.isFirstLaunch || AppConfig.isNewVersion) {
			needGuide = true;
		}

        StartType = NetworkUtil.getNetworkType(this);
		splashView = new SplashView(this, null, this, needGuide);
		this.setContentView(splashView);
		startIntent = getIntent();
		// The action is blanked before openMain reuses this intent, along with any extras, to
		// start BookFragmentActivity.
		startIntent.setAction("");
	}

	protected void requestStartDisplay() {
		ProtocolRequest request;
		request = new ProtocolRequest(4491);
		request.setListenerRef(this, true);
		request.submit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("onResume");
		// The migrator runs on every resume. workStarted limits startWork to once per activity
		// instance.
		com.norrobex.bookrecord.BookDataMigrator migrator = 
				new com.norrobex.bookrecord.BookDataMigrator();
		migrator.migrateIfNeeded(this.getApplicationContext());
		if (!workStarted) {
			workStarted = true;
			startWork();
		}
	}

	/**
	 * Reads key-value text from two asset files. The feature switches are applied first and
	 * default to 1. The three lists are then split on semicolons and must have equal lengths, or
	 * nothing is stored. Example: bookids "12;C34", names "A;B" and imgids "x;y" mark a special
	 * build because there are two ids. Book 12 is stored with type 6, and book 34 with type 9
	 * after the C is dropped. Entries with a blank id or name are skipped.
	 */
	protected void loadSingleBooks() {
		String ids = SystemUtils.readAssetText(this, "singles.txt");
		String bids = UrlParams.getString(ids, "bookids");
		String names = UrlParams.getString(ids, "names");
		String imgids = UrlParams.getString(ids, "imgids");
		String feature = SystemUtils.readAssetText(this, "switch.txt");
		int sacc = UrlParams.getIntWithDefault(feature, "sacc", 1);
		AppConfig.setSaccSwitch(sacc);
		int sbs = UrlParams.getIntWithDefault(feature, "sbs", 1);
		AppConfig.setSbsSwitch(sbs);
		int sfrgb = UrlParams.getIntWithDefault(feature, "sfrgb", 1);
		AppConfig.setSfrgbSwitch(sfrgb);
		if (bids != null && bids.length() != 0 && names != null
				&& names.length() != 0 && imgids != null
				&& imgids.length() != 0) {
			String[] bid = bids.split(";");
			String[] tname = names.split(";");
			String[] imgid = imgids.split(";");
			if (bid == null || bid.length == 0 || tname == null
					|| tname.length == 0 || imgids == null
					|| imgid.length == 0)
				return;
			if (tname.length != bid.length || tname.length != imgid.length)
				return;
			if (bid.length > 1)
				AppConfig.setSpecialBuild(true);
			for (int i = 0; i < tname.length; i++) {
				String tbid = bid[i].trim();
				String tbname = tname[i].trim();
				String timgid = imgid[i].trim();
				if (tbid.length() == 0 || tbname.length() == 0)
					continue;
				// ids starting with "C" are stored with type 9, all others with type 6
				if (tbid.startsWith("C") || tbid.startsWith("c")) {
					tbid = tbid.substring(1, tbid.length());
					BookDatabase
							.getInstance()
							.touchBook(UrlParams.parseInt(tbid, 0), tbname, timgid, 9);
					continue;
				}
				BookDatabase
						.getInstance()
						.touchBook(UrlParams.parseInt(tbid, 0), tbname, timgid, 6);
			}
		}

	}

	/**
	 * Consuming every key, including back, keeps the user on the splash until it hands off.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest r) {

	}

	@Override
	public void error(ProtocolRequest r) {

	}

	@Override
	public void handleData(ProtocolRequest r, IControl msgControl) {
		// Responses for other request ids are ignored.
		switch (r.getFunId()) {
		case 4491:
			this.splashView.cacheDisplayItems(msgControl);
			break;
		case 4562:
			showToast(r, msgControl);
			break;
		}
	}

	@Override
	public void finish(ProtocolRequest r) {

	}

	public void startWork() {
		new Thread(this).start();
	}
	
	/**
	 * Returns early once the main screen has been opened. The guide controller is set up at most
	 * once, and each of its buttons calls onSplashFinished. That sends message 3 again, which now
	 * reaches the else branch.
	 */
	protected void toNextContent() {
        DebugLog.logError("启动", "toNextContent");
		if (this.jumped) {
			return;
		}
		if (this.needGuide && (!this.guideShown)) {
			this.guideShown = true;
			FunctionPagerController fpc = new FunctionPagerController(
					StartActivity.this);
			fpc.setListener(new FunctionPagerController.FunctionPagerListener() {
				@Override
				public void onSkipClick(View view) {
					Statistics.incrementBehaviorCount("user_guide_page_skip");
					StartActivity.this.onSplashFinished();
				}

				@Override
				public void onIntoClick(View view) {
					Statistics.incrementBehaviorCount("user_guide_page_into");
					StartActivity.this.onSplashFinished();
				}

				@Override
				public void onFreeDownClick(View view) {
					Statistics.incrementBehaviorCount("user_guide_page_into");
					StartActivity.this.onSplashFinished();
				}
			});
		} else {
			if (splashView.isDefaultState()
					&& AppConfig.isWxShareEnabled
					&& (StartType == 2 || StartType == 5)) {
				if (this.handler != null) {
					this.handler.sendEmptyMessage(1);
				}
			} else {
				if (this.handler != null) {
					this.handler.sendEmptyMessage(1);
				}
			}
		}
	}

	public void openMain() {
		enterAnimEnabled = false;
		exitAnimEnabled = false;
		// The activity finishes after starting the main screen, so it is not left behind it.
		startIntent.setClass(this, BookFragmentActivity.class);
		startActivity(startIntent);
		finish();
	}
	
	/**
	 * Runs on the worker thread started by startWork. The splash state is already set by the
	 * SplashView constructor, so the delay is 2500 ms in the logo and clickable states and 2000 ms
	 * otherwise.
	 */
	@Override
	public void run() {
		PresenterFactory fl = PresenterFactory.getInstance();
		fl.createPresenter(StartActivity.this);

		this.requestStartDisplay();
		Statistics.markDeepStart();

		if (!"src".equals(AppConfig.getProductType())) {
			this.loadSingleBooks();
		}
		long delay = 2000;
		if (this.splashView.isLogoState() || this.splashView.isClickableState()) {
			delay = 2500;
		}
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StartActivity.this.onSplashFinished();
			}
		}, delay);
		this.requestToast();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ScreenUtil.initStatusBarHeight(this);
	}
	
	private void requestToast() {
		// The toast request is sent only when the uid is non-empty.
		if(AppConfig.getBuglyUid().length()>0){
		ProtocolRequest request;
		request = new ProtocolRequest(4562);
		request.setListenerRef(this, true);
		request.submit();
		}
	}
	
	private void showToast(final ProtocolRequest r, final IControl msgControl){
		if(msgControl!=null){
			final int type = msgControl.getType();
			final StartActivity activity = StartActivity.this;
			// runOnUiThread shows the toast on the main thread, whichever thread delivers
			// handleData. Only control type 30001 with a non-empty message is shown, for the
			// duration it carries.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(30001==type){
						OCToast toast = (OCToast)msgControl;
						if(toast.getMsg().length()>0){
							android.widget.Toast.makeText(activity, toast.getMsg(), toast.getShowTime()).show();
						}
					}
				}
			});
		}
	}

    @Override
    public void onSplashFinished() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onSplashHref(String href) {
        // A null or empty href is ignored. Otherwise the href travels to the main activity as the
        // start_intent_href extra.
        if (href == null || href.length() <= 0) {
            return;
        }
        this.startIntent.putExtra("start_intent_href", href);
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1);
        }
    }

}
