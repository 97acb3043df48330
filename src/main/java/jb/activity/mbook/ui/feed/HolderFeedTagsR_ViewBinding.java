/*
 * Binds the two label lines and five label TextViews of a HolderFeedTagsR. Each label gets a click
 * listener that forwards to the holder's onViewClick. The label views are kept in label1View to
 * label5View so that unbind can detach those listeners. Fields are filled in the constructor and
 * nulled in unbind, which may run only once.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderFeedTagsR_ViewBinding implements Unbinder {
    private HolderFeedTagsR target;

    /**
     * One reference per clickable label, used only in unbind to clear its listener.
     */
    private View label1View;
    private View label2View;
    private View label3View;
    private View label4View;
    private View label5View;

    @UiThread
    public HolderFeedTagsR_ViewBinding(final HolderFeedTagsR target, View source) {
        this.target = target;

        View view;
        // The two line containers are bound as plain View with no type cast, because the holder
        // declares them as View.
        target.ll_feed_label_line1 = Utils.findRequiredView(source, R.id.ll_feed_label_line1, "field 'll_feed_label_line1'");
        target.ll_feed_label_line2 = Utils.findRequiredView(source, R.id.ll_feed_label_line2, "field 'll_feed_label_line2'");
        // findRequiredView fails with an exception naming the field and the method if the id is
        // absent. castView then requires a TextView.
        view = Utils.findRequiredView(source, R.id.tv_feed_label1, "field 'tv_feed_label1' and method 'onViewClick'");
        target.tv_feed_label1 = Utils.castView(view, R.id.tv_feed_label1, "field 'tv_feed_label1'", TextView.class);
        label1View = view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks and forwards the rest
        // to onViewClick with the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        // Label 2 follows the same pattern: look up, cast, remember the view, attach a forwarding
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_feed_label2, "field 'tv_feed_label2' and method 'onViewClick'");
        target.tv_feed_label2 = Utils.castView(view, R.id.tv_feed_label2, "field 'tv_feed_label2'", TextView.class);
        label2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        // Label 3 repeats that sequence. onViewClick tells the labels apart by their view id.
        view = Utils.findRequiredView(source, R.id.tv_feed_label3, "field 'tv_feed_label3' and method 'onViewClick'");
        target.tv_feed_label3 = Utils.castView(view, R.id.tv_feed_label3, "field 'tv_feed_label3'", TextView.class);
        label3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        // Label 4 sits on the second line, which bindData may hide, but its listener is attached
        // regardless.
        view = Utils.findRequiredView(source, R.id.tv_feed_label4, "field 'tv_feed_label4' and method 'onViewClick'");
        target.tv_feed_label4 = Utils.castView(view, R.id.tv_feed_label4, "field 'tv_feed_label4'", TextView.class);
        label4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onViewClick(p);
            }
        });
        // Label 5 is the last clickable label. It also sits on the second line.
        view = Utils.findRequiredView(source, R.id.tv_feed_label5, "field 'tv_feed_label5' and method 'onViewClick'");
        target.tv_feed_label5 = Utils.castView(view, R.id.tv_feed_label5, "field 'tv_feed_label5'", TextView.class);
        label5View = view;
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
        HolderFeedTagsR target = this.target;
        // Nulling target before clearing the fields means a second unbind fails fast instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_feed_label_line1 = null;
        target.ll_feed_label_line2 = null;
        target.tv_feed_label1 = null;
        target.tv_feed_label2 = null;
        target.tv_feed_label3 = null;
        target.tv_feed_label4 = null;
        target.tv_feed_label5 = null;

        // Clearing each listener drops the anonymous class that captures target. Each reference is
        // nulled afterwards.
        label1View.setOnClickListener(null);
        label1View = null;
        label2View.setOnClickListener(null);
        label2View = null;
        label3View.setOnClickListener(null);
        label3View = null;
        label4View.setOnClickListener(null);
        label4View = null;
        label5View.setOnClickListener(null);
        label5View = null;
    }
}
