/*
 * Retrofit converter factory that builds a ResponseBodyConverter for each service method, taking
 * the parse mode from the method's DataParse annotation and the body adapter from Gson.
 */
package jb.activity.mbook.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HttpConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static HttpConverterFactory create(Gson gson) {
        return new HttpConverterFactory(gson);
    }

    private HttpConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Methods without DataParse get DATA, and only the first DataParse's value() counts.
        DataParse.ParseType parse = DataParse.TYPE_DEFAULT;
        for (Annotation annotation : annotations) {
            if (annotation instanceof DataParse) {
                parse = ((DataParse)annotation).value();
                break;
            }
        }
        // The adapter comes from the Gson built by GsonHelper, so the lenient number adapters also
        // apply to nested fields.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter(new GsonResponseAdapter(adapter), parse);
    }
}
