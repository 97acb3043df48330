/*
 * Plain styled text parsed from JSON: value, alignment, long colour, font size and bold flag. It
 * is never clickable, since isSelected always returns false and getHref returns null. Layout code
 * fills subStringLocations, whose first row the position methods read and write.
 */
package com.norrobex.protocol.control.baseControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BCText implements IControl, IBCInterface {

  public String[] subStrings = null;
  public int[][] subStringLocations = null;

  private String value;
  private int align;

  private long color;

  private int fontsize;

  private int isbold;

  public boolean isSelected(int x, int y) {
    return false;
  }

  /**
   * Only 1 counts as bold; 0, 2 or any other value is treated as regular.
   */
  public boolean isBold() {
    return isbold == 1;
  }

  public BCText(JSONObject jo) throws JSONException {
    if (jo != null) {
      try {
        value = DCBase.getString("value", jo);
        align = DCBase.getInt("align", jo);
        // Colour is read as a long here, whereas BCButton keeps an int and widens it in getColor.
        color = DCBase.getLong("color", jo);
        fontsize = DCBase.getInt("fontsize", jo);
        isbold = DCBase.getInt("isbold", jo);
      } catch (JSONException e) {
        throw new JSONException("!!!!!BCText解释异常!!!!!");
      }
    }
  }

  public int getType() {
    return BC_TEXT;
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

  public long getColor() {
    return color;
  }

  public void setColor(long color) {
    this.color = color;
  }

  public int getFontsize() {
    return fontsize;
  }

  public void setFontsize(int fontsize) {
    this.fontsize = fontsize;
  }

  public int getIsbold() {
    return isbold;
  }

  public void setIsbold(int isbold) {
    this.isbold = isbold;
  }

  public String getHref() {
    return null;
  }

  @Override
  public void setX(int x) {
    // Needs subStringLocations with at least one row; only the first piece moves.
    subStringLocations[0][0] = x;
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
