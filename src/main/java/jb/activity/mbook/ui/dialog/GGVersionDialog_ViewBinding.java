/*
 * Connects GGVersionDialog's annotated fields and click handler to views found under a given root
 * view. The constructor fills every field, throwing if a required id is missing or has the wrong
 * type. It wires both buttons to onViewClick through debouncing listeners, which ignore rapid
 * repeat clicks. unbind reverses this once, clearing the fields, the stored views and their
 * listeners.
 */
package jb.activity.mbook.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class GGVersionDialog_ViewBinding implements Unbinder {
  private GGVersionDialog target;

  /**
   * Kept only so unbind can detach the click listener from the cancel view; okView serves the same
   * purpose for the confirm button.
   */
  private View cancelView;

  private View okView;

  @UiThread
  public GGVersionDialog_ViewBinding(final GGVersionDialog target, View source) {
    this.target = target;

    View view;
    target.update_tv_title = Utils.findRequiredViewAsType(source, R.id.update_tv_title, "field 'update_tv_title'", TextView.class);
    target.update_tv_header = Utils.findRequiredViewAsType(source, R.id.update_tv_header, "field 'update_tv_header'", TextView.class);
    target.update_tv_container = Utils.findRequiredViewAsType(source, R.id.update_tv_container, "field 'update_tv_container'", TextView.class);
    // The view is looked up once and used both as the field value and as the click target, because
    // this id backs a field and a method.
    view = Utils.findRequiredView(source, R.id.update_tv_cancel, "field 'update_tv_cancel' and method 'onViewClick'");
    target.update_tv_cancel = Utils.castView(view, R.id.update_tv_cancel, "field 'update_tv_cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_tv_ok, "field 'update_tv_ok' and method 'onViewClick'");
    target.update_tv_ok = Utils.castView(view, R.id.update_tv_ok, "field 'update_tv_ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GGVersionDialog target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.update_tv_title = null;
    target.update_tv_header = null;
    target.update_tv_container = null;
    target.update_tv_cancel = null;
    target.update_tv_ok = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
