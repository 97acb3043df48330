package jb.activity.mbook.business.bookimport.until;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母查询：按 GB2312 一级汉字（按拼音排序）的区位码分段得到首字母
 */
public class PinyinDictionary {
    /** 各首字母在 GB2312 中的起始区位码，最后一项为一级汉字的结束位置 */
    private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n",
            "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    /**
     * 返回一个汉字的拼音首字母（小写），查不到时返回 null
     */
    public String lookup(String word) {
        if (word == null || word.length() == 0) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = word.substring(0, 1).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (bytes.length < 2) {
            return null;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
                return LETTERS[i];
            }
        }
        return null;
    }

    public void close() {
    }
}
