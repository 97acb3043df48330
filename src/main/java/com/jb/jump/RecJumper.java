package com.jb.jump;

/**
 * Holds the base URL of the jump links that the start data (funid -1, item 23) sends.
 */
public class RecJumper {
	public static String baseUrl;
}
