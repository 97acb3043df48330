/*
 * Binds MonthlyData records to the rows of the monthly bundle list: cover, title, buyer count,
 * struck-through old price, price and an optional status label. Callers fill the list through
 * getMonthlyList and then call notifyDataSetChanged. Rows are recycled with a view holder kept in
 * each row's tag, and covers load through the inherited loadImage with a default image.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.data.MonthlyData;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class MonthlyListAdapter extends CachedImageAdapter{

	
	private LayoutInflater inflater = null;
	private List<MonthlyData> monthlyList = new ArrayList<MonthlyData>();
	
	
	
	
	public MonthlyListAdapter(Context ctx)
	{
		context = ctx;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return monthlyList!=null?monthlyList.size():0;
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
		
		MonthlyData item = monthlyList.get(position);
		
		MonthlyListViewHolder holder = null;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.mb_mothly_list_item, null);
			holder = new MonthlyListViewHolder();
			convertView.setTag(holder);
			
			holder.coverView = (ImageView)convertView.findViewById(R.id.ivBookCover);
			holder.buyCountView = (TextView)convertView.findViewById(R.id.tvbuyCount);
			holder.oldPriceView = (TextView)convertView.findViewById(R.id.tvOldPrice);
			holder.priceView =  (TextView)convertView.findViewById(R.id.tvPrice);
			holder.stateView = (TextView)convertView.findViewById(R.id.tvstate);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			// The strike-through flag is set once, when the row is created, and stays with the
			// view through recycling.
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
		}else{
			holder = (MonthlyListViewHolder)convertView.getTag();
		}
		
		holder.titleView.setText(item.getTitle());
		holder.buyCountView.setText(convertView.getResources().getString(
				R.string.monthlydetailheadview_6)
				+ item.getUsers() + convertView.getResources().getString(R.string.monthlylistadapter_1));
		holder.oldPriceView.setText("￥"+item.getOriginal()+convertView.getResources().getString(R.string.monthlydetailheadview_5));
		// A price of zero or below shows a fixed resource string instead of an amount. A positive
		// price shows "￥", the price and the unit string.
		if(item.getPrice() <= 0){//免费
			holder.priceView.setText(R.string.regularparameter_2);
		}else{
			holder.priceView.setText("￥"+item.getPrice()+convertView.getResources().getString(R.string.monthlydetailheadview_5));
		}
		
		// Only statuses 0, 1 and 3 have a label. Any other status leaves the string empty, and the
		// label view is then hidden.
		String strStatus = "";
		if(item.getStatus()==0)
		{
			strStatus = convertView.getResources().getString(R.string.monthlylistadapter_2);
		}else if(item.getStatus()==1)
		{
			strStatus = convertView.getResources().getString(R.string.monthlylistadapter_3);
		}else if(item.getStatus()==3){
			strStatus = convertView.getResources().getString(R.string.monthlylistadapter_4);
		}
		
		holder.monthlyData = item;
		if(strStatus.length()>0)
		{
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(strStatus);
		}else{
			// INVISIBLE rather than GONE keeps the label's space, so rows with and without a
			// status keep the same layout.
			holder.stateView.setVisibility(View.INVISIBLE);
		}
		
		loadImage(holder.coverView, R.drawable.ic_bookcover_default_skin_02, item.getOptimaSrc(context));
		
		return convertView;
	}

	
	public List<MonthlyData> getMonthlyList()
	{
		return monthlyList;
	}
	
	
	
	/**
	 * Holds a row's views and its current record. Each getView call overwrites monthlyData, so it
	 * always refers to the item last bound to that row.
	 */
	class MonthlyListViewHolder
	{
			ImageView coverView = null;
			TextView titleView =null;
			TextView oldPriceView =null;
			TextView priceView = null;
			TextView stateView = null;
			TextView buyCountView = null;
			MonthlyData monthlyData =null;
	}
	
	
	
	
	

}
