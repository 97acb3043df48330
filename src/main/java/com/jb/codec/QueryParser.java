/*
 * Turns a delimited key=value string into a JSONObject.
 */
package com.jb.codec;

import org.json.JSONObject;

public class QueryParser {

	public static JSONObject parse(String result, String d) {

		JSONObject jsonObject = new JSONObject();
		try {
			String[] split = result.split(d);
			for (int i = 0; i < split.length; i++) {
				String[] parts = split[i].split("=");
				// The key is the text before the first '='. The value is everything after it, so
				// "a=b=c" maps a to "b=c". A later duplicate key overwrites an earlier one. A
				// piece with no '=' throws, which ends parsing and keeps the pairs read so far.
				jsonObject.put(parts[0], split[i].substring(parts[0].length() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
