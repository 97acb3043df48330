/*
 * Opens and closes a pair of panels by animating their layout margins toward fixed targets, driven
 * frame by frame by the base animator. open and close set the direction; then stop captures the
 * current margins as the new start and picks the targets, and start runs the animation from there.
 * Two further views are hidden while opening and shown again once a close finishes.
 */
package jb.activity.mbook.business.login;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.norrobex.util.ScreenUtil;

public class MarginPanelAnimator extends PanelAnimator {
	
	/**
	 * Direction of the current or last animation; stop and finish read it to pick targets and
	 * visibility.
	 */
	private boolean mOpen = false;
	
	private int mStartTopMargin;
	
	private int mEndTopMargin;
	
	private int mStartRightMargin;
	
	private int mEndRightMargin;
	
	private int mStartLeftMargin;
	
	private int mEndLeftMargin;
	
	public MarginPanelAnimator(View viewA, View viewB, View viewC, View viewD, double duration, Interpolator interpolator) {
		super(viewA, viewB, viewC, viewD, duration, interpolator);
	}
	
	/**
	 * View A takes the shared top margin and the right margin, and view B the same top margin and
	 * the left margin, so both move together.
	 */
	@Override
	protected void applyProgress(float progress) {
		ViewGroup.MarginLayoutParams layoutA = (ViewGroup.MarginLayoutParams) mViewA.getLayoutParams();
		ViewGroup.MarginLayoutParams layoutB = (ViewGroup.MarginLayoutParams) mViewB.getLayoutParams();
		
		int							topMargin	= computeTopMargin(progress);
		int							rightMargin	= computeRightMargin(progress);
		int							leftMargin	= computeLeftMargin(progress);
		
		layoutA.topMargin = topMargin;
		layoutA.rightMargin = rightMargin;
		mViewA.setLayoutParams(layoutA);
		
		layoutB.topMargin = topMargin;
		layoutB.leftMargin = leftMargin;
		mViewB.setLayoutParams(layoutB);
	}
	
	private int	computeTopMargin(float progress) {
		// Linear blend cast to int; for example, start 0, end -120 and progress 0.5 give -60.
		return (int) (mStartTopMargin + ((mEndTopMargin - mStartTopMargin) * progress));
	}
	
	private int	computeRightMargin(float progress) {
		return (int) (mStartRightMargin + ((mEndRightMargin - mStartRightMargin) * progress));
	}
	
	private int	computeLeftMargin(float progress) {
		return (int) (mStartLeftMargin + ((mEndLeftMargin - mStartLeftMargin) * progress));
	}
	
	@Override
	public void stop() {
		super.stop();
		
		ViewGroup.MarginLayoutParams layoutA = (ViewGroup.MarginLayoutParams) mViewA.getLayoutParams();
		ViewGroup.MarginLayoutParams layoutB = (ViewGroup.MarginLayoutParams) mViewB.getLayoutParams();
		
		// Starting from the margins the views have now lets a reversal mid-animation continue from
		// where it is. Opening targets negative margins of 40 dp on top and 45 dp on the sides;
		// closing returns them to 0.
		if (mOpen) {
			mStartTopMargin = layoutA.topMargin;
			mEndTopMargin = -ScreenUtil.dpToPx(mViewA.getContext(), 40.0f);
			mStartRightMargin = layoutA.rightMargin;
			mEndRightMargin = -ScreenUtil.dpToPx(mViewA.getContext(), 45.0f);
			mStartLeftMargin = layoutB.leftMargin;
			mEndLeftMargin = -ScreenUtil.dpToPx(mViewA.getContext(), 45.0f);
			
		} else {
			mStartTopMargin = layoutA.topMargin;
			mEndTopMargin = 0;
			mStartRightMargin = layoutA.rightMargin;
			mEndRightMargin = 0;
			mStartLeftMargin = layoutB.leftMargin;
			mEndLeftMargin = 0;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Only after a close are the views hidden by open made visible again.
		if (!mOpen) {
			mViewC.setVisibility(View.VISIBLE);
			mViewD.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isOpen() {
		return mOpen;
	}
	
	public void open() {
		mOpen = true;
		if (mOpen) {
			mViewC.setVisibility(View.INVISIBLE);
			mViewD.setVisibility(View.INVISIBLE);
		}
		// stop must run before start so the start and end margins are recomputed for the new
		// direction.
		stop();
		start();
	}
	
	public void close() {
		mOpen = false;
		stop();
		start();
	}
}
