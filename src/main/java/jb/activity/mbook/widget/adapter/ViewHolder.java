package jb.activity.mbook.widget.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds one row view of an ItemListAdapter and the child views already looked up in it.
 */
public class ViewHolder {
	private final View itemView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View itemView) {
		this.itemView = itemView;
		itemView.setTag(this);
	}

	public View getItemView() {
		return itemView;
	}

	public View getView(int id) {
		View v = views.get(id);
		if (v == null) {
			v = itemView.findViewById(id);
			views.put(id, v);
		}
		return v;
	}

	public void setText(int id, CharSequence text) {
		((TextView) getView(id)).setText(text);
	}
}
