/*
 * Connects the fragment's single list field to the XRecyclerView found by id in the root view,
 * failing with the field's name if it is absent or of another type. unbind clears the field and
 * throws if called twice.
 */
package jb.activity.mbook.ui.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;

public class BookSortListChildFragment_ViewBinding implements Unbinder {
  private BookSortListChildFragment target;

  @UiThread
  public BookSortListChildFragment_ViewBinding(BookSortListChildFragment target, View source) {
    this.target = target;

    target.rv_book_list = Utils.findRequiredViewAsType(source, R.id.rv_book_list, "field 'rv_book_list'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSortListChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_book_list = null;
  }
}
