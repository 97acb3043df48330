/*
 * Binds a list of BookInfo records to the rows of the monthly detail screen. Each row shows a
 * cover, a title, an author/type line and a shortened description. Callers fill the list through
 * getBooks and then call notifyDataSetChanged. getView reuses recycled rows through a view holder
 * kept in each row's tag, and covers load through the inherited loadImage with a default image.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class MonthlyDetailAdapter extends CachedImageAdapter {

	
	
	private LayoutInflater inflater = null;
	/**
	 * getBooks hands out this same list, and MonthlyDetailRequest appends to it on the handler
	 * thread, so it is the adapter's only data source.
	 */
	private List<BookInfo> books = new ArrayList<BookInfo>();
	
	
	public MonthlyDetailAdapter(Context ctx)
	{
		context = ctx;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public List<BookInfo> getBooks() {
		return books;
	}

	@Override
	public int getCount() {
		return books!=null?books.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookInfo item = books.get(position);
		
		MonthlyDetailViewHolder holder = null;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.mb_monthly_detail_item, null);
			holder = new MonthlyDetailViewHolder();
			convertView.setTag(holder);
			
			holder.coverView = (ImageView)convertView.findViewById(R.id.ivBookCover);
			holder.cataView = (TextView)convertView.findViewById(R.id.tvCata);
			holder.descView = (TextView)convertView.findViewById(R.id.tvDesc);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			
			
		}else{
			holder = (MonthlyDetailViewHolder)convertView.getTag();
		}
		
		holder.bookInfo = item;
		holder.titleView.setText(item.getBookName());
		// String concatenation turns a null author or type into the text "null".
		holder.cataView.setText(item.getAuthor()+"/"+item.getType());
		
		String strDesc = item.getDetail();
		// Descriptions longer than 14 characters are cut: a 20-character text shows its first 14
		// characters plus "...", 17 in all. Null or shorter text is set unchanged.
		if(strDesc!=null && strDesc.length()>14)
		{
			strDesc = strDesc.substring(0, 14) + "...";
		}
		holder.descView.setText(strDesc);
		
		loadImage(holder.coverView, R.drawable.ic_bookcover_default_skin_02, item.getCover().getSrc());
		
		return convertView;
	}

	
	class MonthlyDetailViewHolder
	{
		ImageView coverView;
		TextView titleView;
		TextView cataView;
		TextView descView;
		BookInfo bookInfo = null;
	}
	

}
