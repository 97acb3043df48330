/*
 * Holds a width and height in static fields shared across the process.
 */
package com.jb.util;

public class Dimensions
{
	public static int width;
	public static int height;
}
