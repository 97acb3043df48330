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

public class StringUtils2 {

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
        StringWriter sr = new StringWriter();
        InputStreamReader sw = new InputStreamReader(stream, Charset.forName("utf-8"));
        copyChars(sw, sr);
        String result = sr.toString();
        return result;
    }

    public static String readReader(Reader stream) {
        StringWriter sr = new StringWriter();
        copyChars(stream, sr);
        return sr.toString();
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
