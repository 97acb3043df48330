/*
 * List adapter that shows each RecInfo name as a rounded, colored label and recycles row views
 * through a ViewHolder kept in the view tag; setRecInfos replaces the list that getCount, getItem
 * and getView all read.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.protocol.data.RecInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.LabelStyleHelper;
import jb.activity.mbook.utils.ViewStyleUtils;

public class RecInfoAdapter extends BaseAdapter{
    private List<RecInfo> recInfos;
    private Context context;
	private LayoutInflater inflater;
	private LabelStyleHelper colorHelper;
	public RecInfoAdapter(Context context) {
        this.context = context;
		inflater = LayoutInflater.from(context);
		colorHelper = LabelStyleHelper.getInstance();
        // Starting with an empty list keeps getCount at 0 until setRecInfos is called.
        recInfos = new ArrayList<>();
	}
	public void setRecInfos(List<RecInfo> recInfos) {
		this.recInfos = recInfos;
	}
	@Override
	public int getCount() {
		return recInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return recInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same item can get a different id after the list
		// changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int color;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_book_recom_per_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.refresh_item_book_recom_tv);
			// Padding values are in pixels, and only the top and bottom get 6.
			holder.titleView.setPadding(0, 6, 0, 6);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One color looked up by the item's name drives both the rounded background and the text
		// color state, which pairs it with white.
		color = colorHelper.getColorByKey(context, recInfos.get(position).getName());
		ViewStyleUtils.setRoundedBackground(context, holder.titleView, color, 30.0F);
		ViewStyleUtils.setTextColorState(context, holder.titleView, color, context.getResources().getColor(R.color.white));
		holder.titleView.setText(recInfos.get(position).getName());
		return convertView;
	}
	
	class ViewHolder {
		TextView titleView;
	}

}
