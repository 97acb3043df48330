/*
 * Returns new byte arrays built by XORing every input byte with one key byte, or with each byte of
 * a key in turn.
 */
package com.norrobex.util;

public class ByteXorUtil {
	public static byte[] xor(byte[] bs, byte key) {
		byte[] ret = new byte[bs.length];
		for (int i = 0; i < bs.length; i++) {
			ret[i] = (byte) (bs[i] ^ key);
		}
		return ret;
	}

	/**
	 * Applying each key byte to every byte equals one XOR with all the key bytes XORed together:
	 * key {0x0F, 0xF0} gives a net 0xFF. An empty key returns bs itself.
	 */
	public static byte[] xorKey(byte[] bs, byte[] key) {
		for (int i = 0; i < key.length; i++) {
			bs = xor(bs, key[i]);
		}
		return bs;
	}

	public static byte[] xorString(byte[] bs, String skey) {
		byte[] ret = null;
		try {
			// Any exception, including a null skey, is swallowed and null is returned.
			ret = xorKey(bs, skey.getBytes("utf-8"));
		} catch (Exception e) {
		}
		return ret;
	}

	public static byte[] xorStringUtf8(byte[] bs, String skey) {
		byte[] ret = null;
		try {
			ret = xorKey(bs, skey.getBytes("utf-8"));
		} catch (Exception e) {
		}
		return ret;
	}
}
