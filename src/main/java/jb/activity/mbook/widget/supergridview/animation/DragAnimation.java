package jb.activity.mbook.widget.supergridview.animation;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.animation.ViewPropertyHelper;

import jb.activity.mbook.widget.supergridview.AnimationController;

/**
 * Scales and moves the primary image and moves the secondary image with the touch.
 * 
 */
public class DragAnimation extends ImageAnimation {

	private boolean scaleDisabled = false;
	private float scaleFactor;
	private float moveX;
	private float moveY;
	private float targetY;
	private float targetX;
	private float touchStartX;
	private float touchStartY;
	private float originX;
	private float originY;
	private float width;
	private float height;
	private boolean endReached;
	private int offsetX;
	private int offsetY;
	private float radius;

	/**
	 * Creates a DragAnimation.
	 * 
	 * @param controller the AnimationController this animation reports to
	 * @param primaryView the image to scale and move
	 * @param secondaryView the image to move
	 * @param duration the length of time, in ms, to run the animation for
	 * @param interpolator animation time interpolation for values between 0.0f and 1.0f
	 * @param scaleFactor the scale the primary image reaches
	 */
	public DragAnimation(AnimationController controller, ImageView primaryView, ImageView secondaryView, long duration,
			Interpolator interpolator, float scaleFactor) {
		super(controller, primaryView, secondaryView, duration, interpolator);
		this.scaleFactor = scaleFactor;
	}

	/**
	 * Sets up the Animation parameters.
	 * 
	 * @param touchStartX X position the move is measured from
	 * @param touchStartY Y position the move is measured from
	 * @param offsetX X offset of the secondary image
	 * @param offsetY Y offset of the secondary image
	 * @param radius radius used to map the touch onto the secondary image
	 * @param originX X origin of the touch area
	 * @param originY Y origin of the touch area
	 * @param width width of the touch area
	 * @param height height of the touch area
	 * @param allowScaleAnim whether the secondary image is visible
	 */
	public void setup(final float touchStartX, final float touchStartY, final int offsetX,
			final int offsetY, final int radius,final float originX, final float originY,final float width,final float height,final boolean allowScaleAnim) {
		this.touchStartX = touchStartX;
		this.touchStartY = touchStartY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.radius = radius;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		if (allowScaleAnim) {
			secondaryView.setVisibility(View.VISIBLE);
		} else {
			secondaryView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Resets this Animation for reuse.
	 * 
	 * @param swipeX the X location of this reset
	 * @param swipeY the Y location of this reset
	 */
	public void reset(float swipeX, float swipeY) {
		computeOffset(swipeX, swipeY);
		endReached = false;
		scaleDisabled = false;
		onPrepare();
	}

	/**
	 * Computes the move of the primary image and the target of the secondary image.
	 * 
	 * @param x
	 * @param y
	 */
	public void computeOffset(float x, float y) {
		moveX = x - touchStartX;
		moveY = y - touchStartY;
		targetX = (x - originX) * radius * 2 / width - radius + offsetX;
		targetY = (y - originY) * radius * 2 / height - radius + offsetY;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(endReached == false)
			partner.onEnd();
	}
	
	/**
	 * Stops scaling the primary image.
	 */
	public void disableScale() {
		if(endReached==false)
			partner.onEnd();
		scaleDisabled = true;
	}
	
	
	@Override
	public void run() {
		if (elapsed == 20l && endReached == false) {
			partner.onEnd();
			endReached = true;
		}
		super.run();
	}

	

	@Override
	protected void applyProgress(float progress) {
		if ( scaleDisabled == false) {
			applyScale(progress);
		}
		applyOffset(progress);
	}

	private void applyScale(float progress) {
		if (scaleFactor != 1.0f) {
			float scaleX;
			if(scaleFactor>1.0f){
				scaleX=1.0f+(scaleFactor-1.0f)*progress;
			}else{
				scaleX=1.0f-(1.0f-scaleFactor)*progress;
			}
			ViewPropertyHelper.setScaleX(primaryView, scaleX);
			ViewPropertyHelper.setScaleY(primaryView, scaleX);
			ViewPropertyHelper.setTranslationX(primaryView, moveX * progress);
			ViewPropertyHelper.setTranslationY(primaryView, moveY * progress);
		}
	}

	private void applyOffset(float progress) {
		ViewPropertyHelper.setTranslationX(this.secondaryView, targetX * progress);
		ViewPropertyHelper.setTranslationY(this.secondaryView, targetY * progress);
	}

	public void setScale(float scale){
		scaleFactor=scale;
	}
}
