package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement book server (a stand-in for the app's own book server): the cloud shelf of each user,
 * kept in State, on the Retrofit interface (c=Bookshelf). bookshelfup takes the shelf the app sends,
 * bookshelfdown gives it back a page at a time (on another install too), getlastchapter the newest
 * chapter of the books asked about. The sync ends with the shelf's gift bag (REST), which is empty:
 * this server runs no new-user activity.
 */
public class ShelfApi {
    private final Catalogue catalogue;
    private final State state;

    public ShelfApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    public BookServer.Reply handle(String call, Request req) {
        if ("Bookshelf/getlastchapter".equals(call)) return lastChapters(req);
        State.User u = state.user(req);
        if (u == null) return RetrofitApi.fail("请先登录");
        return "Bookshelf/bookshelfup".equals(call) ? up(u, req) : down(u, req);
    }

    /**
     * bookshelfup, query datas: the app's whole shelf as a JSON array of {bookid, update_time, my_lastcid,
     * char_index} ([{}] for an empty one); it becomes the user's shelf (books this server has not are
     * left out). Content: the text the app shows.
     */
    private BookServer.Reply up(State.User u, Request req) {
        JsonElement datas;
        try {
            datas = new JsonParser().parse(req.param("datas"));
        } catch (RuntimeException e) {
            datas = null;
        }
        if (datas == null || !datas.isJsonArray()) return RetrofitApi.fail("书架数据有误");
        List<State.ShelfBook> books = new ArrayList<>();
        for (JsonElement e : datas.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Catalogue.Book b = o.has("bookid") ? catalogue.book(BookServer.parseInt(o.get("bookid").getAsString())) : null;
            if (b == null) continue;
            books.add(new State.ShelfBook(b.id, o.has("update_time") ? o.get("update_time").getAsString() : "",
                    o.has("my_lastcid") ? o.get("my_lastcid").getAsInt() : 0, o.has("char_index") ? o.get("char_index").getAsInt() : 0));
        }
        state.setShelf(u, books);
        return RetrofitApi.ok(new JsonPrimitive("云书架已保存" + books.size() + "本书"));
    }

    /**
     * bookshelfdown, query page (from 1): ShelfBookListBean {current_page, total_page, book_list: [{bookid,
     * book_name, book_cover, update_time, my_lastcid, char_index, ast_cid (the chapter read, as kept here)}]},
     * last touched first, RetrofitApi.PAGE a page.
     */
    private BookServer.Reply down(State.User u, Request req) {
        List<State.ShelfBook> shelf = state.shelf(u);
        int pages = Math.max(1, (shelf.size() + RetrofitApi.PAGE - 1) / RetrofitApi.PAGE);
        int pn = Math.min(Math.max(1, req.intParam("page", 1)), pages);
        JsonArray list = new JsonArray();
        for (State.ShelfBook s : RetrofitApi.page(shelf, pn)) {
            Catalogue.Book b = catalogue.book(s.book);
            JsonObject o = new JsonObject();
            o.addProperty("bookid", b.id);
            o.addProperty("book_name", b.name);
            o.addProperty("book_cover", Catalogue.coverUrl(req.host(), b.id));
            o.addProperty("update_time", s.time);
            o.addProperty("my_lastcid", s.chapter);
            o.addProperty("char_index", s.charIndex);
            o.addProperty("ast_cid", s.chapter);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_page", pn);
        o.addProperty("total_page", pages);
        o.add("book_list", list);
        return RetrofitApi.ok(o);
    }

    /** getlastchapter, form field bookids ("id,id,"): [{bookid, menuid: its newest chapter}] of the books this server has. */
    private BookServer.Reply lastChapters(Request req) {
        JsonArray a = new JsonArray();
        for (String id : req.param("bookids").split(",")) {
            Catalogue.Book b = catalogue.book(BookServer.parseInt(id.trim()));
            if (b == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("bookid", b.id);
            o.addProperty("menuid", b.newestId());
            a.add(o);
        }
        return RetrofitApi.ok(a);
    }

    /** REST GET /activity/api/newUserAcitivity859/giftBag: the new user's gift bag for the shelf, {"data":[]}. */
    static BookServer.Reply giftBag() {
        JsonObject o = new JsonObject();
        o.add("data", new JsonArray());
        return BookServer.Reply.json(o);
    }
}
