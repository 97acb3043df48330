/*
 * Reads bytes from a stream up to a terminator and parses them as a JSONObject, returning null on
 * a read or JSON error.
 */
package com.norrobex.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {

    public static JSONObject steamToJsonObject(DataInputStream inputStream) {
        JSONObject jsonObject = null;
        int b = 0;
        StringBuffer buffer = new StringBuffer();
        try {
            // Stops at the first zero byte or at end of stream (read returns -1); each byte 1 to
            // 255 is kept as one char with the same value.
            while ((b = inputStream.read()) > 0) {
                buffer.append((char) b);
            }
            // Encoding those chars back with ISO-8859-1 restores the raw bytes, which are then
            // decoded with the charset named UTF_8.
            String str = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF_8");
            jsonObject = new JSONObject(str);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
