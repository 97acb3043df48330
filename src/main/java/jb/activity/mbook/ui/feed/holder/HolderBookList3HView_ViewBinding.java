/*
 * Binds the title TextView and the book container LinearLayout of HolderBookList3HView by id, and
 * fails at once if either is absent or has the wrong type. unbind sets both fields to null and
 * throws on a second call, because target is cleared first.
 */
package jb.activity.mbook.ui.feed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderBookList3HView_ViewBinding implements Unbinder {
  private HolderBookList3HView target;

  @UiThread
  public HolderBookList3HView_ViewBinding(HolderBookList3HView target, View source) {
    this.target = target;

    target.tv_feed_item3h_title = Utils.findRequiredViewAsType(source, R.id.tv_feed_item3h_list_title, "field 'tv_feed_item3h_title'", TextView.class);
    // bindBooks adds its rows to this container, so it depends on this lookup having run in the
    // holder's constructor.
    target.ll_book_content = Utils.findRequiredViewAsType(source, R.id.ll_book_content, "field 'll_book_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderBookList3HView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_feed_item3h_title = null;
    target.ll_book_content = null;
  }
}
