/*
 * Binds the title, subtitle and button TextViews of a HolderFeedTextWithButton from a source view,
 * and releases them on unbind. The constructor looks up each view by id and fails if one is
 * missing or has the wrong type. unbind sets the three fields to null and may run only once.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderFeedTextWithButton_ViewBinding implements Unbinder {
  private HolderFeedTextWithButton target;

  @UiThread
  public HolderFeedTextWithButton_ViewBinding(HolderFeedTextWithButton target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_main, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.title_sub, "field 'tvSubTitle'", TextView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.button, "field 'tvSubmit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderFeedTextWithButton target = this.target;
    // A second unbind reaches this throw, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvSubmit = null;
  }
}
