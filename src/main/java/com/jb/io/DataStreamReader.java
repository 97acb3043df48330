/*
 * Reads little-endian integers, chars and strings from the stream in the public input field, which
 * must be set before any read. It keeps a running count of consumed bytes in bytesRead. The
 * fixed-width reads throw EOFException when any needed byte is missing, and close resets the count
 * to zero.
 */
package com.jb.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DataStreamReader {
    public InputStream input;
    public DataStreamReader() {
    }

	public long bytesRead = 0;

	public final int readBytes(byte b[]) throws IOException {
		// The count grows by the full array length before reading, so a short read or end of
		// stream still adds b.length; the range overload below adds only what was read.
		bytesRead += b.length;
		return input.read(b, 0, b.length);
	}

	public final int readBytes(byte b[], int start, int len) throws IOException {
		int n = input.read(b, start, len);
		if (n > 0)
			bytesRead += n;
		return n;
	}

	public final byte readByte() throws IOException {
		int ch = input.read();
		// The byte is counted even when the stream has ended and the read throws.
		bytesRead++;
		if (ch < 0) {
			throw new EOFException();
		}
		return (byte) (ch);
	}

	public final short readShort() throws IOException {
		int ch1 = input.read();
		int ch2 = input.read();
		bytesRead += 2;
		// The OR is negative only when at least one read returned -1 at end of stream.
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		// The first byte is the low byte, so bytes 0x34 then 0x12 give 0x1234.
		return (short) ((ch1 << 0) + (ch2 << 8));
	}

	public final char readChar() throws IOException {
		int ch1 = input.read();
		int ch2 = input.read();
		bytesRead += 2;
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		return (char) ((ch1 << 0) + (ch2 << 8));
	}

	public final int readInt() throws IOException {
		int ch1 = input.read();
		int ch2 = input.read();
		int ch3 = input.read();
		int ch4 = input.read();
		bytesRead += 4;
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		return ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
	}

	public final int skipBytes(long l) throws IOException {
		int i = 0;
		while (i < l) {
			// skip may move less than asked, so the loop repeats until l bytes are passed or skip
			// returns 0 or less; the total is returned as an int.
			int j = (int) input.skip(l - i);
			if (j <= 0)
				break;
			bytesRead += j;
			i += j;
		}
		return i;
	}

	public final String readString(int length) {
		if (length < 0) {
			length = 0;
		}
		StringBuffer str = new StringBuffer(length);
		// length counts bytes and each char takes two, so length 7 gives 3 chars and the odd byte
		// is never read; a failed read is printed and adds no char.
		for (int i = 0; i < length / 2; ++i) {
			try {
				str.append(readChar());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str.toString();
	}

	public void close() throws IOException {
		input.close();
		bytesRead = 0;
	}
}
