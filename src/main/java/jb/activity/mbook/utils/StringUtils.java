package jb.activity.mbook.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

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

    public static <T> String joinNonEmpty(String seperator, Collection<T> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        Iterator<T> iterator = list.iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            T item = iterator.next();
            String text = toStringSafe(item);
            if (text.trim().length() != 0) {
                if (builder.length() > 0) {
                    builder.append(seperator);
                }
                builder.append(text);
            }
        }
        return builder.toString();
    }

    public static <T> String join(String seperator, T... args) {
        return joinNonEmpty(seperator, Arrays.asList(args));
    }

    public static String readStream(InputStream stream) {
        StringWriter writer = new StringWriter();
        InputStreamReader reader = new InputStreamReader(stream, Charset.forName("utf-8"));
        copyChars(reader, writer);
        return writer.toString();
    }

    public static String readReader(Reader stream) {
        StringWriter writer = new StringWriter();
        copyChars(stream, writer);
        return writer.toString();
    }

    public static int copyChars(Reader input, Writer output) {
        long count = copyCharsLong(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyCharsLong(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[4096];
            long count = 0;
            for (int n = 0; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toStringSafe(Object obj) {
        return toStringOr(obj, "");
    }

    public static String toStringOr(Object obj, String defValue) {
        String result = defValue;
        if (obj != null) {
            if (obj instanceof InputStream) {
                result = readStream((InputStream) obj);
            } else if (obj instanceof Reader) {
                result = readReader((Reader) obj);
            } else if (obj instanceof Object[]) {
                result = join(", ", (Object[]) obj);
            } else if (obj instanceof Collection<?>) {
                result = joinNonEmpty(", ", (Collection<?>) obj);
            } else {
                result = obj.toString();
            }
        }
        return result;
    }

    public static boolean isNotBlank(Object obj) {
        return toStringSafe(obj).trim().length() != 0;
    }
}
