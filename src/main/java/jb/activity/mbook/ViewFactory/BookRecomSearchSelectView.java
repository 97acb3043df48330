/*
 * A single-entry card that shows the name of the first recommendation and, when its layout is
 * tapped, opens that entry through RecomViewFactory and counts the tap as a behaviour statistic.
 * Only the first entry of the list is ever used.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.stat.Statistics;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomSearchSelectView extends LinearLayout implements
        View.OnClickListener, RecomItemView {
    private Context context;

    private DCRecList recData;
    private List<RecInfo> recList;
    private View selectLayout;
    private TextView titleView;
    private RecomViewFactory clickHandler;

    public BookRecomSearchSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        // Inflating with this as the root returns this view, so the lookups below search this
        // view's own children.
        View view = inflate(context, R.layout.book_recom_selectview, this);
        titleView = (TextView) view.findViewById(R.id.text);
        this.selectLayout = view.findViewById(R.id.ly);
        selectLayout.setOnClickListener(this);
    }

    @Override
    public void setData(DCRecList data) {
        if (data != null) {
            // Rebinding the same object is skipped; only identity is compared.
            if (data == this.recData) {
                return;
            }
            recData = data;
            recList = recData.getRecList();
            if(recList != null && recList.size() > 0){
            	RecInfo value = recList.get(0);
            	String name = value.getName();
            	// A null or empty name leaves the title text unchanged.
            	if(name != null && !name.equals("")){
            		 titleView.setText(name);
            	}
            }
        }
    }

    public DCRecList getData() {
        return recData;
    }

    @Override
    public int getItemType() {
        // Style 0 until data has been set.
        return recData == null ?0:recData.getStyle();
    }

    public List<RecInfo> getList() {
        return recList;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the layout count, and only when an entry exists; a null first entry is
        // ignored.
        if (v == selectLayout && recList != null && recList.size() > 0) {
            final RecInfo value = recList.get(0);
            if (value != null) {
                clickHandler.openRecInfo(context, value);
                // Counted only after openRecInfo has returned.
                Statistics.incrementBehaviorCount("filter_click_count");
            }
        }
    }

    @Override
    public void refresh() {
    }
}
