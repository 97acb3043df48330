/*
 * Parses a button from JSON into text, alignment, font size, link, size strings and an optional
 * image, then holds layout coordinates that outside code fills in. A tap counts only when a link
 * is present and the point lies strictly inside the x, y, w, h box.
 */
package com.norrobex.protocol.control.baseControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BCButton implements IControlWithPic, IBCInterface {
	// 文字，按钮
	public int x, y, w, h;
	public int textX,textY;
	public int right;
	public int bottom;

	/**
	 * Never read from JSON here, so these stay not bold and opaque black unless a subclass such as
	 * BCCountdown assigns them.
	 */
	protected int isbold=0;
	protected int color=0xff000000;
	protected String value;// 值
	private int align; // 对齐方式 1-左对齐 2-居中 3-右对齐
	private BCImage pic;
	private int fontsize = 0;
	private String href;
	private String width;  
	private String height;
	
	public BCButton(JSONObject jo) throws JSONException {
		if (jo != null) {
			try {
				value = DCBase.getString("value", jo);
				align = DCBase.getInt("align", jo);
				pic = DCBase.getBCImage(jo);
				fontsize = DCBase.getInt("fontsize", jo);
				href = DCBase.getString("href", jo);
				width = DCBase.getString("width", jo);
				height = DCBase.getString("height", jo);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCButton解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType() {
		return BC_BUTTON;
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


	public BCImage getPic() {
		return pic;
	}

	public void setPic(BCImage pic) {
		this.pic = pic;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {

		// Zero is raised to 1, but the constructor writes the field directly, so a parsed font
		// size of 0 stays 0 until this setter is called.
		if (fontsize == 0)
			this.fontsize = 1;
		else
			this.fontsize = fontsize;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}


	@Override
	public int getImageCount() {
		// Always reports one image, and getImage returns pic for any index, even when pic is null.
		return 1;
	}
	@Override
	public BCImage getImage(int index) {
		return pic;
	}

	@Override
	public boolean isSelected(int x1, int y1) {
		if (href == null || href.length() == 0) {
			return false;
		}
		// Example: with x=10 and w=100, taps at x1=10 or 110 miss and 11 through 109 hit, since
		// both bounds are strict.
		return x < x1 && x1 < x + w && y < y1 && y1 < y + h;
	}
	@Override
	public void setX(int x) {
		this.x=x;
	}
	@Override
	public void setY(int y) {
		this.y=y;
		
	}
	@Override
	public int getX() {
		return x;
	}
	public boolean isBold(){
		return isbold==1;
	}
	public long getColor(){
		return (long)color;
	}
	
}
