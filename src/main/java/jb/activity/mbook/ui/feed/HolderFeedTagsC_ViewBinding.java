/*
 * Binds the circle view and the refresh icon of a HolderFeedTagsC by id and type, and nulls both
 * again in unbind.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.RandomCircleView;

public class HolderFeedTagsC_ViewBinding implements Unbinder {
    private HolderFeedTagsC target;

    @UiThread
    public HolderFeedTagsC_ViewBinding(HolderFeedTagsC target, View source) {
        this.target = target;

        // If the id is missing, or the view is not a RandomCircleView, the lookup throws an
        // exception that names the field.
        target.circleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'circleView'", RandomCircleView.class);
        target.iv_refresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'iv_refresh'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HolderFeedTagsC target = this.target;
        // Calling unbind a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleView = null;
        target.iv_refresh = null;
    }
}
