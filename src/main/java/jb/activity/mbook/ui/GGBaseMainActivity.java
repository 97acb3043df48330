/*
 * Fixes the startup order for subclasses: onCreate sets the layout from getLayoutId, binds views
 * with ButterKnife, then calls initViews and the empty onAfterInit hook, so bound views are ready
 * in initViews. onDestroy releases the bindings.
 */
package jb.activity.mbook.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norrobex.BaseActivity;

public abstract class GGBaseMainActivity extends BaseActivity implements View.OnClickListener {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initViews();
        onAfterInit();
    }

    protected void onAfterInit() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {

    }

    public abstract void initViews();

    public abstract int getLayoutId();
}
