/*
 * Converts byte arrays into lowercase hexadecimal text, two characters per byte.
 */
package com.norrobex.util;

import java.security.SecureRandom;

public class HexUtil
{
    private static final SecureRandom random = new SecureRandom();
    private static long counter = -1;
    private static String cachedValue = null;


    public static final String toHex(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask turns a signed byte into 0 to 255, and values below 0x10 get a leading '0':
            // 0x0A becomes "0a" rather than "a".
            int b = bytes[i] & 0xFF;
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString().toLowerCase();
    }
}
