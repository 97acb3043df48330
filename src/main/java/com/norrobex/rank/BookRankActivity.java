/*
 * Shows book rankings as horizontally swiped pages, one per rank tab from
 * StartGetData.getRankTabs(), with a NavigationView of tab titles kept in step with the
 * HorizonScrollLayout. onCreate builds a list page, a RankBookAdapter and a RankBookLoader for
 * each tab in order, so loader i, screen i and tab i all refer to the same rank tab. Pages load
 * lazily. The current screen loads at the end of onCreate, and any other screen loads when a tab
 * click or a swipe brings it into view and onScreenChanged fires. Skin styles and an overlay mask
 * are applied once all pages exist.
 */
package com.norrobex.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.control.otherControl.StartGetData;
import com.norrobex.protocol.data.RankTabInfo;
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

/**
 * Tab clicks from the navigation bar and screen changes from the scroll layout both end in moving
 * to, or loading, one screen.
 */
public class BookRankActivity extends BaseActivity implements HorizonScrollLayout.OnScrollListener, com.norrobex.view.NavigationView.OnTabClickListener {
    private NavigationView navigationView = null;
    private HorizonScrollLayout scrollLayout = null;
    private List<RankTabInfo> rankTabs = null;
    /**
     * One loader per rank tab, in tab order. loadCurrentTab and onScreenChanged index this list by
     * screen number, so it must stay aligned with the children added to scrollLayout.
     */
    private List<RankBookLoader> loaders = new ArrayList();

    private TopView topView;

    private View backgroundMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_rank);

        topView = ((TopView) findViewById(R.id.topview));
        TopViewUtil.setup(this, topView);

        topView.setBacktTitle(R.string.mb_tab_bottom_view_4);
        topView.setBaseActivity(this);
        this.navigationView = ((NavigationView) findViewById(R.id.nv));
        this.scrollLayout = ((HorizonScrollLayout) findViewById(R.id.viewGroup));
        this.scrollLayout.setBounceScroll(false);
        this.scrollLayout.setOnScrollListener(this);
        // The navigation view follows scroll positions so its selected tab tracks swipes, while
        // this activity only hears whole-screen changes.
        this.scrollLayout.setOnScrollPositionListenser(this.navigationView);
        this.rankTabs = StartGetData.getRankTabs();
        List<String> titles = new ArrayList();
        // Titles are collected in rankTabs order, so tab index i matches rankTabs.get(i).
        for (int i = 0; i < this.rankTabs.size(); i++) {
            titles.add(this.rankTabs.get(i).getTitle());
        }
        this.navigationView.setOnTabClickListenser(this);
        this.navigationView.setTabs(titles);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each pass adds screen i to scrollLayout and loader i to loaders together, which keeps
        // the two index-aligned.
        for (int i = 0; i < titles.size(); i++) {
            View view = inflater.inflate(R.layout.mb_listpage_item, null);
            this.scrollLayout.addView(view);

            RankBookAdapter adapter = new RankBookAdapter(this);
            ListViewExt listview = (ListViewExt) view.findViewById(R.id.listview);
            listview.setCacheColorHint(0);
            listview.setDividerHeight(0);
            listview.setVerticalScrollBarEnabled(false);
            listview.setOnScrollListener(null);
            listview.setFadingEdgeLength(0);

            RankBookLoader loader = new RankBookLoader(this.rankTabs.get(i).getPty(), adapter, listview);
            this.loaders.add(loader);
            NetFailShowView netFailShowView = (NetFailShowView) view.findViewById(R.id.netFailView);
            LoadingView loadingView = (LoadingView) view.findViewById(R.id.loading);
            NotRecordView notRecordView = (NotRecordView) view.findViewById(R.id.notRecordView);
            // It is final because the edge listener below captures it, and the same footer is
            // handed to the loader in init.
            final ListViewBottom listViewBottom = new ListViewBottom(this);
            listview.addFooterView(listViewBottom);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(adapter);

            listview.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
                @Override
                public void onEdgeReached(int edge) {
                    // For edge value 2 the footer's own click handler runs, just as if the user
                    // had tapped it.
                    if (edge == 2) {
                        listViewBottom.onClick(listViewBottom);
                    }
                }
            });
            // The loader is given this page's loading, net-failure and no-record views together
            // with the footer and the list.
            loader.init(loadingView, listViewBottom, netFailShowView, notRecordView, listview);

        }
        initSkin();
        applySkin();
        // The mask takes a colour from resources and goes to OverlayUtils with false here, while
        // refreshOverlay passes true for the same view.
        backgroundMask = new View(this);
        backgroundMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, backgroundMask, false);
        // This runs last so that every loader exists before the current screen is asked to load.
        loadCurrentTab();
    }

    private void loadCurrentTab() {
        // With no rank tabs there is no loader, so there is nothing to load.
        if (this.loaders.isEmpty()) {
            return;
        }
        // The current screen's loader is looked up by index, which relies on loaders matching
        // scrollLayout's children.
        this.loaders.get(this.scrollLayout.getCurScreen()).loadIfEmpty();
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        this.topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this),
                SkinResources.getSearchIcon(this));
        this.navigationView
                .applyStyle(SkinResources.getPagerBackground(this.navigationView.getContext()),
                        SkinResources.getPagerTagBackground(this.navigationView.getContext()),
                        SkinResources.getPagerTextNormalColor(this.navigationView.getContext()),
                        SkinResources.getPagerTextSelectedColor(this.navigationView.getContext()));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, backgroundMask, true);
    }

    @Override
    public void onTabClick(int tabIndex, View view) {
        // This only scrolls. Loading happens once the scroll layout reports the new screen to
        // onScreenChanged.
        this.scrollLayout.smoothScrollToScreen(tabIndex);
    }

    @Override
    public void onScreenChanged(int curScreen, int lastScreen) {
        // curScreen indexes loaders directly, so it must be below loaders.size(). Returning to a
        // screen goes through loadIfEmpty again.
        this.loaders.get(curScreen).loadIfEmpty();
    }

    @Override
    public int getFunId() {
        // This is the same value the rank loader passes as its request id.
        return 4002;
    }
}
