/*
 * Search screen that only supplies its layout resource to the base activity; initViews sets
 * nothing up.
 */
package jb.activity.mbook.ui.search;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.GGBaseActivity;

/**
 * 搜索页面
 */
public class GGSearchActivity extends GGBaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_gg_search;
    }
}
