/*
 * Finds the CyclicView with id cv_feed_text in the source view and stores it on a HolderFeedText.
 * unbind clears that field and throws if it is called twice.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.CyclicView;

public class HolderFeedText_ViewBinding implements Unbinder {
  private HolderFeedText target;

  @UiThread
  public HolderFeedText_ViewBinding(HolderFeedText target, View source) {
    this.target = target;

    target.cvFeedText = Utils.findRequiredViewAsType(source, R.id.cv_feed_text, "field 'cvFeedText'", CyclicView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderFeedText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field makes any repeat call fail at the null check above.
    this.target = null;

    target.cvFeedText = null;
  }
}
