/*
 * Spacing element parsed from JSON into dtype and num, with the TYPESET_TYPE_ constants naming
 * three kinds, 1 to 3. It has no position of its own: setX and setY do nothing, getX and getAlign
 * return 0, and it is never selectable.
 */
package com.norrobex.protocol.control.baseControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BCTypeset implements IControl,IBCInterface{
	public static final int TYPESET_TYPE_BR = 1;
	public static final int TYPESET_TYPE_BLANK = 2;
	public static final int TYPESET_TYPE_DIVIDER = 3;
	
	/**
	 * The four coordinates start at -1 until layout code assigns them.
	 */
	public int x0 = -1, y0 = -1, x1 = -1, y1 = -1;
	
	private int dtype; // 分割线类型
	private int num;  // 空格点数
	
	/**
	 * A null object leaves dtype and num at 0, outside the 1–3 used by the TYPESET_TYPE_
	 * constants.
	 */
	public BCTypeset(JSONObject jo) throws JSONException {
		if(jo != null)
		{
			try
			{
				dtype = DCBase.getInt("dtype", jo);
				num = DCBase.getInt("num", jo);
			}
			catch(JSONException e)
			{
				throw new JSONException("!!!!!BCTypeset解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType()
	{
		return BC_TYPESET;
	}

	public int getDtype()
	{
		return dtype;
	}

	public void setDtype(int dtype)
	{
		this.dtype = dtype;
	}

	public int getNum()
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public boolean isSelected(int x, int y) {
		return false;
	}

	public String getHref() {
		return null;
	}

	@Override
	public void setX(int x) {
		
	}

	@Override
	public void setY(int y) {
		
	}

	@Override
	public int getAlign() {
		return 0;
	}

	@Override
	public int getX() {
		return 0;
	}
}
