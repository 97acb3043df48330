/*
 * Base class for fragment-based screens. onCreate inflates the subclass's layout id, binds
 * ButterKnife views, then calls initViews and initData in that order, and onDestroy releases the
 * binding. Subclasses override empty hooks for refresh on resume, language change and night-mode
 * change. It also offers helpers to start activities and to show a loading dialog that is created
 * lazily.
 */
package jb.activity.mbook.ui;

import android.support.v4.app.FragmentActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norrobex.fragment.BookFragmentActivity;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.ui.widget.LoadingDialog;

public abstract class GGBaseActivity extends FragmentActivity implements View.OnClickListener {

    public LoadingDialog loadingDialog;
    private Unbinder unbinder;
    //语言变更或者夜间模式变更
    protected BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jb.activity.mbook.action.LANGUAGE_CHANGED".endsWith(intent.getAction())) {
                onLanguageChanged();
            } else if("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR".equals(intent.getAction())){
                onLanguageChanged();
            } else if ("jb.activity.mbook.action_NIGHT_MODE_TURN".equals(intent.getAction())) {
                onNightModeChanged();
            }
        }
    };

    public abstract void initViews();

    public abstract int getLayoutId();

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. Binding must follow setContentView so the views exist, and initViews
        // must follow binding so the bound fields are set.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initViews();
        initData();
    }
    /**
     * The locale key is read once, when the activity object is constructed.
     */
    private String locale = NorroBexApplicationLike.getLocaleKey();
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshInfo runs on every resume, including the first one right after onCreate.
        refreshInfo();
    }

    /**
     * Called each time the screen comes to the front, so subclasses show current data.
     */
    protected void refreshInfo() {

    }

    protected void onNightModeChanged() {

    }

    protected void onLanguageChanged() {

    }

    protected void initData() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding set in onCreate is released here, so bound views must not be used after this
        // point.
        unbinder.unbind();
    }

    protected void startTargetActivity(Class tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
    }

    protected void startTargetActivityForResult(Class tClass, int requestCode) {
        Intent intent = new Intent(this, tClass);
        startActivityForResult(intent, requestCode);
    }


    public boolean transitionEnabled = true;

    public boolean shouldRefresh = true;

    public void openBookFragment() {
        Intent intent = new Intent(this, BookFragmentActivity.class);
        // With CLEAR_TOP, an existing BookFragmentActivity in the task is brought forward and any
        // activities above it are finished. The extra "bookFragment_side" is set to 3.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 3);
        startActivity(intent);
    }

    public void showLoadingDialog() {
        // The dialog is built on first use and reused afterwards, and dismissing before any show
        // does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
