/*
 * Builds the Gson that Http hands to HttpConverterFactory, with NumberTypeAdapters registered so
 * numeric fields tolerate nulls, empty strings and unparsable text.
 */
package jb.activity.mbook.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    /**
     * Each call builds a new Gson. Adapters are registered for both the primitive and boxed forms
     * of int, long, float and double, because Gson looks adapters up by exact type.
     */
    public static Gson getGson() {
        return new GsonBuilder()
            .registerTypeAdapter(int.class, NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
            .registerTypeAdapter(double.class, NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
            .registerTypeAdapter(float.class, NumberTypeAdapters.FLOAT_TYPE_ADATPER)
            .registerTypeAdapter(long.class, NumberTypeAdapters.LONG_TYPE_ADAPTER)
            .registerTypeAdapter(Integer.class, NumberTypeAdapters.INTEGER_TYPE_ADAPTER)
            .registerTypeAdapter(Double.class, NumberTypeAdapters.DOUBLE_TYPE_ADATPER)
            .registerTypeAdapter(Float.class, NumberTypeAdapters.FLOAT_TYPE_ADATPER)
            .registerTypeAdapter(Long.class, NumberTypeAdapters.LONG_TYPE_ADAPTER)
            .create();
        }
}
