/*
 * Shows a loading indicator whose image plays an animation loaded from resources, with a linear
 * interpolator. setVisibilityWithAnimation links visibility to the animation: hiding clears it and
 * records state 2, and showing starts it and records state 1. The view starts hidden with the
 * animation stopped.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.kdbook.R;

public class CloudSynchronyLoading extends LinearLayout {
	protected ImageView loadingImage = null;
	protected Animation loadingAnimation;
	protected int state;

	public CloudSynchronyLoading(Context context) {
		super(context);
		initView();
	}
	
	public CloudSynchronyLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	protected void initView(){
		inflate(getContext(), R.layout.cloud_synchrony_loading, this);
		loadingImage = (ImageView)findViewById(R.id.loading);
		loadingAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.cloud_sync_loadeing);
		LinearInterpolator lir = new LinearInterpolator();
		// The linear interpolator makes the animation advance at a constant rate.
		loadingAnimation.setInterpolator(lir);
		/**
		 * 默认隐藏
		 */
		this.setVisibilityWithAnimation(View.GONE);
	}
	public void setState(int state){
		// Only 1 (running) and 2 (stopped) are handled. Any other value leaves both the stored
		// state and the animation unchanged.
		switch(state){
		case 1:
			this.state = state;
			loadingImage.startAnimation(loadingAnimation);
			break;
		case 2:
			this.state = state;
			loadingImage.clearAnimation();
			break;
		}
	}

	
	@Override
	public void setVisibility(int visibility) {
		// This only passes the call through. It neither starts nor stops the animation, so callers
		// who need that use setVisibilityWithAnimation.
		super.setVisibility(visibility);
	}

	public void setLoadingImageRec(int resId){
		this.loadingImage.setImageResource(resId);
	}


	/**
	 * 设置该View显示和隐藏
	 * @param visibility
	 */
	public void setVisibilityWithAnimation(int visibility){
		setVisibility(visibility);
		// GONE and INVISIBLE both stop the animation. VISIBLE, or any other value, starts it.
		if(visibility == View.GONE || visibility == View.INVISIBLE){
			setState(2);
		}else{
			setState(1);
		}
	}

}
