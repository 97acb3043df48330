/*
 * Wraps a Gson TypeAdapter behind ResponseAdapter so ResponseBodyConverter can turn the extracted
 * content JSON into the method's declared return type.
 */
package jb.activity.mbook.http;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class GsonResponseAdapter<T> implements ResponseAdapter<T> {
    private TypeAdapter<T> adapter;
    public GsonResponseAdapter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T fromJson(String json) throws IOException {
        return adapter.fromJson(json);
    }
}
