/*
 * Rewrites a .jpg URL into its "_hd" or "_low" variant.
 */
package com.norrobex.util;

public class ImageUrlConverter {
	public static String toHdUrl(String url) {
		String ret = url;
		if (url == null) {
			ret = null;
		} else if (url.indexOf("_hd.jpg") > 1) {
			// already hd
		} else if (url.indexOf("_low.jpg") > 1) {
			ret = url.replace("_low.jpg", "_hd.jpg");
		} else {
			// replace rewrites every ".jpg" in the string: "a/b.jpg" becomes "a/b_hd.jpg".
			ret = url.replace(".jpg", "_hd.jpg");
		}
		return ret;

	}

	public static String toLowUrl(String url) {
		String ret = url;
		if (url == null) {
			ret = null;
		} else if (url.indexOf("_low.jpg") > 1) {
			// already low
		} else if (url.indexOf("_hd.jpg") > 1) {
			// "x_hd.jpg" becomes "x_low.jpg"; a null url returns null.
			ret = url.replace("_hd.jpg", "_low.jpg");
		} else {
			ret = url.replace(".jpg", "_low.jpg");
		}
		return ret;
	}
}
