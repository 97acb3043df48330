package jb.activity.mbook.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 在一个容器里切换标签页的 Fragment：选中的显示，其余隐藏；每页第一次选中时加入，标记名取自 getPageTitle。
 */
public class FragmentTabPager {
    private final FragmentManager fragmentManager;
    private final TabPagerSource source;
    private final int containerId;
    private int currentItem = -1;

    public FragmentTabPager(FragmentManager fragmentManager, TabPagerSource source, int containerId) {
        this.fragmentManager = fragmentManager;
        this.source = source;
        this.containerId = containerId;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            currentItem = state.getInt("tab_current_item", currentItem);
        }
    }

    public void selectTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < source.getCount(); i++) {
            Fragment fragment = source.getItem(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment, source.getPageTitle(i));
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        currentItem = index;
    }

    public Fragment getCurrentFragment() {
        return currentItem < 0 ? null : source.getItem(currentItem);
    }
}
