package com.jb.cache.multimap;

/**
 * Formats a text for one-line display in a list item: null becomes empty, and each run of
 * white space, line breaks included, becomes one space.
 */
public class TextFormatter {

	public static String format(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("\\s+", " ").trim();
	}
}
