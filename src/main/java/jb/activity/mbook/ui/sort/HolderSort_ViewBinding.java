/*
 * Connects HolderSort's seven view fields to views found by id in the row's root view, using the
 * same seven ids that HolderSearch_ViewBinding looks up. Each lookup fails with the named field
 * when the view is missing or of another type.
 */
package jb.activity.mbook.ui.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderSort_ViewBinding implements Unbinder {
  private HolderSort target;

  @UiThread
  public HolderSort_ViewBinding(HolderSort target, View source) {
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
    // The target is copied to a local and the field nulled before the views are cleared, so a
    // second unbind throws instead of running again. Clearing the seven fields drops the holder's
    // view references.
    HolderSort target = this.target;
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
