/*
 * Opens a recommended item through the shared RecomViewFactory when clicked and counts one
 * statistics behavior for the supplied event name. Nothing happens unless the stored context is an
 * Activity.
 */
package com.norrobex.recom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.stat.Statistics;

import jb.activity.mbook.ViewFactory.RecomViewFactory;

public class RecInfoClickListener implements View.OnClickListener {
	private Context context;
	private RecInfo info;
	private String statEvent;

	public RecInfoClickListener(Context context, RecInfo info, String statEvent) {
		this.context = context;
		this.info = info;
		this.statEvent = statEvent;
	}

	@Override
	public void onClick(View v) {
		if (context instanceof Activity) {
			RecomViewFactory.getInstance().openRecInfo(context, info);
			// A null or empty event name skips counting, so callers can pass either to turn
			// statistics off.
			if (statEvent != null && !statEvent.equals("")) {
				Statistics.incrementBehaviorCount(statEvent);
			}
		}
	}

}
