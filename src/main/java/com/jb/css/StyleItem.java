/*
 * Base style entry holding the fields that all three entry types share. Each field may be null
 * because CssParser fills it only for keys that are present with non-empty values. Getters for
 * properties that only a subtype has return null here and are overridden in TextItem and
 * ImageItem, so callers can ask for any property without checking the concrete class.
 */
package com.jb.css;

public class StyleItem {
	public Integer type = null;
	public Integer canmix = null;
	public Integer align = null;
	public Integer sizeType = null;
	public Float size = null;
	/**
	 * CssManager stores the entry under this value as its map key.
	 */
	public String name = null;
	
	public Float getWidth() {
		return null;
	}

	public Float getHeight() {
		return null;
	}

	public Integer getVertical() {
		return null;
	}

	public Integer getItalic() {
		return null;
	}

	public Integer getBold() {
		return null;
	}

	public Integer getLine() {
		return null;
	}

	public Integer getColor() {
		return null;
	}

	public Float getMarginLeft() {
		return null;
	}

	public Float getMarginRight() {
		return null;
	}

	public Float getPaddingLeft() {
		return null;
	}

	public Float getPaddingRight() {
		return null;
	}

	public Float getPaddingTop() {
		return null;
	}

	public Integer getGravity() {
		return null;
	}

	public Integer getCanmix() {
		return canmix;
	}

	public Integer getAlign() {
		return align;
	}

	public Integer getSizeType() {
		return sizeType;
	}

	public Float getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

}
