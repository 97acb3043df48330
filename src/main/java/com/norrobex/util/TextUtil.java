package com.norrobex.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字、日期的小工具
 */
public class TextUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** 按 yyyy-MM-dd HH:mm:ss 格式化（与服务器书架接口的 update_time 相同） */
    public static String formatDate(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 解析 yyyy-MM-dd HH:mm:ss，失败返回 null */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 取一段字符，并把其中 JSON 式的 \\uXXXX 转义还原为字符 */
    public static String toText(char[] chars, int offset, int count) {
        StringBuilder sb = new StringBuilder(count);
        int end = offset + count;
        for (int i = offset; i < end; i++) {
            char c = chars[i];
            if (c == '\\' && i + 5 < end && chars[i + 1] == 'u') {
                try {
                    sb.append((char) Integer.parseInt(new String(chars, i + 2, 4), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                    // 不是转义，原样保留
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 封面上的书名首字是否放大：首字是文字（含汉字）时放大 */
    public static boolean needsLargeInitial(String name) {
        return name != null && name.length() > 0 && Character.isLetter(name.charAt(0));
    }

    /** 存为 JPEG 文件 */
    public static boolean saveBitmap(Bitmap bitmap, String fileName) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
