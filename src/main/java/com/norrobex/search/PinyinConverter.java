package com.norrobex.search;

import java.io.UnsupportedEncodingException;

/**
 * Turns an input into the pinyin letters the search suggestions match against: Latin letters
 * and digits stay as they are, and each common Chinese character (GB2312 level 1, which is
 * ordered by pinyin) gives the initial of its pinyin. Other characters stay as they are.
 */
public class PinyinConverter {

	/** GB2312 area-position codes where each initial starts; the last entry ends level 1. */
	private static final int[] SECTION_STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	public String toPinyin(String input) {
		StringBuilder sb = new StringBuilder();
		if (input == null) {
			return "";
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			char initial = c < 0x80 ? 0 : initialOf(c);
			sb.append(initial != 0 ? initial : c);
		}
		return sb.toString();
	}

	private char initialOf(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length < 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
				return INITIALS[i];
			}
		}
		return 0;
	}
}
