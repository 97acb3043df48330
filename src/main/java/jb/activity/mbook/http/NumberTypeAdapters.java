/*
 * Gson adapters for int, long, float and double that never fail on input. Each reads the token as
 * text, parses it with the boxed type's valueOf, and falls back to zero. GsonHelper registers them
 * for both primitive and boxed types.
 */
package jb.activity.mbook.http;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NumberTypeAdapters {
    public static final DoubleTypeAdatper DOUBLE_TYPE_ADATPER = new DoubleTypeAdatper();
    public static final FloatTypeAdatper FLOAT_TYPE_ADATPER = new FloatTypeAdatper();
    public static final LongTypeAdapter LONG_TYPE_ADAPTER = new LongTypeAdapter();
    public static final IntegerTypeAdapter INTEGER_TYPE_ADAPTER = new IntegerTypeAdapter();

    /**
     * Subclasses supply only parse; read handles null, empty and bad input the same way for all
     * four types.
     */
    private static abstract class NumberTypeAdapter<T extends Number> extends TypeAdapter<T> {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {

        }

        // empty or unparsable values are read as zero
        @Override
        public T read(JsonReader in) throws IOException {
            try {
                // A JSON null is consumed with nextNull so the reader moves past it, and the
                // result is zero.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return parse("0");
                }
                // nextString also accepts number tokens and returns their text, so both 5 and "5"
                // reach parse as "5".
                String str = in.nextString();
                if (!str.equals(""))
                    return parse(str);
            } catch (Exception e) {
            }
            // Reached for an empty string and for any exception, including NumberFormatException.
            // For an Integer field, "12.5" and "abc" both read as 0.
            return parse("0");
        }

        protected abstract T parse(String string);
    }

    static class IntegerTypeAdapter extends NumberTypeAdapter<Integer> {
        private IntegerTypeAdapter() {
            super();
        }

        @Override
        protected Integer parse(String string) {
            return Integer.valueOf(string);
        }
    }

    static class LongTypeAdapter extends NumberTypeAdapter<Long> {
        private LongTypeAdapter() {
            super();
        }

        @Override
        protected Long parse(String string) {
            return Long.valueOf(string);
        }
    }

    static class FloatTypeAdatper extends NumberTypeAdapter<Float> {
        private FloatTypeAdatper() {
            super();
        }

        @Override
        protected Float parse(String string) {
            return Float.valueOf(string);
        }
    }

    static class DoubleTypeAdatper extends NumberTypeAdapter<Double> {
        private DoubleTypeAdatper() {
            super();
        }

        @Override
        protected Double parse(String string) {
            return Double.valueOf(string);
        }
    }

}
