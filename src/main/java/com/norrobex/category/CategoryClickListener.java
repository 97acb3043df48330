/*
 * Opens the category book list screen when a category view is tapped, and counts the tap in
 * statistics.
 */
package com.norrobex.category;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrobex.stat.Statistics;

import java.util.ArrayList;

public class CategoryClickListener implements View.OnClickListener {
	private int type;
	private String name;
	private String subId;
	private String extra1;
	private String extra2;
	private Context context;
	private String statCode;

	public CategoryClickListener(Context context, int type,
			String name, String subId, String extra1, String extra2, String statCode) {
		this.context = context;
		this.type = type;
		this.name = name;
		this.subId = subId;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.statCode = statCode;
	}

	@Override
	public void onClick(View view) {
		// Only types 1 and 2 react; a click with any other type does nothing.
		if ((type == 1) || (type == 2)) {
			Intent intent = new Intent(context,  BookCategoryBookListActivity .class);
			// The receiving screen reads these strings by position: type, name, subId, extra1,
			// extra2. A null value is added as the text "null" through string concatenation.
			ArrayList<String> dataList = new ArrayList<String>();
			dataList.add(type + "");
			dataList.add(name);
			dataList.add(subId + "");
			dataList.add(extra1 + "");
			dataList.add(extra2 + "");
			intent.putStringArrayListExtra("data", dataList);
			context.startActivity(intent);
			// The tap is counted only after the activity starts and only when statCode is
			// non-empty.
			if (null != statCode && !statCode.equals("")){
				Statistics.incrementBehaviorCount(statCode);
			}
		}
	}
}
