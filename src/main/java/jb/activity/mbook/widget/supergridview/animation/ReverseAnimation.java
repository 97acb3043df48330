package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.AnimationController;

/**
 * Returns both images from their current scale and translation
 * to their original state.
 */
public class ReverseAnimation extends ImageAnimation {

	private float startScaleX;
	private float startScaleY;
	private float startX;
	private float startY;
	private float otherX;
	private float otherY;

	public ReverseAnimation(AnimationController controller, ImageView primaryView, ImageView secondaryView, long duration, Interpolator interpolator) {
		super(controller, primaryView, secondaryView, duration, interpolator);
	}

	@Override
	public void onPrepare() {
		startScaleX = ViewHelper.getScaleX(primaryView);
		startScaleY = ViewHelper.getScaleY(primaryView);
		startX = ViewHelper.getTranslationX(primaryView);
		startY = ViewHelper.getTranslationY(primaryView);
		otherX = ViewHelper.getTranslationX(secondaryView);
		otherY = ViewHelper.getTranslationY(secondaryView);
		super.onPrepare();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onEnd() {
		super.onEnd();
		partner.disableScale();
	}
	
	@Override
	protected void applyProgress(float progress) {
		progress = 1.0f - progress;
		float scaleX;
		float scaleY;
		if(startScaleX>1.0f)
			scaleX=1.0f+(startScaleX-1.0f)*progress;
		else
			scaleX=1.0f-(1.0f-startScaleX)*progress;
		
		if(startScaleY>1.0f)
			scaleY=1.0f+(startScaleY-1.0f)*progress;
		else
			scaleY=1.0f-(1.0f-startScaleY)*progress;
		
		ViewHelper.setScaleX(primaryView, scaleX);
		ViewHelper.setScaleY(primaryView, scaleY);
		ViewHelper.setTranslationX(primaryView, startX * progress);
		ViewHelper.setTranslationY(primaryView, startY * progress);
		ViewHelper.setTranslationX(secondaryView, otherX * progress);
		ViewHelper.setTranslationY(secondaryView, otherY * progress);
	}
	
	
}
