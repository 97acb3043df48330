/*
 * Parses link text, alignment, font size and target from JSON. Layout code then fills subStrings
 * and subStringLocations with one row per wrapped piece, and the hit test walks those rows.
 */
package com.norrobex.protocol.control.baseControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BCHyperlink implements IControl, IBCInterface {
	public String[] subStrings = null;
	/**
	 * Each row holds x, bottom y and width of one text piece. setX, setY, getX and isSelected
	 * index it, so it must be filled before any of them is called.
	 */
	public int[][] subStringLocations = null;

	private String value;// 值
	private int align; // 对齐方式 1-左对齐 2-居中 3-右对齐
	private int fontsize; // 文字大小
	private String href; // 超链接
	public int lineSpace;

	public BCHyperlink(JSONObject jo) throws JSONException {
		if (jo != null) {
			try {
				value = DCBase.getString("value", jo);
				align = DCBase.getInt("align", jo);
				fontsize = DCBase.getInt("fontsize", jo);
				href = DCBase.getString("href", jo);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCHyperlink解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType() {
		return BC_HYPERLINK;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getImageCount() {
		return 0;
	}

	public BCImage getImage(int index) {
		return null;
	}

	public boolean isSelected(int x, int y) {
		if (href == null || href.length() == 0) {
			return false;
		}
		boolean isInter = false;
		// Each piece's box starts fontsize above its stored y and is fontsize plus lineSpace tall.
		// Example: with fontsize 20, lineSpace 4 and row {10, 50, 100}, a tap hits for x from 11
		// to 109 and y from 31 to 53.
		int lineH = getFontsize() + lineSpace;
		int len = this.subStringLocations.length;
		int txh = getFontsize();
		for (int i = 0; i < len; i++) {
			int x1 = subStringLocations[i][0];
			int y1 = subStringLocations[i][1] - txh;
			int w = subStringLocations[i][2];
			int h = lineH;
			if (x1 < x && x < x1 + w && y1 < y && y < y1 + h) {
				isInter = true;
				break;
			}
		}
		return isInter;
	}

	@Override
	public void setX(int x) {
		// Moves only the first piece; later rows keep their own positions.
		subStringLocations[0][0]=x;
	}

	@Override
	public void setY(int y) {
		subStringLocations[0][1] = y;
	}

	@Override
	public int getX() {
		return subStringLocations[0][0];
	}
}
