package jb.activity.mbook.widget.supergridview.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.evrotia.animation.ViewPropertyHelper;

import jb.activity.mbook.widget.supergridview.AnimationController;
import jb.activity.mbook.widget.supergridview.HeaderFooterAdapter.ItemType;
import jb.activity.mbook.widget.supergridview.HeaderFooterGridView;

/**
 * An Animation implementation that shifts the grid items following a position
 * into the neighbouring cells, one item after another.
 * 
 */
public class HeaderFooterScrollAnimation extends TimedAnimation {

	/**
	 * The GridView that is being animated by this implementation.
	 */
	protected final HeaderFooterGridView gridView;

	/**
	 * The controller told when the scrolling has finished.
	 */
	protected final AnimationController animator;

	private int itemDelay = 30;

	private int position;

	private int firstVisible;

	private int offsetDistance = 0;

	private int itemHeight = 0;

	private int columnStep = 0;

	private int columnSpanOffset = 0;

	private boolean atTop = false;

	private int stepCount = 0;

	private long startTime;

	private int firstTop;

	private boolean atBottom = false;

	public HeaderFooterScrollAnimation(HeaderFooterGridView gridView, AnimationController controller,
			long startTime, Interpolator interpolator) {
		super(gridView, startTime, interpolator);
		if (this.startTime == 0) {
			this.startTime = startTime;
		}
		this.gridView = gridView;
		this.animator = controller;
	}

	/**
	 * Prepares the scrolling with the item at the given position as its source.
	 * For the last item the controller is told at once that scrolling has finished.
	 * 
	 * @param startPosition the position of the item to use as the scrolling source
	 */
	public void startScroll(int startPosition) {
		if (startPosition == gridView.getCount() - 1) {
			animator.onScrollFinished();
		} else {
			this.position = startPosition;
			computeLayout();
		}
	}

	private void computeLayout() {
		atTop = false;
		firstVisible = gridView.getFirstVisiblePosition();
		int lastVisible = gridView.getLastVisiblePosition();
		if (gridView.getNumColumnsCompat() > 1) {
			columnStep = gridView.getColumnWidthCompat() + gridView.getHorizontalSpacingCompat();
			columnSpanOffset = (gridView.getColumnWidthCompat() + gridView.getHorizontalSpacingCompat())* (gridView.getNumColumnsCompat() - 1);
		} else {
			columnStep = 0;
			columnSpanOffset = 0;
		}
		View anchorView = gridView.getChildAt(position - firstVisible);
		if (anchorView != null) {
			itemHeight = anchorView.getHeight() + gridView.getVerticalSpacingCompat();
		} else {
			itemHeight = 0;
		}
		if ((firstVisible == 0 && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop())
				|| lastVisible != gridView.getCount() - 1 || lastVisible % gridView.getNumColumnsCompat() != 0)
			return;
		atTop = true;
		atBottom = true;
		View lastView = gridView.getChildAt(gridView.getChildCount() - 1);
		offsetDistance = lastView.getMeasuredHeight() + gridView.getVerticalSpacingCompat()
				- (lastView.getBottom() - (gridView.getMeasuredHeight() - gridView.getPaddingBottom()));
		View firstView = gridView.getChildAt(0);
		firstTop = firstView.getTop();
		if (firstVisible == 0) {
			atBottom = false;
			int diff = firstView.getMeasuredHeight() - firstView.getBottom() + gridView.getPaddingTop();
			offsetDistance = offsetDistance <= diff ? offsetDistance: diff;
		}
	}

	@Override
	public void onPrepare() {
		elapsed = 0;
		if (firstVisible != gridView.getFirstVisiblePosition()) {
			firstVisible = gridView.getFirstVisiblePosition();
			if (atBottom && firstVisible == 0) {
				View firstView = gridView.getChildAt(0);
				int firstHeight = firstView.getMeasuredHeight();
				offsetDistance = firstView.getTop() + firstHeight + gridView.getVerticalSpacingCompat()
						- firstTop;
			}
		}
		computeDuration();
		super.onPrepare();
	}

	@Override
	public void onEnd() {
		super.onEnd();
		animator.onScrollFinished();
	}

	private void computeDuration() {
		stepCount = gridView.getLastVisiblePosition() - position;
		if (atTop) {
			int topOffset = position - firstVisible;
			int bottomOffset = gridView.getLastVisiblePosition() - position;
			stepCount = topOffset <= bottomOffset ? bottomOffset : topOffset;
		}
		duration = startTime + itemDelay * stepCount;
	}

	@Override
	protected void applyProgress(float progress) {
		scrollItems(elapsed);
	}

	/**
	 * Perform the scrolling layout modifications needed to animate list items during a scroll.
	 * Modifies the X and Y translation of each desired list item.
	 * 
	 * @param elapsed the current time for the scroll animation
	 */
	public void scrollItems(long elapsed) {
		if (firstVisible != gridView.getFirstVisiblePosition()) {
			firstVisible = gridView.getFirstVisiblePosition();
		}
		for (int x = 0; x <= stepCount; x++) {
			if(atTop){
				if(position-1-x>=gridView.getFirstVisiblePosition())
					moveItem(position - 1 - x, 0, -offsetDistance * computeEase(x, elapsed));
				if(position+x<=gridView.getLastVisiblePosition()){
					if ((position + x + 1) % gridView.getNumColumnsCompat() == 0) {
						moveItem(position + x, -columnSpanOffset * computeEase(x, elapsed), (itemHeight-offsetDistance) * computeEase(x, elapsed));
					}else{
						moveItem(position + x, columnStep * computeEase(x, elapsed), -offsetDistance * computeEase(x, elapsed));
					}
				}
			}else{
				if ((position + x + 1) % gridView.getNumColumnsCompat() == 0) {
					moveItem(position + x, -columnSpanOffset * computeEase(x, elapsed), itemHeight * computeEase(x, elapsed));
				}else{
					moveItem(position + x, columnStep * computeEase(x, elapsed), 0);
				}
					
			}
		}
	}

	private float computeEase(int item, float elapsed) {
		float time = (elapsed - itemDelay * item) / startTime;
		if (time > 1.0F) {
			time = 1.0F;
		} else if (time < 0.0F) {
			time = 0.0F;
		}
		return 1.0F - interpolator.getInterpolation(time);
	}

	private void moveItem(int index, float translationX, float translationY) {
		View item = gridView.getChildAt(index - firstVisible);
		if (item == null)
			return;
		
		ItemType type = gridView.getItemType(index);
		if(type == ItemType.NORMAL || type == ItemType.HEADERITEM ){
			ViewPropertyHelper.setTranslationX(item, translationX);
			ViewPropertyHelper.setTranslationY(item, translationY);
		}else if(type == ItemType.FOOTERITEM ){
			ViewPropertyHelper.setTranslationX(item, translationX);
			ViewPropertyHelper.setTranslationY(item, translationY);
		}else if(type == ItemType.HEADERVIEW ){
			ViewPropertyHelper.setTranslationY(item, translationY);
		}else if(type == ItemType.FOOTERVIEW ){

		}
	}


	/**
	 * Sets the time one item needs for its shift; the total duration
	 * adds the delay of each following item.
	 * 
	 * @param startTime
	 */
	@Override
	public void setDuration(long startTime){
		this.startTime = startTime;
	}

}
