/*
 * Feeds a list with locale names from a string array and puts one extra row before them whose
 * label comes from a string resource; row n above zero shows array entry n minus one.
 */
package jb.activity.mbook.business.setting.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jb.activity.mbook.R;

public class LanguageListAdapter extends BaseAdapter {
	private String[] locales; 
	private final LayoutInflater inflater;
	public LanguageListAdapter(Context context, String[] locales) {
		inflater = LayoutInflater.from(context);
		this.locales = locales;
	}
	// one extra leading row for the system default entry
	@Override
	public int getCount() {
		// A null array gives no rows at all, not even the leading one.
		return locales == null ? 0 : locales.length + 1;
	}

	@Override
	public Object getItem(int position) {
		// The leading row has no locale name, so position 0 returns null.
		return position > 0 ? locales[position-1] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// The view is inflated without a parent, so the layout parameters on the item layout's
			// root are not applied.
			convertView = inflater.inflate(R.layout.mb_activity_setting_language_listitem, null);
		} 
		TextView nameView = (TextView) convertView.findViewById(R.id.setting_language_tv_localname);
		if(position > 0) {
			nameView.setText(locales[position-1]);
		}else{
			nameView.setText(convertView.getContext().getString(R.string.setting_language_type));
		}
		
		return convertView;
	}

}
