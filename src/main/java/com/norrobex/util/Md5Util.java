/*
 * Computes MD5 digests of strings and files and formats them as hex. The instance method md5Hex
 * encodes the text with the platform default charset and uses HexUtil for lowercase output. The
 * static overload encodes as UTF-8 and lets the caller pick letter case through toHexChars.
 * verifyMd5 compares a file's digest, taken from FileUtils, with an expected string.
 */
package com.norrobex.util;

import android.annotation.SuppressLint;

import jb.activity.mbook.utils.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{

    private static Md5Util instance = null; 
        
    /**
     * Lazy creation without a lock; the constructor stores the MD5 MessageDigest in the static
     * digest field.
     */
    public static Md5Util getInstance()
    {
        if(instance == null)
        {
            instance = new Md5Util();
        }
        return instance; 
    }
    private Md5Util()
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }
    private static MessageDigest digest;
       
    public final String md5Hex(String src)
    {
    	// Null or empty input returns an empty string instead of a digest.
    	if(src == null || src.equals("")){
    		return "";
    	}
        byte[] bs = src.getBytes();
        try
        {
            // A fresh MessageDigest per call keeps concurrent calls from sharing digest state.
            MessageDigest md5alg = MessageDigest.getInstance("MD5");
            md5alg.update(bs);
            bs = md5alg.digest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return HexUtil.toHex(bs);
    }

    /**
     * Returns false when the path does not exist, is not a regular file, md5 is null, or the
     * strings differ; equals is case-sensitive.
     */
    public static boolean verifyMd5(String path, String md5) {

		File file = new File(path);
		if (file.exists() && file.isFile()) {
			
			String md5Local = FileUtils.getFileMd5(file);
			if (md5 !=null && md5.equals(md5Local)) {
				return true;
			}

		}
		return false;

	}

    @SuppressLint("DefaultLocale")
	public static String md5Hex(String text, boolean lowercase) throws UnsupportedEncodingException {
        final char _hex_codeDown[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        final char _hex_codeUp[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Throws UnsupportedEncodingException to the caller; a null text throws
        // NullPointerException.
        byte[] bs = text.getBytes("utf-8");
        try {
		MessageDigest md5alg = MessageDigest.getInstance("MD5");
		md5alg.update(bs);
		bs = md5alg.digest();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        char[] hexChar = null;
        if (lowercase) {
        	hexChar = toHexChars(bs, _hex_codeDown);
        }
        else {
        	hexChar = toHexChars(bs, _hex_codeUp);
        }
	return new String(hexChar);
    }
    
    /**
     * Writes the high nibble and then the low nibble of each byte: 0xAB gives "ab" or "AB", and a
     * 16-byte MD5 gives 32 characters.
     */
    protected static char[] toHexChars(byte[] bytes, char[] _hex_code) {
    	int sz = bytes.length;
        char buf[] = new char[sz << 1];
        int x = 0;
        for (int i = 0; i < sz; i++) {
            buf[x++] = _hex_code[(bytes[i] & 0xf0) >>> 4];
            buf[x++] = _hex_code[bytes[i] & 0xf];
        }
        return buf;
    }

}
