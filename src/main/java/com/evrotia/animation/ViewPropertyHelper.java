/*
 * Gives callers one set of static getters and setters for a view's alpha, rotation, scale and
 * translation that work on every platform level. Each method checks
 * ViewPropertyAnimation.isLegacyPlatform and either goes through the per-view
 * ViewPropertyAnimation instance or calls the native View method through the nested helper. On the
 * legacy path the values live in the animation, not in the view, so reads and writes must both go
 * through this class to stay consistent.
 */
package com.evrotia.animation;

import android.annotation.TargetApi;
import android.view.View;

public final class ViewPropertyHelper {
	public static void setAlpha(View target, float alpha) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setAlpha(alpha);
		} else {
			Api11Helper.setAlpha(target, alpha);
		}
	}

	/**
	 * On legacy platforms even this getter goes through getInstance, which attaches a new
	 * animation if the view's current one is different, so a read can replace another running
	 * animation and return the default 0.
	 */
	public static float getRotation(View target) {
		return ViewPropertyAnimation.isLegacyPlatform
				? ViewPropertyAnimation.getInstance(target).getRotation()
				: Api11Helper.getRotation(target);
	}

	public static void setRotation(View target, float rotation) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setRotation(rotation);
		} else {
			Api11Helper.setRotation(target, rotation);
		}
	}

	/**
	 * Returns 1 on the legacy path when no value was set, because a fresh animation starts at
	 * scale 1.
	 */
	public static float getScaleX(View target) {
		return ViewPropertyAnimation.isLegacyPlatform
				? ViewPropertyAnimation.getInstance(target).getScaleX()
				: Api11Helper.getScaleX(target);
	}

	public static void setScaleX(View target, float scaleX) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setScaleX(scaleX);
		} else {
			Api11Helper.setScaleX(target, scaleX);
		}
	}

	public static float getScaleY(View target) {
		return ViewPropertyAnimation.isLegacyPlatform
				? ViewPropertyAnimation.getInstance(target).getScaleY()
				: Api11Helper.getScaleY(target);
	}

	public static void setScaleY(View target, float scaleY) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setScaleY(scaleY);
		} else {
			Api11Helper.setScaleY(target, scaleY);
		}
	}

	public static float getTranslationX(View target) {
		return ViewPropertyAnimation.isLegacyPlatform
				? ViewPropertyAnimation.getInstance(target).getTranslationX()
				: Api11Helper.getTranslationX(target);
	}

	public static void setTranslationX(View target, float translationX) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setTranslationX(translationX);
		} else {
			Api11Helper.setTranslationX(target, translationX);
		}
	}

	public static float getTranslationY(View target) {
		return ViewPropertyAnimation.isLegacyPlatform
				? ViewPropertyAnimation.getInstance(target).getTranslationY()
				: Api11Helper.getTranslationY(target);
	}

	public static void setTranslationY(View target, float translationY) {
		if (ViewPropertyAnimation.isLegacyPlatform) {
			ViewPropertyAnimation.getInstance(target).setTranslationY(translationY);
		} else {
			Api11Helper.setTranslationY(target, translationY);
		}
	}

	/**
	 * Calls to View methods added in API 11 sit in this nested class, which is only touched on the
	 * non-legacy branch, so older runtimes never need to resolve them. TargetApi only quiets the
	 * lint check; the runtime guard is the isLegacyPlatform test in each caller.
	 */
	@TargetApi(11)
	private static final class Api11Helper {
		static void setAlpha(View target, float alpha) {
			target.setAlpha(alpha);
		}
		static float getRotation(View target) {
			return target.getRotation();
		}
		static void setRotation(View target, float rotation) {
			target.setRotation(rotation);
		}
		static float getScaleX(View target) {
			return target.getScaleX();
		}
		static void setScaleX(View target, float scaleX) {
			target.setScaleX(scaleX);
		}
		static float getScaleY(View target) {
			return target.getScaleY();
		}
		static void setScaleY(View target, float scaleY) {
			target.setScaleY(scaleY);
		}
		static float getTranslationX(View target) {
			return target.getTranslationX();
		}
		static void setTranslationX(View target, float translationX) {
			target.setTranslationX(translationX);
		}
		static float getTranslationY(View target) {
			return target.getTranslationY();
		}
		static void setTranslationY(View target, float translationY) {
			target.setTranslationY(translationY);
		}
	}
}
