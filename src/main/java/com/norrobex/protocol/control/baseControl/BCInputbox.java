package com.norrobex.protocol.control.baseControl;

import android.widget.EditText;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An input box of a server page (10006). x, y, w, h are set by ProtocolLayout, and textView by
 * the page view that shows it.
 */
public class BCInputbox implements IControl, IBCInterface {

	public int x, y, w, h;
	public EditText textView;

	private String name;
	private String value;
	private int align;
	private int valuetype;
	private int row;
	private int col;
	private int length;
	private int fontsize;

	public BCInputbox(JSONObject jo) throws JSONException {
		if (jo != null) {
			try {
				name = DCBase.getString("name", jo);
				align = DCBase.getInt("align", jo);
				value = DCBase.getString("value", jo);
				valuetype = DCBase.getInt("valuetype", jo);
				row = DCBase.getInt("row", jo);
				col = DCBase.getInt("col", jo);
				length = DCBase.getInt("length", jo);
				fontsize = DCBase.getInt("fontsize", jo, -1);
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCInputbox解释异常!!!!!");
			}
		}
	}

	public int getType() {
		return BC_INPUT_BOX;
	}

	public int getAlign() {
		return align;
	}

	public boolean isSelected(int x, int y) {
		return false;
	}

	public String getHref() {
		return null;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getValuetype() {
		return valuetype;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getLength() {
		return length;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
}
