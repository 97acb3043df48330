/*
 * Binds and unbinds the six view fields of TestUpdateActivity for Butter Knife. The constructor
 * looks up each id in source and casts the view to the field's type. Utils.findRequiredViewAsType
 * throws if a view is missing or has another type, and its message includes the quoted field name.
 */
package jb.activity.mbook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class TestUpdateActivity_ViewBinding implements Unbinder {

    private TestUpdateActivity target;

    @UiThread
    public TestUpdateActivity_ViewBinding(TestUpdateActivity target, View source) {
        this.target = target;

        target.et_current_version = Utils.findRequiredViewAsType(source, R.id.et_current_version, "field 'et_current_version'", EditText.class);
        target.et_current_channel = Utils.findRequiredViewAsType(source, R.id.et_current_channel, "field 'et_current_channel'", EditText.class);
        target.tv_current_product_type = Utils.findRequiredViewAsType(source, R.id.tv_current_product_type, "field 'tv_current_product_type'", TextView.class);
        target.btn_clear_cache = Utils.findRequiredViewAsType(source, R.id.btn_clear_cache, "field 'btn_clear_cache'", Button.class);
        target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
        target.lv_update_product = Utils.findRequiredViewAsType(source, R.id.lv_update_product, "field 'lv_update_product'", ListView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        TestUpdateActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored reference before the fields is what makes a repeated unbind fail the
        // check above.
        this.target = null;

        target.et_current_version = null;
        target.et_current_channel = null;
        target.tv_current_product_type = null;
        target.btn_clear_cache = null;
        target.btn_save = null;
        target.lv_update_product = null;
    }
}
