/*
 * Builds the announcement book-list screen, with one to three swipeable list pages under a top bar
 * and a tab strip. onCreate reads the "id", "ty" and "name" extras and inflates one page per tab.
 * Each page's list is paired with a BookListAdapter and a BookListController, and the controller
 * is kept in loaders at the same index as its page. Tab clicks scroll the HorizonScrollLayout.
 * Each screen change asks that page's controller to load only if it has no data, so a page is
 * fetched the first time it is shown. Skin and overlay hooks from BaseActivity restyle the bars
 * and the dimming view.
 */
package com.norrobex.annunciation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookAnnunciationActivity extends BaseActivity implements
		HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener {
	private NavigationView navigationView = null;
	private HorizonScrollLayout scrollLayout = null;
	private String[] tabTitles = null;
	private TopView topView;
	private View backgroundView;
	/**
	 * One controller per page, in page order. onScreenChanged and loadCurrentPage index it with
	 * the screen number, so its size must match the number of views added to scrollLayout.
	 */
	private List<BookListController> loaders = new ArrayList<BookListController>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_annunciation_booklist);
		tabTitles = getResources().getStringArray(R.array.annunciation_tab);
		final int id = getIntent().getIntExtra("id", 1);
		int type = getIntent().getIntExtra("ty", 1);
		String title = getIntent().getStringExtra("name");
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(this, topView);
		topView.setBacktTitle(R.string.annunciation);
		// 设置切换主题用的数据
		topView.setBaseActivity(this);
		final LayoutInflater inflater = LayoutInflater.from(this);

		navigationView = (NavigationView) findViewById(R.id.nv);
		scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The navigation view follows the scroll position, so the tab highlight tracks the swipe.
		scrollLayout.setOnScrollPositionListenser(navigationView);
		List<String> tagList = new ArrayList<String>();

		// Replaces the resource title set above with the "name" extra.
		topView.setBacktTitle(title);

		// begin and end bound the tabs taken from tabTitles. A type of 1 to 3 with a non-empty
		// title gives three pages; anything else gives one page. An out-of-range type also hides
		// the tab strip and is reset to 1, so the first screen is chosen.
		int begin = 0;
		int end = 1;
		if (type >= 1 && type <= 3) {
			if (title != null && title.length() > 0) {
				begin = 0;
				end = 3;
			} else {
				begin = 0;
				end = 1;
			}
		} else {
			begin = 0;
			end = 1;
			navigationView.setVisibility(View.GONE);
			type = 1;
		}

		for (int i = begin; i < end; i++) {
			tagList.add(tabTitles[i]);
			View rootView = inflater.inflate(R.layout.mb_listpage_item, null);
			scrollLayout.addView(rootView);

			BookListAdapter adapter = new BookListAdapter(this);
			ListViewExt listView = (ListViewExt) rootView
					.findViewById(R.id.listview);
			listView
					.setCacheColorHint(getResources().getColor(
							R.color._ffe9e9e9));
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setOnScrollListener(null);
			listView.setFadingEdgeLength(0);

			// The tab index passed to the controller is 0 for a single page and i + 1 otherwise,
			// so three pages ask for tabs 1, 2 and 3.
			BookListController controller = new BookListController(id,
					(end == 1 ? 0 : i + 1), adapter, listView);
			loaders.add(controller);
			NetFailShowView notNetView = (NetFailShowView) rootView
					.findViewById(R.id.netFailView);
			LoadingView loadingView = (LoadingView) rootView
					.findViewById(R.id.loading);
			NotRecordView notRecordView = (NotRecordView) rootView
					.findViewById(R.id.notRecordView);
			// The same footer view is attached to the list, clicked on edge 2, and handed to the
			// controller in init below.
			final ListViewBottom bottom = new ListViewBottom(this);
			listView.addFooterView(bottom);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);

			listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

				@Override
				public void onEdgeReached(int edge) {
					// edge 2 triggers the load-more footer
					if (edge == 2) {
						bottom.onClick(bottom);
					}
				}
			});
			// Runs after the footer and adapter are set on the list, handing the controller this
			// page's loading, network-failure and no-record views together with the footer and the
			// list.
			controller.init(loadingView, bottom, notNetView, notRecordView,
					listView);
		}

		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(tagList);
		initSkin();
		applySkin();
		// A plain view filled with a translucent colour, given to OverlayUtils here with false and
		// again from refreshOverlay with true.
		backgroundView = new View(this);
		backgroundView.setBackgroundColor(getResources().getColor(
				R.color._B5000000));
		OverlayUtils.updateOverlay(this, backgroundView, false);
		// The "ty" extra is 1-based while screens are 0-based, so type 2 selects the second page;
		// loadCurrentPage then fetches whichever screen ended up current.
		scrollLayout.setCurScreen(type - 1);
		loadCurrentPage();
	}

	/**
	 * Reads the current screen back from the layout rather than trusting type, and asks that
	 * page's controller to load if empty.
	 */
	private void loadCurrentPage() {
		int current = scrollLayout.getCurScreen();
		loaders.get(current).loadIfEmpty();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(this),
				SkinResources.getSearchIcon(this));
		navigationView.applyStyle(
				SkinResources.getPagerBackground(navigationView.getContext()),
				SkinResources.getPagerTagBackground(navigationView.getContext()),
				SkinResources.getPagerTextNormalColor(navigationView
						.getContext()),
				SkinResources.getPagerTextSelectedColor(navigationView
						.getContext()));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, backgroundView, true);
	}

	@Override
	public void onTabClick(int position, View tabView) {
		scrollLayout.smoothScrollToScreen(position);
	}

	@Override
	public void onScreenChanged(int current, int old) {
		// A page is fetched the first time it is swiped or tapped to; returning to it goes through
		// loadIfEmpty again instead of reloading.
		loaders.get(current).loadIfEmpty();
	}

	@Override
	public int getFunId() {
		return 4002;
	}

}
