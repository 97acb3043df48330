/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.norrobex.util;

public class Reserved
{
}
