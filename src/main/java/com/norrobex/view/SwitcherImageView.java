/*
 * An ImageView that always handles its own clicks and passes its current tag, cast to T, to an
 * OnClickSwitchListener. ImageItem holds one image source (a resource id, a drawable or a bitmap)
 * plus a tag, and applies both to a view. A Handler on the main looper applies any ImageItem sent
 * as a message's obj, so images are set on the UI thread.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SwitcherImageView<T> extends ImageView implements View.OnClickListener {
	private OnClickSwitchListener<T> switchClickListener;
	private OnSwitchingStateListener switchingStateListener;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other message payload is ignored, and so is the result of apply.
			if (msg.obj != null && msg.obj instanceof ImageItem) {
				((ImageItem) msg.obj).apply();
			}
		}
	};
	private List<ImageItem<T>> items = new ArrayList<SwitcherImageView<T>.ImageItem<T>>();
	private int index = 0;
	/**
	 * Defaults to 5000 ms and is changed only by setDelayMillis.
	 */
	private long delayMillis = 5000;

	public SwitcherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitcherImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}
	
	@Override
	@Deprecated
	public void setOnClickListener(OnClickListener l) {
		// The passed listener is never installed; this view stays its own click handler, and
		// callers use setOnClickSwitchListener instead.
		super.setOnClickListener(this);
	}
	
	public void setOnClickSwitchListener(OnClickSwitchListener<T> l) {
		this.switchClickListener = l;
	}
	
	public void setOnSwitchingStateListener(OnSwitchingStateListener l) {
		this.switchingStateListener = l;
	}

	@Override
	public void onClick(View v) {
		if (switchClickListener != null) {
			T tag = null;
			Object objTag = getTag();
			if (objTag != null) {
				// Unchecked cast: a tag of another type only fails where the listener uses it as
				// T.
				tag = (T) objTag;
			}
			switchClickListener.onSwitchClick(v, tag);
		}
	}

	public static interface OnSwitchingStateListener {
	}
	
	public static interface OnClickSwitchListener<T> {
		void onSwitchClick(View v, T tag);
	}
	
	private class ImageItem<T> {
		private T tag;
		private Bitmap bitmap;
		private int resId;
		private Drawable drawable;
		SwitcherImageView view;
		
		public boolean apply() {
			// Returns false, changing nothing, when no source is set. Sources are applied in the
			// order resource, drawable, bitmap, so when several are set the bitmap wins. view must
			// be assigned before this is called.
			if (!(resId == 0 && bitmap == null && drawable == null)) {
				if (resId != 0) {
					view.setImageResource(resId);
				}
				if (drawable != null) {
					view.setImageDrawable(drawable);
				}
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
				view.setTag(tag);
				return true;
			} else {
				return false;
			}
		}
		
		
	}
}
