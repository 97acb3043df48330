package stubs.bookserver;

import com.google.gson.JsonObject;

/**
 * Replacement book server (a stand-in for the app's own book server): the REST interface of the
 * app's ApiRequest, at serverHost + "/book60/rest" + path. GET requests carry the common fields as
 * headers, POST requests as the JSON body {"head":{...},"data":{...}}. Replies are JSON; a refusal
 * is {"error":{"errorCode","errorMsg"}}.
 */
public class RestApi {
    private final Catalogue catalogue;
    private final State state;
    private final StoreApi store;

    public RestApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
        this.store = new StoreApi(catalogue, state);
    }

    public BookServer.Reply handle(Request req) {
        String path = req.path.substring(BookServer.REST_PATH.length());
        switch (path) {
            case "/H5/shareUrl":
                return shareUrl(req);
            case "/books/v1/android/boutique":
                return store.boutique(req);
            case "/func/specialList":
                return store.featureList(req);
            case "/func/special":
                return store.featureDetail(req);
            default:
                String[] parts = path.split("/");
                if (path.matches("/v1/topic/(android/)?\\d+(/comment(/praise/\\d+)?)?")) return store.topic(req, parts);
                return BookServer.Reply.notFound(req.path);
        }
    }

    static JsonObject error(String code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", code);
        e.addProperty("errorMsg", msg);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    /**
     * GET /H5/shareUrl?bookId=N: what sharing a book shows, {"error":{SUCCESS}, "shareInfo":{url,
     * bookName, bookImage, bookImgsrc, bookImgmid, bookDetail, specialTitle}}; url is the book's
     * share page on this server.
     */
    private BookServer.Reply shareUrl(Request req) {
        Catalogue.Book b = catalogue.book(req.intParam("bookId", 0));
        if (b == null) return BookServer.Reply.json(error("NO_BOOK", "书籍不存在"));
        JsonObject info = new JsonObject();
        info.addProperty("url", "http://" + req.host() + "/share/book/" + b.id);
        info.addProperty("bookName", b.name);
        info.addProperty("bookImage", Catalogue.coverUrl(req.host(), b.id));
        info.addProperty("bookImgsrc", Catalogue.coverUrl(req.host(), b.id));
        info.addProperty("bookImgmid", Catalogue.coverHdUrl(req.host(), b.id));
        info.addProperty("bookDetail", b.intro);
        info.addProperty("specialTitle", "《" + b.name + "》" + b.author);
        JsonObject o = error("SUCCESS", "");
        o.add("shareInfo", info);
        return BookServer.Reply.json(o);
    }
}
