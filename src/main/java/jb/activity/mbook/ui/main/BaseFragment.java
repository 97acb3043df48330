package jb.activity.mbook.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.ui.GGBaseActivity;

/**
 * 新版界面的 Fragment 基类：子类给出布局 id，onCreateView 加载布局并绑定 ButterKnife，
 * 视图创建后依次调用 initViews、initData。
 */
public abstract class BaseFragment extends Fragment {

    protected GGBaseActivity activity;
    protected RxBus rxBus = RxBus.getInstance();
    private Unbinder unbinder;
    /** 视图已建好（主界面据此复用恢复出来的 Fragment） */
    public boolean ready;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (GGBaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
        ready = true;
    }

    /** 主界面先把按键交给当前标签页；返回 true 表示已处理 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
