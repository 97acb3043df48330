/*
 * Finds the top bar and the book list in the activity's layout by id, stores them in its fields,
 * and clears them on unbind. findRequiredViewAsType makes a missing view or a view of the wrong
 * type fail as soon as the binding is created.
 */
package jb.activity.mbook.ui.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;

public class SortResultActivity_ViewBinding implements Unbinder {
  private SortResultActivity target;

  @UiThread
  public SortResultActivity_ViewBinding(SortResultActivity target, View source) {
    this.target = target;

    target.mTopView = Utils.findRequiredViewAsType(source, R.id.topview, "field 'mTopView'", GGTopView.class);
    target.rv_book_list = Utils.findRequiredViewAsType(source, R.id.rv_book_list, "field 'rv_book_list'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortResultActivity target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopView = null;
    target.rv_book_list = null;
  }
}
