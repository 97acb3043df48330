/*
 * Binds the four views of a HolderBookList3H (a title, a horizontal scroller, its content row and
 * an indicator) by looking each one up by id in the source view. It implements ButterKnife's
 * Unbinder so that unbind can later null the same fields. The constructor must run before the
 * holder touches any of these fields.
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
import jb.activity.mbook.ui.widget.GGHorizontalScrollView;
import jb.activity.mbook.ui.widget.indicator.Indicator;

/**
 * Holds the holder that was bound. It is set to null on unbind, which marks these bindings as
 * released.
 */
public class HolderBookList3H_ViewBinding implements Unbinder {
    private HolderBookList3H target;

    @UiThread
    public HolderBookList3H_ViewBinding(HolderBookList3H target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception whose message includes the quoted field
        // description when the id is missing or the view has the wrong type.
        target.tv_feed_item3h_title = Utils.findRequiredViewAsType(source, R.id.tv_feed_item3h_title, "field 'tv_feed_item3h_title'", TextView.class);
        target.feed_book_h_scroll_view = Utils.findRequiredViewAsType(source, R.id.feed_book_h_scroll_view, "field 'feed_book_h_scroll_view'", GGHorizontalScrollView.class);
        target.ll_book_h_content = Utils.findRequiredViewAsType(source, R.id.ll_book_h_content, "field 'll_book_h_content'", LinearLayout.class);
        target.feed_book_indicator = Utils.findRequiredViewAsType(source, R.id.feed_book_indicator, "field 'feed_book_indicator'", Indicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HolderBookList3H target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_feed_item3h_title = null;
        target.feed_book_h_scroll_view = null;
        target.ll_book_h_content = null;
        target.feed_book_indicator = null;
    }
}
