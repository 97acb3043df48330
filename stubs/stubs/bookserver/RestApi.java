package stubs.bookserver;

import com.google.gson.JsonArray;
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
    private final MemberApi member;

    public RestApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
        this.store = new StoreApi(catalogue, state);
        this.member = new MemberApi(catalogue, state);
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
            case "/v1/topic/comment/notify":
                return store.commentNotify(req);
            case "/activity/api/newUserAcitivity859/giftBag":
                return ShelfApi.giftBag();
            case "/v1/popupwin":
                return member.popups(req);
            default:
                String[] parts = path.split("/");
                if (path.matches("/v1/topic/(android/)?\\d+(/comment(/praise/\\d+)?)?")) return store.topic(req, parts);
                if (path.matches("/v1/comic(/[^/]+(/catalog)?)?")) return comic(req, parts);
                if (path.matches("/v1/coupons/collection/\\d*")) return member.coupons(req, path);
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

    // ---- comics: the app names a comic "comic_ID" (ComicIntroView reads the number after "_") ----

    static String comicId(Catalogue.Comic c) {
        return "comic_" + c.id;
    }

    /** A chapter (1-based n) as the catalogue lists it: {chapter, title, url of its page on this server (the
     * web page screen appends "&gg=...")}. */
    static JsonObject comicChapter(Catalogue.Comic c, int n, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("chapter", String.valueOf(n));
        o.addProperty("title", c.chapters.get(n - 1).title);
        o.addProperty("url", "http://" + host + "/comic/" + c.id + "?chapter=" + n);
        return o;
    }

    static JsonObject comicItem(Catalogue.Comic c, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("comicId", comicId(c));
        o.addProperty("comicName", c.name);
        o.addProperty("comicCover", Catalogue.imageUrl(host, "comic", c.id));
        o.addProperty("author", c.author);
        o.addProperty("lattestChapter", String.valueOf(c.chapters.size()));
        return o;
    }

    /**
     * GET /v1/comic?category&amp;page (from 0)&amp;size: {"data":{comics, totalpage}} of a category;
     * /v1/comic/ID: {"data":{the comic, introduction, price, status, firstChapterUrl, previewImages (its
     * first chapter's pages), recommendComics (the others)}}; /v1/comic/ID/catalog?page&amp;size:
     * {"data":{chapters, totalPages, updateTime, lattestChapter}}.
     */
    private BookServer.Reply comic(Request req, String[] parts) {
        String host = req.host();
        int page = Math.max(0, req.intParam("page", 0));
        int size = Math.max(1, req.intParam("size", 50));
        JsonObject data = new JsonObject();
        if (parts.length == 3) {
            java.util.List<Catalogue.Comic> list = new java.util.ArrayList<>();
            for (Catalogue.Comic c : catalogue.comics) {
                if (c.category.equals(req.param("category"))) list.add(c);
            }
            JsonArray comics = new JsonArray();
            for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) comics.add(comicItem(list.get(i), host));
            data.add("comics", comics);
            data.addProperty("totalpage", (list.size() + size - 1) / size);
        } else {
            String id = parts[3];
            Catalogue.Comic c = catalogue.comic(BookServer.parseInt(id.substring(id.lastIndexOf('_') + 1)));
            if (c == null) return BookServer.Reply.json(error("NO_COMIC", "漫画不存在"));
            if (parts.length == 4) {
                data = comicItem(c, host);
                data.addProperty("price", String.valueOf(c.price));
                data.addProperty("status", String.valueOf(c.status));
                data.addProperty("introduction", c.intro);
                data.addProperty("firstChapterUrl", comicChapter(c, 1, host).get("url").getAsString());
                JsonArray images = new JsonArray();
                for (int p = 1; p <= c.chapters.get(0).pages; p++) images.add(Catalogue.imageUrl(host, "page", c.id * 10000 + 100 + p));
                data.add("previewImages", images);
                JsonArray others = new JsonArray();
                for (Catalogue.Comic o : catalogue.comics) if (o != c) others.add(comicItem(o, host));
                data.add("recommendComics", others);
            } else {
                JsonArray chapters = new JsonArray();
                for (int n = page * size + 1; n <= Math.min(c.chapters.size(), (page + 1) * size); n++) chapters.add(comicChapter(c, n, host));
                data.add("chapters", chapters);
                data.addProperty("totalPages", String.valueOf((c.chapters.size() + size - 1) / size));
                data.addProperty("updateTime", c.updated);
                data.add("lattestChapter", comicChapter(c, c.chapters.size(), host));
            }
        }
        JsonObject o = new JsonObject();
        o.add("error", error("SUCCESS", "").get("error"));
        o.add("data", data);
        return BookServer.Reply.json(o);
    }
}
