/*
 * Fills FeedSortFragment's two view fields from the source view; a missing or wrongly typed view
 * fails at once, and unbind nulls both fields.
 */
package jb.activity.mbook.ui.main.feedsort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;

public class FeedSortFragment_ViewBinding implements Unbinder {
  private FeedSortFragment target;

  @UiThread
  public FeedSortFragment_ViewBinding(FeedSortFragment target, View source) {
    this.target = target;

    target.ll_sort_content = Utils.findRequiredViewAsType(source, R.id.ll_sort_content, "field 'll_sort_content'", LinearLayout.class);
    target.mTopview = Utils.findRequiredViewAsType(source, R.id.topview, "field 'mTopview'", GGTopView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedSortFragment target = this.target;
    // Because the first unbind clears target, a second call throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_sort_content = null;
    target.mTopview = null;
  }
}
