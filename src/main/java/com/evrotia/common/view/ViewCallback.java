package com.evrotia.common.view;

/**
 * 页面与宿主之间的回调：宿主通过 Listener 告知当前显示的页面编号及是否拦截返回键
 */
public interface ViewCallback {

    interface Listener {
        int getFragmentId();

        boolean shouldBlockBack();
    }
}
