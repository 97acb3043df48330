/*
 * Lists the user's monthly subscriptions and handles both row taps and renewal. Each row shows
 * title, price and capacity, a status text and, for some statuses, a renewal button. Tapping the
 * row opens MonthlyDetailActivity; the button sends a server order with this adapter as the
 * ControlCallback. When that order reports success, matching items are set to status 2 and the
 * list is redrawn, which hides their button. The activity given to the constructor must implement
 * ReaderDialogHost, or the casts for server orders throw ClassCastException.
 */
package com.norrobex.monthly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.ReaderDialogHost;
import com.norrobex.image.CachedImageAdapter;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.data.PersonalMonthlyData;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonalMonthlyAdapter extends CachedImageAdapter implements View.OnClickListener,ControlCallback{

	
	
	private LayoutInflater inflater = null;
	private List<PersonalMonthlyData> items = new ArrayList<PersonalMonthlyData>();
	
	/**
	 * Network callbacks use this activity to switch to the UI thread before touching toasts or the
	 * list.
	 */
	private Activity activity;
	
	
	public PersonalMonthlyAdapter(Activity ctx)
	{
		context = ctx;
		this.activity = ctx;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items!=null?items.size():0;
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
		
		PersonalMonthlyData item = items.get(position);
		
		PersonalMonthlyViewHolder holder = null;
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.mb_monthly_personal_item, null);
			// The row and its renewal button both use this adapter as click listener and both
			// carry the holder as tag, so onClick tells them apart by view id.
			convertView.setOnClickListener(this);
			
			holder = new PersonalMonthlyViewHolder();
			convertView.setTag(holder);
			
			holder.coverView = (ImageView)convertView.findViewById(R.id.ivBookCover);
			holder.detailView = (TextView)convertView.findViewById(R.id.tvDetail);
			holder.stateView = (TextView)convertView.findViewById(R.id.tvState);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.renewalButton = (Button)convertView.findViewById(R.id.btnRenewal);
			holder.renewalButton.setOnClickListener(this);
			holder.renewalButton.setTag(holder);
		}else{
			holder = (PersonalMonthlyViewHolder)convertView.getTag();
		}
		
		holder.item = item;
		
		holder.detailView.setText(item.getPrice() + convertView.getResources().getString(
				R.string.personalmonthlyadapter_1)
				+ item.getCapacity() + convertView.getResources().getString(R.string.personalmonthlyadapter_2));
		holder.titleView.setText(item.getTitle());
		
		// 续订状态判断
		int nStatus = item.getStatus();
		// Statuses 1 and 4 show the renewal button. Status 1, or a remaining count of zero, gets a
		// fixed text. Otherwise the remaining count appears in color #ff6400 between two resource
		// strings, parsed with Html.fromHtml.
		if (nStatus == 1 || nStatus == 4) {
			holder.renewalButton.setVisibility(View.VISIBLE);
			if (nStatus == 1 || item.getLeft() == 0) {
				holder.stateView.setText(R.string.personalmonthlyadapter_3);
			} else {
				holder.stateView.setText(Html
						.fromHtml(convertView.getResources().getString(
								R.string.personalmonthlyadapter_4)
								+ "<font color=#ff6400 >"
								+ item.getLeft()
								+ "</font>"
								+ convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
			}
		} else if (nStatus == 2) {
			// Status 2 hides the button and always shows the remaining count, even when it is
			// zero.
			holder.renewalButton.setVisibility(View.GONE);
			holder.stateView.setText(Html
					.fromHtml(convertView.getResources().getString(
							R.string.personalmonthlyadapter_4)
							+ "<font color=#ff6400 >"
							+ item.getLeft()
							+ "</font>"
							+ convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
		} else if (nStatus == 3) {
			// Status 3 hides the button and shows the count while it is above zero, otherwise a
			// fixed text. Other statuses leave the button and text as the recycled row had them.
			holder.renewalButton.setVisibility(View.GONE);
			if (item.getLeft() > 0) {
				holder.stateView.setText(Html
						.fromHtml(convertView.getResources().getString(
								R.string.personalmonthlyadapter_4)
								+ "<font color=#ff6400 >"
								+ item.getLeft()
								+ "</font>"
								+ convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
			} else {
				holder.stateView.setText(R.string.personalmonthlyadapter_6);
			}
		}
		
		
		
		loadImage(holder.coverView, R.drawable.ic_bookcover_default_skin_02, item.getImgSrc());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The renewal URL is built from the item's href in lower case, with the bundle id as the
		// int parameter monthid. This adapter gets the result in handleData.
		if(v.getId()==R.id.btnRenewal)
		{
			PersonalMonthlyViewHolder holder = (PersonalMonthlyViewHolder)v.getTag();
			ProtocolRequest request = new ProtocolRequest(holder.item
					.getHref().toLowerCase());
			request.putIntParam("monthid", holder.item.getBundleid());
			ProtocolPageTool.handleServerOrder((ReaderDialogHost)context, null, this,request.buildUrl(), 0);
			
		}else{
			// Row tap: the holder's item is the record last bound to this row in getView.
			PersonalMonthlyData item = ((PersonalMonthlyViewHolder)v.getTag()).item;
			if (item != null) {
				Intent intent = new Intent(context, MonthlyDetailActivity.class);
				intent.putExtra("extra_monthly_detail", item);
				context.startActivity(intent);
			}
		}
	}
	
	public List<PersonalMonthlyData> getItems() {
		return items;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(context, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
			}});
		
		
	}

	@Override
	public void error(ProtocolRequest request) {
		
	}

	@Override
	public void handleData(final ProtocolRequest request, final IControl control) {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Only type 20025 is treated as a DCActionResult; any other control goes to
				// ProtocolPageTool.handle_OC_Control.
				if(control.getType()==20025)//操作结果
				{
					DCActionResult result =(DCActionResult)control;
					// The list is updated only when the flag is the success-and-refresh value and
					// the request carries an Integer monthid.
					if(result.getFlag()==DCActionResult.FLAG_SUCCECC_FRESH
							&& request.getParam("monthid") instanceof Integer)
					{
						Iterator ittr = items.iterator();
						while(ittr.hasNext())
						{
							PersonalMonthlyData pmd = (PersonalMonthlyData)ittr.next();
							// Every item with the renewed bundle id is set to status 2, so
							// duplicates are all updated. getView then hides their renewal
							// buttons.
							if (pmd.getBundleid() == ((Integer)request.getParam("monthid")).intValue()) {
								pmd.setStatus(2);
							}
						}
						notifyDataSetChanged();
					}
				}else{
					ProtocolPageTool.handle_OC_Control((ReaderDialogHost)context, request, control);
				}
			}});
		
	}

	@Override
	public void finish(ProtocolRequest request) {
		
	}
	
	class PersonalMonthlyViewHolder
	{
		ImageView coverView;
		TextView titleView;
		TextView detailView;
		TextView stateView;
		Button renewalButton;
		
		PersonalMonthlyData item;
	}
	
	

}
