/*
 * Connects ForgetPwdActivity's fields to the views inside the given source view and routes clicks
 * on both buttons to onViewClick. The constructor looks up each required view by id and throws
 * with a message naming the field when one is missing or has the wrong type. unbind reverses this
 * by nulling the activity's fields and detaching both click listeners, and it may be called only
 * once.
 */
package jb.activity.mbook.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  /**
   * Kept here so unbind can still remove the listener after the activity's button field has been
   * nulled.
   */
  private View viewGetCode;

  private View viewCellCall;

  @UiThread
  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.tv = Utils.findRequiredViewAsType(source, R.id.topView, "field 'tv'", GGTopView.class);
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btn_get_code' and method 'onViewClick'");
    target.btn_get_code = Utils.castView(view, R.id.btn_get_code, "field 'btn_get_code'", Button.class);
    viewGetCode = view;
    // The debouncing listener ignores further clicks until the current one has been handed off, so
    // a rapid double tap runs onViewClick once and sends one SMS request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cell_call, "field 'btn_cell_call' and method 'onViewClick'");
    target.btn_cell_call = Utils.castView(view, R.id.btn_cell_call, "field 'btn_cell_call'", Button.class);
    viewCellCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPwdActivity target = this.target;
    // Clearing target marks the binding as used; a second unbind throws instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
    target.btn_get_code = null;
    target.btn_cell_call = null;
    target.et_phone = null;

    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewCellCall.setOnClickListener(null);
    viewCellCall = null;
  }
}
