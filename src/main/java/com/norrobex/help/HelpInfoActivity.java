/*
 * Shows a fixed help page. It inflates the help-info layout, gives the top bar a back title and
 * hides its right buttons, then applies skin and the dimming mask in the same order as the other
 * help screens.
 */
package com.norrobex.help;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class HelpInfoActivity extends BaseActivity {

	private TopView topView;
	
	private HelpInfoActivity activity = this;
	
	private View maskView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_help_info_layout);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.helpinfoactivity_1);
        topView.setBaseActivity(this);
        topView.setRightButtomsVisibility(View.GONE);
        
    	
        initSkin();
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // The mask view is created once here; refreshOverlay reuses it and passes true instead of
        // false.
        OverlayUtils.updateOverlay(this, maskView, false);
    }

	@Override
	public int getFunId() {
		return 0;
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
