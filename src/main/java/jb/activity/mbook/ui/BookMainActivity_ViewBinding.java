/*
 * Binds the activity's drawerLayout field to the dl_layout view in the given source when
 * constructed, and fails if that view is missing or is not a DrawerLayout. unbind sets the field
 * back to null once; a second call throws IllegalStateException.
 */
package jb.activity.mbook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class BookMainActivity_ViewBinding implements Unbinder {
    private BookMainActivity target;

    @UiThread
    public BookMainActivity_ViewBinding(BookMainActivity target, View source) {
        this.target = target;

        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.dl_layout, "field 'drawerLayout'", DrawerLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookMainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawerLayout = null;
    }
}
