/*
 * Text style entry that adds the vertical, italic, bold, line and color integers and the margin
 * and padding floats. Each is exposed by overriding the matching StyleItem getter and stays null
 * when CssParser found its key absent or empty.
 */
package com.jb.css;

public class TextItem extends StyleItem {
	public Integer vertical;
	public Integer italic;
	public Integer bold;
	public Integer line;
	public Integer color;
	public Float marginLeft;
	/**
	 * Filled from the JSON key marginrigth, spelled as written there.
	 */
	public Float marginRight;
	public Float paddingLeft;
	public Float paddingRight;
	public Float paddingTop;

	@Override
	public Integer getVertical() {
		return vertical;
	}

	@Override
	public Integer getItalic() {
		return italic;
	}

	@Override
	public Integer getBold() {
		return bold;
	}

	@Override
	public Integer getLine() {
		return line;
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public Float getMarginLeft() {
		return marginLeft;
	}

	@Override
	public Float getMarginRight() {
		return marginRight;
	}

	@Override
	public Float getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public Float getPaddingRight() {
		return paddingRight;
	}

	@Override
	public Float getPaddingTop() {
		return paddingTop;
	}

}
