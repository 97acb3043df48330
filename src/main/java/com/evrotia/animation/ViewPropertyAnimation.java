/*
 * Emulates the View properties alpha, rotation, scale and translation on platforms older than API
 * 11 by attaching a zero-length Animation to the view and building its Transformation from values
 * stored here. getInstance keeps one instance per view in a weak map and replaces it whenever the
 * view's current animation is no longer that instance. Each geometry setter records the old
 * bounds, changes the value, then invalidates the parent over the union of old and new bounds, so
 * both the vacated and the newly covered pixels redraw. computeBounds runs the same applyMatrix
 * that drawing uses, so the invalidated area matches what is drawn.
 */
package com.evrotia.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Accesses properties of a View through its animation matrix.
 */
public final class ViewPropertyAnimation extends Animation {
	/**
	 * True below API 11 (Honeycomb); ViewPropertyHelper reads it to choose between this emulation
	 * and the native View setters.
	 */
	public static final boolean isLegacyPlatform = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Weak keys let a collected view drop out of the map; the value reaches the view only through
	 * a WeakReference, so the entry does not keep its own key alive.
	 */
	private static final WeakHashMap<View, ViewPropertyAnimation> instances = new WeakHashMap<View, ViewPropertyAnimation>();

	private final Camera camera = new Camera();
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;
	private float alpha = 1;
	private float rotationX;
	private float rotationY;
	private float rotation;
	private float scaleX = 1;
	private float scaleY = 1;
	private float translationX;
	private float translationY;

	private final RectF previousBounds = new RectF();
	private final RectF currentBounds = new RectF();
	private final Matrix matrix = new Matrix();

	/**
	 * Held weakly so the animation never keeps the view alive; every use checks for null and does
	 * nothing once the view is gone.
	 */
	private final WeakReference<View> targetView;

	public static ViewPropertyAnimation getInstance(View view) {
		ViewPropertyAnimation instance = instances.get(view);
		// If any other animation was set on the view since, the cached one no longer drives
		// drawing, so a fresh instance with default values (alpha 1, scale 1, the rest 0) replaces
		// it.
		if (instance == null || instance != view.getAnimation()) {
			instance = new ViewPropertyAnimation(view);
			instances.put(view, instance);
		}
		return instance;
	}

	private ViewPropertyAnimation(View view) {
		super();
		// Zero duration with fill-after applies the transformation at once and keeps it after the
		// animation ends, so the last stored values stay on screen.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		targetView = new WeakReference<View>(view);
	}

	/**
	 * Alpha does not move the bounds, so only the view itself is invalidated.
	 */
	public void setAlpha(float value) {
		if (alpha != value) {
			alpha = value;
			View target = targetView.get();
			if (target != null) {
				target.invalidate();
			}
		}
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float value) {
		if (rotation != value) {
			// Bounds must be captured before the value changes so that previousBounds describes
			// the old transform; the same order holds in every geometry setter.
			captureBounds();
			rotation = value;
			invalidateBounds();
		}
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float value) {
		if (scaleX != value) {
			captureBounds();
			scaleX = value;
			invalidateBounds();
		}
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float value) {
		if (scaleY != value) {
			captureBounds();
			scaleY = value;
			invalidateBounds();
		}
	}

	public float getTranslationX() {
		return translationX;
	}

	public void setTranslationX(float value) {
		if (translationX != value) {
			captureBounds();
			translationX = value;
			invalidateBounds();
		}
	}

	public float getTranslationY() {
		return translationY;
	}

	public void setTranslationY(float value) {
		if (translationY != value) {
			captureBounds();
			translationY = value;
			invalidateBounds();
		}
	}

	private void captureBounds() {
		View target = targetView.get();
		if (target != null) {
			computeBounds(previousBounds, target);
		}
	}

	private void invalidateBounds() {
		View target = targetView.get();
		if (target != null) {
			View parent = (View)target.getParent();
			if (parent != null) {
				RectF current = currentBounds;
				computeBounds(current, target);
				current.union(previousBounds);
				// Floor and ceil round outward so partly covered pixels are redrawn, e.g. left
				// 10.4 and right 20.2 give 10 and 21.
				parent.invalidate(
						(int)Math.floor(current.left),
						(int)Math.floor(current.top),
						(int)Math.ceil(current.right),
						(int)Math.ceil(current.bottom)
				);
			}
		}
	}

	/**
	 * Produces the view's transformed rectangle in parent coordinates: map the local box through
	 * the matrix, then shift by the view's left and top.
	 */
	private void computeBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		final Matrix m = matrix;
		m.reset();
		applyMatrix(m, view);
		m.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
		// Keeps left no greater than right and top no greater than bottom before the rect is
		// unioned and rounded.
		if (bounds.right < bounds.left) {
			final float f = bounds.right;
			bounds.right = bounds.left;
			bounds.left = f;
		}
		if (bounds.bottom < bounds.top) {
			final float f = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = f;
		}
	}

	/**
	 * Builds rotation about the pivot, then scale, then translation; with hasPivot false the pivot
	 * is the view's center. Camera.getMatrix overwrites the matrix, so when any rotation is set,
	 * earlier contents are replaced.
	 */
	private void applyMatrix(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float cx = hasPivot ? pivotX : width / 2;
		final float cy = hasPivot ? pivotY : height / 2;
		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotation;
		if (rX != 0 || rY != 0 || rZ != 0) {
			Camera camera = this.camera;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-cx, -cy);
			matrix.postTranslate(cx, cy);
		}
		final float sX = scaleX;
		final float sY = scaleY;
		if (sX != 1 || sY != 1) {
			matrix.postScale(sX, sY);
			// Scaling happens about the origin, so this shift puts the pivot back. Example: width
			// 100, cx 50, sX 2 gives shift -(0.5)*(200-100) = -50; x 50 scales to 100, then
			// returns to 50.
			matrix.postTranslate(-(cx / width) * ((width * sX) - width), -(cy / height) * ((height * sY) - height));
		}
		matrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		View target = targetView.get();
		if (target != null) {
			transformation.setAlpha(alpha);
			applyMatrix(transformation.getMatrix(), target);
		}
	}
}
