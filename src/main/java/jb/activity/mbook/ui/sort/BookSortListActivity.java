/*
 * Shows the books of one category in two pages, switched by swiping a ViewPager or tapping tabs in
 * a NavigationView. start packs the category name and ids into the intent. initViews reads them
 * back, titles the top bar, and creates two BookSortListChildFragment instances that share the
 * category but differ in sort order. The pager and tab bar are kept in step both ways: a page
 * change selects its tab, and a tab click moves the pager.
 */
package jb.activity.mbook.ui.sort;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.norrobex.view.NavigationView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;

public class BookSortListActivity extends GGBaseActivity implements NavigationView.OnTabClickListener {

    @BindView(R.id.topview)
    GGTopView mTopView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.navigation)
    NavigationView navigationView;

    private BookSortListChildFragment currentFragment;
    private PagerAdapter pagerAdapter;
    private List<BookSortListChildFragment> fragments;

    /**
     * Empty ids and an attribution below zero are left out of the intent, so initViews then sees
     * null ids and its default attribution of 0. The name is always put, even when null.
     */
    public static void start(Context context, String sortName, String ftypeId, String stypeId, int attribution) {
        Intent intent = new Intent(context, BookSortListActivity.class);
        if (!TextUtils.isEmpty(ftypeId))
            intent.putExtra("ftype", ftypeId);
        if (!TextUtils.isEmpty(stypeId))
            intent.putExtra("stype", stypeId);
        if (attribution > -1)
            intent.putExtra("attr", attribution);
        intent.putExtra("extra_book_sort_name", sortName);

        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        TopViewUtil.setup(this, mTopView);
        Intent intent = getIntent();
        String ftypeId = getIntent().getStringExtra("ftype");
        String stypeId = getIntent().getStringExtra("stype");
        // An absent attr extra reads as 0, which selects the first branch below, so a caller
        // passing -1 gets the same pages as one passing 0.
        int attribution = getIntent().getIntExtra("attr", 0);
        String sortName = intent.getStringExtra("extra_book_sort_name");
        LogUtil.log(sortName);
        mTopView.setBacktTitle(sortName);
        mTopView.setBaseActivity(this);
        mTopView.applySkin(SkinResources.getToolbarBackground(this), SkinHelper.getTopTextColor(this));

        fragments = new ArrayList<>();
        List<String> titles = new ArrayList();
        BookSortListChildFragment fragment1, fragment2;

        // Both branches rank the first page by monthordermoney. Attribution 0 ranks the second
        // page by menumaxtime with title _3; any other value ranks it by uptime with title _4.
        if (attribution == 0) {
            titles.add(getString(R.string.bookcategorybookListactivity_2));
            titles.add(getString(R.string.bookcategorybookListactivity_3));

            // ftypeId is parsed here and turned back into a string by newInstance, so it must be a
            // decimal integer string.
            fragment1 = BookSortListChildFragment.newInstance(Integer.parseInt(ftypeId), stypeId, "monthordermoney", attribution);
            fragment2 = BookSortListChildFragment.newInstance(Integer.parseInt(ftypeId), stypeId, "menumaxtime", attribution);
        } else {
            titles.add(getString(R.string.bookcategorybookListactivity_2));
            titles.add(getString(R.string.bookcategorybookListactivity_4));

            fragment1 = BookSortListChildFragment.newInstance(Integer.parseInt(ftypeId), stypeId, "monthordermoney", attribution);
            fragment2 = BookSortListChildFragment.newInstance(Integer.parseInt(ftypeId), stypeId, "uptime", attribution);
        }


        fragments.add(fragment1);
        fragments.add(fragment2);
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(titles);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // A limit of 2 covers both pages, so neither fragment's view is torn down while the other
        // is shown, and its loaded list stays in place.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentFragment is only set here, so it stays null until the first page change.
                currentFragment = fragments.get(position);
                navigationView.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        navigationView.setSkinColors(SkinHelper.getTabBackgroundColor(this), SkinResources.getPagerTextNormalColor(this),
                SkinResources.getPagerTextSelectedColor(this), SkinResources.getPagerTextSelectedColor(this));

    }

    public void onScrolled(int position, int offset) {

    }

    @Override
    public void onTabClick(int position, View v) {
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_sort_list;
    }
}
