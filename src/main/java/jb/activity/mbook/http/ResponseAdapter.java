/*
 * Turns a JSON string into T; ResponseBodyConverter calls it with the extracted content value.
 */
package jb.activity.mbook.http;

import java.io.IOException;

public interface ResponseAdapter<T> {
    T fromJson(String json) throws IOException;
}
