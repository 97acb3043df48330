/*
 * Hosts the reading settings screen. onCreate inflates the layout, gives the top bar a back title
 * and hides its right buttons, keeps the SystemSettingView, applies skin drawables to the top bar,
 * and attaches a colored mask view through OverlayUtils, which refreshOverlay updates again.
 */
package com.norrobex.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class ReadSettingActivity extends BaseActivity {

    private ReadSettingActivity activity = this;
    private SystemSettingView systemSetting = null;
    private TopView topView = null;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_read_setting_activity);
        topView = (TopView) findViewById(R.id.topview);
        topView.setBaseActivity(activity);
        topView.setBacktTitle(R.string.settingactivity_1);
        topView.setRightButtomsVisibility(View.GONE);

        TopViewUtil.setup(activity, topView);
        systemSetting = (SystemSettingView) findViewById(R.id.sysSetting);
        // applySkin uses topView, so it must run after topView has been found and set up.
        applySkin();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(
                SkinResources.getToolbarBackground(activity),
                SkinResources.getSearchIcon(activity)
        );
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    public int getFunId() {
        return -1023;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key first lets SystemSettingView close an open chooser and is consumed then; only
        // when no chooser was shown does the base class handle the key.
        if (systemSetting.hideChooseViewIfShown()) return true;
        return super.onKeyDown(keyCode, event);
    }


}
