/*
 * Image style entry that adds width, height and gravity and returns them through the overridden
 * StyleItem getters.
 */
package com.jb.css;

public class ImageItem extends StyleItem {
	public Float width;
	public Float height;
	public Integer gravity;

	@Override
	public Float getWidth() {
		return width;
	}

	@Override
	public Float getHeight() {
		return height;
	}

	@Override
	public Integer getGravity() {
		return gravity;
	}

}
