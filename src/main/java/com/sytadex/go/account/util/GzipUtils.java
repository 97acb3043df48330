/*
 * Compresses and decompresses whole byte arrays in memory with GZIP. decompress reads the stream
 * to its end through readFully, which drains it with copyStream's 4096-byte buffer loop into a
 * growing byte array.
 */
package com.sytadex.go.account.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
	

	/**
	 * gzip压缩
	 */
	public static byte[] compress(byte[] b) throws Exception {
		// 1000 is only the starting capacity; the buffer grows as needed.
		ByteArrayOutputStream bi = new ByteArrayOutputStream(1000);
		GZIPOutputStream go = null;
		try {
			go = new GZIPOutputStream(bi);
			go.write(b);
			go.flush();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (go != null) {
				try {
					// Closing the GZIP stream writes its trailer, so the bytes are taken only
					// after the finally block; an exception thrown by close is swallowed.
					go.close();
				} catch (Exception e) {
				}
				go = null;
			}
		}
		return bi.toByteArray();
	}

	/**
	 * gzip解压缩
	 */
	public static byte[] decompress(byte[] b) throws Exception {
		ByteArrayInputStream bi = null;
		GZIPInputStream bo = null;
		byte[] res = null;
		try {
			bi = new ByteArrayInputStream(b);
			bo = new GZIPInputStream(bi);
			// A bad header or corrupt data raises an IOException from GZIPInputStream, which is
			// rethrown once the finally block has closed both streams.
			res = GzipUtils.readFully(bo);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (bi != null) {
				bi.close();
			}
			if (bo != null) {
				bo.close();
			}
		}
		return res;
	}

	public static int copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] tmp = new byte[4096];
		int total = 0;

		int count;
		// read returns -1 only at the end of the stream; total is an int, so a stream longer than
		// Integer.MAX_VALUE bytes overflows the count.
		while ((count = input.read(tmp)) != -1) {
			output.write(tmp, 0, count);
			total += count;
		}

		return total;

	}

	public static byte[] readFully(InputStream input) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		GzipUtils.copyStream(input, stream);
		return stream.toByteArray();
	}
}
