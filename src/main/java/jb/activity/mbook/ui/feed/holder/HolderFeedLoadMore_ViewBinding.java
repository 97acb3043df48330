/*
 * Binds the progress view and the status TextView of HolderFeedLoadMore. unbind sets both fields
 * to null and throws if it is called again.
 */
package jb.activity.mbook.ui.feed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderFeedLoadMore_ViewBinding implements Unbinder {
  private HolderFeedLoadMore target;

  @UiThread
  public HolderFeedLoadMore_ViewBinding(HolderFeedLoadMore target, View source) {
    this.target = target;

    // No cast is applied here, unlike the TextView below, because the field is declared as a plain
    // View; any view type with id pb_loading fits.
    target.pb_loading = Utils.findRequiredView(source, R.id.pb_loading, "field 'pb_loading'");
    target.tv_load_more_content = Utils.findRequiredViewAsType(source, R.id.tv_load_more_content, "field 'tv_load_more_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderFeedLoadMore target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb_loading = null;
    target.tv_load_more_content = null;
  }
}
