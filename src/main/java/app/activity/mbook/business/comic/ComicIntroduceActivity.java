/*
 * Shows a comic's detail screen as two horizontally scrolled pages, an introduction and a chapter
 * catalog, linked both ways to tabs in a NavigationView. The comic id and name come from intent
 * extras. The introduction loads at creation, while the catalog loads only the first time its
 * screen is reached. Screen changes and the intro view's click counts are tallied, and
 * getStatRecord reports them and resets them for the next record.
 */
package app.activity.mbook.business.comic;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.NavigationView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 漫画简介页面
 */
public class ComicIntroduceActivity extends BaseActivity implements
		HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener
{

	private String comicId = "";

	private TopView topView;
	private NavigationView navigationView;
	private HorizonScrollLayout scrollLayout;
	private List<String> tabTitles;
	private ComicIntroView introView;
	private ComicDirView dirView;
	private View maskView;
	private boolean dirLoaded = false; // 目录页是否已经加载数据
	/**
	 * Starts at 1 because the introduction is the screen shown on open; dirPage starts at 0 until
	 * the catalog is reached.
	 */
	int introPage = 1;
	int dirPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_intro);
		initViews();
		applySkin();
		// The mask view is created after the skin is applied and is passed to OverlayUtils with
		// false here and with true from refreshOverlay.
		maskView = new View(ComicIntroduceActivity.this);
		maskView.setBackgroundColor(getResources()
				.getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(ComicIntroduceActivity.this, maskView,
				false);
	}

	@Override
	protected void applySkin()
	{
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(ComicIntroduceActivity.this),
				SkinResources.getSearchIcon(ComicIntroduceActivity.this));
		navigationView
				.applyStyle(
						SkinResources.getPagerBackground(ComicIntroduceActivity.this),
						SkinResources.getPagerTagBackground(ComicIntroduceActivity.this),
						SkinResources.getPagerTextNormalColor(ComicIntroduceActivity.this),
						SkinResources.getPagerTextSelectedColor(ComicIntroduceActivity.this));
	}

	@Override
	protected void refreshOverlay()
	{
		super.refreshOverlay();
		OverlayUtils.updateOverlay(ComicIntroduceActivity.this, maskView,
				true);
	}

	private void initViews()
	{
		// getStringExtra gives null when the extra is absent, and that null replaces the empty
		// default.
		comicId = getIntent().getStringExtra("comic_id");
		topView = (TopView) findViewById(R.id.top_view);
		topView.setBacktTitle(getIntent().getStringExtra("comic_name"));
		topView.setBaseActivity(this);
		navigationView = (NavigationView) findViewById(R.id.navigaton_view);
		tabTitles = new ArrayList<String>();
		tabTitles
				.add(getResources().getString(R.string.bookintroductionpageview_1));
		tabTitles
				.add(getResources().getString(R.string.bookintroductionpageview_2));
		navigationView.setTabs(tabTitles);
		navigationView.setOnTabClickListenser(this);
		scrollLayout = (HorizonScrollLayout) findViewById(R.id.horizontal_scroll);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The navigation view follows scroll positions, so its tab indicator tracks swipes as well
		// as taps.
		scrollLayout.setOnScrollPositionListenser(navigationView);
		// 简介页面
		introView = new ComicIntroView(ComicIntroduceActivity.this);
		// Pages are added in tab order, so screen 0 is the introduction and screen 1 the catalog,
		// matching the two tab titles.
		scrollLayout.addView(introView);
		dirView = new ComicDirView(ComicIntroduceActivity.this);
		scrollLayout.addView(dirView);
		introView.loadIntro(comicId);
		TopViewUtil.setup(this, topView);
	}
	
	/**
	 * Puts the counters back to their on-open values so the next record counts only later
	 * activity.
	 */
	void resetPages()
	{
		introPage = 1;
		dirPage = 0;
		introView.addClickCount = 0;
		introView.readClickCount = 0;
	}

	@Override
	public void onTabClick(int toIndex, View v)
	{
		if (scrollLayout != null)
		{
			scrollLayout.smoothScrollToScreen(toIndex);
		}
	}

	@Override
	public void onScreenChanged(int left, int oldLeft)
	{
		// With two tabs the last index is 1; dirLoaded keeps the catalog from being requested more
		// than once per activity.
		if(left == tabTitles.size() - 1)
		{
			if(dirView != null && !dirLoaded)
			{
				dirView.loadCatalog(comicId);
				dirLoaded = true;
			}
		}
		// Each screen change counts a visit: opening (intro 1), swiping to the catalog (dir 1) and
		// back gives intro 2, dir 1.
		if(left == 0)
		{
			introPage++;
		}
		else if(left == 1)
		{
			dirPage++;
		}
	}

	@Override
	public int getFunId()
	{
		return -3003;
	}

	@Override
	public String getStatRecord()
	{
		// The record is built before resetPages runs, so it holds the counts gathered since the
		// last call.
		String r = Statistics.formatStringRecord(comicId, introPage, dirPage, introView.addClickCount, introView.readClickCount);
		resetPages();
		return r;
	}

}
