/*
 * Mutable pair of text, empty by default, and an untyped object, null by default.
 */
package com.norrobex.view;

public class StateHolder {
	public String text = "";
	public Object data = null;
}
