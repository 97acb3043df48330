/*
 * Joins name=value pairs in list order with '&' and returns the SHA-1 hex of that string as a
 * 40-character signature.
 */
package com.jb.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description 参数加密
 */
public class ParamSigner {

	public static String buildSignedQuery(List<NameValuePair> params) {

		/**
		 * 1.构造待加密的参数串 format=key=value&key=value...
		 * 
		 */
		StringBuilder paramsStr = new StringBuilder();

		int i = 0;
		for (; i < params.size() - 1; i++) {
			paramsStr.append(params.get(i).getName());
			paramsStr.append('=');
			paramsStr.append(params.get(i).getValue());
			paramsStr.append('&');
		}

		// The last pair is written after the loop so that no trailing '&' appears. The list must
		// hold at least one pair, or get(0) throws.
		paramsStr.append(params.get(i).getName());
		paramsStr.append('=');
		paramsStr.append(params.get(i).getValue());

		/**
		 * 2.加密，使用SHA1算法，得到40位长度字符串
		 */
		String paramValue = NetUtils.sha1Hex(paramsStr.toString());

		return paramValue;
	}
}
