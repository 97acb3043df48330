package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement book server (a stand-in for the app's own book server): online reading, for both
 * the funid protocol (4008 contents, 4009 chapter, 4010 purchase) and the Retrofit interface
 * (BookInf/menuList, BookOrder/getContent, orderAlert, orderpay, BookInf/dowmloadList). A paid
 * chapter the user has not bought gives the fee list (20008); a purchase is paid from the user's
 * balance, which as billing stand-in is 0, so it is refused with a popup offering a recharge.
 */
public class ReadingApi {
    static final int DIR_PAGE_SIZE = 30;

    private final Catalogue catalogue;
    private final State state;

    public ReadingApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    /**
     * The funid requests: 4008 contents (bookid, pn, ps 30) -> 20004; 4009 chapter (bookid, p) ->
     * 20007 or 20008; 4010 purchase (bookid, p, buycount) -> 20007 or a 30002 popup. An unknown
     * book or chapter gives a toast (30001).
     */
    BookServer.Reply funid(int funid, Request req) throws IOException {
        Catalogue.Book b = catalogue.book(req.intParam("bookid", 0));
        int pid = req.intParam("p", 1);
        State.User u = state.user(req);
        FunidApi.Frame f = new FunidApi.Frame(funid);
        if (b == null || (funid != 4008 && b.chapter(pid) == null)) {
            return f.control(30001, FunidApi.toast(b == null ? "书籍不存在" : "章节不存在")).reply();
        }
        if (funid == 4008) return f.data(20004, dirList(b, req, u)).reply();
        Object r = funid == 4010 ? purchase(b, pid, req.intParam("buycount", 1), u) : chapterOrFees(b, pid, u);
        if (r instanceof Popup) return f.control(30002, ((Popup) r).binary()).reply();
        JsonObject o = (JsonObject) r;
        return f.data(o.get("type").getAsInt(), o).reply();
    }

    /**
     * The Retrofit calls (c/a): BookInf/menuList (bookid, pn, ps) -> DCDirList; BookInf/dowmloadList
     * (bookid) -> DCChapter; BookOrder/getContent (bookid, menuid) -> {"success","content":20007 or
     * 20008}; BookOrder/orderAlert (bookid, menuid, num) -> DCFeeList for num chapters;
     * BookOrder/orderpay (bookid, menuid, num = the order id "bookid-pid-count") -> 20007 or 30002.
     * getContent for the chapter after the last gives a 30001 toast (the book ends).
     */
    BookServer.Reply retrofit(String call, Request req) {
        Catalogue.Book b = catalogue.book(req.intParam("bookid", 0));
        int pid = req.intParam("menuid", 1);
        State.User u = state.user(req);
        if (b == null) return RetrofitApi.fail("书籍不存在");
        switch (call) {
            case "BookInf/menuList":
                return RetrofitApi.ok(dirList(b, req, u));
            case "BookInf/dowmloadList":
                return RetrofitApi.ok(downloadList(b, u));
        }
        if (b.chapter(pid) == null && "BookOrder/getContent".equals(call) && pid == b.chapters.size() + 1) {
            return RetrofitApi.ok(lastChapterToast(b)); // read on past the end: the reader shows its chapter-end page
        }
        if (b.chapter(pid) == null) return RetrofitApi.fail("章节不存在");
        switch (call) {
            case "BookOrder/getContent":
                return RetrofitApi.ok(chapterOrFees(b, pid, u));
            case "BookOrder/orderAlert":
                return RetrofitApi.ok(feeList(b, pid, u, Math.max(1, req.intParam("num", 1))));
            default: {
                String[] order = req.param("num").split("-");
                Object r = purchase(b, pid, BookServer.parseInt(order[order.length - 1]), u);
                return RetrofitApi.ok(r instanceof Popup ? ((Popup) r).json() : (JsonObject) r);
            }
        }
    }

    /**
     * A toast control (30001, OCToast: msg, showtime) telling the reader the book ends here, with
     * allTotalChapter, which the reader compares the asked chapter with.
     */
    static JsonObject lastChapterToast(Catalogue.Book b) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 30001);
        o.addProperty("msg", "已经是最后一章了");
        o.addProperty("showtime", 0);
        o.addProperty("allTotalChapter", b.chapters.size());
        return o;
    }

    /** What a chapter request gives: the chapter (20007) or, for a paid chapter not bought, the fee list (20008). */
    JsonObject chapterOrFees(Catalogue.Book b, int pid, State.User u) {
        Catalogue.Chapter c = b.chapter(pid);
        return c.paid && !state.owns(u, b.id + ":" + pid) ? feeList(b, pid, u, 0) : content(b, pid);
    }

    /**
     * 20007, read by DCBookContent: {type, href, bookid, bookname, author, pid, pname, newest,
     * content, ishtml 0, allTotalChapter, freeChapter (the free chapters before the first paid one),
     * isDownContent 1 (the app may keep it)}; href asks for the next chapter ("" after the last).
     */
    JsonObject content(Catalogue.Book b, int pid) {
        Catalogue.Chapter c = b.chapter(pid);
        int free = 0;
        while (free < b.chapters.size() && !b.chapters.get(free).paid) free++;
        JsonObject o = new JsonObject();
        o.addProperty("type", 20007);
        o.addProperty("href", pid < b.chapters.size() ? "/book60/auto?funid=4009&bookid=" + b.id + "&p=" + (pid + 1) : "");
        o.addProperty("bookid", b.id);
        o.addProperty("bookname", b.name);
        o.addProperty("author", b.author);
        o.addProperty("pid", pid);
        o.addProperty("pname", c.title);
        o.addProperty("newest", b.newestId());
        o.addProperty("content", c.text);
        o.addProperty("ishtml", 0);
        o.addProperty("allTotalChapter", b.chapters.size());
        o.addProperty("freeChapter", free);
        o.addProperty("isDownContent", 1);
        return o;
    }

    /** The paid chapters from pid on that the user has not bought, in order. */
    private List<Integer> unbought(Catalogue.Book b, int pid, State.User u) {
        List<Integer> list = new ArrayList<>();
        for (int p = Math.max(1, pid); p <= b.chapters.size(); p++) {
            if (b.chapter(p).paid && !state.owns(u, b.id + ":" + p)) list.add(p);
        }
        return list;
    }

    /**
     * 20008 DCFeeList for buying from chapter pid: {type, href, name, title, desc, url, balance,
     * pname, auto, maxChapters, isVipBook, isVipUser, vipPageUrl, vipAllBookDiscount, feelist};
     * bookName, bookId and p for the Retrofit bean. Offers 1, 10 and all the unbought chapters, or
     * only the count asked for (orderAlert, which prices the app's own count).
     */
    JsonObject feeList(Catalogue.Book b, int pid, State.User u, int onlyCount) {
        List<Integer> open = unbought(b, pid, u);
        Set<Integer> counts = new LinkedHashSet<>();
        if (onlyCount > 0) {
            counts.add(Math.min(onlyCount, open.size()));
        } else {
            counts.add(1);
            counts.add(Math.min(10, open.size()));
            counts.add(open.size());
        }
        JsonArray fees = new JsonArray();
        for (int n : counts) if (n >= 1) fees.add(fee(b, pid, n, u));
        int balance = u == null ? 0 : u.balance;
        JsonObject o = new JsonObject();
        o.addProperty("type", 20008);
        o.addProperty("href", "/book60/auto?funid=4010&bookid=" + b.id + "&p=" + pid);
        o.addProperty("name", b.name);
        o.addProperty("title", "订阅章节");
        o.addProperty("desc", "本章为付费章节，每章" + b.price + "咕噜，当前余额" + balance + "咕噜");
        o.addProperty("url", "");
        o.addProperty("balance", String.valueOf(balance));
        o.addProperty("pname", b.chapter(pid).title);
        o.addProperty("auto", 0);
        o.addProperty("maxChapters", open.size());
        o.addProperty("isVipBook", b.vip);
        o.addProperty("isVipUser", u != null && u.vip ? 1 : 0);
        o.addProperty("vipPageUrl", "");
        o.addProperty("vipAllBookDiscount", 0);
        o.addProperty("bookName", b.name);
        o.addProperty("bookId", b.id);
        o.addProperty("p", String.valueOf(pid));
        o.add("feelist", fees);
        return o;
    }

    /**
     * One FeeInfo: msg, money, isable, value ("bookid_pid_count_money_discount_fullprice", the
     * shape FeeInfo.analyzeValue splits), orderid ("bookid-pid-count"), buycount, buyStat
     * ("1_" + orderid: the reader takes the order id after '_'); isAble, discount and ollMoney for
     * the Retrofit bean, which Gson fills by field name.
     */
    private JsonObject fee(Catalogue.Book b, int pid, int count, State.User u) {
        int money = b.price * count;
        String orderid = b.id + "-" + pid + "-" + count;
        JsonObject f = new JsonObject();
        f.addProperty("msg", count == 1 ? "订阅本章" : "订阅后" + count + "章");
        f.addProperty("money", money);
        f.addProperty("isable", 1);
        f.addProperty("isAble", 1);
        f.addProperty("value", b.id + "_" + pid + "_" + count + "_" + money + "_1_" + money);
        f.addProperty("discount", 1);
        f.addProperty("ollMoney", money);
        f.addProperty("orderid", orderid);
        f.addProperty("buycount", count);
        f.addProperty("buyStat", "1_" + orderid);
        return f;
    }

    /**
     * A purchase of count chapters from pid: paid from the balance, then the chapter pid (20007);
     * refused when the balance falls short (or nobody is logged in): a popup (30002) whose right
     * button opens the recharge screen (funid 4022).
     */
    Object purchase(Catalogue.Book b, int pid, int count, State.User u) {
        List<Integer> open = unbought(b, pid, u);
        List<Integer> pids = open.subList(0, Math.min(Math.max(1, count), open.size()));
        int cost = b.price * pids.size();
        List<String> items = new ArrayList<>();
        for (int p : pids) items.add(b.id + ":" + p);
        if (state.buy(u, items, cost)) return content(b, pid);
        String text = u == null ? "请先登录后再订阅。"
                : "余额不足：订阅需要" + cost + "咕噜，当前余额" + u.balance + "咕噜。";
        return new Popup("订阅失败", text, "取消", "", "去充值", "/book60/auto?funid=4022");
    }

    /**
     * 20004 DCDirList, one page of the contents: {href, bookid, bookname, bookName (the Retrofit
     * bean's field), title, total, totalpage, currentpage, updatetime, dirlist:[{pid, pname,
     * feetype}]}; feetype 3 bought or free, 2 not bought; href asks for the next page.
     */
    JsonObject dirList(Catalogue.Book b, Request req, State.User u) {
        List<Integer> pids = new ArrayList<>();
        for (int p = 1; p <= b.chapters.size(); p++) pids.add(p);
        Page<Integer> page = Page.of(pids, req, DIR_PAGE_SIZE);
        JsonObject o = new JsonObject();
        o.addProperty("href", page.hasNext() ? "/book60/auto?funid=4008&bookid=" + b.id + "&ps="
                + req.intParam("ps", DIR_PAGE_SIZE) + "&pn=" + (page.pn + 1) : "");
        o.addProperty("bookid", b.id);
        o.addProperty("bookname", b.name);
        o.addProperty("bookName", b.name);
        o.addProperty("title", b.name);
        o.addProperty("updatetime", b.updated);
        return page.into(o, "dirlist", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("pid", p);
            d.addProperty("pname", b.chapter(p).title);
            d.addProperty("feetype", b.chapter(p).paid && !state.owns(u, b.id + ":" + p) ? 2 : 3);
            return d;
        });
    }

    /**
     * DCChapter (Gson) for a whole-book download: {bookid, bookname, isdown, indexes:[{start,
     * end}]}, the runs of chapters the user may read (free or bought); isdown false when none.
     */
    JsonObject downloadList(Catalogue.Book b, State.User u) {
        JsonArray runs = new JsonArray();
        JsonObject run = null;
        for (int p = 1; p <= b.chapters.size(); p++) {
            boolean readable = !b.chapter(p).paid || state.owns(u, b.id + ":" + p);
            if (!readable) {
                run = null;
            } else if (run == null) {
                run = new JsonObject();
                run.addProperty("start", p);
                run.addProperty("end", p);
                runs.add(run);
            } else {
                run.addProperty("end", p);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("bookid", b.id);
        o.addProperty("bookname", b.name);
        o.addProperty("isdown", runs.size() > 0);
        o.add("indexes", runs);
        return o;
    }

    /** A popup page (OCPopupPage, 30002) with one text and two buttons. */
    static class Popup {
        final String title, text, lstr, laction, rstr, raction;

        Popup(String title, String text, String lstr, String laction, String rstr, String raction) {
            this.title = title;
            this.text = text;
            this.lstr = lstr;
            this.laction = laction;
            this.rstr = rstr;
            this.raction = raction;
        }

        private JsonObject textControl() {
            JsonObject t = new JsonObject();
            t.addProperty("type", 10001);
            t.addProperty("value", text);
            t.addProperty("align", 0);
            t.addProperty("color", 0xff333333L);
            t.addProperty("fontsize", 16);
            t.addProperty("isbold", 0);
            return t;
        }

        /** As OCPopupPage(JSONObject) reads it: {type, title, cacheType, bgColor, list, lstr, laction, rstr, raction, funid}. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("type", 30002);
            o.addProperty("title", title);
            o.addProperty("cacheType", 0);
            o.addProperty("bgColor", 0xffffffffL);
            JsonArray list = new JsonArray();
            list.add(textControl());
            o.add("list", list);
            o.addProperty("lstr", lstr);
            o.addProperty("laction", laction);
            o.addProperty("rstr", rstr);
            o.addProperty("raction", raction);
            o.addProperty("funid", 0);
            return o;
        }

        /**
         * As OCPopupPage(DataInputStream) reads it: int type, UTF title, int cacheType, long
         * bgColor, UTF imgid, UTF imgurl, int isDown, int n, n x UTF control JSON, UTF lstr,
         * laction, rstr, raction, int funid.
         */
        byte[] binary() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            d.writeInt(30002);
            d.writeUTF(title);
            d.writeInt(0);
            d.writeLong(0xffffffffL);
            d.writeUTF("");
            d.writeUTF("");
            d.writeInt(0);
            d.writeInt(1);
            d.writeUTF(textControl().toString());
            d.writeUTF(lstr);
            d.writeUTF(laction);
            d.writeUTF(rstr);
            d.writeUTF(raction);
            d.writeInt(0);
            return buf.toByteArray();
        }
    }
}
