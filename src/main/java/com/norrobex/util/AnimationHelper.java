/*
 * Static helpers that build and start one-shot view animations: alpha fades, vertical slides given
 * in pixels, and a scale-up. Each helper configures its animation and starts it at once on the
 * given view. The two fade-in helpers first set the image or background. They then take a start
 * delay from nextStartOffset, which uses the static lastOffset so that consecutive fades begin at
 * different times. The random source and lastOffset are static and shared by every caller.
 */
package com.norrobex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class AnimationHelper { 
	
	/**
	 * Shared by every call. It drives both the choice of start delay and scaleIn's duration.
	 */
	private static Random random = new Random();
	/**
	 * Candidate start delays, in milliseconds, for the two fade-in helpers.
	 */
	static int[] OFFSETS = new int[]{0,100,200,300};
	/**
	 * The delay returned by the previous nextStartOffset call. It starts at 0, so the very first
	 * call never returns 0.
	 */
	static int lastOffset = 0;
	
	/**
	 * 只赋予alpha渐变
	 */
	public static void fadeInImage(ImageView imageView, Bitmap bitmap) {
		// Fades from 10% to full opacity over 500 ms, after a 0 to 300 ms delay taken from
		// nextStartOffset.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		imageView.setImageBitmap(bitmap);
		animation.setStartOffset(nextStartOffset());
		animation.setDuration(500);
		imageView.setAnimation(animation);
		imageView.startAnimation(animation);
	}

	/**
	 * 只赋予alpha渐变
	 */
	public static void fadeInLayout(LinearLayout linearLayout, Drawable drawable) {
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		linearLayout.setBackgroundDrawable(drawable);
		animation.setStartOffset(nextStartOffset());
		animation.setDuration(500);
		linearLayout.setAnimation(animation);
		linearLayout.startAnimation(animation);
	}

	/**
	 * Draws random indexes until the offset differs from the last one by at least 100 ms. Because
	 * the offsets are 100 apart, that means any offset other than the last one. Example: with last
	 * = 200 it returns 0, 100 or 300. The loop has no fixed bound, but it ends as soon as any
	 * other index is drawn.
	 */
	private static int nextStartOffset() {
		int offsetIndex = random.nextInt(4);
		while (Math.abs(AnimationHelper.OFFSETS[offsetIndex]
				- AnimationHelper.lastOffset) < 100) {
			offsetIndex = random.nextInt(4);
		}
		AnimationHelper.lastOffset = AnimationHelper.OFFSETS[offsetIndex];
		return AnimationHelper.lastOffset;
	}

	/**
	 * 自上而下--耗时短
	 */
	public static void slideInFromAbove(View view) {
		AnimationSet set = new AnimationSet(true);
		// Moves from 150 px above the laid-out position down to it. The move takes 200 ms while
		// the fade runs 400 ms, so the view arrives before it is fully opaque.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -150, 0);
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(400);
		
		// 线性入场
		animation.setInterpolator(new LinearInterpolator());

		animation.setDuration(200);
		set.addAnimation(fadeIn);
		set.addAnimation(animation);
		view.startAnimation(set);
	}
	
	/**
	 * 自下而上--耗时短
	 */
	public static void slideInFromBelow(View view) {
		AnimationSet set = new AnimationSet(true);
		// Same as slideInFromAbove, except the view rises from 100 px below.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 100, 0);
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		// 线性入场
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		fadeIn.setDuration(400);
		
		set.addAnimation(fadeIn);
		set.addAnimation(animation);
		view.startAnimation(set);
	}

	/**
	 * 从很远处自下而上--耗时长
	 */
	public static void slideInFromFarBelow(View view) {
		AnimationSet set = new AnimationSet(true);
		// Twice the distance and twice the timings of slideInFromBelow: 200 px, a 400 ms move and
		// an 800 ms fade.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		// 线性入场
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(400);
		fadeIn.setDuration(800);
		
		set.addAnimation(fadeIn);
		set.addAnimation(animation);
		view.startAnimation(set);
	}

	/**
	 * 渐变隐藏
	 */
	public static void fadeOut(View view) {
		// Fill-after is not set, so the view returns to full opacity when the 300 ms fade ends;
		// callers hide the view themselves if it should stay invisible.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	/**
	 * 渐渐放大
	 */
	public static void scaleIn(TextView view)
	{
		// Grows from half size to full size around the view's centre, since both pivots are 0.5 of
		// the view's own size.
		ScaleAnimation animation = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		AnimationSet set=new AnimationSet(true);
		set.addAnimation(fadeIn);
		set.addAnimation(animation);
		// A duration set on the set applies to both children. It is random, from 20 to 1019 ms, so
		// several views started together finish at different times.
		set.setDuration(random.nextInt(1000)+20);
		view.setAnimation(set);
		view.startAnimation(set);
	}

	/**
	 * 自上而下--简单
	 */
	public static void slideInFromAboveShort(View view) {
		// A plain 100 px drop-in over 500 ms, with no fade.
		TranslateAnimation slideIn = new TranslateAnimation(0, 0, -100, 0);
		// 线性入场
		slideIn.setInterpolator(new LinearInterpolator());
		slideIn.setDuration(500);
		view.startAnimation(slideIn);
	}
	
	/**
	 * 向上移动
	 */
	public static void slideOutUp(View view) {
		// Ends 100 px above the view's position. Without fill-after, the view jumps back when the
		// animation finishes.
		TranslateAnimation slideout = new TranslateAnimation(0, 0, 0, -100);
		// 线性出场
		slideout.setInterpolator(new LinearInterpolator());
		slideout.setDuration(500);
		view.startAnimation(slideout);
	}
	
	/**
	 *远处自下而上
	 */
	public static void slideInFromBelowFar(View view) {
		TranslateAnimation slideIn = new TranslateAnimation(0, 0, 200, 0);
		// 线性入场
		slideIn.setInterpolator(new LinearInterpolator());
		slideIn.setDuration(500);
		view.startAnimation(slideIn);
	}
	
	/**
	 * 向下移动
	 */
	public static void slideOutDown(View view) {
		TranslateAnimation slideout = new TranslateAnimation(0, 0, 0, 200);
		// 线性出场
		slideout.setInterpolator(new LinearInterpolator());
		slideout.setDuration(500);
		view.startAnimation(slideout);
	}

	public static void slideInAndStay(View view) {
		// The view is made visible first so the slide can be drawn. Fill-after keeps the end
		// state, which here is the view's own position.
		view.setVisibility(View.VISIBLE);
		TranslateAnimation slideIn = new TranslateAnimation(0, 0, 150, 0);
		slideIn.setFillAfter(true);
		// 线性入场
		slideIn.setInterpolator(new LinearInterpolator());
		slideIn.setDuration(400);
		view.startAnimation(slideIn);
	}
	
	public static void slideOutAndHide(View view) {
		TranslateAnimation slideout = new TranslateAnimation(0, 0, 0, 150);
		// Fill-after keeps the view drawn 150 px lower once the 400 ms slide ends.
		slideout.setFillAfter(true);
		// 线性出场
		slideout.setInterpolator(new LinearInterpolator());
		slideout.setDuration(400);
		view.startAnimation(slideout);
		view.setVisibility(View.GONE);
	}
}
