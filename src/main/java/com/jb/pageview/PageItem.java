package com.jb.pageview;

import android.graphics.Rect;

import com.jb.text.layout.PageRenderer;

/**
 * 页面槽位：一个排好版的页面及其在视图中的位置。
 */
public class PageItem {

	private PageRenderer renderer = null;

	private float left = 0;
	private float top = 0;
	private float right = 0;
	private float bottom = 0;

	private float width = 0;
	private float height = 0;

	/** 可见区域 */
	private Rect rect = new Rect();

	public PageItem() {
	}

	public PageRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(PageRenderer renderer) {
		this.renderer = renderer;
	}

	public PageRenderer getPage() {
		return renderer;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** 页面左边相对视图的水平位移 */
	public float getOffsetX() {
		return left;
	}

	/** 页面右边缘的位置 */
	public float getRightEdge() {
		return left + width;
	}

	public Rect getRect() {
		return rect;
	}

	public void layout(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
		rect.set((int) l, (int) t, (int) r, (int) b);
	}

	public void measureWidth(int w) {
		width = w;
		right = left + w;
	}

	public void measureHeight(int h) {
		height = h;
		bottom = top + h;
	}
}
