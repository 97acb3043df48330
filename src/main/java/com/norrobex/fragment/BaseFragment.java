/*
 * Common base for screen sections that are plain objects, not platform fragments. Each holds the
 * owning activity, a root view that subclasses build and store, and a presenter of type T set
 * through setPresenter. It gives no-op hooks for views, dialogs, skins and resume, and key
 * callbacks that report every key as unhandled, so subclasses override only what they need.
 * canIntercept always allows the scroll layout to intercept.
 */
package com.norrobex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.BaseActivity;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.HorizonScrollLayout;

public class BaseFragment<T> implements KeyEvent.Callback,HorizonScrollLayout.CanBeInterceptor{
    public T model;
    protected View rootView;
    protected BaseActivity activity;

    /**
     * Returns null instead of throwing when no root view has been built yet.
     */
    protected View findView(int id){
        return (rootView == null)?null:rootView.findViewById(id);
    }
    protected Dialog createDialog(int id){return null;}
    protected View createView(Activity activity){return  null ;}
    public View getRootView() {
        return rootView;
    }
    public void showDialog(int id){
        this.activity.showDialog(id);
    }
    /**
     * The cast fails with ClassCastException if the activity is another BaseActivity type; the
     * null check only covers a missing activity.
     */
    public void showErrorCode(int errorCode) {
    	BookFragmentActivity mActivity = (BookFragmentActivity) activity;
        if(mActivity != null) {
        	mActivity.showDialog(errorCode);
        }
    }
    public void showMessage(String strMsg) {
        // Null or empty messages are dropped, so callers may pass unchecked text.
        if(!TextUtils.isEmpty(strMsg)) {
            ToastUtils.showShortToast(activity, strMsg);
        }

    }
    public BaseFragment(BaseActivity activity) {
        this.activity=activity;
    }

    /**
     * parentView is not stored here; subclasses keep it themselves.
     */
    public BaseFragment(BaseActivity activity, ViewGroup parentView) {
        this(activity);
    }

    public void setPresenter(T model) {
        this.model = model;
    }

    public void onSkinChanged(){}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public int getFragmentId(){return 0;}
    public void onInitView(){};
    public void onResume(){};
    /**
     * Requires rootView to be set, as it is dereferenced directly.
     */
    public void setViewVisibility(int visibility){
    	rootView.setVisibility(visibility);
    }
    @Override
    public boolean canIntercept(float currentX, float currentY, int curScreen, int dir) {
        return true;
    }
}
