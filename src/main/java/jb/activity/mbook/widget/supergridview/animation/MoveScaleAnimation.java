package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.animation.ViewPropertyHelper;

import jb.activity.mbook.widget.supergridview.AnimationController;

/**
 * Moves the primary image with the touch and scales it between two factors.
 */
public class MoveScaleAnimation extends ImageAnimation{

	private final DragAnimation dragAnimation;
	private boolean started;
	private float startScale;
	private float endScale;
	private float currentX;
	private float currentY;
	private float touchX;
	private float touchY;
	private float deltaX;
	private float deltaY;
	private float originX;
	private float originY;
	private float savedX;
	private float savedY;
	private float savedScaleX;
	private float savedScaleY;
	private float targetY;
	private float targetX;
	private float touchOriginX;
	private float touchOriginY;
	private float viewWidth;
	private float viewHeight;
	private int imageX;
	private int imageY;
	private int zoomRadius;

	public MoveScaleAnimation(AnimationController controller, ImageView primaryView,
			ImageView secondaryView, DragAnimation dragAnimation, long duration,
			Interpolator interpolator,float startScale,float endScale) {
		super(controller, primaryView, secondaryView, duration, interpolator);
		this.dragAnimation = dragAnimation;
		this.duration=100;
		this.startScale=startScale;
		this.endScale=endScale;
	}
	
	
	
	/**
	 * Ignored, this animation keeps its own duration.
	 */
	@Override
	public void setDuration(long duration) {
	}

	/**
	 * Sets up the Animation parameters.
	 * 
	 * @param startX X position the touch offset is measured from
	 * @param startY Y position the touch offset is measured from
	 * @param imageX X position of the image
	 * @param imageY Y position of the image
	 * @param zoomRadius radius used to map the touch onto the secondary image
	 * @param touchOriginX X origin of the touch area
	 * @param touchOriginY Y origin of the touch area
	 * @param viewWidth width of the touch area
	 * @param viewHeight height of the touch area
	 */
	public void setup(final float startX, final float startY, final int imageX,
			final int imageY, final int zoomRadius,final float touchOriginX, final float touchOriginY,final float viewWidth,final float viewHeight) {
		
		started = false;
		this.duration=100l;
		this.originX = startX;
		this.originY = startY;
		this.imageX = imageX;
		this.imageY = imageY;
		this.zoomRadius = zoomRadius;
		this.touchOriginX = touchOriginX;
		this.touchOriginY = touchOriginY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	/**
	 * Stores the touch position and its offset from the start position.
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(float x, float y) {
		touchX = x;
		touchY = y;
		deltaX = touchX - originX;
		deltaY = touchY - originY;
	}

	/**
	 * Moves the primary image along with the touch.
	 * 
	 * @param x
	 * @param y
	 */
	public void onMove(float x, float y) {
		if (dragAnimation.isRunning()) {
			dragAnimation.disableScale();
		} else {
			computeTarget(x, y);
		}
		if (started) {
			if (deferred) {
				targetX = deltaX + currentX - imageX;
				targetY = deltaY + (currentY - imageY) * 0.5f;
			} else {
				ViewPropertyHelper.setTranslationX(primaryView, deltaX + currentX
						- imageX);
				ViewPropertyHelper.setTranslationY(primaryView, deltaY + (currentY  - imageY)
						* 0.5f);
			}
		} else {
			started = true;
			savedX = ViewPropertyHelper.getTranslationX(primaryView);
			savedY = ViewPropertyHelper.getTranslationY(primaryView);
			savedScaleX = ViewPropertyHelper.getScaleX(primaryView);
			savedScaleY = ViewPropertyHelper.getScaleY(primaryView);
			targetX = deltaX + currentX - imageX;
			targetY = deltaY + (currentY - imageY) * 0.5f;
			if (deferred) {
				onStart();
			}
			onPrepare();
		}
	}
	
	/**
	 * Moves the primary image to the given touch position relative to the start position.
	 *  
	 * @param x
	 * @param y
	 */
	public void onTouchUp(float x, float y) {
		if (dragAnimation.isRunning() && deferred == false) {
			dragAnimation.computeOffset(x, y);
		}
		else{
			if (dragAnimation.isRunning()) {
				dragAnimation.computeOffset(x, y);
				dragAnimation.disableScale();
			} else {
				computeTarget(x, y);
			}
			if (started) {
				started = false;
				savedX = ViewPropertyHelper.getTranslationX(primaryView);
				savedY = ViewPropertyHelper.getTranslationY(primaryView);
				savedScaleX = ViewPropertyHelper.getScaleX(primaryView);
				savedScaleY = ViewPropertyHelper.getScaleY(primaryView);
				targetX = x - originX;
				targetY = y - originY;
				if (deferred) {
					onStart();
				}
				onPrepare();
			} else {
				targetX = x - originX;
				targetY = y - originY;
				if (!deferred) {
					ViewPropertyHelper.setTranslationX(primaryView, targetX);
					ViewPropertyHelper.setTranslationY(primaryView, targetY);
				}
			}
		}
	}

	/**
	 * Places the secondary image according to the touch position.
	 * 
	 * @param x
	 * @param y
	 */
	private void computeTarget(float x, float y) {
		currentX = (x - touchOriginX) * zoomRadius * 2 / viewWidth
				- zoomRadius + imageX;

		currentY = (y - touchOriginY) * zoomRadius * 2 / viewHeight
				- zoomRadius + imageY;

		ViewPropertyHelper.setTranslationX(secondaryView, currentX);
		ViewPropertyHelper.setTranslationY(secondaryView, currentY);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		ViewPropertyHelper.setTranslationX(primaryView, savedX + (targetX - savedX) * progress);  
		ViewPropertyHelper.setTranslationY(primaryView, savedY + (targetY - savedY) * progress);
		if(started){
			ViewPropertyHelper.setScaleX(primaryView, savedScaleX -(savedScaleX-endScale) * progress);
			ViewPropertyHelper.setScaleY(primaryView, savedScaleY -(savedScaleY-endScale) * progress);
		}else{
			ViewPropertyHelper.setScaleX(primaryView, savedScaleX -(savedScaleX-startScale) * progress);
			ViewPropertyHelper.setScaleY(primaryView, savedScaleY -(savedScaleY-startScale) * progress);
		}
	}
	
	public void setStartScale(float scale){
		startScale=scale;
	}
	
	public void setEndScale(float scale){
		endScale=scale;
	}
}
