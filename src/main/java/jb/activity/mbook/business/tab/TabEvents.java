package jb.activity.mbook.business.tab;

import jb.activity.mbook.ui.main.BaseFragment;

/**
 * 主界面底部标签的事件。
 */
public class TabEvents {
    public interface OnTabChangeListener {
        void onTabChanged(int index, BaseFragment fragment);
    }
}
