package jb.activity.mbook.ui.main;

import android.support.v4.app.Fragment;

/**
 * 底部标签页的内容来源：第几页是哪个 Fragment、它的标记名、共几页。
 */
public interface TabPagerSource {
    Fragment getItem(int position);

    String getPageTitle(int position);

    int getCount();
}
