package jb.activity.mbook.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are all inflated from one layout; subclasses fill a row in bindItem.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ListView listView;
	protected List<T> items;
	private final int layoutRes;
	private final LayoutInflater inflater;

	public ItemListAdapter(Context context, ListView lv, List<T> items, int res) {
		this.context = context;
		this.listView = lv;
		this.items = items != null ? items : new ArrayList<T>();
		this.layoutRes = res;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract void bindItem(ViewHolder viewHolder, T item);

	/**
	 * Replaces the rows with the given items; refresh redraws the list at once.
	 */
	public void setItems(List<T> items, boolean refresh) {
		this.items = items != null ? items : new ArrayList<T>();
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindItem(holder, getItem(position));
		return convertView;
	}
}
