/*
 * Base for a timed animation that reposts itself on view A and view B every 10 ms and feeds
 * interpolated progress to the subclass through applyProgress. start draws progress 0, run
 * advances until the elapsed time reaches the duration, and finish draws progress 1. An optional
 * listener hears start, stop and end.
 */
package jb.activity.mbook.business.login;

import android.view.View;
import android.view.animation.Interpolator;

public abstract class PanelAnimator implements Runnable {
	
	/**
	 * Compared with elapsed time counted in 10 ms steps, so it is in milliseconds; for example,
	 * 300 gives runs at 10 through 290, then finish.
	 */
	protected double mDuration;
	
	protected long mElapsed = 0;
	
	protected boolean mRunning = false;
	
	protected View mViewA;
	
	protected View mViewB;
	
	protected View mViewC;
	
	protected View mViewD;
	
	protected AnimationListener mListener;
	
	protected Interpolator mInterpolator;
	
	public interface AnimationListener {
		void onStart();
		void onStop();
		void onEnd();
	}
	
	public PanelAnimator(View viewA, View viewB, View viewC, View viewD, double duration, Interpolator interpolator) {
		mDuration = duration;
		mViewA = viewA;
		mViewB = viewB;
		mViewC = viewC;
		mViewD = viewD;
		mInterpolator = interpolator;
	}
	
	public void start() {
		mRunning = true;
		if (mListener != null) {
			mListener.onStart();
		}
		applyProgress(0);
		mElapsed = 10L;
		mViewA.postDelayed(this, 10L);
		mViewB.postDelayed(this, 10L);
	}
	
	public void stop() {
		mRunning = false;
		mViewA.removeCallbacks(this);
		mViewB.removeCallbacks(this);
		if (mListener != null) {
			mListener.onStop();
		}
	}

	public void finish() {
		// In subclasses that override stop, this call also runs their stop logic before the final
		// frame.
		stop();
		mViewA.removeCallbacks(this);
		mViewB.removeCallbacks(this);
		applyProgress(1.0f);
		if (mListener != null) {
			mListener.onEnd();
		}
	}

	@Override
	public void run() {
		if (mElapsed < mDuration) {
			double progress = mInterpolator.getInterpolation((float)mElapsed / (float) mDuration);
			applyProgress((float) progress);
			mElapsed += 10L;
			// Pending posts are cleared before reposting so each view holds a single pending run.
			mViewA.removeCallbacks(this);
			mViewB.removeCallbacks(this);
			mViewA.postDelayed(this, 10L);
			mViewB.postDelayed(this, 10L);
		} else {
			finish();
		}
	}

	protected abstract void applyProgress(float progress);
	
}
