/*
 * Checks a payment result string's RSA signature. It splits the string on ';' and takes the
 * "result" value, dropping its first and last characters. The signed text is everything before
 * "&sign_type=". The same value split on '&' supplies sign_type and sign with quotes removed.
 */
package com.jb.codec;

import org.json.JSONObject;

public class AlipayResult {

	String result;

	public AlipayResult(String result) {
		this.result = result;
	}

	/**
	 * Returns 2 when verified and 1 when sign_type is not RSA or verification fails. It returns 0
	 * on any exception, such as a missing key or an absent "&sign_type=", which makes indexOf -1
	 * and substring throw.
	 */
	public int checkSignature() {
		try {
			JSONObject jsonObject = QueryParser.parse(result, ";");
			String result = jsonObject.getString("result");
			result = result.substring(1, result.length() - 1);
			int indexOf = result.indexOf("&sign_type=");
			String signStr = result.substring(0, indexOf);
			JSONObject sign = QueryParser.parse(result, "&");
			String sign_type = sign.getString("sign_type");
			sign_type = sign_type.replace("\"", "");
			String signature = sign.getString("sign");
			signature = signature.replace("\"", "");
			if (!sign_type.equalsIgnoreCase("RSA")) {
				return 1;
			}
			boolean verfify = RsaVerifier.verifyRsa(signStr, signature, RecJumper.RSA_PUBLIC_KEY);
			if (!verfify) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return 2;
	}
}
