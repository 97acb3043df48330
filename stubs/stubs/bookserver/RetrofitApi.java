package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement book server (a stand-in for the app's own book server): the interface of the app's
 * Retrofit requests (jb.activity.mbook.http), GET or form POST to "/" with the query c=..&amp;m=home&amp;a=..
 * and the base fields; the app's interceptor adds ggid. Every reply is {"success":bool,"content":..}:
 * on success content is the bean's JSON (Gson field names), on failure the text the app shows.
 */
public class RetrofitApi {
    private final Catalogue catalogue;
    private final State state;
    private final ReadingApi reading;
    private final StoreApi store;
    private final AccountApi account;

    public RetrofitApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
        this.reading = new ReadingApi(catalogue, state);
        this.store = new StoreApi(catalogue, state);
        this.account = new AccountApi(catalogue, state);
    }

    public BookServer.Reply handle(Request req) {
        String call = req.param("c") + "/" + req.param("a");
        switch (call) {
            case "BookInf/bookDetail":
                return bookDetail(req);
            case "BookInf/menuList":
            case "BookInf/dowmloadList":
            case "BookOrder/getContent":
            case "BookOrder/orderAlert":
            case "BookOrder/orderpay":
                return reading.retrofit(call, req);
            case "Rank/getbooklist":
            case "BookInf/getReadbookHistory":
                return store.retrofit(call, req);
            case "Userinf/autologin":
                return autoLogin(req);
            case "Userinf/login":
            case "Userinf/qqlogin":
            case "Userinf/weixinlogin":
            case "Userinf/sendCodeSMS":
            case "Userinf/register":
            case "Userinf/resetPwd":
            case "Userinf/bindSCMobile":
            case "Userinf/getUserInfo":
            case "Userinf/updatePwd":
            case "Userinf/changeName":
            case "Userinf/changeSex":
            case "Userinf/headfacelists":
            case "Userinf/changeFace":
            case "Experience/experienceup":
            case "Experience/experiencedown":
                return account.handle(call, req);
            case "Bookshelf/bookshelfbanner":
                return shelfBanner(req);
            default:
                return BookServer.Reply.notFound("c=" + req.param("c") + "&a=" + req.param("a"));
        }
    }

    static BookServer.Reply ok(JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("content", content);
        return BookServer.Reply.json(o);
    }

    static BookServer.Reply fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.add("content", new JsonPrimitive(msg));
        return BookServer.Reply.json(o);
    }

    /**
     * c=Userinf&amp;a=autologin: the account of this device (imei), made on its first call, as a
     * GGLoginInfo {ggid, ggidStr, pass (a session token), account, actionType}.
     */
    private BookServer.Reply autoLogin(Request req) {
        String imei = req.param("imei");
        if (imei.isEmpty()) return fail("无法识别设备");
        State.User u = state.deviceUser(imei);
        JsonObject o = new JsonObject();
        o.addProperty("ggid", Integer.parseInt(u.ggid));
        o.addProperty("ggidStr", u.ggid);
        o.addProperty("pass", state.issueToken(u).token);
        o.addProperty("account", "gg" + u.ggid);
        o.addProperty("actionType", 0);
        return ok(o);
    }

    /**
     * c=BookInf&amp;a=bookDetail, form field bookid: the GGFullBookInfo of the book. Billing stand-in:
     * isbuy 0 (not bought), vipDiscount 0.
     */
    private BookServer.Reply bookDetail(Request req) {
        Catalogue.Book b = catalogue.book(req.intParam("bookid", 0));
        if (b == null) return fail("书籍不存在");
        Catalogue.Category c = catalogue.category(b.category);
        JsonObject o = new JsonObject();
        o.addProperty("bookId", b.id);
        o.addProperty("bookName", b.name);
        o.addProperty("author", b.author);
        o.addProperty("imageSrc", Catalogue.coverUrl(req.host(), b.id));
        o.addProperty("imageSrcHD", Catalogue.coverHdUrl(req.host(), b.id));
        o.addProperty("detail", b.intro);
        o.addProperty("status", b.status);
        o.addProperty("source", "本站");
        o.addProperty("sourceId", 0);
        o.addProperty("type", c == null ? "" : c.name);
        o.addProperty("typeId", b.category);
        o.addProperty("allPrice", b.allPrice());
        o.addProperty("newestId", b.newestId());
        o.addProperty("newestName", b.newestName());
        o.addProperty("newestTime", b.updated);
        o.addProperty("isvip", b.vip);
        o.addProperty("isfree", b.isFree() ? 1 : 0);
        o.addProperty("isbuy", 0);
        o.addProperty("wordsum", b.wordsum());
        o.addProperty("pv", b.pv);
        o.addProperty("comcount", state.commentCount(b.id));
        o.addProperty("unitPrice", b.price);
        o.addProperty("tags", b.tags);
        o.addProperty("yiFenQianBuy", 0);
        o.addProperty("vipDiscount", 0);
        return ok(o);
    }

    /**
     * c=Bookshelf&amp;a=bookshelfbanner: the shelf's banner, the three most read books, each
     * {id, name, imgsrc, rtype 1 (opens the book's page), rcss, anime, href, signed, noSign}.
     */
    private BookServer.Reply shelfBanner(Request req) {
        List<Catalogue.Book> books = new ArrayList<>(catalogue.books);
        books.sort(Comparator.comparingInt((Catalogue.Book b) -> b.pv).reversed());
        JsonArray a = new JsonArray();
        for (Catalogue.Book b : books.subList(0, Math.min(3, books.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("name", b.name);
            o.addProperty("imgsrc", Catalogue.coverUrl(req.host(), b.id));
            o.addProperty("rtype", 1);
            o.addProperty("rcss", 0);
            o.addProperty("anime", 0);
            o.addProperty("href", "");
            o.addProperty("signed", 0);
            o.addProperty("noSign", 1);
            a.add(o);
        }
        return ok(a);
    }
}
