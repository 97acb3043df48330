/*
 * Pages a ViewPager through a fixed list of fragments supplied by the caller, returning them by
 * position.
 */
package jb.activity.mbook.business.bookimport.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImportPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used as given: its size is the page count, and each position indexes it directly.
     */
    private ArrayList<Fragment> fragments;
    
    public ImportPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
