/*
 * Guesses a file's character set from its first 1024 bytes, or returns null when the file cannot
 * be read or holds under three bytes. pickEncoding tries the byte-order marks first, then
 * well-formed UTF-8, then GB2312 and GBK byte-pair statistics. It answers GBK when nothing else
 * fits.
 */
package com.jb.cache.reader;

import java.io.FileInputStream;
import java.io.IOException;

public class EncodingDetector {
	/**
	 * Shared static cursor: isUtf8 resets it, and matchUtf8Continuation moves it past each
	 * multi-byte sequence.
	 */
	private static int pos = 0;
	public static String detectEncoding(String filePath) {

		String encoding = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(filePath);
			byte[] header = new byte[1024];
			// The buffer stays 1024 bytes long after a short read, and every check below skips the
			// unread zero bytes.
			int len = fileInput.read(header);
			if (len >= 3) {
				encoding = pickEncoding(header[0],header[1],header[2],header);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fileInput != null) fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return encoding;
	}
	private static String pickEncoding(byte b1,byte b2,byte b3,byte[] bs)
	{
		if (b1 == (byte) 0xFF && b2 == (byte) 0xFE) {
			return "utf-16le";
		} 
		else if (b1 == (byte) 0xFE && b2 == (byte) 0xFF) {
			return "utf-16be";
		} 
		else if (b1 == (byte) 0xEF && b2 == (byte) 0xBB && b3 == (byte) 0xBF) 
		{
			return "utf-8";
		}
		else if (isUtf8(bs)) {
			return "utf-8";
		}
		//匹配非unicode的情况
		else if(isGb2312(bs))
		{
			return "GB2312";
		}
		else if (isGbk(bs)) {
			return "GBK";
		}
		return "GBK";
	}
	//GB2312 编码范围：
	// 16进制： B0-F7 A1-FE
	// 十进制： 176-247 161-254
	
	// 是否是GB2312编码 
	private static boolean isGb2312(byte[] data) {
		int count = data.length;
		int nontextchar_count = 0;
		int chinese_count = 0;
		String txt = null;
		for (int p = 0; p < count; p++) {
			txt = Integer.toHexString(data[p]);
			if (txt.length() < 2) {
				continue;
			}
			// toHexString sign-extends negative bytes, so the last two digits give the unsigned
			// value; for example "ffffffb0" gives 0xb0. ASCII bytes fail the length test or the
			// high-bit test.
			int ch = Integer.parseInt(txt
					.substring(txt.length() - 2, txt.length()), 16);
			if (ch >> 7 == 0 || p >= count - 1) {
				continue;
			}
			// A lead byte from 0xb0 to 0xf7 followed by a byte from 0xa0 to 0xfe counts as one
			// Chinese character and consumes both bytes.
			if (ch >= 0xb0 && ch <= 0xf7) {
				txt = Integer.toHexString(data[p + 1]);
				if (txt.length() < 2) {
					continue;
				}
				int ch1 = Integer.parseInt(txt.substring(txt.length() - 2, txt
						.length()), 16);
				if (ch1 >= 0xa0 && ch1 <= 0xfe) {
					chinese_count++;
					p++;
					continue;
				}
			}
			// Any other high byte above 0xb0 counts as non-text, and the following byte is skipped
			// either way.
			if (ch > 0xb0) {
				nontextchar_count ++;
			}
			p++;
		}
		int chinese_percent = 0;
		int total = chinese_count + nontextchar_count;
		// The result needs more than 10 counted items and over 95 percent pairs. With 20 pairs and
		// 1 non-text, 2000 / 21 = 95, which fails; with 40 and 1 the score is 97, which passes.
		if( total > 10 ){
			chinese_percent = chinese_count * 100 / total;
		}
		return chinese_percent > 95;
	}

	// 是否是GBK编码
	private static boolean isGbk(byte[] data) {
		int count = data.length;
		int chinese_count = 0;
		int nontext_char_count = 0;
		String txt = null;
		for (int p = 0; p < count; p++) {
			txt = Integer.toHexString(data[p]);
			if (txt.length() < 2) {
				continue;
			}
			int ch = Integer.parseInt(txt
					.substring(txt.length() - 2, txt.length()), 16);
			if (ch >> 7 == 0 || p >= count - 1) {
				continue;
			}
			// Same scan as isGb2312 with wider ranges: lead byte 0x81 to 0xfe, trail byte 0x40 to
			// 0x7e or 0xa1 to 0xfe.
			if (ch >= 0x81 && ch <= 0xfe) {
				txt = Integer.toHexString(data[p + 1]);
				if (txt.length() < 2) {
					continue;
				}
				int ch1 = Integer.parseInt(txt.substring(txt.length() - 2, txt
						.length()), 16);
				if (ch1 >= 0x40 && ch1 <= 0x7e || ch1 >= 0xa1 && ch1 <= 0xfe) {
					chinese_count ++;
					p++;
					continue;
				}
			}
			if ( ch >= 0x81) {
				nontext_char_count ++;
			}
			p++;
		}
		
		int chinese_percent = 0;
		int total = chinese_count + nontext_char_count;
		if( total > 10 ){
			chinese_percent = chinese_count * 100 / total;
		}
		return chinese_percent > 95; 
				
	}

	// UTF-8的编码范围：
	// 二进制：00000000-01111111
	// 110xxxxx 10xxxxxx
	// 1110xxxx 10xxxxxx 10xxxxxx
	// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
	// 111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
	// 1111110x 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx

	private static boolean isUtf8(byte[] bytes) {
		boolean isasciiOnly = true;
		pos = 0;
		int continueCount = 0;
		while (pos < 1024 && pos < bytes.length) {
			String bitString = Integer.toBinaryString(bytes[pos]);
			// Only negative bytes yield more than 8 binary digits, so ASCII bytes are passed over.
			// The last 8 digits are the byte's own bits.
			if (bitString.length() > 8) {
				bitString = bitString.substring(bitString.length() - 8);
				// A continuation byte reached here belongs to no checked sequence. It is tolerated
				// until 1024 of them have been seen.
				if (bitString.startsWith("10")) {
					continueCount++;
					if (continueCount >= 1024) {
						return false;
					}
					isasciiOnly = false;
				} else if (bitString.startsWith("1110")) {
					if (!matchUtf8Continuation(2,"1110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				} else if (bitString.startsWith("110")) {
					if (!matchUtf8Continuation(1,"110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				} else if (bitString.startsWith("11110")) {
					if (!matchUtf8Continuation(3,"11110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				}else if (bitString.startsWith("111110")) {
					if (!matchUtf8Continuation(4,"111110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				}else if (bitString.startsWith("1111110")) {
					if (!matchUtf8Continuation(5,"1111110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				}else if (bitString.startsWith("11111110")) {
					if (!matchUtf8Continuation(6,"11111110",bytes)) {
						return false;
					}
					isasciiOnly = false;
				}
			}
			pos++;
		}
		// Pure ASCII returns false here and ends up reported as GBK.
		return !isasciiOnly;
	}
	private static boolean matchUtf8Continuation(int count,String begin,byte[] bs)
	{
		int offset = 0;
		// Starts on the lead byte, which matches begin and is not counted, then counts
		// continuation bytes; any other byte fails. E.g. bytes 0xE4 0xB8 0xAD: 0xE4 is skipped,
		// the next two are counted, and pos steps back onto the last one.
		while(offset < count && pos < bs.length){
			String bitString = Integer.toBinaryString(bs[pos]);
			if (bitString.length() > 8) {
				bitString = bitString.substring(bitString.length() - 8);
				if (bitString.startsWith(begin)) {
					// bytes matching the lead prefix are not counted
				}
				else if (bitString.startsWith("10")) {
					offset++;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
			pos++;
		}
		// leave pos on the character's last byte: isUtf8 steps past it
		pos--;
		return true;
	}
}
