/*
 * Stacks one BookRecomSearchBookItem per recommendation in a vertical column, and rebuilds the
 * rows whenever setData receives a different DCRecList object.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.BookRecomSearchBookItem;
import com.norrobex.recom.RecomItemView;

import java.util.List;

public class BookRecomSearchBookListView extends LinearLayout implements RecomItemView{

	private Context context;

	private DCRecList recData;
	private List<RecInfo> recList;

	private RecomViewFactory clickHandler;

	public BookRecomSearchBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		clickHandler = RecomViewFactory.getInstance();
		setOrientation(LinearLayout.VERTICAL);
	}


	@Override
	public void setData(DCRecList data) {
		// Null input and the same object as before are both ignored; only identity is compared.
		if (data == null || data == this.recData) {
			return;
		}

		this.recData = data;
		this.recList = data.getRecList();
		// A null or empty list leaves the existing child rows in place, while recData and recList
		// already refer to the new data.
		if (recList != null && recList.size() > 0) {
			if(getChildCount() > 0){
				removeAllViews();
			}
			// One item view per entry, in list order, each created without attributes.
			for (RecInfo ri : recList) {
				BookRecomSearchBookItem item = new BookRecomSearchBookItem(context, null);
				item.setData(ri);
				addView(item);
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
    public void refresh() {
    }

    
}
