/*
 * Connects HolderBookList1's title and content container fields to views in the row, throwing if
 * either id is missing or of the wrong type, and clears both fields on unbind; a second unbind
 * throws.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderBookList1_ViewBinding implements Unbinder {
  private HolderBookList1 target;

  @UiThread
  public HolderBookList1_ViewBinding(HolderBookList1 target, View source) {
    this.target = target;

    target.tv_feed_item_title = Utils.findRequiredViewAsType(source, R.id.tv_feed_item_title, "field 'tv_feed_item_title'", TextView.class);
    target.ll_feed_item_booklist1_content = Utils.findRequiredViewAsType(source, R.id.ll_feed_item_booklist1_content, "field 'll_feed_item_booklist1_content'", LinearLayout.class);
  }

  /**
   * Subclasses overriding this must call it so the two fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    HolderBookList1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_feed_item_title = null;
    target.ll_feed_item_booklist1_content = null;
  }
}
