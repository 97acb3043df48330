package jb.activity.mbook.utils;

/**
 * 书籍文字的处理
 */
public class StringUtils {

    /** 全角字符转为半角（全角空格转为空格），让 TextView 换行整齐；null 变为 "" */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** 缓存的章节内容不可用：为空，或含有解码失败的字符 */
    public static boolean isInvalid(String content) {
        return content == null || content.trim().length() == 0 || content.indexOf('\uFFFD') >= 0;
    }
}
