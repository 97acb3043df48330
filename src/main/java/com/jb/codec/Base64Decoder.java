/*
 * Decodes standard Base64 text, built from A-Z, a-z, 0-9, '+' and '/' with '=' padding, into
 * bytes. It returns null for any malformed input rather than throwing.
 */
package com.jb.codec;

public final class Base64Decoder {

	private static final byte[] decodeTable;
	private static final char[] encodeTable;
	static {
		// decodeTable maps each ASCII code to its 6-bit value 0..63, or to -1 when the code is
		// outside the alphabet.
		decodeTable = new byte[128];
		encodeTable = new char[64];
		for (int i = 0; i < 128; i++)
			decodeTable[i] = -1;

		for (int i = 90; i >= 65; i--)
			decodeTable[i] = (byte) (i - 65);

		for (int i = 122; i >= 97; i--)
			decodeTable[i] = (byte) ((i - 97) + 26);

		for (int i = 57; i >= 48; i--)
			decodeTable[i] = (byte) ((i - 48) + 52);

		decodeTable[43] = 62;
		decodeTable[47] = 63;
		for (int i = 0; i <= 25; i++)
			encodeTable[i] = (char) (65 + i);

		int pos = 26;
		int offset = 0;
		do {
			if (pos > 51)
				break;
			encodeTable[pos] = (char) (97 + offset);
			pos++;
			offset++;
		} while (true);
		int digitPos = 52;
		int digit = 0;
		do {
			if (digitPos > 61)
				break;
			encodeTable[digitPos] = (char) (48 + digit);
			digitPos++;
			digit++;
		} while (true);
		encodeTable[62] = 43;
		encodeTable[63] = 47;
	}

	private static boolean isWhitespace(char c) {
		return c == 32 || c == 13 || c == 10 || c == 9;
	}

	private static boolean isPadding(char c) {
		return c == 61;
	}

	private static boolean isBase64Char(char c) {
		// The range check keeps non-ASCII characters from indexing past the 128-entry table.
		return c < '\200' && decodeTable[c] != -1;
	}

	/**
	 * null input gives null. Input that is empty after whitespace removal gives an empty array.
	 */
	public static byte[] decode(String s) {
		if (s == null)
			return null;
		char chars[] = s.toCharArray();
		// Spaces, CR, LF and tabs are squeezed out in place. Only the first length chars are read
		// after this.
		int length = removeWhitespace(chars);
		if (length % 4 != 0)
			return null;
		int quadCount = length / 4;
		if (quadCount == 0)
			return new byte[0];
		byte decoded[] = new byte[quadCount * 3];
		int inIndex = 0;
		int outIndex = 0;
		int quad;
		int pos1;
		int pos2;
		int pos3;
		int pos4;
		// Every quad but the last must be four alphabet characters, so '=' here returns null.
		for (quad = 0; quad < quadCount - 1; quad++) {
			pos1 = inIndex + 1;
			char c1 = chars[inIndex];
			if (!isBase64Char(c1))
				return null;
			pos2 = pos1 + 1;
			char c2 = chars[pos1];
			if (!isBase64Char(c2))
				return null;
			pos3 = pos2 + 1;
			char c3 = chars[pos2];
			if (!isBase64Char(c3))
				return null;
			inIndex = pos3 + 1;
			char c4 = chars[pos3];
			if (!isBase64Char(c4))
				return null;
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			byte b4 = decodeTable[c4];
			pos4 = outIndex + 1;
			// Four 6-bit values pack into three bytes. For example, values 19 and 22 give
			// (19<<2)|(22>>4) = 76|1 = 77 for the first byte.
			decoded[outIndex] = (byte) ((b1 << 2) | (b2 >> 4));
			pos3 = pos4 + 1;
			decoded[pos4] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
			outIndex = pos3 + 1;
			decoded[pos3] = (byte) ((b3 << 6) | b4);
		}

		// The last quad is either four alphabet characters (3 bytes), "xx==" (1 byte) or "xxx=" (2
		// bytes). Any other shape returns null.
		pos1 = inIndex + 1;
		char c = chars[inIndex];
		if (isBase64Char(c)) {
			pos2 = pos1 + 1;
			char c1 = chars[pos1];
			if (isBase64Char(c1)) {
				inIndex = pos2 + 1;
				byte first = decodeTable[c];
				byte second = decodeTable[c1];
				char c2 = chars[pos2];
				char c3 = chars[inIndex];
				if (isBase64Char(c2) && isBase64Char(c3)) {
					byte third = decodeTable[c2];
					byte fourth = decodeTable[c3];
					pos3 = outIndex + 1;
					decoded[outIndex] = (byte) ((first << 2) | (second >> 4));
					pos4 = pos3 + 1;
					decoded[pos3] = (byte) (((second & 0xf) << 4) | ((third >> 2) & 0xf));
					decoded[pos4] = (byte) ((third << 6) | fourth);
					return decoded;
				}
				// The low 4 bits of the second value are dropped, so they must be zero.
				if (isPadding(c2) && isPadding(c3)) {
					if ((second & 0xf) != 0)
						return null;
					byte result[] = new byte[quad * 3 + 1];
					System.arraycopy(decoded, 0, result, 0, quad * 3);
					result[outIndex] = (byte) ((first << 2) | (second >> 4));
					return result;
				}
				// The low 2 bits of the third value are dropped, so they must be zero.
				if (!isPadding(c2) && isPadding(c3)) {
					byte third = decodeTable[c2];
					if ((third & 3) != 0)
						return null;
					byte result[] = new byte[quad * 3 + 2];
					System.arraycopy(decoded, 0, result, 0, quad * 3);
					result[outIndex] = (byte) ((first << 2) | (second >> 4));
					result[outIndex + 1] = (byte) (((second & 0xf) << 4) | ((third >> 2) & 0xf));
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Compacts the array in place and returns the new logical length. Chars after that length are
	 * left stale.
	 */
	private static int removeWhitespace(char chars[]) {
		if (chars == null)
			return 0;
		int count = 0;
		char source[] = chars;
		int length = source.length;
		int index = 0;
		do {
			if (index >= length)
				break;
			char c = source[index];
			if (!isWhitespace(c)) {
				chars[count] = chars[index];
				count++;
			}
			index++;
		} while (true);
		return count;
	}

}
