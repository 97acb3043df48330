/*
 * Fills HolderSortMainItem's title view and row container from the source view, failing at once if
 * either id is missing or has the wrong type; unbind nulls both fields.
 */
package jb.activity.mbook.ui.main.feedsort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderSortMainItem_ViewBinding implements Unbinder {
  private HolderSortMainItem target;

  @UiThread
  public HolderSortMainItem_ViewBinding(HolderSortMainItem target, View source) {
    this.target = target;

    target.tv_sort_main_title = Utils.findRequiredViewAsType(source, R.id.tv_sort_main_title, "field 'tv_sort_main_title'", TextView.class);
    target.ll_sort_content_item = Utils.findRequiredViewAsType(source, R.id.ll_sort_content_item, "field 'll_sort_content_item'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderSortMainItem target = this.target;
    // Because the first unbind clears target, a second call throws IllegalStateException instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_sort_main_title = null;
    target.ll_sort_content_item = null;
  }
}
