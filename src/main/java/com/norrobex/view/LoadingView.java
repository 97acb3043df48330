/*
 * Loading indicator that inflates a layout and plays a frame animation on its icon while the view
 * is attached and visible. The animation drawable is shared through a static weak reference: the
 * first instance loads it from resources, and later ones build a new instance from its constant
 * state while the cached one is still reachable. Attachment and visibility changes drive
 * startAnimation and stopAnimation.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.kdbook.R;

import java.lang.ref.WeakReference;

import jb.activity.mbook.utils.LogUtil;

/***
 * 
 * @ClassName LoadingView
 *            主要用于单个View加载时，
 *            加载中的美工
 * 
 * 
 */
public class LoadingView extends FrameLayout implements OnClickListener {
	public ImageView icon = null; // 显示动画
	public FrameLayout background = null; // 背景

	/**
	 * Weak, so the cached drawable can be collected once no view holds it; the next instance then
	 * loads it from resources again.
	 */
	private static WeakReference<AnimationDrawable> cachedDrawable;

	private AnimationDrawable drawable = null;

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		if (cachedDrawable != null && cachedDrawable.get() != null) {
			// Each view gets its own drawable instance, so the animations run independently.
			drawable = (AnimationDrawable) cachedDrawable.get()
					.getConstantState().newDrawable(context.getResources());
		} else {
			drawable = (AnimationDrawable) context.getResources().getDrawable(
					R.drawable.mb_loading_l);
			cachedDrawable = new WeakReference<AnimationDrawable>(drawable);
		}
		inflate(getContext(), R.layout.mb_progressbar_layout_n, this);
		// In the layout editor the children are not looked up, so icon and background stay null
		// there.
		if (!isInEditMode()) {
			icon = (ImageView) findViewById(R.id.iv);
			background = (FrameLayout) findViewById(R.id.bg);
			// Setting a listener makes the background clickable, so taps on it are consumed here.
			background.setOnClickListener(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.log("onAttachedToWindow==>");
		// The animation begins as soon as the view joins a window.
		startAnimation();
	}

	private void startAnimation() {
		// Stopping first means the isRunning check below always passes, so each call restarts the
		// animation.
		stopAnimation();
		if (null != drawable && !drawable.isRunning()) {
			// Clears any background resource before the animation is set as the icon background.
			icon.setBackgroundResource(0);
			icon.setBackgroundDrawable(drawable);
			drawable.start();
		}
	}

	// 返回true就是停了
	private boolean stopAnimation() {
		boolean showing = false;
		if (null != drawable && drawable.isRunning()) {
			drawable.stop();
			showing = true;
		}
		return showing;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only this view's own visibility changes drive the animation, not those of its ancestors.
		if (changedView == this) {
			if (visibility == VISIBLE) {
				startAnimation();
			} else {
				stopAnimation();
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
}
