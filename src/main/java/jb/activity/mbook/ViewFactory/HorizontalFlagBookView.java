/*
 * Shows the books of a DCRecList in a NoScrollGridView through a FlagBookAdapter. setData builds a
 * new adapter only when a different DCRecList object arrives; null or the same instance leaves the
 * grid as it is. getItemType returns the list's style once data is set, and 0 before.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

/**
 * 水平排列的带标签的书籍
 */
public class HorizontalFlagBookView extends FrameLayout implements RecomItemView {

	private Context context;

	private NoScrollGridView gridView;

	private DCRecList data;

	private List<RecInfo> recList;
	
	private FlagBookAdapter adapter;

	public HorizontalFlagBookView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		inflate(context, R.layout.layout_horizontal_book, this);
		gridView = (NoScrollGridView) findViewById(R.id.horizontal_book_table_item_nsgv);
	}

	@Override
	public void setData(DCRecList dcRecInfo) {
		if (dcRecInfo != null && dcRecInfo != data) {
			data = dcRecInfo;
			// recList is the list object taken from data itself. It is handed to the adapter and
			// returned by getList.
			recList = data.getRecList();
			adapter = new FlagBookAdapter(context);
			adapter.setRecInfos(recList);
			gridView.setAdapter(adapter);
		}
	}

	public DCRecList getData() {
		return data;
	}

	@Override
	public int getItemType() {
		return data == null ? 0 : data.getStyle();
	}
	
	@Override
	public void refresh() {
	}

	public List<RecInfo> getList() {
		return recList;
	}
}
