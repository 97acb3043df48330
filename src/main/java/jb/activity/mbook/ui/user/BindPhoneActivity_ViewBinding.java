/*
 * Performs the view lookups for BindPhoneActivity's @BindView fields: the constructor finds each
 * view by id in source, casts it to the field's type and assigns it to the activity, and unbind
 * sets the same fields back to null.
 */
package jb.activity.mbook.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;

public class BindPhoneActivity_ViewBinding implements Unbinder {
    private BindPhoneActivity target;

    @UiThread
    public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type makes the lookup throw, naming the field from
        // the description string.
        target.tv = Utils.findRequiredViewAsType(source, R.id.topview, "field 'tv'", GGTopView.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.et_sms_code, "field 'etSmsCode'", EditText.class);
        target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", TextView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
        target.tv_bind_phone_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone_tip2, "field 'tv_bind_phone_tip2'", TextView.class);
        // This field is a plain View, so no cast is needed.
        target.ll_bind_phone_1 = Utils.findRequiredView(source, R.id.ll_bind_phone_1, "field 'll_bind_phone_1'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BindPhoneActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tv = null;
        target.etPhone = null;
        target.etSmsCode = null;
        target.btnSend = null;
        target.btnSubmit = null;
        target.tv_bind_phone_tip2 = null;
        target.ll_bind_phone_1 = null;
    }
}
