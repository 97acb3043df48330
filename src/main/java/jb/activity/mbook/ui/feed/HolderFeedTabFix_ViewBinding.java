/*
 * Binds the left and right image views of a HolderFeedTabFix and routes clicks on both to its
 * onViewClick. The views are stored in leftView and rightView so that unbind can detach the
 * listeners. The constructor must precede any click, and unbind may run only once.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderFeedTabFix_ViewBinding implements Unbinder {
    private HolderFeedTabFix target;

    /**
     * These references to the clicked views exist only so that unbind can remove their listeners.
     */
    private View leftView;
    private View rightView;

    @UiThread
    public HolderFeedTabFix_ViewBinding(final HolderFeedTabFix target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception naming both the field and the method when the
        // id is absent. castView then checks that the view is an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_tab_fix_2_left, "field 'ivLeft' and method 'onViewClick'");
        target.ivLeft = Utils.castView(view, R.id.iv_tab_fix_2_left, "field 'ivLeft'", ImageView.class);
        leftView = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession
        // before handing the view to onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_tab_fix_2_right, "field 'ivRight' and method 'onViewClick'");
        target.ivRight = Utils.castView(view, R.id.iv_tab_fix_2_right, "field 'ivRight'", ImageView.class);
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HolderFeedTabFix target = this.target;
        // A repeated unbind throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLeft = null;
        target.ivRight = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer reach the holder.
        leftView.setOnClickListener(null);
        leftView = null;
        rightView.setOnClickListener(null);
        rightView = null;
    }
}
