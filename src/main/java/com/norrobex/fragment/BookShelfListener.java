/*
 * Marker interface with no methods, implemented by the bookshelf fragment.
 */
package com.norrobex.fragment;

public interface BookShelfListener {
}
