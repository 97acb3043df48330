/*
 * Shows a label chip inflated from a layout that has one text view. setLabe writes the text and
 * styles it. In normal mode the background and text colors come from LabelStyleHelper, looked up
 * by label text. In selected mode it uses a fixed selector background and light grey text.
 * selectedMode is only read inside setLabe, so setSelectedMode must be called before setLabe to
 * have any effect. getLabe returns an empty string rather than null.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.kdbook.R;
import jb.activity.mbook.utils.LabelStyleHelper;

public class BookListLabelItemView extends FrameLayout {
	private TextView labelText;
	private String label;
	private boolean selectedMode = false;
	public BookListLabelItemView(Context context) {
		super(context);
		initView();
	}
	
	public BookListLabelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public BookListLabelItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	protected void initView(){
		inflate(getContext(), R.layout.mb_booklist_label_item, this);
		labelText = (TextView)findViewById(R.id.label_text);
	}
	/**
	 * 标签名 
	 * @param label
	 */
	public void setLabe(String label){
		// If the inflated layout has no label_text view, only the stored label is reset to empty
		// and nothing is shown.
		if (labelText == null) {
			this.label = "";
		} else {
			if (label != null) {
				labelText.setText(label);
				this.label = label;
			}else{
				labelText.setText("");
				this.label = "";
			}
			if(!selectedMode){
				// The helper returns a background resource for this label. The text color is a
				// color state list, so it can change with the chip's pressed or selected state.
				setTextViewBackground(LabelStyleHelper.getInstance().getLabelItemBgRes(label));
				labelText.setTextColor(getResources().getColorStateList(LabelStyleHelper.getInstance().getLabelItemRes(label)));
			}else{                           
				labelText.setBackgroundResource(R.drawable.mb_bookist_label_item_bg_selector9);
				labelText.setTextColor(Color.parseColor("#FFCCCCCC"));
			}
		}
	}
	
	protected void setTextViewBackground(int res){
		// A zero resource id means the helper has no background, so the text view keeps its
		// current background.
		if(res != 0){
			labelText.setBackgroundResource(res);
		}
	}
	
	public void setLabeRes(int id){
		if(labelText != null){
			labelText.setText(id);
			// The resolved string is stored so that getLabe returns the displayed text rather than
			// the resource id.
			this.label = this.getContext().getString(id);
		}
	}
	
	public void setSelectedMode(boolean selectedMode){
		this.selectedMode = selectedMode;
	}
	public String getLabe(){
		return label == null?"":label;
	}
}
