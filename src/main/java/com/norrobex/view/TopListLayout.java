/*
 * Builds a vertical list screen in code: an optional title bar, then a frame that stacks an
 * empty-state view, a list column with a hint strip, and an inflated operation bar pinned to the
 * bottom. Callers switch between the list and the empty view, and show or hide the operation bar
 * and hint together. Subclasses handle the bar's three group buttons through onClick.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

public abstract class TopListLayout extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Stays null when the constructor gets hasTopBox false, so callers must check it before use.
	 */
	public TopView topView = null;
	protected NotRecordView notRecordView = null;
	protected ListView listView = null;
	protected LinearLayout operationBar = null;
	protected TextView operationHint=null;

	public TopListLayout(Context context, AttributeSet attrs, boolean hasTopBox) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// 标题栏
		if (hasTopBox) {
			topView = new TopView(getContext());
			LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			topView.setLayoutParams(toplp);
			// The title bar starts with its right-hand button area hidden. A later setBaseActivity
			// call with a non-null activity shows it again.
			topView.setRightButtomsVisibility(View.GONE);
			addView(topView);
		}
		// Children of this frame overlap: the empty view first, the list column above it, and the
		// operation bar on top.
		FrameLayout fl = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(lp);
		
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		notRecordView = new NotRecordView(getContext());
        notRecordView.setLayoutParams(lp1);
        fl.addView(notRecordView);
        
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(lp);
		ll.setGravity(Gravity.BOTTOM);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		listView = new ListView(getContext());
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 gives the list whatever height the 60dp hint leaves. When the hint is visible,
		// it reserves room at the bottom that the overlaid 60dp bar would otherwise cover.
		lp2.weight=1;
		ll.addView(listView,lp2);
		operationHint = new TextView(getContext());
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(getContext(), 60));
		lp3.weight=0;
		ll.addView(operationHint,lp3);
		fl.addView(ll);
		
		// Inflated without a parent, so lp4 below supplies its size and bottom gravity inside the
		// frame.
		operationBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.mb_recent_read_opreat, null);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(getContext(), 60));
		lp4.gravity = Gravity.BOTTOM;
		operationBar.setLayoutParams(lp4);
		fl.addView(operationBar);
		addView(fl);
		// Bar and hint start hidden, and setOperationVisible always toggles them together.
		operationBar.setVisibility(View.GONE);
		operationHint.setVisibility(View.GONE);
		// Taps on the three groups reach onClick, which is empty here, so subclasses override it
		// to react.
		operationBar.findViewById(R.id.groupone).setOnClickListener(this);
		operationBar.findViewById(R.id.grouptwo).setOnClickListener(this);
		operationBar.findViewById(R.id.groupthree).setOnClickListener(this);

	}
	public void setOperationVisible(boolean visible){
		operationBar.setVisibility(visible?VISIBLE:GONE);
		operationHint.setVisibility(visible?VISIBLE:GONE);
	}
	public void showEmptyView(){
		// Until either show method runs, the empty view and the list are both visible, with the
		// list drawn above. Only the list is hidden here; the hint strip keeps its own visibility.
		notRecordView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	public void showListView(){
		listView.setVisibility(View.VISIBLE);
		notRecordView.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
	}
}
