/*
 * Drives the four tabs along the bottom of the main screen. It binds each tab's icon, label and
 * clickable layout, supplies the fragments to a FragmentTabPager, and repaints the tab bar when a
 * tab is chosen. A tap goes from onViewClick to switchTab, which selects the fragment in the
 * pager, recolours the labels and swaps the icons for that index, then passes the pager's current
 * fragment to the listener. Colours and icon lists are read from SkinResources in setup. The
 * constructor binds the views before setup because setup uses mClassifyLy.
 */
package jb.activity.mbook.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.business.tab.TabEvents.OnTabChangeListener;
import jb.activity.mbook.ui.BookMainActivity;

/**
 * 主界面4个图标适配器
 */
public class FragmentTabAdapter implements TabPagerSource {
    /**
     * Created in setup, which the constructor calls; switchTab relies on it to change the shown
     * fragment.
     */
    private FragmentTabPager pagerAdapter;
    @BindView(R.id.bookstore_iv_shelf)
    ImageView mShelfIv;
    @BindView(R.id.bookstore_tv_shelf)
    TextView mShelfView;
    @BindView(R.id.bookstore_llyt_shelf)
    LinearLayout mShelfLy;

    @BindView(R.id.bookstore_iv_recommend)
    ImageView mRecommendIv;
    @BindView(R.id.bookstore_tv_recommend)
    TextView mRecommendView;
    @BindView(R.id.bookstore_llyt_recommend)
    LinearLayout mRecommendLy;

    @BindView(R.id.bookstore_iv_classify)
    ImageView mClassifyIv;
    @BindView(R.id.bookstore_tv_classify)
    TextView mClassifyView;
    @BindView(R.id.bookstore_llyt_classify)
    LinearLayout mClassifyLy;

    @BindView(R.id.bookstore_iv_account)
    ImageView mAccountIv;
    @BindView(R.id.bookstore_tv_account)
    TextView mAccountView;
    @BindView(R.id.bookstore_llyt_account)
    LinearLayout mAccountLy;
    private int containerId;
    private View tabRootView;

    // Fragment管理
    private BookMainActivity activity;
    /**
     * Replaced by the constructor's list. getItem indexes it by position while getCount reports 4,
     * so it needs at least four entries.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Starts at -1, before any tab is painted. updateTabState stores every non-negative index
     * here, including values above 3 that its switch ignores.
     */
    private int currentIndex = -1;

    private int normalTextColor;
    private int selectedTextColor;
    /**
     * updateTabState reads indexes 0 to 3 from both icon lists in the order shelf, recommend,
     * classify, account, so SkinResources must return at least four icons in that order.
     */
    private List<Drawable> normalIcons = new ArrayList<>();
    private List<Drawable> selectedIcons = new ArrayList<>();

    private OnTabChangeListener tabChangeListener;

    public FragmentTabAdapter(BookMainActivity activity,
                              List<BaseFragment> fragments, int containerId,
                              Bundle savedInstanceState) {
        this.fragments = fragments;
        this.activity = activity;
        this.containerId  = containerId;
        // The binding searches only inside fl_main_tabs, so all twelve tab views must live within
        // that view.
        tabRootView = activity.findViewById(R.id.fl_main_tabs);
        ButterKnife.bind(this, tabRootView);
        setup(savedInstanceState);
    }
    /**
     * Can be called again: each call clears and reloads both icon lists and builds a new pager.
     */
    public void setup(Bundle saveState){
        // Only for this package name is the classify tab hidden. Its fragment is still at position
        // 2, and switchTab(2) still works when called from code.
        if ("com.jb.kdbook".equals(activity.getPackageName())) {
            mClassifyLy.setVisibility(View.GONE);
        }

        normalTextColor = SkinResources.getTabBarNormalColor(activity);
        selectedTextColor = SkinResources.getTabBarSelectedColor(activity);

        normalIcons.clear();
        normalIcons.addAll(SkinResources.getMainTabIcons(activity));

        selectedIcons.clear();
        selectedIcons.addAll(SkinResources.getMainTabSelectedIcons(activity));
        this.pagerAdapter = new FragmentTabPager(activity.getSupportFragmentManager(), this, containerId);
        // Page 0 is set before restoreState receives the bundle passed to the constructor.
        pagerAdapter.setCurrentItem(0);
        pagerAdapter.restoreState(saveState);
    }
    /**
     * Tab发生切换，底部图标跟着变化
     */
    public void updateTabState(int index) {
        if (index < 0) {
            return;
        }
        currentIndex = index;
        switch (currentIndex) {
            case 0:
                mShelfView.setTextColor(selectedTextColor);
                mRecommendView.setTextColor(normalTextColor);
                mClassifyView.setTextColor(normalTextColor);
                mAccountView.setTextColor(normalTextColor);

                mShelfIv.setImageDrawable(selectedIcons.get(0));
                mRecommendIv.setImageDrawable(normalIcons.get(1));
                mClassifyIv.setImageDrawable(normalIcons.get(2));
                mAccountIv.setImageDrawable(normalIcons.get(3));
                break;
            case 1:
                mShelfView.setTextColor(normalTextColor);
                mRecommendView.setTextColor(selectedTextColor);
                mClassifyView.setTextColor(normalTextColor);
                mAccountView.setTextColor(normalTextColor);

                mShelfIv.setImageDrawable(normalIcons.get(0));
                mRecommendIv.setImageDrawable(selectedIcons.get(1));
                mClassifyIv.setImageDrawable(normalIcons.get(2));
                mAccountIv.setImageDrawable(normalIcons.get(3));
                break;
            case 2:
                mShelfView.setTextColor(normalTextColor);
                mRecommendView.setTextColor(normalTextColor);
                mClassifyView.setTextColor(selectedTextColor);
                mAccountView.setTextColor(normalTextColor);

                mShelfIv.setImageDrawable(normalIcons.get(0));
                mRecommendIv.setImageDrawable(normalIcons.get(1));
                mClassifyIv.setImageDrawable(selectedIcons.get(2));
                mAccountIv.setImageDrawable(normalIcons.get(3));
                break;
            case 3:
                mShelfView.setTextColor(normalTextColor);
                mRecommendView.setTextColor(normalTextColor);
                mClassifyView.setTextColor(normalTextColor);
                mAccountView.setTextColor(selectedTextColor);

                mShelfIv.setImageDrawable(normalIcons.get(0));
                mRecommendIv.setImageDrawable(normalIcons.get(1));
                mClassifyIv.setImageDrawable(normalIcons.get(2));
                mAccountIv.setImageDrawable(selectedIcons.get(3));
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on this adapter. The pager selects the tab before the repaint and the callback,
     * so the listener gets getCurrentFragment after the switch. The cast throws if the pager
     * returns a fragment that is not a BaseFragment.
     */
    public synchronized void switchTab(int index) {
        pagerAdapter.selectTab(index);
        updateTabState(index);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(index, (BaseFragment) pagerAdapter.getCurrentFragment());
        }
    }

    public void setTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * 响应所有点击事件并处理
     *
     * @param view 控件
     */
    @OnClick
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bookstore_llyt_shelf:
                switchTab(0);
                break;
            case R.id.bookstore_llyt_recommend:
                switchTab(1);
                break;
            case R.id.bookstore_llyt_classify:
                switchTab(2);
                break;
            case R.id.bookstore_llyt_account:
                switchTab(3);
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public String getPageTitle(int position) {
        // A fixed prefix plus the position; for example, position 2 gives
        // "tab_fragment_index_new2".
        return "tab_fragment_index_new" + position;
    }

    @Override
    public int getCount() {
        // Fixed at 4 whatever the size of the fragments list.
        return 4;
    }
}
