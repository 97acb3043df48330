/*
 * Shows recommended categories as a grid of text cells, and each tap is handed to a
 * RecInfoClickListener for its RecInfo. The constructor pads the list, and getView reuses each
 * row's holder through the view tag.
 */
package com.norrobex.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.jb.kdbook.R;

import java.util.List;

/**
 * 
 * 书城分类推荐
 *
 */
public class CategoryGridAdapter extends BaseAdapter{
	private List<RecInfo> items;
	private LayoutInflater inflater;
	private Context context;
	
	public CategoryGridAdapter(Context context, List<RecInfo> list){
		this.context = context;
		//数据不够补齐三个
		while(list.size() > 0 && list.size() % 3 != 0){
			list.add(new RecInfo());
		}
		items = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecInfo info = items.get(position);
		CategoryViewHolder holder;
		if(null == convertView){
			holder = new CategoryViewHolder();
			convertView = inflater.inflate(R.layout.item_book_category_gridview, null);
			holder.textView = (TextView)convertView.findViewById(R.id.categoryViewText);
			convertView.setTag(holder);
		}else{
			holder = (CategoryViewHolder)convertView.getTag();
		}
		holder.textView.setText(info.getName());
		// A new listener is set on every bind, because a recycled cell may still carry the
		// listener of a different item.
		holder.textView.setOnClickListener(new RecInfoClickListener(context, info, null));
		return convertView;
	}
	
	class CategoryViewHolder{
		TextView textView;
	}
}
