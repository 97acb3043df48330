/*
 * Feeds the main ViewPager with five fixed pages: recommend, free, classify, ranking and account.
 * It also serves page titles from the supplied list and implements the gradient tab strip's
 * callbacks. The strip callbacks return no drawables and no tags.
 */
package jb.activity.mbook.business.main.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GradientTabStrip;

import java.util.List;

import jb.activity.mbook.business.main.fragments.AccountFragment;
import jb.activity.mbook.business.main.fragments.ClassifyFragment;
import jb.activity.mbook.business.main.fragments.FreeFragment;
import jb.activity.mbook.business.main.fragments.RankingFragment;
import jb.activity.mbook.business.main.fragments.RecommendFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements GradientTabStrip.GradientTabAdapter {
    private List<String> tabTitles;

    public MainPagerAdapter(FragmentManager fm, List<String> tabTitles) {
        super(fm);

        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            default:
                // The default branch covers position 0 and any position outside 1 to 4, so the
                // recommend page is returned for those. Each call builds a new fragment.
                fragment = new RecommendFragment();
                break;
            case 1:
                fragment = new FreeFragment();
                break;
            case 2:
                fragment = new ClassifyFragment();
                break;
            case 3:
                fragment = new RankingFragment();
                break;
            case 4:
                fragment = new AccountFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at five pages, whatever the length of tabTitles.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wraps around the title list, so with 3 titles position 4 gets title 1; the list must not
        // be empty, or the modulo divides by zero.
        return tabTitles.get(position % tabTitles.size());
    }

    @Override
    public Drawable getNormalDrawable(int i, Context context) {
        return null;
    }

    @Override
    public Drawable getSelectedDrawable(int i, Context context) {
        return null;
    }

    @Override
    public boolean isTagEnable(int i) {
        return false;
    }

    @Override
    public String getTag(int i) {
        return null;
    }
}
