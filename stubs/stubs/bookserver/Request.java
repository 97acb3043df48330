package stubs.bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement book server (a stand-in for the app's own book server): one request, with its
 * parameters gathered from the query, the body and the headers. The app's funid requests put
 * values in the query without URL-encoding them, so a query is decoded leniently. A body is a form
 * (funid and Retrofit requests) or the JSON {"head":{...},"data":{...}} of ApiRequest.
 */
public class Request {
    public final String method;
    /** the path without the query */
    public final String path;
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> body = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final String host;

    public Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), query);
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String h = headers.get("host");
        host = h != null && !h.isEmpty() ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            parseJson(text);
        } else {
            parseForm(text, body);
        }
    }

    /** host:port as the app reached this server */
    public String host() {
        return host;
    }

    /** A parameter from the body, else the query, else a header; "" when none has it. */
    public String param(String name) {
        String v = body.get(name);
        if (v == null) v = query.get(name);
        if (v == null) v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /** URL-decodes; raw text that the app left unencoded is kept, its UTF-8 bytes mended. */
    private static String decode(String s) {
        boolean latin = true;
        for (int i = 0; i < s.length() && latin; i++) latin = s.charAt(i) < 0x100;
        if (latin) s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseJson(String text) {
        JsonElement root;
        try {
            root = new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return;
        }
        if (!root.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            if ("head".equals(e.getKey()) && e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), headers, true);
            } else if ("data".equals(e.getKey()) && e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), body, false);
            } else if (e.getValue().isJsonPrimitive()) {
                body.put(e.getKey(), e.getValue().getAsString());
            } else {
                body.put(e.getKey(), e.getValue().toString());
            }
        }
    }

    private static void flatten(JsonObject o, Map<String, String> into, boolean lowerKeys) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            into.put(lowerKeys ? e.getKey().toLowerCase() : e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
    }
}
