/*
 * Builds the about screen: it sets up the top bar, shows the installed version name, and routes
 * taps on five contact rows to onClick. The email, phone and social-page rows each build an
 * intent, which is launched once at the end of onClick. The two chat rows instead copy an ID
 * string into the clipboard held in cm and show a short confirmation toast. Skin and the dimming
 * mask are applied only after the views are bound, and refreshOverlay re-applies the same mask
 * later.
 */
package com.norrobex.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class HelpAboutActivity extends BaseActivity implements OnClickListener {

	private TopView topView;
	
	private HelpAboutActivity activity = this;
	
	private View maskView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_help_about_view_layout);
        // cm is assigned before any listener is set, so the chat-row cases in onClick always find
        // it non-null.
        cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setCenterTitle(R.string.setting_about_us);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setRightButtomsVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setBaseActivity(this);
        try {
            TextView helpVerView = (TextView)findViewById(R.id.help_ver);            
            PackageManager pm = getPackageManager();
            // Flag 0 asks for no extra package data, since only versionName is read. If the lookup
            // throws, the version label keeps its layout text.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  
            helpVerView.setText(getString(R.string.setting_current_version_format,pi.versionName));         
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    	findViewById(R.id.tb_about_email).setOnClickListener(this);
    	findViewById(R.id.tb_about_service).setOnClickListener(this);
		findViewById(R.id.tb_about_wechat).setOnClickListener(this);
    	findViewById(R.id.tb_about_qq).setOnClickListener(this);
    	View fbView = findViewById(R.id.tb_about_facebook);
    	fbView.setOnClickListener(this);
        // The social-page row is shown only when the product type equals "abroad". Otherwise it is
        // hidden, although its click listener stays attached.
        if(AppConfig.getProductType().equals("abroad")){
    		fbView.setVisibility(View.VISIBLE);
    	}else{
    		fbView.setVisibility(View.GONE);
    	}
        initSkin();
        // applySkin dereferences topView, so it must run after topView is bound above.
        applySkin();
        // One mask view is created here and reused by refreshOverlay, which passes true where this
        // first call passes false.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }
	private ClipboardManager cm;
		public void onClick(View v) {
		// intent stays null for the two clipboard cases, so only the email, dial and social-page
		// cases reach startActivity.
		Intent intent = null;
		switch(v.getId()){
		case R.id.tb_about_email:
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"+getResources().getString(R.string.norrobex_email)));
			// The subject is a string resource followed by the uid, "V" plus versionName, and "C"
			// plus channel. For example, uid 123, version 2.1 and channel 7 append "123V2.1C7".
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpaboutactivity_2)+AppConfig.getBuglyUid()+"V"+AppConfig.versionName+"C"+AppInfo.channel);
			break;
		case R.id.tb_about_service:
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+getResources().getString(R.string.norrobex_phone)));
			break;
		case R.id.tb_about_facebook:
			Uri uri = Uri.parse("https://www.facebook.com/examplereaderpage");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			break;
		case R.id.tb_about_wechat:
			ClipData wechatClip = ClipData.newPlainText("norrobex wechat", getString(R.string.norrobex_weixin));
			cm.setPrimaryClip(wechatClip);
			ToastUtils.showShortToast(this, "复制成功");
			break;
		case R.id.tb_about_qq:
			ClipData qqClip = ClipData.newPlainText("norrobex qq", getString(R.string.norrobex_service_qq_content));
			cm.setPrimaryClip(qqClip);
			ToastUtils.showShortToast(this, "复制成功");
			break;
		}
		if(intent!=null){
			try {
				// If no installed app can handle the intent, the exception is caught and the about
				// screen stays open.
				startActivity(intent);
			} catch (Exception ex) {
				
			}
		}
	}
		
	@Override
	protected void applySkin() {
		super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),
        		                        SkinResources.getSearchIcon(activity));
	}
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

}
