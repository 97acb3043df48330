/*
 * Renders each recommendation as a clickable single-line text row in a vertical list. Each row has
 * a speaker icon and a colour from LabelStyleHelper, and rows are separated by 1-pixel grey lines.
 * setData rebuilds every row when it receives a new DCRecList object. Each row's tag is its index
 * in recList, which onClick uses to open that entry through RecomViewFactory.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.ScreenUtil;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.LabelStyleHelper;

public class BookRecomTexkLink extends LinearLayout implements View.OnClickListener,RecomItemView {

    private Context context;

    /**
     * Entry being built in the setData loop; afterwards it holds the last entry.
     */
    private RecInfo currentInfo;
    private List<RecInfo> recList;

    private LabelStyleHelper colorHelper;

    private DCRecList recData;

    private RecomViewFactory clickHandler;

    public BookRecomTexkLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        colorHelper = LabelStyleHelper.getInstance();

        // Transparent background and AbsListView layout params, with 16 dp padding on the left and
        // right only.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setPadding(ScreenUtil.dpToPx(context, 16), 0, ScreenUtil.dpToPx(context, 16), 0);
    }

    private void setTextIfNotEmpty(TextView view, String content) {
        // Null or empty content leaves the TextView blank.
        if (!TextUtils.isEmpty(content)) {
            view.setText(content);
        }
    }

    /**
     * rcss 1 aligns left, 2 centres and 3 aligns right; any other value keeps the
     * CENTER_HORIZONTAL set just before the call.
     */
    private void applyGravity(TextView view, RecInfo info) {
        switch (info.getRcss()) {
            case 1:
                view.setGravity(Gravity.LEFT);
                break;
            case 2:
                view.setGravity(Gravity.CENTER);
                break;
            case 3:
                view.setGravity(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void setData(DCRecList data) {
        if (data != null) {
            if (data == this.recData) {
                return;
            }
            // Old rows are cleared only for new, non-null data; null data or the same object keeps
            // them.
            removeAllViews();
            recData = data;
            recList = data.getRecList();
            TextView view;
            View lineView;
            // recList must be non-null here.
            for (int i = 0; i < recList.size(); i++) {
                currentInfo = recList.get(i);
                view = new TextView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                applyGravity(view, currentInfo);
                view.setPadding(0, (int)getResources().getDimension(R.dimen.factory_view_padding_margin), 0, (int)getResources().getDimension(R.dimen.factory_view_padding_margin));
                view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.text_link_speaker), null, null, null);
                // The tag holds the row index as a boxed Integer, read back in onClick.
                view.setTag(i);
                view.setOnClickListener(this);
                view.setClickable(true);
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.END);
                view.setTextSize(14);
                // A colour is chosen for each row on every rebuild.
                view.setTextColor(colorHelper.getRandomColor(context, true));
                setTextIfNotEmpty(view, currentInfo.getName());
                // A divider goes before every row except the first, so 3 entries give 2 lines.
                if (i > 0) {
                    lineView = new View(context);
                    // The divider height is 1 pixel, not 1 dp.
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                    lineView.setBackgroundColor(getResources().getColor(R.color._ffe9e9e9));
                    addView(lineView);
                }
                addView(view);
            }
        }
    }

    public List<RecInfo> getList() {
        return recList;
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed to an index into recList; setData replaces the rows and recList
        // together, so the index matches the current list.
        RecInfo recInfo = recList.get((Integer) v.getTag());
        clickHandler.openRecInfo(context, recInfo);
    }

	public DCRecList getData() {
		return recData;
	}

	@Override
	public int getItemType() {
		return recData == null ?0:recData.getStyle();
	}

    @Override
    public void refresh() {
    }
}
