/*
 * Empty-state placeholder that inflates a no-records layout into itself and shows a skinned
 * no-data icon. Callers can change the icon, the tip text and the text color.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;

public class NotRecordView extends RelativeLayout{

	private LayoutInflater inflater;
	private TextView tipText = null;
	private ImageView image = null;
	
	public NotRecordView(Context context) {
		super(context);
		initView();
	}

	public NotRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView(){
		// LinearLayout params are set here so that the view fills both directions when it sits in
		// a LinearLayout parent.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.mb_empty_record_layout, this);
		
		tipText = (TextView) this.findViewById(R.id.text_norecord);
		image = (ImageView) this.findViewById(R.id.norecord);
		// The icon is applied as a background, and setImgDrawable likewise replaces the background
		// rather than the image source.
		image.setBackgroundDrawable(SkinResources.getNoDataIcon(getContext()));
	}
	
	public ImageView getImg(){
		return image;
	}
	
	public void setImgDrawable(int resid){
		image.setBackgroundResource(resid);
	}
	
	public void setTextColor(int color){
		tipText.setTextColor(color);
	}
	
	public void setTipsText(String tips){
		tipText.setText(tips);
	}
}
