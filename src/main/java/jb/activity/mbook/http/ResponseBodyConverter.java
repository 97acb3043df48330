/*
 * Turns a response body into the service method's return value by parse mode. NONE returns the raw
 * text, DATA parses the "content" field with the adapter, and NOT_DATA returns that field as text.
 * Any path that yields no value, including malformed JSON, ends in ServerException with C1000001,
 * and the body is closed in every case.
 */
package jb.activity.mbook.http;

import java.io.IOException;

import jb.activity.mbook.utils.LogUtil;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private String name = "content";

    private final ResponseAdapter<T> adapter;

    private DataParse.ParseType parseType = DataParse.TYPE_DEFAULT;

    public ResponseBodyConverter(ResponseAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public ResponseBodyConverter(ResponseAdapter<T> adapter, DataParse.ParseType parseType) {
        this.adapter = adapter;
        this.parseType = parseType;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {

        try {

            String reponseJson = responseBody.string();

            if (parseType == DataParse.ParseType.NONE) {
                // Unchecked cast: for NONE the method's declared return type must accept a String.
                return (T) reponseJson;
            }

            JSONObject json = new JSONObject(reponseJson);

            boolean isSucc = json.optBoolean("success");

            // Example: {"success":true} returns "" under NOT_DATA but falls through to the
            // C1000001 throw under DATA. When content is present, success is not checked here.
            if (!json.has(name)) {
                if (!isSucc)
                    throw new ServerException(StateCode.C1000001);
                if (parseType == DataParse.ParseType.NOT_DATA)
                    return (T) "";
            } else {
                Object content = json.get(name);
                if (parseType == DataParse.ParseType.DATA) {
                    return adapter.fromJson(content.toString());
                } else if (parseType == DataParse.ParseType.NOT_DATA) {
                    return (T) content.toString();
                }
            }

        } catch (JSONException e) {
            LogUtil.log(e.getMessage());
        } finally {
            responseBody.close();
        }

        throw new ServerException(StateCode.C1000001);
    }


}
