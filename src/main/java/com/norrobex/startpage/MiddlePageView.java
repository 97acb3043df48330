/*
 * Inflates the start mid-page layout into this frame and exposes its download button and checkbox
 * to callers. It fills the title and four tip lines from string resources.
 */
package com.norrobex.startpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

public class MiddlePageView extends FrameLayout {
	public Button downloadButton;
	public CheckBox downloadCheck;
	TextView titleView = null;
	LinearLayout tipContainer = null;

	public MiddlePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * tipContainer must be looked up before the addTipLine calls, because they add their views to
	 * it.
	 */
	private void initViews() {
		this.inflate(getContext(), R.layout.mb_start_midpage_layout, this);
		downloadButton = (Button)findViewById(R.id.btn_down);
		downloadCheck = (CheckBox)findViewById(R.id.chk_down);
		tipContainer = (LinearLayout)findViewById(R.id.linear_tip);
		titleView = (TextView)findViewById(R.id.title);
		
		this.titleView.setText(this.getContext().getString(R.string.updtata_tilte));	
		this.addTipLine(this.getContext().getString(R.string.updtata_string1));	
		this.addTipLine(this.getContext().getString(R.string.updtata_string2));	
		this.addTipLine(this.getContext().getString(R.string.updtata_string3));	
		this.addTipLine(this.getContext().getString(R.string.updtata_string4));		
	}
	
	/**
	 * Each line gets weight 1 with MATCH_PARENT size, so the lines split tipContainer's space
	 * evenly. The left margin and text size come from dimension resources in pixels. The size is
	 * set directly on the paint, not through TextView's scaled setter.
	 */
	protected void addTipLine(String line) {
		TextView tiptext = new TextView(getContext());
		LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		
		newLayoutParams.leftMargin = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.updatetip_text_margin_left);
		tiptext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tiptext.setTextColor(Color.argb(255, 0x85, 0x49, 0xa3) );
		tiptext.getPaint().setTextSize(
				getContext().getResources().getDimensionPixelSize(
						R.dimen.updatetip_text_size));
		tiptext.setText(line);
		tipContainer.addView(tiptext, newLayoutParams);
	}

}
