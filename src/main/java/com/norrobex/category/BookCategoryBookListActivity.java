/*
 * Shows the books of a category picked on the previous screen, split into one or two swipeable
 * tabs. The intent's "data" string list supplies the source name, title, rank type, sub type and
 * category code, and these decide which tabs appear and which list type each tab requests. Each
 * tab gets its own inflated page, BookCategoryAdapter and BookListRequest. The requests are kept
 * in pageControllers in tab order, so a pager screen index is also a controller index. Screen
 * visits are counted per page and reported through getStatRecord, which resets the counts after
 * each read.
 */
package com.norrobex.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.data.RankTabInfo;
import com.norrobex.stat.Statistics;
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

public class BookCategoryBookListActivity extends BaseActivity implements HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener {
    /**
     * Alias for this instance, used where a Context or the activity is passed to helpers.
     */
    private BookCategoryBookListActivity activity = BookCategoryBookListActivity.this;
    private TopView topView = null;
    private NavigationView navigationView = null;
    private HorizonScrollLayout pager = null;
    List<RankTabInfo> tabs = null;

    /**
     * Filled in the same order as pages are added to the pager, so the pager's screen index
     * selects the matching request.
     */
    List<BookListRequest> pageControllers = new ArrayList<BookListRequest>();
    /**
     * Visit counters for the statStatistics record; firstPageNo starts at 1 and secondPageNo at 0,
     * the same values resetPageNumbers restores.
     */
    private int firstPageNo = 1;
    private int secondPageNo = 0;

    //上個頁面傳遞過来的參數
    private String rankType;
    private String subType;
    private String categoryCode;
    private String title;
    private String sourceName;

    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_categor_booklist);

        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        ArrayList<String> list = getIntent().getStringArrayListExtra("data");

        // At least five entries are needed, read by position; with fewer, no tabs, pages or
        // requests are built.
        if (null != list && list.size() > 4) {
            sourceName = list.get(0);
            title = list.get(1);
            rankType = list.get(2);
            subType = list.get(3);
            categoryCode = list.get(4);

            topView.setBacktTitle(title);
            topView.setBaseActivity(activity);
            navigationView = (NavigationView) findViewById(R.id.nv);
            pager = (HorizonScrollLayout) findViewById(R.id.viewGroup);
            pager.setBounceScroll(false);
            pager.setOnScrollListener(this);
            pager.setOnScrollPositionListenser(navigationView);
            tabs = new ArrayList<RankTabInfo>();

            tabs.clear();
            // Category codes "10000" and "10001" get a single tab with pty 1, and the tab strip is
            // hidden.
            if ("10000".equals(categoryCode) || "10001".equals(categoryCode)) {
                navigationView.setVisibility(View.GONE);
                tabs.add(new RankTabInfo(getString(R.string.bookcategorybookListactivity_1), 1));
            } else {
                // Rank type "3" or an empty category code pairs tab string _2 with _3; any other
                // case pairs _2 with _4. Both pairs use pty 1 and 2.
                if (("3".equals(rankType)) || ("".equals(categoryCode))) {
                    tabs.add(new RankTabInfo(getString(R.string.bookcategorybookListactivity_2), 1));
                    tabs.add(new RankTabInfo(getString(R.string.bookcategorybookListactivity_3), 2));

                } else {
                    tabs.add(new RankTabInfo(getString(R.string.bookcategorybookListactivity_2), 1));
                    tabs.add(new RankTabInfo(getString(R.string.bookcategorybookListactivity_4), 2));
                }
            }

            List<String> strs = new ArrayList<String>();
            for (int i = 0; i < tabs.size(); i++) {
                strs.add(tabs.get(i).getTitle());
            }
            navigationView.setOnTabClickListenser(this);
            navigationView.setTabs(strs);

            LayoutInflater mInflater = LayoutInflater.from(this);

            // One page per tab title, so the page count always equals the tab count.
            for (int i = 0; i < strs.size(); i++) {
                View contentView = mInflater.inflate(R.layout.mb_listpage_item, null);
                pager.addView(contentView);

                BookCategoryAdapter adapter = new BookCategoryAdapter(this);
                // The list type comes from the tab's pty: pty 1 gives type 1, and pty 2 gives 2
                // when rankType is "3" or the code is empty, else 3. For example, rankType "1"
                // with code "205" gives tabs with types 1 and 3.
                int type = 1;

                int pty = tabs.get(i).getPty();
                if (pty == 2) {
                    if (("3".equals(rankType)) || ("".equals(categoryCode))) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }

                BookListRequest rankController = new BookListRequest(type, topView, adapter, rankType, subType, categoryCode);
                pageControllers.add(rankController);
                ListViewExt listView = (ListViewExt) contentView.findViewById(R.id.listview);
                listView.setCacheColorHint(Color.TRANSPARENT);
                listView.setDividerHeight(0);
                listView.setVerticalScrollBarEnabled(false);
                NetFailShowView failshow = (NetFailShowView) contentView.findViewById(R.id.netFailView);;
                LoadingView loading = (LoadingView) contentView.findViewById(R.id.loading);
                NotRecordView nrview = (NotRecordView) contentView.findViewById(R.id.notRecordView);
                // Declared final so the edge listener below can reach it.
                final ListViewBottom footer = new ListViewBottom(this);
                listView.addFooterView(footer);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
                    @Override
                    public void onEdgeReached(int edge) {
                        // When the list reports edge value 2, the footer's own click handler runs
                        // as if it had been tapped.
                        if (edge == 2) {
                            footer.onClick(footer);
                        }
                    }
                });
                // Binds the page's loading, footer, failure and empty views to its request;
                // nothing is fetched until loadIfEmpty is called.
                rankController.init(loading, footer, failshow, nrview, listView);
            }
        }

        // The skin is initialised before applySkin uses its resources.
        initSkin();
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // Dereferences navigationView, which is only assigned inside the intent-data branch above.
        findViewById(R.id.topview).setBackgroundDrawable(SkinResources.getToolbarBackground(activity));
        navigationView.applyStyle(SkinResources.getPagerBackground(activity), SkinResources.getPagerTagBackground(activity), SkinResources.getPagerTextNormalColor(activity), SkinResources.getPagerTextSelectedColor(activity));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first page loads on resume; the other pages load when the pager first reaches
        // them.
        pageControllers.get(0).loadIfEmpty();
    }

    private void resetPageNumbers() {
        firstPageNo = 1;
        secondPageNo = 0;
    }

    @Override
    public void onScreenChanged(int newScreen, int oldScreen) {
        // Counts arrivals on each screen. For example, open the screen, swipe to the second page
        // and back: firstPageNo becomes 2 and secondPageNo 1.
        if (newScreen == 0) {
            firstPageNo++;
        } else if (newScreen == 1) {
            secondPageNo++;
        }

        // A valid index because each pager screen has a controller at the same position;
        // already-filled pages are not reloaded.
        pageControllers.get(newScreen).loadIfEmpty();
    }

    @Override
    public void onTabClick(int index, View view) {
        // Only scrolls the pager; the data load and the visit count follow from the resulting
        // onScreenChanged.
        pager.smoothScrollToScreen(index);
    }

    @Override
    public int getFunId() {
        return 4516;
    }

    @Override
    public String getStatRecord() {
        // The counters are reset after formatting, so each record covers only the visits since the
        // previous read.
        String result = Statistics.formatTextRecord(rankType, subType, categoryCode, firstPageNo, secondPageNo);
        resetPageNumbers();
        return result;

    }

}
