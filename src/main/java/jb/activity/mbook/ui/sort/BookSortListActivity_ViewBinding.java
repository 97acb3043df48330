/*
 * Connects the activity's top bar, pager and tab bar fields to views found by id in the given
 * root. Each lookup fails with the named field when the view is absent or of another type. unbind
 * clears the fields and may run only once; a second call throws because target has already been
 * set to null.
 */
package jb.activity.mbook.ui.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrobex.view.NavigationView;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.GGTopView;

public class BookSortListActivity_ViewBinding implements Unbinder {
  private BookSortListActivity target;

  @UiThread
  public BookSortListActivity_ViewBinding(BookSortListActivity target, View source) {
    this.target = target;

    target.mTopView = Utils.findRequiredViewAsType(source, R.id.topview, "field 'mTopView'", GGTopView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigationView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSortListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopView = null;
    target.mViewPager = null;
    target.navigationView = null;
  }
}
