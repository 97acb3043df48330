/*
 * Serialises objects into application/json request bodies using a fresh default Gson, without
 * GsonHelper's adapters.
 */
package jb.activity.mbook.http;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonBodyHelper {
    public static RequestBody parse(Object object) {
        Gson gson = new Gson();

        return RequestBody.create(MediaType.parse("application/json"),
                gson.toJson(object));
    }

    public static RequestBody parse(Object object, String removeValue) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // replaceAll treats removeValue as a regular expression, so characters such as . or $ must
        // be escaped to be removed literally.
        json = json.replaceAll(removeValue, "");

        return RequestBody.create(MediaType.parse("application/json"), json);
    }

}
