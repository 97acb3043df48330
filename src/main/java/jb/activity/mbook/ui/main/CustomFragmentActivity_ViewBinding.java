/*
 * Finds the FrameLayout with id fl_container in the source view and stores it on
 * CustomFragmentActivity. unbind sets the field back to null and rejects a second call with
 * IllegalStateException.
 */
package jb.activity.mbook.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class CustomFragmentActivity_ViewBinding implements Unbinder {
  private CustomFragmentActivity target;

  @UiThread
  public CustomFragmentActivity_ViewBinding(CustomFragmentActivity target, View source) {
    this.target = target;

    target.fl_container = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'fl_container'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomFragmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a repeat unbind stops at the null check.
    this.target = null;

    target.fl_container = null;
  }
}
