package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Replacement book server (a stand-in for the app's own book server): the logged-in user's daily
 * sign-in and records on the Retrofit interface (c=Userinf). Sign-ins are kept per user in State.
 * Billing stand-in: nobody has recharged or been given money, so those records stay empty.
 */
public class MemberApi {
    static final String DAY = "yyyy-MM-dd";

    private final Catalogue catalogue;
    private final State state;

    public MemberApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    public BookServer.Reply handle(String call, Request req) {
        State.User u = state.user(req);
        if (u == null) return RetrofitApi.fail("请先登录");
        switch (call) {
            case "Userinf/monthSignInfo":
                return monthSignInfo(u, req);
            case "Userinf/myRecharge":
            case "Userinf/myGift":
                return RetrofitApi.ok(page(new JsonArray(), "data", req));
            case "Userinf/userOrderList": {
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (int i = u.orders.size() - 1; i >= 0; i--) {
                        State.Order o = u.orders.get(i);
                        JsonObject item = new JsonObject();
                        item.addProperty("info", itemName(o.what));
                        item.addProperty("add_time", o.time);
                        item.addProperty("msg", "消费" + o.cost + "书币");
                        list.add(item);
                    }
                }
                return RetrofitApi.ok(page(list, "list", req));
            }
            default:
                return BookServer.Reply.notFound(call);
        }
    }

    /** What was bought, as a reader names it: "bookid:pid" is the book and chapter. */
    private String itemName(String items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items.split(",")) {
            String[] p = item.split(":");
            Catalogue.Book b = p.length == 2 && p[0].matches("\\d+") ? catalogue.book(Integer.parseInt(p[0])) : null;
            Catalogue.Chapter ch = b == null ? null : b.chapter(BookServer.parseInt(p[1]));
            if (sb.length() > 0) sb.append("，");
            sb.append(ch == null ? item : "《" + b.name + "》" + ch.title);
        }
        return sb.toString();
    }

    /** One page (pn, ps) of a record list: {pn, pagecount, data|list}. */
    private static JsonObject page(JsonArray all, String key, Request req) {
        int ps = Math.max(1, req.intParam("ps", 20));
        int pages = Math.max(1, (all.size() + ps - 1) / ps);
        int pn = Math.min(Math.max(1, req.intParam("pn", 1)), pages);
        JsonArray part = new JsonArray();
        for (int i = (pn - 1) * ps; i < Math.min(all.size(), pn * ps); i++) part.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("pn", pn);
        o.addProperty("pagecount", pages);
        o.add(key, part);
        return o;
    }

    /**
     * c=Userinf&amp;a=monthSignInfo[&amp;date=yyyy-MM-dd]: the month of today, signing the date first
     * when one is given. Today can be signed once (reward 5 points and a free book to read); a
     * past day of this month left out can be signed afterwards without reward; any other date is
     * refused with the reason.
     */
    private BookServer.Reply monthSignInfo(State.User u, Request req) {
        Date now = new Date();
        String today = new SimpleDateFormat(DAY).format(now);
        String date = req.param("date");
        String reward = "";
        if (!date.isEmpty()) {
            if (u.signedDays.contains(date)) return RetrofitApi.fail("这一天已经签到过了");
            if (date.compareTo(today) > 0 || !date.startsWith(today.substring(0, 8))) return RetrofitApi.fail("这一天不能签到");
            state.sign(u, date);
            if (date.equals(today)) reward = "签到成功，获得5积分";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int day = c.get(Calendar.DAY_OF_MONTH);
        JsonArray signed = new JsonArray();
        JsonArray resignable = new JsonArray();
        for (int d = 1; d <= day; d++) {
            String s = today.substring(0, 8) + String.format("%02d", d);
            if (u.signedDays.contains(s)) signed.add(String.valueOf(d));
            else if (d < day) resignable.add(String.valueOf(d));
        }
        int run = 0;
        Calendar back = (Calendar) c.clone();
        if (!u.signedDays.contains(today)) back.add(Calendar.DATE, -1);
        while (u.signedDays.contains(new SimpleDateFormat(DAY).format(back.getTime()))) {
            run++;
            back.add(Calendar.DATE, -1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("bannerlocal", "");
        o.addProperty("bannerurl", Catalogue.imageUrl(req.host(), "sign", c.get(Calendar.MONTH) + 1));
        o.addProperty("tips", "每天签到送积分");
        o.addProperty("continueday", String.valueOf(run));
        o.addProperty("total", String.valueOf(u.signedDays.size()));
        o.addProperty("datestr", today);
        o.addProperty("currentday", String.valueOf(day));
        o.add("signed", signed);
        o.add("resignable", resignable);
        o.addProperty("reward", reward);
        o.addProperty("rule", "每天签到送5积分；漏签的日子可在当月补签，补签不送积分。");
        o.addProperty("resigntip", resignable.size() == 0 ? "" : "本月漏签的日子点一下即可补签");
        o.addProperty("torecharge", 0);
        o.addProperty("bindphone", 0);
        if (!reward.isEmpty()) {
            Catalogue.Book b = null;
            for (Catalogue.Book x : catalogue.books) if (x.isFree() && (b == null || x.pv > b.pv)) b = x;
            if (b != null) {
                JsonObject book = new JsonObject();
                book.addProperty("bookid", b.id);
                book.addProperty("bookname", b.name);
                book.addProperty("author", b.author);
                book.addProperty("detail", b.intro);
                book.addProperty("imgsrc", Catalogue.coverUrl(req.host(), b.id));
                o.add("recBook", book);
            }
        }
        return RetrofitApi.ok(o);
    }

    /**
     * REST /v1/coupons/collection/: GET lists the user's (head gg) coupons as {"error":{SUCCESS},
     * "data":{couponsDirection, unusedCoupons, usedCoupons, expiredCoupons}}; POST .../ID collects
     * the catalogue's coupon ID, answering {"error":{errorCode SUCCESS|COLLECTED|NO_EFFICIENT,
     * errorMsg}, "data":[{bookId, bookName, bookCover}]} with the books it is good for.
     */
    public BookServer.Reply coupons(Request req, String path) {
        State.User u = state.user(req);
        if (u == null) return BookServer.Reply.json(RestApi.error("NO_QUALIFICATION", "请先登录"));
        String id = path.substring("/v1/coupons/collection/".length());
        if (!id.isEmpty()) {
            Catalogue.Coupon c = catalogue.coupon(BookServer.parseInt(id));
            if (c == null) return BookServer.Reply.json(RestApi.error("NO_EFFICIENT", "优惠券不存在"));
            if (!state.collectCoupon(u, c.id)) return BookServer.Reply.json(RestApi.error("COLLECTED", "已经领取过了"));
            JsonArray books = new JsonArray();
            for (int bookId : c.books) {
                Catalogue.Book b = catalogue.book(bookId);
                if (b == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("bookId", b.id);
                o.addProperty("bookName", b.name);
                o.addProperty("bookCover", Catalogue.coverUrl(req.host(), b.id));
                books.add(o);
            }
            JsonObject o = RestApi.error("SUCCESS", "领取成功");
            o.add("data", books);
            return BookServer.Reply.json(o);
        }
        JsonArray unused = new JsonArray(), used = new JsonArray(), expired = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat(DAY);
        synchronized (state) {
            for (java.util.Map.Entry<Integer, Long> e : u.coupons.entrySet()) {
                Catalogue.Coupon c = catalogue.coupon(e.getKey());
                if (c == null) continue;
                long end = e.getValue() + c.days * 24L * 3600 * 1000;
                JsonObject o = new JsonObject();
                o.addProperty("couponsId", c.id);
                o.addProperty("name", c.name);
                o.addProperty("type", c.type);
                o.addProperty("efficientTime", f.format(new Date(e.getValue())));
                o.addProperty("expireTime", f.format(new Date(end)));
                o.addProperty("discount", c.discount);
                o.addProperty("parValue", c.parValue);
                JsonArray books = new JsonArray();
                for (int bookId : c.books) {
                    Catalogue.Book b = catalogue.book(bookId);
                    if (b == null) continue;
                    JsonObject bo = new JsonObject();
                    bo.addProperty("bookId", b.id);
                    bo.addProperty("bookName", b.name);
                    books.add(bo);
                }
                o.add("couponsBooks", books);
                (u.usedCoupons.contains(c.id) ? used : end < System.currentTimeMillis() ? expired : unused).add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("couponsDirection", "优惠券在订阅所列书籍的章节时使用，过期作废。");
        data.add("unusedCoupons", unused);
        data.add("usedCoupons", used);
        data.add("expiredCoupons", expired);
        JsonObject o = RestApi.error("SUCCESS", "");
        o.add("data", data);
        return BookServer.Reply.json(o);
    }

    /**
     * REST /v1/popupwin (head gg): the logged-in user's pop-ups, one offering each of the catalogue's
     * coupons the user has not collected yet: {"error":{SUCCESS}, "data":[{popUpWinId (the coupon's id),
     * type 1, image, imageAction (collect it: rtype 20 with its id), buttonText and buttonAction, the left
     * and right buttons parted by "#": collect, or only close}]}. None for nobody logged in.
     */
    public BookServer.Reply popups(Request req) {
        State.User u = state.user(req);
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Catalogue.Coupon c : catalogue.coupons) {
                if (u == null || u.coupons.containsKey(c.id)) continue;
                String collect = "/book60/auto?rtype=20&id=" + c.id;
                JsonObject o = new JsonObject();
                o.addProperty("popUpWinId", c.id);
                o.addProperty("type", 1);
                o.addProperty("image", Catalogue.imageUrl(req.host(), "popup", c.id));
                o.addProperty("imageAction", collect);
                o.addProperty("buttonText", "领取" + c.name + "#以后再说");
                o.addProperty("buttonAction", collect + "#");
                list.add(o);
            }
        }
        JsonObject o = RestApi.error("SUCCESS", "");
        o.add("data", list);
        return BookServer.Reply.json(o);
    }
}
