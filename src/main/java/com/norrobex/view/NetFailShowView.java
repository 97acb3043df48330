/*
 * Network-error placeholder that fills its parent and shows a skinned no-network icon with a tip
 * text. A tap anywhere on it is passed to an OnTryAgainClickListener.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;

public class NetFailShowView extends LinearLayout{
	LayoutInflater inflater;
	TextView tipText;
	OnTryAgainClickListener listener;
	
	Context context;
	private ImageView errorImage = null;

	public NetFailShowView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	public NetFailShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public void initView(){
		// Fills the parent in both directions when it is added without other layout params.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		inflater=LayoutInflater.from(context);
		// With this view as the root, inflate returns this view itself, so the click listener
		// below covers the whole placeholder.
		View view = inflater.inflate(R.layout.mb_netfailview_layout, this);
		tipText = (TextView) view.findViewById(R.id.textshow);
		errorImage = (ImageView) findViewById(R.id.owe);
		// The icon comes from the current skin and is set as the background, not the image source.
		errorImage.setBackgroundDrawable(SkinResources.getNoNetIcon(context));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set are ignored.
				if (listener != null) {
					listener.tryAgainClickListener(v);
				}
			}
		});
	}
	
	/**
	 * 设置说明文字
	 * @param text
	 */
	public void setTextShowString(String text){
		tipText.setText(text);
	}
	
	/**
	 * 设置监听事件
	 * @param listener
	 */
	public void setOnTryAgainClickListener(OnTryAgainClickListener listener){
		this.listener = listener;
	}
	
	public void setTextColor(int color){
		tipText.setTextColor(color);
	}
	
	public interface OnTryAgainClickListener{
		public void tryAgainClickListener(View v);
	}
	
	public ImageView getImg(){
		return errorImage;
	}
}
