package jb.activity.mbook.ui.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.main.feedsort.FeedSortFragment;

/**
 * 单独打开一个新版页面的容器（fl_container），放入分类页并让它显示返回键（参数 showBack）。
 */
public class CustomFragmentActivity extends GGBaseActivity {
    FrameLayout fl_container;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_custom_fragment;
    }

    @Override
    public void initViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        FeedSortFragment fragment = new FeedSortFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", true);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }
}
