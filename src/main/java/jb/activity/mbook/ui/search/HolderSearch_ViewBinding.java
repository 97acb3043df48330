/*
 * Connects HolderSearch's seven view fields to views found by id inside the row's root view, and
 * clears them again on unbind. Each lookup requires the view to exist with the stated type, and
 * the description string names the field in the error raised when it does not.
 */
package jb.activity.mbook.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderSearch_ViewBinding implements Unbinder {
  private HolderSearch target;

  @UiThread
  public HolderSearch_ViewBinding(HolderSearch target, View source) {
    this.target = target;

    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_name, "field 'tvBookName'", TextView.class);
    target.tv_feed_book_content = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_content, "field 'tv_feed_book_content'", TextView.class);
    target.tv_feed_book_author = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_author, "field 'tv_feed_book_author'", TextView.class);
    target.tv_feed_book_sort = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_sort, "field 'tv_feed_book_sort'", TextView.class);
    target.tv_feed_book_tag = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_tag, "field 'tv_feed_book_tag'", TextView.class);
    target.tv_feed_book_wordcount = Utils.findRequiredViewAsType(source, R.id.tv_feed_book_wordcount, "field 'tv_feed_book_wordcount'", TextView.class);
    target.iv_feed_book_cover = Utils.findRequiredViewAsType(source, R.id.iv_feed_book_cover, "field 'iv_feed_book_cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // silently clearing nothing. Resetting each field afterwards drops the holder's references to
    // the views.
    HolderSearch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBookName = null;
    target.tv_feed_book_content = null;
    target.tv_feed_book_author = null;
    target.tv_feed_book_sort = null;
    target.tv_feed_book_tag = null;
    target.tv_feed_book_wordcount = null;
    target.iv_feed_book_cover = null;
  }
}
