/*
 * Decompresses zlib data with java.util.zip.Inflater, and rewrites two-byte little-endian code
 * units as three-byte UTF-8 sequences. inflate returns an empty array if setup fails and returns
 * the input unchanged if inflation throws.
 */
package com.jb.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public class InflateUtils {

    public static byte[] inflate(byte[] buffer) {
		byte[] result = new byte[0];
		try {
			Inflater decompresser = new Inflater();
			decompresser.reset();
			decompresser.setInput(buffer);

			// The output buffer starts at the compressed size and grows as needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);

			byte[] buf = new byte[1024];

			try {
				while (!decompresser.finished()) {
					int i = decompresser.inflate(buf);
					bos.write(buf, 0, i);
					// Inflater returns 0 when it needs more input or a dictionary, so truncated
					// data ends the loop here instead of spinning forever.
					if (i == 0) {
						break;
					}
				}
				result = bos.toByteArray();
			} catch (Exception e) {
				result = buffer;
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			decompresser.end();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }

	// converts little-endian two-byte code units into three-byte UTF-8 sequences
	public static byte[] expandPairs(byte[] gb) {
		// Three output bytes for each whole pair; an odd trailing byte is dropped, so 5 input
		// bytes give 6 output bytes.
		byte[] utf = new byte[gb.length / 2 * 3];
		int i = 0, j = 0;
		while (i < utf.length && j + 1 < gb.length) {
			byte h = gb[j++];
			byte l = gb[j++];
			byte[] c = utf8Triple(h, l);
			utf[i++] = c[0];
			utf[i++] = c[1];
			utf[i++] = c[2];
		}
		return utf;
	}

	// encodes the code unit (l << 8 | h) as a three-byte UTF-8 sequence
	public static byte[] utf8Triple(byte h, byte l) {
		byte[] c = new byte[3];

		int[] gbs = new int[2];
		gbs[0] = (h & 0xff);
		gbs[1] = (l & 0xff);

		// Worked example: h 0x2D and l 0x4E form unit 0x4E2D, giving 0xE4, then 0x80 | (0x0E << 2)
		// = 0xB8, then 0x80 | 0x2D = 0xAD. The + binds tighter than |, so the two parts of the
		// middle byte are added before the OR.
		c[0] = (byte) (0xe0 | ((gbs[1] & 0xf0) >> 4));
		c[1] = (byte) (0x80 | ((gbs[1] & 0x0f) << 2) + ((gbs[0] & 0xc0) >> 6));
		c[2] = (byte) (0x80 | (gbs[0] & 0x3f));
		return c;
	}

}
