/*
 * Assigns BaseHomeFeedFragment's list and top-bar fields from the given root view, throwing if
 * either id is missing or has the wrong type. unbind clears both fields and throws if called
 * again, because the target reference is dropped on the first call.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;

public class BaseHomeFeedFragment_ViewBinding implements Unbinder {
  private BaseHomeFeedFragment target;

  @UiThread
  public BaseHomeFeedFragment_ViewBinding(BaseHomeFeedFragment target, View source) {
    this.target = target;

    target.rListView = Utils.findRequiredViewAsType(source, R.id.lv_feed_content, "field 'rListView'", RecyclerView.class);
    target.mTopview = Utils.findRequiredViewAsType(source, R.id.topview, "field 'mTopview'", GGTopView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseHomeFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rListView = null;
    target.mTopview = null;
  }
}
