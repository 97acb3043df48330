/*
 * Runs the settings screen: row taps open the help, about, feedback, skin and language screens,
 * toggle push delivery, or start a version check. It also reports an update download in
 * versionText. Another component hands the download task to setLoader, which stores it in the
 * static sPendingLoader. The live screen, tracked in sInstance, then attaches itself as the task's
 * listener. So a download started before this screen opened still drives its progress text.
 * onDestroy detaches the listener only if the destroyed object is still the current instance.
 */
package com.norrobex.help;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.download.SoftDownloadTask.Listener;
import com.norrobex.download.DownloadTask;
import com.norrobex.stat.Statistics;
import com.norrobex.version.VersionUpdater;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.slidemenu.BookShelfSlideMenuView;
import com.norrobex.view.TopView;
import com.igexin.sdk.PushManager;
import com.jb.kdbook.R;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.push.PushHelper;
import jb.activity.mbook.business.push.PushRegistrar;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.language.LanguageSettingActivity;
import jb.activity.mbook.business.setting.skin.SkinSettingActivity;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 设置 -- 软件设置
 */
public class HelpActivity extends BaseActivity implements OnClickListener, Listener {

	private View helpInfoView = null;
	private View helpAboutView = null;
	private View helpFeedbackView = null;
	private View versionUpdateView = null;
	private HelpActivity activity = this;
	private TopView topView;
	private ImageView pushSwitch;
	private View updateLayout;
	private TextView versionText;
	private View updateDot;
    private View maskView;

	/**
	 * Holds the most recently created screen. It is cleared in onDestroy only when it still points
	 * at the object being destroyed, so an older instance destroyed late cannot clear a newer one.
	 */
	private static HelpActivity sInstance = null;
	/**
	 * Static, so the pending download outlives any single screen instance and can be picked up by
	 * the next onCreate.
	 */
	private static SoftDownloadTask sPendingLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_setting_software_activity);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
		topView.setBacktTitle(R.string.setting);
		topView.setBaseActivity(this);
		helpFeedbackView = findViewById(R.id.helpfeedback);
		helpAboutView = findViewById(R.id.helpabout);
		helpInfoView = findViewById(R.id.helpinfo);
		versionUpdateView = findViewById(R.id.help_version_updata);
		pushSwitch = (ImageView) findViewById(R.id.setting_push_switch);
		updateLayout = findViewById(R.id.help_version_updata_ly);
		updateDot = findViewById(R.id.iv_point_update);
		versionText = (TextView) findViewById(R.id.help_now_version);
				
		// The whole version-update row is shown or hidden from the AppConfig.isUpdateEnabled flag.
		if (AppConfig.isUpdateEnabled){
			updateLayout.setVisibility(View.VISIBLE);
		}else{
			updateLayout.setVisibility(View.GONE);
		}
		helpFeedbackView.setOnClickListener(this);
		helpAboutView.setOnClickListener(this);
		helpInfoView.setOnClickListener(this);
		versionUpdateView.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);
		// Published before registerLoader, so a setLoader call made from now on reaches this
		// instance.
		sInstance = this;

		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// The label is the helpactivity_1 text plus versionName. The download callbacks below
			// overwrite it with progress or status text.
			versionText
					.setText(getString(R.string.helpactivity_1) + pi.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The update dot mirrors the static hasNewVersionTip flag. Tapping the update row clears
		// both the dot and the flag.
		if (BookShelfSlideMenuView.hasNewVersionTip) {
			updateDot.setVisibility(View.VISIBLE);
		} else {
			updateDot.setVisibility(View.GONE);
		}
		// Attaches to a download that is already pending, if there is one.
		registerLoader();

		findViewById(R.id.setting_llyt_language).setOnClickListener(this);
		// The label shows setting_language_name when the app does not follow the system language,
		// and setting_language_type when it does. onRestart repeats this check.
		if(!NorroBexApplicationLike.isFollowingSystem()){
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		} else {
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);
		}
		findViewById(R.id.setting_llyt_skin).setOnClickListener(this);

		// Passing false only draws the icon for the stored state; push is neither started nor
		// stopped.
		updatePushSwitch(false);
		
		initSkin();
		
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void onRestart() {
		// The language may have changed on LanguageSettingActivity while this screen was stopped,
		// so the label is recomputed before the screen returns.
		if(!NorroBexApplicationLike.isFollowingSystem()){
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		}else{
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);
		}
		super.onRestart();
	}

	// 点击返回时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int getFunId() {
		return -1024;
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.helpinfo:
			intent = new Intent(activity, HelpInfoActivity.class);
			Statistics.incrementBehaviorCount("about_help");
			break;
		case R.id.helpabout:
			intent = new Intent(activity, HelpAboutActivity.class);
			Statistics.incrementBehaviorCount("about_about");
			break;
		case R.id.helpfeedback:
			intent = new Intent(activity, FeedBackActivity.class);
			Statistics.incrementBehaviorCount("about_feedback");
			break;
		case R.id.setting_llyt_skin:
			intent = new Intent(getBaseContext(), SkinSettingActivity.class);
			break;
		case R.id.setting_llyt_language:
			intent = new Intent(getBaseContext(), LanguageSettingActivity.class);
			break;
			
		case R.id.setting_push_switch:
			// The stored flag is flipped first. updatePushSwitch(true) then reads the new value to
			// pick both the icon and whether to start or stop push.
			LocalSettings.getInstance().setLocalPushSwitch(!LocalSettings.getInstance().isPushSwitchEnabled());
			updatePushSwitch(true);
			Statistics.incrementBehaviorCount("setting_push_switch");
			break;
			
		case R.id.help_version_updata:
			Statistics.incrementBehaviorCount("about_update");
			// Clears the dot and the static flag, broadcasts action_version_update with
			// isNew=false, and then runs the update check. The return skips the startActivity
			// block, because intent is null here.
			updateDot.setVisibility(View.GONE);
			BookShelfSlideMenuView.hasNewVersionTip = false;
			Intent updateIntent = new Intent();
			updateIntent.setAction("action_version_update");
			updateIntent.putExtra("isNew", false);
			sendBroadcast(updateIntent);
			new VersionUpdater(this, true).checkUpdate();
			return;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * The icon always follows the stored setting. When update is true, an enabled setting
	 * initialises push, turns the push SDK on and registers the uid, while a disabled setting
	 * stops push and turns the SDK off.
	 */
	public synchronized void updatePushSwitch(boolean update){
		pushSwitch.setImageDrawable(getResources().getDrawable(LocalSettings.getInstance().isPushSwitchEnabled() ?
				R.drawable.push_switch_on:R.drawable.push_switch_off));
		if(update && LocalSettings.getInstance().isPushSwitchEnabled()){
			PushHelper.initPush(activity.getApplicationContext());
			PushManager.getInstance().turnOnPush(activity);
			PushRegistrar registrar = new PushRegistrar(activity);
			registrar.register(AppConfig.getBuglyUid(), null);
		} else if(update){
			PushHelper.stopPush(activity.getApplicationContext());
			PushManager.getInstance().turnOffPush(activity);
		}
	}

	public void registerLoader() {
		// Does nothing when no download is pending.
		if (sPendingLoader != null) {
			sPendingLoader.setListener(this);
		}
	}

	@Override
	public void onProgress(DownloadTask loader, int progress) {
		// For example, progress 42 shows the helpactivity_2 text followed by "42%".
		versionText.setText(getString(R.string.helpactivity_2) + progress + "%");
	}

	@Override
	public void onFinished(DownloadTask loader) {
		versionText.setText(getString(R.string.helpactivity_3));
	}

	@Override
	public void onError(DownloadTask loader, int reason, Exception e) {
		versionText.setText(getString(R.string.helpactivity_4));
	}

	@Override
	protected void onDestroy() {
		// Only the current instance releases the loader's listener, so a stale instance cannot
		// detach a newer screen.
		if (sInstance == this) {
			sInstance = null;
			if (sPendingLoader != null) {
				sPendingLoader.setListener(null);
			}
		}
		super.onDestroy();
	}

	// pending loader
	public static void setLoader(SoftDownloadTask loader) {
		// The loader is stored even when no screen is alive, and the next onCreate attaches to it
		// through registerLoader. Storing null makes later registerLoader calls do nothing.
		sPendingLoader = loader;
		if (sInstance != null) {
			sInstance.registerLoader();
		}

	}
	
	@Override
	protected void applySkin() {
		((TextView)findViewById(R.id.setting_tv_skintype)).setText(SkinResources.getSkinName(activity));
        // Refreshes the skin name label, the toolbar background and icon, and the update-dot
        // drawable from SkinResources.
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),
                                       SkinResources.getSearchIcon(activity));
        ((ImageView)findViewById(R.id.iv_point_update)).setImageDrawable(SkinResources.getDotIcon(activity));
	}
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
}
