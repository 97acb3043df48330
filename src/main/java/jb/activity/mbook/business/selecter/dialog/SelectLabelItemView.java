/*
 * Clickable label cell whose selection state is kept on its inner TextView instead of on the
 * frame. A click selects the cell, or toggles it when needCancel is set, then refreshes the
 * optional arrow and reports the new state to the listener. select and deselect change the state
 * without calling the listener. Once setCompoundDrawable has been called, every selection change
 * calls it again, picking arrow1 when unselected and arrow2 when selected. The label field mirrors
 * the shown text, so getLabe does not read it back from the view.
 */
package jb.activity.mbook.business.selecter.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.util.ScreenUtil;

import jb.activity.mbook.R;

public class SelectLabelItemView extends FrameLayout implements View.OnClickListener {

    private TextView labelText;
    private String label;
    /**
     * Caller-assigned id; stays 0 until setInfoId is called.
     */
    private int infoId = 0;
    private Rect arrowBounds;
    /**
     * When needCancel is false, a click can select but never deselect; hasCompoundDrawable turns
     * on arrow refreshing in updateArrow.
     */
    private boolean needCancel, hasCompoundDrawable;

    private OnSelectChangeListener selectListener;
    private Resources resources;

    public interface OnSelectChangeListener {
        public void onSelectChanged(SelectLabelItemView label, boolean selected);
    }

    public SelectLabelItemView(Context context) {
        super(context);
        initView();
    }

    public SelectLabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectLabelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // Inflating with this as root attaches the layout to the frame, which lets findViewById
        // locate label_text.
        inflate(getContext(), R.layout.mb_selectioner_dialog_item, this);
        labelText = (TextView) findViewById(R.id.label_text);
        // The whole frame is the click target, not just the text.
        setOnClickListener(this);
        resources = getResources();
    }

    public void setLabe(String str) {
        // labelText is null only when the layout has no label_text view; then nothing is shown and
        // the label becomes empty.
        if(labelText==null) {
            label = "";
        } else if (str != null) {
            labelText.setText(str);
            this.label = str;
        } else {
            labelText.setText("");
            this.label = "";
        }
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int id) {
        this.infoId = id;
    }

    /**
     * If labelText is null, both the text and the label are left unchanged.
     */
    public void setLabeRes(int res) {
        if (labelText != null) {
            labelText.setText(res);
            // Stores the resolved string so getLabe matches what is displayed.
            label = getContext().getString(res);
        }
    }

    public String getLabe() {
        return label == null ? "" : label;
    }

    public void setCompoundDrawable(boolean right) {
        // getDimension returns pixels as a float; the cast truncates it.
        int margin = (int) getResources().getDimension(
                R.dimen.select_dialog_item_padding_topbottom);
        // The 15dp right padding leaves room for the arrow drawn at the text's right edge.
        labelText.setPadding(0, margin, ScreenUtil.dpToPx(getContext(), 15), margin);
        Drawable arrowDrawable1 = resources.getDrawable(R.drawable.selection_arrow1);
        Drawable arrowDrawable2 = resources.getDrawable(R.drawable.selection_arrow2);
        // setCompoundDrawables draws only drawables that already have bounds, so both arrows get a
        // fixed 7x4 dp box.
        arrowBounds = new Rect(0, 0,
                ScreenUtil.dpToPx(getContext(), 7),
                ScreenUtil.dpToPx(getContext(), 4));
        arrowDrawable1.setBounds(arrowBounds);
        arrowDrawable2.setBounds(arrowBounds);
        labelText.setCompoundDrawables(null, null, right ? arrowDrawable1 : arrowDrawable2, null);
        // Marks the view so that later selection changes re-apply the arrow through updateArrow.
        hasCompoundDrawable = true;
    }

    public void deselect () {
        // Acts only on a real change and never calls the listener.
        if (labelText.isSelected()) {
            labelText.setSelected(false);
            updateArrow();
        }
    }

    public void select () {
        if (!labelText.isSelected()) {
            labelText.setSelected(true);
            updateArrow();
        }
    }

    protected void updateArrow () {
        if (hasCompoundDrawable) {
            // Passes the inverse of the selection state: an unselected view shows arrow1, a
            // selected one arrow2.
            setCompoundDrawable(!labelText.isSelected());
        }
    }

    public void setNeedCancel(boolean needCancel) {
        this.needCancel = needCancel;
    }

    @Override
    public boolean isSelected() {
        return labelText.isSelected();
    }

    public void setSelectListener(OnSelectChangeListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View v) {
        // With needCancel false, clicking a selected cell does nothing, while an unselected one
        // becomes selected and reports true. With needCancel true, each click flips the state.
        if (needCancel || !labelText.isSelected()) {
            labelText.setSelected(!labelText.isSelected());
            updateArrow();
            if (selectListener != null) {
                // The listener sees the new state after the arrow has already been updated.
                selectListener.onSelectChanged(this, labelText.isSelected());
            }
        }
    }
}
