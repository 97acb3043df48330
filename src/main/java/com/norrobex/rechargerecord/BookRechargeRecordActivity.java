/*
 * Shows a two-page record screen: a recharge list at index 0 and a gift list at index 1, each
 * backed by its own adapter and RecordDataLoader. A tab bar and a horizontally scrolling layout
 * hold the two pages. onCreate builds both pages in order and stores the loaders in pageLoaders,
 * so a screen or tab index is also the index of its loader. Tab clicks scroll the layout, the
 * layout reports its position back to the navigation view, and each page's data is requested
 * through loadIfEmpty when the page is shown or the screen resumes.
 */
package com.norrobex.rechargerecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.list.ListLoader;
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
 * 充值记录页面显示
 */

public class BookRechargeRecordActivity extends BaseActivity
        implements HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener {

    // 显示页面标题信息的控件
    private TopView topView;
    // 页面activity对象
    private BookRechargeRecordActivity activity = this;
    // 导航条
    private NavigationView navigationView = null;
    // 两个页面
    private HorizonScrollLayout scrollLayout = null;
    // 遮罩
    private View maskView;
    // 存pageLoader的arraylist
    private List<ListLoader> pageLoaders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_record_recharge);

        // 初始化顶部标题栏
        topView = findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.recharge_record);
        topView.setBaseActivity(activity);

        // 初始化导航条
        navigationView = findViewById(R.id.nv);
        List<String> tabs = new ArrayList<>();
        // tabs名称
        tabs.add(getString(R.string.recharge_guli));
        tabs.add(getString(R.string.present_guli));

        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(tabs);
        // 初始化viewGroup和滚动事件
        scrollLayout = findViewById(R.id.viewGroup);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);
        // The navigation view listens to scroll position, so its tab state follows drag gestures
        // as well as tab clicks.
        scrollLayout.setOnScrollPositionListenser(navigationView);
        // 充值和赠送的两个页面
        View recordRechargeView;
        // 页面加载器
        RecordDataLoader pageLoader;

        // 把两个不同内容的页面添加到scolllayout中
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loop order fixes the mapping: the view and loader made in pass i land at index i of
        // scrollLayout and pageLoaders, which onScreenChanged and onTabClick rely on.
        for (int i = 0; i < 2; i++) {
            // 加载布局页面，加载各自视图约空间
            recordRechargeView =
                    inflater.inflate(R.layout.mb_listpage_item, null);
            recordRechargeView
                    .setBackgroundColor(getResources().getColor(R.color.listview_unsel_style1));
            scrollLayout.addView(recordRechargeView);

            RechargeRecordAdapter rechargeRecordAdapter;
            // The recharge page uses record type 1 and the gift page type 3.
            // RecordDataLoader.loadData picks its request from this type, so changing it changes
            // which records a page fetches.
            if (i == 0) {
                // 第一个（充值页面）
                rechargeRecordAdapter = new RechargeRecordAdapter(this, 1);
            } else {
                // 第二个（赠送页面）
                rechargeRecordAdapter = new GiftRecordAdapter(this, 3);
            }
            // 加入各自加载器
            pageLoader = new RecordDataLoader(this, rechargeRecordAdapter);
            // 把加载器加入到列表中
            pageLoaders.add(pageLoader);
            // 加载各自的布局
            ListViewExt listView = recordRechargeView.findViewById(R.id.listview);
            // A cache color hint of 0 makes the list's scroll cache transparent, so the page
            // background set above still shows while scrolling.
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            // 没有网络
            NetFailShowView netFailShowView = recordRechargeView.findViewById(R.id.netFailView);
            // loading
            LoadingView loadView = recordRechargeView.findViewById(R.id.loading);
            //无记录
            NotRecordView notRecordView = recordRechargeView.findViewById(R.id.notRecordView);
            // listViewBottom处理
            ListViewBottom listViewBottom = new ListViewBottom(this);
            // The footer is added before setAdapter, which ListView on older Android versions
            // requires for a footer to appear.
            listView.addFooterView(listViewBottom);
            // 设置适配器
            listView.setAdapter(rechargeRecordAdapter);
            listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
                @Override
                public void onEdgeReached(int edge) {
                    // 滑到底部时加载下一页
                    switch (edge) {
                        // Only edge value 2 triggers anything, and it reuses the footer's own
                        // click handler, so reaching the edge and tapping the footer share one
                        // path.
                        case 2:
                            listViewBottom.onClick(listViewBottom);
                            break;
                        default:
                            break;
                    }
                }
            });
            // 各自的loader初始化
            pageLoader.init(loadView, listViewBottom, netFailShowView, notRecordView, listView);
        }
        // 应用当前皮肤
        applySkin();
        applySkin();
        // 初始化遮罩层
        maskView = new View(this);
        // The mask is a translucent view handed to OverlayUtils; it is built once here with false
        // and updated with true in refreshOverlay.
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    // 皮肤设置
    @Override
    protected void applySkin() {
        super.applySkin();
        // topView and navigationView must already be assigned, since both are dereferenced here;
        // onCreate calls applySkin only after finding them.
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),
                SkinResources.getSearchIcon(activity));
        navigationView.applyStyle(SkinResources.getPagerBackground(activity),
                SkinResources.getPagerTagBackground(activity),
                SkinResources.getPagerTextNormalColor(activity),
                SkinResources.getPagerTextSelectedColor(activity));
    }

    // 刷新遮罩层
    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onResume() {
        // Only the recharge page is requested on resume; the gift page is first requested when it
        // is scrolled to.
        super.onResume();
        // 第一个（充值页面）
        pageLoaders.get(0).loadIfEmpty();
    }

    /**
     * screeninex is used directly as a pageLoaders index, which holds because pages and loaders
     * were added in the same order.
     */
    @Override
    public void onScreenChanged(int screeninex, int crashscreen) {
        // 加载调用哪个（充值页面或者赠送页面）
        pageLoaders.get(screeninex).loadIfEmpty();
    }

    /**
     * The tab index equals the screen index because tabs and pages were both added recharge first,
     * gift second.
     */
    @Override
    public void onTabClick(int index, View v) {
        // 切换到对应页面
        scrollLayout.smoothScrollToScreen(index);
    }

    @Override
    public int getFunId() {
        return 4014;
    }
}
