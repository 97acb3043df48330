/*
 * Shows a titled vertical list of labeled rows, each with a check image, built from
 * SettingChooseViewItem instances. addItem appends a row and records its label, container and
 * check image in three lists that share indexes, and rebuild recreates every row from the saved
 * labels. Touching a row marks its check selected and all others unselected. The touched container
 * goes to an ItemTouchListener on release, on cancel or on a vertical drag past 30 px, and while
 * the view is not GONE it consumes the touches that reach it.
 */
package com.norrobex.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

import java.util.ArrayList;

public class SystemSettingChooseView extends LinearLayout implements View.OnTouchListener {

    public SystemSettingChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SystemSettingChooseView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private Context context;
    private LayoutInflater inflater;
    private TextView titleView;
    private LinearLayout itemBox;
    /**
     * Loaded once in init and shared by all check images.
     */
    private Drawable selectedDrawable, unselectedDrawable;
    /**
     * labels, itemViews and imageViews hold the same row at the same index.
     */
    private ArrayList<String> labels;
    private ArrayList<View> itemViews;
    private ArrayList<ImageView> imageViews;
    /**
     * Chooses which row hides its divider in addItem, and at 2 lets rebuild preselect
     * SystemSettingView.selectedDownloadIndex; set it before adding items.
     */
    public int style;

    public interface ItemTouchListener {
        public void onItemTouchUp(View layout);
    }

    ItemTouchListener listener;

    public void setOnHandleTouchUpListener(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void dispatchTouchUp(View layout) {
        if (listener != null)
            listener.onItemTouchUp(layout);
    }

    public void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(layoutParams);
        selectedDrawable = context.getResources().getDrawable(R.drawable.mb_settingsel);
        unselectedDrawable = context.getResources().getDrawable(R.drawable.mb_settingunsel);
        setOnTouchListener(this);
        itemViews = new ArrayList<View>();
        imageViews = new ArrayList<ImageView>();
        labels = new ArrayList<String>();
        inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(R.layout.mb_sys_setting_choose_view, this);
        itemBox = (LinearLayout) layoutView.findViewById(R.id.linearBox);
        titleView = (TextView) layoutView.findViewById(R.id.titleText);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void addItem(final String labelText, boolean selected) {
        final SettingChooseViewItem item = new SettingChooseViewItem(context);
        // Both the item and its container carry the label as their tag, so a listener that
        // receives the container can read the label with getTag.
        item.setTag(labelText);
        item.container.setTag(labelText);
        if (selected) {
            item.checkImage.setBackgroundDrawable(this.selectedDrawable);
        } else {
            item.checkImage.setBackgroundDrawable(this.unselectedDrawable);
        }


        item.container.setOnTouchListener(new OnTouchListener() {
            // Belongs to this row's listener and holds where the current press began.
            private float downY;

            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = motionEvent.getY();
                    // Nothing in this listener resets this background; rows return to their normal
                    // look only when rebuild recreates them.
                    view.setBackgroundColor(0x503B99D8);
                    // The selected row is found by comparing the touched view with the stored
                    // containers, which only works if index i matches across itemViews and
                    // imageViews.
                    for (int i = 0; i < itemViews.size(); i++) {
                        if (view == itemViews.get(i)) {
                            imageViews.get(i).setBackgroundDrawable(SystemSettingChooseView.this.selectedDrawable);
                        } else {
                            imageViews.get(i).setBackgroundDrawable(SystemSettingChooseView.this.unselectedDrawable);
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dispatchTouchUp(view);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move event more than 30 px from the press point calls dispatchTouchUp
                    // again, and so does the later up, so a listener can be called several times
                    // for one gesture.
                    if (Math.abs(downY - motionEvent.getY()) > 30) {
                        dispatchTouchUp(view);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    dispatchTouchUp(view);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {

                }
                // Consuming every event keeps the move and up events of a press on this row.
                return true;
            }

        });

        item.nameView.setText(labelText);
        labels.add(labelText);
        imageViews.add(item.checkImage);
        itemViews.add(item.container);
        itemBox.addView(item);
        // Dividers are hidden by the row count at the moment of adding: styles 1 and 2 hide it on
        // the second row, other styles on the fifth, and later rows keep theirs.
        if (style == 1) {
            if (itemViews.size() == 2) {
                item.dividerLine.setVisibility(View.GONE);
            }
        } else if (style == 2) {
            if (itemViews.size() == 2) {
                item.dividerLine.setVisibility(View.GONE);
            }
        } else {
            if (itemViews.size() == 5) {
                item.dividerLine.setVisibility(View.GONE);
            }
        }
    }

    public void rebuild() {
        // Empties the rows and both view lists, then adds each saved label again as unselected,
        // except under style 2, where the row at SystemSettingView.selectedDownloadIndex is added
        // as selected.
        itemViews.clear();
        imageViews.clear();
        itemBox.removeAllViews();
        // addItem appends to labels again, so iterate over a copy
        ArrayList<String> oldLabels = new ArrayList<String>(labels);
        labels.clear();
        for (int i = 0; i < oldLabels.size(); i++) {
            if ((2 == style) && (SystemSettingView.selectedDownloadIndex == i)) {
                addItem(oldLabels.get(i), true);
            } else {
                addItem(oldLabels.get(i), false);
            }
        }
    }

    public void clearItems() {
        // Only the labels are emptied; rows on screen and the two view lists stay until rebuild,
        // which would then add nothing.
        this.labels.clear();
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returns true unless the view is GONE, so touches on the list's own area are consumed and
        // not passed on.
        if (getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

}
