/*
 * Checks a SHA1withRSA signature over the UTF-8 bytes of the signed text. The key and the
 * signature are both Base64 text, and the key is decoded as an X.509 public key.
 */
package com.jb.codec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaVerifier {

	public static boolean verifyRsa(String sign, String signature, String key) {

		boolean result = false;
		try {
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			// 获取pk
			byte[] encodedKey = Base64Decoder.decode(key);
			PublicKey pk = keyf.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signetcheck = Signature.getInstance("SHA1WithRSA");
			signetcheck.initVerify(pk);
			signetcheck.update(sign.getBytes("utf-8"));
			// Any failure, including a null result from the decoder, is caught and leaves the
			// result false.
			result = signetcheck.verify(Base64Decoder.decode(signature));
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
}
