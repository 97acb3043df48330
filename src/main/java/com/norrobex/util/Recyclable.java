/*
 * Declares a single check, isRecycle, which implementers answer with true or false.
 */
package com.norrobex.util;

public interface Recyclable {
	boolean isRecycle();
}
