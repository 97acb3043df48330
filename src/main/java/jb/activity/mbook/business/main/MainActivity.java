/*
 * Main screen with a sliding two-sided pane layout around a tabbed store pager. onCreate wires the
 * pane listener, four buttons and a five-page adapter shared by the pager and its tab strip.
 * onClick opens or closes panes, starts search and counts behavior events. onPanelSlide scales and
 * fades views while a pane slides one way, and onPageSelected counts one behavior event per tab.
 */
package jb.activity.mbook.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GradientTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.BilateralPaneLayout;
import android.view.View;

import com.norrobex.BaseFragmentActivity;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.stat.Statistics;
import com.evrotia.animation.ViewPropertyHelper;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.main.pager.MainPagerAdapter;
import jb.activity.mbook.utils.TopViewUtil;

public class MainActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, BilateralPaneLayout.PanelSlideListener, View.OnClickListener {

	/**
	 * Reference to this activity, passed wherever a context or listener is needed.
	 */
	private MainActivity mSelf = this;

	private BilateralPaneLayout mPaneLayout;

	private ViewPager mViewPager;

	private GradientTabStrip mTabStrip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		
		mPaneLayout = (BilateralPaneLayout) findViewById(R.id.main_sp_main);
		TopViewUtil.setup(mSelf, mPaneLayout.getChildAt(1));
		mPaneLayout.setPanelSlideListener(mSelf);
		
		findViewById(R.id.main_ibtn_openuserinfo).setOnClickListener(mSelf);
		findViewById(R.id.main_btn_gotobookstore).setOnClickListener(mSelf);
		findViewById(R.id.main_tv_gotobookshelf).setOnClickListener(mSelf);
		findViewById(R.id.main_ibtn_search).setOnClickListener(mSelf);
		
		mViewPager = (ViewPager) findViewById(R.id.main_vp_bookstore);
		mTabStrip = (GradientTabStrip) findViewById(R.id.main_tab_bookstore);

		mPaneLayout.addRightCheckView(mViewPager);
		
		// Tab titles in pager order; their indexes are the positions that onPageSelected switches
		// on.
		List<String> titles = new ArrayList<String>();
		titles.add("推荐");
		titles.add("免费");
		titles.add("分类");
		titles.add("排行");
		titles.add("帐户");
		
		// The same adapter feeds both the pager and the tab strip so their pages and titles line
		// up.
		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), titles);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(mSelf);
		
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ibtn_openuserinfo:
			mPaneLayout.openLeft(); break;
		case R.id.main_btn_gotobookstore:
			mPaneLayout.openRight(); break;
		case R.id.main_tv_gotobookshelf:
			// Closing the pane is counted as going to the bookshelf.
			mPaneLayout.closePane(); 
			Statistics.incrementBehaviorCount("bc_BS");
			break;
		case R.id.main_ibtn_search:
			startActivity(new Intent(mSelf, SearchRecomActivity.class));
			Statistics.incrementBehaviorCount("bc_search");
			break;
		default:break;
		}
	}

	@Override
	public void onLeftOpened(View panel, View v, View other) {

	}

	@Override
	public void onRightOpened(View panel, View v, View other) {
		
		
	}

	@Override
	public void onPanelClosed(View panel, View v, View other) {

	}
	
	@Override
	public void onPanelSlide(View panelContainer, View panel, View shadow,
			float slideOffset) {
		// For negative offsets, a = -offset * 0.25. The container grows from 0.75 to 1 and fades
		// in, while the panel shrinks from 1 to 0.75 and shifts by up to an eighth of its width.
		// For example, offset -0.4 gives a = 0.1, container scale 0.85 and alpha 0.4, and panel
		// scale 0.9 with a shift of -0.05 of its width.
		if (slideOffset < 0) {
			float a = -slideOffset * 0.25f;
			ViewPropertyHelper.setScaleX(panelContainer, 0.75f + a);
			ViewPropertyHelper.setScaleY(panelContainer, 0.75f + a);
			
			ViewPropertyHelper.setScaleX(panel, 1 - a);
			ViewPropertyHelper.setScaleY(panel, 1 - a);
			
			ViewPropertyHelper.setTranslationX(panel, a * -panel.getWidth() * 0.5f);
			
			ViewPropertyHelper.setAlpha(panelContainer, -slideOffset);
		} else {
			// At zero or positive offsets the panel is restored once; the scale check skips the
			// reset on later slide events.
			if (ViewPropertyHelper.getScaleX(panel) != 1) {
				ViewPropertyHelper.setScaleX(panel, 1);
				ViewPropertyHelper.setScaleY(panel, 1);
				ViewPropertyHelper.setTranslationX(panel, 0);
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	@Override
	public void onPageSelected(int position) {
		// Position 0, like any position not listed, is counted under the default key.
		switch (position) {
		case 1: Statistics.incrementBehaviorCount("bc_found"); break;
		case 2: Statistics.incrementBehaviorCount("bc_category"); break;
		case 3: Statistics.incrementBehaviorCount("bc_rank"); break;
		case 4: Statistics.incrementBehaviorCount("bc_account"); break;
		default: Statistics.incrementBehaviorCount("bc_gifts"); break;
		}
	}
}
