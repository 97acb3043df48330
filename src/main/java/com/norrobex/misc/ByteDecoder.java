package com.norrobex.misc;

/**
 * Decodes the payload of a data control (DC) in a protocol frame. The payload bytes are the
 * JSON text itself, so they are returned as they are.
 */
public class ByteDecoder {

	public static byte[] decode(byte[] data) {
		return data;
	}
}
