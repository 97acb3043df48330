/*
 * Stand-in for a third-party two-sided sliding pane layout that no registry serves (the older main screen
 * jb.activity.mbook.business.main.MainActivity names it). Written from its callers: child 0 is the left pane,
 * child 1 the middle (the shelf), child 2 the right pane; openLeft/openRight/closePane show one of them at once,
 * without the slide, and tell the listener.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BilateralPaneLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onLeftOpened(View panel, View v, View other);

        void onRightOpened(View panel, View v, View other);

        void onPanelClosed(View panel, View v, View other);

        void onPanelSlide(View panelContainer, View panel, View shadow, float slideOffset);
    }

    private PanelSlideListener listener;

    public BilateralPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener l) {
        listener = l;
    }

    /** A view in the right pane that scrolls sideways itself; the stand-in doesn't slide, so it has nothing to leave to it. */
    public void addRightCheckView(View v) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(1);
    }

    public void openLeft() {
        show(0);
        if (listener != null) listener.onLeftOpened(this, getChildAt(0), getChildAt(1));
    }

    public void openRight() {
        show(2);
        if (listener != null) listener.onRightOpened(this, getChildAt(2), getChildAt(1));
    }

    public void closePane() {
        show(1);
        if (listener != null) listener.onPanelClosed(this, getChildAt(1), null);
    }

    private void show(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
