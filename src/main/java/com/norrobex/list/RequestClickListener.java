/*
 * Single click callback; ListLoader implements it to run loadData.
 */
package com.norrobex.list;

import android.view.View;

public interface RequestClickListener {
	void onRequestClick(View v);
}
