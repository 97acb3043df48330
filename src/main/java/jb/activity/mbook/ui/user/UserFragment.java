package jb.activity.mbook.ui.user;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.widget.GGTopView;

/**
 * 新版主界面的"我的"标签页。
 */
public class UserFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.mvp_layout_user_fragment;
    }

    @Override
    protected void initViews() {
        ((GGTopView) getView().findViewById(R.id.topview)).setCenterTitle(R.string.mb_tab_bottom_view_5);
    }
}
