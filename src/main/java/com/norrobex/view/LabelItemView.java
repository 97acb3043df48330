/*
 * Compound view that inflates a label layout, shows one string in its text view and keeps a copy
 * of the last text set so getLabe can return it.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

public class LabelItemView extends FrameLayout{

	private TextView labelText;
	private String label;
	
	public LabelItemView(Context context) {
		super(context);
		initView();
	}
	
	public LabelItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public LabelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		inflate(getContext(), R.layout.mb_book_intrduction_label_item, this);
		labelText = (TextView) findViewById(R.id.book_intr_label_text);
	}
	
	/**
	 * A null string clears the text and stores an empty label; if the text view was not found,
	 * only the stored label is cleared.
	 */
	public void setLabe(String str){
		if(labelText == null)
		{
			label = "";
		}else
		{
			if(str != null)
			{
				labelText.setText(str);
				label = str;
			}else
			{
				labelText.setText("");
				label = "";
			}
			
		}
	}
	
	/**
	 * A resource id of 0 leaves the current background unchanged.
	 */
	public void setTextViewBackground(int res){
		if( res != 0){
			labelText.setBackgroundResource(res);
		}
	}
	
	/**
	 * Stores the resolved string so getLabe matches what is shown.
	 */
	public void setLabeRes(int ResId){
		if(labelText != null)
		{
			labelText.setText(ResId);
			label = this.getContext().getString(ResId);
		}
	}
	
	public String getLabe(){
		// Never returns null; before any setter runs the result is empty.
		return label == null ? "" :label;
	}

}
