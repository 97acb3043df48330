/*
 * Captures the primary image's scale and translation and the secondary image's translation when
 * prepared, then each progress step eases all of them back toward scale 1 and zero translation.
 * When it ends, it calls disableScale on its partner.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.animation.ViewPropertyHelper;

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
		// Start values are captured here, before super.onPrepare, so every later frame
		// interpolates from the pose held at preparation.
		startScaleX = ViewPropertyHelper.getScaleX(primaryView);
		startScaleY = ViewPropertyHelper.getScaleY(primaryView);
		startX = ViewPropertyHelper.getTranslationX(primaryView);
		startY = ViewPropertyHelper.getTranslationY(primaryView);
		otherX = ViewPropertyHelper.getTranslationX(secondaryView);
		otherY = ViewPropertyHelper.getTranslationY(secondaryView);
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
		// Inverting progress makes 0 keep the captured pose and 1 reach the rest pose; for example
		// startScaleX 1.5 at progress 0.4 gives 1 + 0.5 * 0.6 = 1.3.
		progress = 1.0f - progress;
		float scaleX;
		float scaleY;
		// Both branches equal 1 + (start - 1) * progress, so a shrunk image such as 0.8 grows back
		// to 1 the same way.
		if(startScaleX>1.0f)
			scaleX=1.0f+(startScaleX-1.0f)*progress;
		else
			scaleX=1.0f-(1.0f-startScaleX)*progress;
		
		if(startScaleY>1.0f)
			scaleY=1.0f+(startScaleY-1.0f)*progress;
		else
			scaleY=1.0f-(1.0f-startScaleY)*progress;
		
		ViewPropertyHelper.setScaleX(primaryView, scaleX);
		ViewPropertyHelper.setScaleY(primaryView, scaleY);
		// Translations shrink linearly to zero, so at full progress both images sit at their
		// untranslated positions.
		ViewPropertyHelper.setTranslationX(primaryView, startX * progress);
		ViewPropertyHelper.setTranslationY(primaryView, startY * progress);
		ViewPropertyHelper.setTranslationX(secondaryView, otherX * progress);
		ViewPropertyHelper.setTranslationY(secondaryView, otherY * progress);
	}
	
	
}
