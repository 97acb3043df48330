/*
 * Declares an empty class with no members or behaviour.
 */
package com.norrobex.misc;

public class MiscHelper {
}
