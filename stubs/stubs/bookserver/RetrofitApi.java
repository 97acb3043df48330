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
    private final MemberApi member;
    private final ShelfApi shelf;

    public RetrofitApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
        this.reading = new ReadingApi(catalogue, state);
        this.store = new StoreApi(catalogue, state);
        this.account = new AccountApi(catalogue, state);
        this.member = new MemberApi(catalogue, state);
        this.shelf = new ShelfApi(catalogue, state);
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
            case "Userinf/monthSignInfo":
            case "Userinf/myRecharge":
            case "Userinf/myGift":
            case "Userinf/userOrderList":
                return member.handle(call, req);
            case "Bookshelf/bookshelfbanner":
                return shelfBanner(req);
            case "Bookshelf/bookshelfup":
            case "Bookshelf/bookshelfdown":
            case "Bookshelf/getlastchapter":
                return shelf.handle(call, req);
            case "Bookstore/feed":
                return homeFeed(req);
            case "Bookstore/sort":
                return homeSort(req);
            case "Bookstore/sortlist":
                return sortList(req);
            case "Subject/subjectlist":
                return subjectList(req);
            case "Search/sealist":
                return search(req);
            case "Userinf/feedback":
                return new SettingsApi(catalogue, state).feedback(req);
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
        return ok(fullBookInfo(req, b));
    }

    /** A book as GGFullBookInfo (the field names of the app's bean). */
    private JsonObject fullBookInfo(Request req, Catalogue.Book b) {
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
        return o;
    }

    /**
     * c=Bookshelf&amp;a=bookshelfbanner: the shelf's banner, the three most read books, each
     * {id, name, imgsrc, rtype 1 (opens the book's page), rcss, anime 1 (the shelf loads the picture only then), href,
     * signed, noSign}.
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
            o.addProperty("anime", 1);
            o.addProperty("href", "");
            o.addProperty("signed", 0);
            o.addProperty("noSign", 1);
            a.add(o);
        }
        return ok(a);
    }

    static final int PAGE = 10;

    /** The books of a group (1 男生, 2 女生; 0 all), most read first. */
    private List<Catalogue.Book> byGroup(int group) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : catalogue.books) {
            Catalogue.Category c = catalogue.category(b.category);
            if (group == 0 || (c != null && c.group == group)) list.add(b);
        }
        list.sort(Comparator.comparingInt((Catalogue.Book b) -> b.pv).reversed());
        return list;
    }

    /** Page pn (from 1) of a list, PAGE items a page. */
    static <T> List<T> page(List<T> list, int pn) {
        int from = Math.max(0, (pn - 1) * PAGE);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /**
     * c=Bookstore&amp;a=feed, query category (1 精选, 2 男生, 3 女生, other all): the home feed, a list of
     * FeedDataBean blocks: the books of the category most read first (materialType 1, bookData) and the
     * topics as scrolling text (materialType 2, detailData, redirect type 2 = subject).
     */
    private BookServer.Reply homeFeed(Request req) {
        int category = req.intParam("category", 1);
        JsonArray blocks = new JsonArray();
        JsonArray books = new JsonArray();
        for (Catalogue.Book b : byGroup(category == 2 ? 1 : category == 3 ? 2 : 0)) books.add(fullBookInfo(req, b));
        JsonObject list = new JsonObject();
        list.addProperty("blockId", String.valueOf(category * 100 + 1));
        list.addProperty("name", category == 2 ? "男生热读" : category == 3 ? "女生热读" : "热门推荐");
        list.addProperty("materialType", "1");
        list.addProperty("itemId", String.valueOf(category * 100 + 1));
        list.add("bookData", books);
        blocks.add(list);
        JsonArray details = new JsonArray();
        for (Catalogue.Topic t : catalogue.topics) {
            JsonObject d = new JsonObject();
            d.addProperty("msg", t.title);
            d.addProperty("title", t.title);
            d.addProperty("text", t.intro);
            JsonObject r = new JsonObject();
            r.addProperty("type", 2);
            r.addProperty("content", String.valueOf(t.id));
            d.add("redirectData", r);
            details.add(d);
        }
        JsonObject text = new JsonObject();
        text.addProperty("blockId", String.valueOf(category * 100 + 2));
        text.addProperty("name", "专题");
        text.addProperty("materialType", "2");
        text.addProperty("itemId", String.valueOf(category * 100 + 2));
        text.add("detailData", details);
        blocks.add(text);
        return ok(blocks);
    }

    /**
     * c=Bookstore&amp;a=sort: FeedSortDataBean, the categories by group (boylist 1, girllist 2, orderlist
     * 0 出版), each {FtypeId, FtypeName, Count (its books), Stype: its books' tags {StypeName, StypeId, Selected}}.
     */
    private BookServer.Reply homeSort(Request req) {
        JsonObject o = new JsonObject();
        String[] lists = {"orderlist", "boylist", "girllist"};
        for (int group = 0; group < lists.length; group++) {
            JsonArray a = new JsonArray();
            for (Catalogue.Category c : catalogue.categories) {
                if (c.group != group) continue;
                int count = 0;
                List<String> tags = new ArrayList<>();
                for (Catalogue.Book b : catalogue.books) {
                    if (b.category != c.id) continue;
                    count++;
                    for (String t : b.tags.split(",")) if (!t.isEmpty() && !tags.contains(t)) tags.add(t);
                }
                JsonArray stype = new JsonArray();
                for (String t : tags) {
                    JsonObject s = new JsonObject();
                    s.addProperty("StypeName", t);
                    s.addProperty("StypeId", t);
                    s.addProperty("Selected", 0);
                    stype.add(s);
                }
                JsonObject item = new JsonObject();
                item.addProperty("FtypeId", String.valueOf(c.id));
                item.addProperty("FtypeName", c.name);
                item.addProperty("Count", String.valueOf(count));
                item.add("Stype", stype);
                a.add(item);
            }
            o.add(lists[group], a);
        }
        o.addProperty("sellid", "");
        return ok(o);
    }

    /**
     * c=Bookstore&amp;a=sortlist, query ftype_id (category), stype_id (a tag), order (uptime/menumaxtime:
     * newest first; else most read first), pn: a page of GGSimpleBookSortInfo.
     */
    private BookServer.Reply sortList(Request req) {
        int ftype = req.intParam("ftype_id", 0);
        String stype = req.param("stype_id");
        String order = req.param("order");
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : byGroup(0)) {
            if (ftype > 0 && b.category != ftype) continue;
            if (!stype.isEmpty() && !("," + b.tags + ",").contains("," + stype + ",")) continue;
            list.add(b);
        }
        if ("uptime".equals(order) || "menumaxtime".equals(order)) {
            list.sort((a, b) -> b.updated.compareTo(a.updated));
        }
        JsonArray a = new JsonArray();
        for (Catalogue.Book b : page(list, req.intParam("pn", 1))) {
            Catalogue.Category c = catalogue.category(b.category);
            JsonObject o = new JsonObject();
            o.addProperty("book_id", String.valueOf(b.id));
            o.addProperty("book_name", b.name);
            o.addProperty("webface", Catalogue.coverUrl(req.host(), b.id));
            o.addProperty("detail", b.intro);
            o.addProperty("wordsum", b.wordsum());
            o.addProperty("ftype_name", c == null ? "" : c.name);
            o.addProperty("author_name", b.author);
            o.addProperty("tag", b.tags);
            a.add(o);
        }
        return ok(a);
    }

    /** c=Subject&amp;a=subjectlist, query pn: SubjectListBean {total, list: the topics as SubjectBean}. */
    private BookServer.Reply subjectList(Request req) {
        JsonArray a = new JsonArray();
        for (Catalogue.Topic t : page(catalogue.topics, req.intParam("pn", 1))) {
            JsonObject o = new JsonObject();
            o.addProperty("subjectid", String.valueOf(t.id));
            o.addProperty("subjectname", t.title);
            o.addProperty("detail", t.intro);
            o.addProperty("imgsrc", Catalogue.imageUrl(req.host(), "cover", t.books.get(0)));
            o.addProperty("issue", t.updated.substring(0, 10));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(catalogue.topics.size()));
        o.add("list", a);
        return ok(o);
    }

    /**
     * c=Search&amp;a=sealist, query keyword, pn: SearchDataBean {count (all matches), list: a page of the
     * books whose name, author, pinyin or tags hold the keyword}.
     */
    private BookServer.Reply search(Request req) {
        String key = req.param("keyword").trim().toLowerCase();
        List<Catalogue.Book> found = new ArrayList<>();
        for (Catalogue.Book b : byGroup(0)) {
            String text = (b.name + " " + b.author + " " + b.pinyin + " " + b.tags).toLowerCase();
            if (!key.isEmpty() && text.contains(key)) found.add(b);
        }
        JsonArray a = new JsonArray();
        for (Catalogue.Book b : page(found, req.intParam("pn", 1))) {
            Catalogue.Category c = catalogue.category(b.category);
            JsonObject o = new JsonObject();
            o.addProperty("bookid", String.valueOf(b.id));
            o.addProperty("bookname", b.name);
            o.addProperty("detail", b.intro);
            o.addProperty("authorname", b.author);
            o.addProperty("ftypename", c == null ? "" : c.name);
            o.addProperty("ftype", String.valueOf(b.category));
            o.addProperty("wordsum", String.valueOf(b.wordsum()));
            o.addProperty("image", Catalogue.coverUrl(req.host(), b.id));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", found.size());
        o.add("list", a);
        return ok(o);
    }
}
