/*
 * Loads list images with a memory cache first and an async load second. loadImage shows a bitmap
 * already held in memory at once. Otherwise it shows the placeholder, and in modes 0 and 1 starts
 * a load and keeps the ImageView in pendingViews. onBitmapLoaded matches the loaded URL to a
 * pending view by its tag and fades the bitmap in. notifyDataSetChanged empties pendingViews, so
 * rows bound before it are no longer updated.
 */
package com.norrobex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有图片异步加载逻辑的ListViewAdapter抽象类
 *
 */
public abstract class CachedImageAdapter extends BaseListAdapter implements ImageLoader.ImageCallback {
	public Context context = null;
	private List<ImageView> pendingViews = new ArrayList<ImageView>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected void loadImage(ImageView imageView, int placeHolder, String imgUrl) {
		Bitmap image = imageLoader.getFromMemory(imgUrl);
		if (image != null) {
			// 图片在内存缓存中
			imageView.setTag(imgUrl); //打标记
			// A recycled view may still be pending from an earlier bind; removing it keeps a late
			// load from overwriting this image.
			pendingViews.remove(imageView);
			imageView.setImageBitmap(image);
		} else {
			imageView.setImageResource(placeHolder); //占位图
			// 仅在这两种列表模式下异步加载
			if (mode == 0 || mode == 1) {
				// The tag is the URL that onBitmapLoaded matches against.
				imageView.setTag(imgUrl); //打标记
				imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
				pendingViews.add(imageView); //塞入待加载下拉列表
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		pendingViews.clear();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String tag) {
		ImageView view = null;
		for (int i = 0; i < pendingViews.size(); i++) {
			view = pendingViews.get(i);
			// The first pending view tagged with this URL takes the bitmap. Views tagged with
			// other URLs stay pending.
			if (view.getTag().equals(tag)) // find this ImageView.
				break;
			view = null;
		}
		if (view == null)
			return;
		// A null bitmap leaves the placeholder, but the view is still dropped from pendingViews.
		if (bitmap != null) {
			AnimationHelper.fadeInImage(view, bitmap);
		}
		pendingViews.remove(view);
	}

	private boolean recycleEnabled = false;

	@Override
	public boolean isRecycle() {
		return recycleEnabled;
	}
}
