/*
 * Shows a language picker made of a locale-name array plus a leading system-default row. On a tap
 * it broadcasts one of three language actions, counts the choice in statistics and closes. Skin
 * resources are applied to the top bar in applySkin, which runs at creation. A dimming view is
 * passed to OverlayUtils at creation and again on every overlay refresh.
 */
package jb.activity.mbook.business.setting.language;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class LanguageSettingActivity extends BaseActivity{
	private LanguageSettingActivity activity = this;
	private TopView topView;
	private View maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_activity_setting_language);
		
		topView = (TopView)findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.setting_language);
        topView.setBaseActivity(activity);
        topView.setRightButtomsVisibility(View.GONE);
		
		ListView listView = (ListView) findViewById(R.id.setting_language_lv_languagelist);
		// Array entries are matched to actions only by row position, so entries beyond the second
		// add more rows that all send the same action.
		String[] localeNames =  getResources().getStringArray(R.array.special_locale_names);
		LanguageListAdapter adapter = new LanguageListAdapter(this, localeNames);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 follows the system language, 1 is simplified and the rest traditional Chinese
				if(position == 0){
					broadcastAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL");
					Statistics.incrementBehaviorCount("about_changelanguage_system");
				}else if(position == 1){
					broadcastAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN");
					Statistics.incrementBehaviorCount("about_changelanguage_zh");
				}else{
					broadcastAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW");
					Statistics.incrementBehaviorCount("about_changelanguage_tw");
				}
				
				
				
				// Any row tap closes the screen, so no selection is kept on display.
				finish();
				
			}});
		
		applySkin();
		// The mask view is made once here and reused by refreshOverlay; the last argument is false
		// at creation and true on refresh.
		maskView=new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void reloadData(){
	}
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity), SkinResources.getSearchIcon(activity));
	}
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	
}
