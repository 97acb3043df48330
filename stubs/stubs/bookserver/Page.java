package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

/**
 * Replacement book server (a stand-in for the app's own book server): one page of a list. Pages
 * are counted from 1; a page number past the end gives the last page.
 */
final class Page<T> {
    final List<T> items;
    final int pn;
    final int pages;
    final int total;

    Page(List<T> all, int pn, int size) {
        size = Math.max(1, size);
        total = all.size();
        pages = Math.max(1, (total + size - 1) / size);
        this.pn = Math.min(Math.max(1, pn), pages);
        items = all.subList(Math.min(total, (this.pn - 1) * size), Math.min(total, this.pn * size));
    }

    /** The page asked for by the request's pn (default 1) and ps (default dfltSize). */
    static <T> Page<T> of(List<T> all, Request req, int dfltSize) {
        return new Page<>(all, req.intParam("pn", 1), req.intParam("ps", dfltSize));
    }

    boolean hasNext() {
        return pn < pages;
    }

    /** Adds total, totalpage and currentpage, and the items made by each under key. */
    JsonObject into(JsonObject o, String key, Function<T, JsonObject> item) {
        o.addProperty("total", total);
        o.addProperty("totalpage", pages);
        o.addProperty("currentpage", pn);
        JsonArray list = new JsonArray();
        for (T t : items) list.add(item.apply(t));
        o.add(key, list);
        return o;
    }
}
