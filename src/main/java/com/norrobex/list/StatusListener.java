/*
 * Receives an int display state; ListLoader sends values 0 to 3.
 */
package com.norrobex.list;

public interface StatusListener {
	void setState(int state);
}
