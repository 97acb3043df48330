package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement book server (a stand-in for the app's own book server): the funid protocol,
 * POST /book60/auto?funid=N&amp;pver=5&amp;... with the common fields (gg, token, ...) in a form body.
 * Most replies are the binary frame that the app's ParserControl reads (see Frame); funid -1 has
 * its own binary layout, 4490 is one int and 4563 plain JSON.
 */
public class FunidApi {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Catalogue catalogue;
    private final State state;
    private final ReadingApi reading;
    private final StoreApi store;
    private final SettingsApi settings;

    public FunidApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
        this.reading = new ReadingApi(catalogue, state);
        this.store = new StoreApi(catalogue, state);
        this.settings = new SettingsApi(catalogue, state);
    }

    public BookServer.Reply handle(Request req) throws IOException {
        int funid = req.intParam("funid", 0);
        switch (funid) {
            case -1:
                return startData(req);
            case 4490:
                return messageCount(req);
            case 4491:
                return splashAds(req);
            case 4008:
            case 4009:
            case 4010:
                return reading.funid(funid, req);
            case 4516:
                return categoryBooks(req);
            case 4562:
                return startToast(req);
            case 4563:
                return token(req);
            case 4621:
                return settings.skins(req);
            case 11:
                return settings.version(req);
            case 4106:
            case 4495:
                return settings.apps(req, funid);
            case 4457:
                return messageList(req);
            default:
                return store.funid(funid, req);
        }
    }

    /**
     * The frame of ParserControl.protocolParser: writeUTF "evrotia", writeUTF "norrobex", int n,
     * n x (writeUTF key, writeUTF value); int count, count x {int type, int len, body}. A data
     * control's body (20001..29998) is its JSON text in UTF-8 (the app's ByteDecoder passes it
     * through); an other control's body (30001..) is read field by field, len is its byte count.
     */
    static class Frame {
        private final Map<String, String> props = new LinkedHashMap<>();
        private final ByteArrayOutputStream controls = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(controls);
        private int count;

        Frame(int funid) {
            props.put("funid", Integer.toString(funid));
        }

        Frame prop(String key, String value) {
            props.put(key, value);
            return this;
        }

        Frame data(int type, JsonElement json) throws IOException {
            return control(type, json.toString().getBytes(StandardCharsets.UTF_8));
        }

        Frame control(int type, byte[] body) throws IOException {
            out.writeInt(type);
            out.writeInt(body.length);
            out.write(body);
            count++;
            return this;
        }

        BookServer.Reply reply() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            d.writeUTF("evrotia");
            d.writeUTF("norrobex");
            d.writeInt(props.size());
            for (Map.Entry<String, String> p : props.entrySet()) {
                d.writeUTF(p.getKey());
                d.writeUTF(p.getValue());
            }
            d.writeInt(count);
            controls.writeTo(d);
            return BookServer.Reply.binary(buf.toByteArray());
        }
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /**
     * -1, the start data (ParserControl.parserStartGetData): int 1; int 2 key/value pairs
     * (10001 data type "1", 10002 server time); int sections; each: byte kind, int len, len bytes.
     * Kind 4 lists this server (host:port as the app reached it) as the server to use, 7 the
     * search words (the books by popularity), 20 the version and module count of the hot words
     * (4105), 24 the switches (ParserControl.parserSysSwitch: int count; each int tag, boolean; tag 5
     * on: the reader shows the chapter-end recommendations), 22 the app centre's switch (int: 0 open while
     * the catalogue lists apps, 1 closed) and 25 the rank tabs.
     */
    private BookServer.Reply startData(Request req) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeInt(1);
        d.writeInt(2);
        d.writeInt(10001);
        d.writeUTF("1");
        d.writeInt(10002);
        d.writeUTF(now());

        List<byte[]> sections = new ArrayList<>();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(s);
        o.writeInt(1);
        o.writeUTF(req.host());
        sections.add(section(4, s));

        s = new ByteArrayOutputStream();
        o = new DataOutputStream(s);
        List<Catalogue.Book> popular = new ArrayList<>(catalogue.books);
        Collections.sort(popular, Collections.reverseOrder(Comparator.comparingInt((Catalogue.Book b) -> b.pv)));
        o.writeUTF(catalogue.lastUpdate());
        o.writeInt(popular.size());
        for (Catalogue.Book b : popular) o.writeUTF(b.name);
        sections.add(section(7, s));

        s = new ByteArrayOutputStream();
        o = new DataOutputStream(s);
        o.writeInt(StoreApi.hotWordVersion(catalogue));
        o.writeInt(StoreApi.HOT_WORD_MODS);
        sections.add(section(20, s));

        s = new ByteArrayOutputStream();
        o = new DataOutputStream(s);
        o.writeInt(1);
        o.writeInt(5);
        o.writeBoolean(true);
        sections.add(section(24, s));

        s = new ByteArrayOutputStream();
        o = new DataOutputStream(s);
        o.writeInt(catalogue.apps.isEmpty() ? 1 : 0);
        sections.add(section(22, s));

        s = new ByteArrayOutputStream();
        o = new DataOutputStream(s);
        o.writeInt(catalogue.ranks.size());
        for (Catalogue.Rank r : catalogue.ranks) {
            o.writeUTF(r.name);
            o.writeInt(r.id);
        }
        sections.add(section(25, s));

        d.writeInt(sections.size());
        for (byte[] b : sections) d.write(b);
        return BookServer.Reply.binary(buf.toByteArray());
    }

    private static byte[] section(int kind, ByteArrayOutputStream body) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeByte(kind);
        d.writeInt(body.size());
        body.writeTo(d);
        return buf.toByteArray();
    }

    /** 4490 (parsed as MESSAGE_COUNT): one int, the messages the user has not read. */
    private BookServer.Reply messageCount(Request req) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        new DataOutputStream(buf).writeInt(state.unreadMessages(state.user(req)));
        return BookServer.Reply.binary(buf.toByteArray());
    }

    /**
     * 4491, the splash ads: a frame with one 20028 control {type, funid, version, curtime,
     * datalist:[{id, starttime, endtime, imgsrc, url, showcount}]}; each ad runs from today for its
     * days, and its url opens its book (rtype 1).
     */
    private BookServer.Reply splashAds(Request req) throws IOException {
        SimpleDateFormat fmt = new SimpleDateFormat(TIME);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        JsonArray list = new JsonArray();
        for (Catalogue.Ad ad : catalogue.ads) {
            Catalogue.Book b = catalogue.book(ad.book);
            if (b == null) continue;
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, ad.days);
            end.add(Calendar.SECOND, -1);
            JsonObject o = new JsonObject();
            o.addProperty("id", ad.id);
            o.addProperty("starttime", fmt.format(start.getTime()));
            o.addProperty("endtime", fmt.format(end.getTime()));
            o.addProperty("imgsrc", "http://" + req.host() + "/img/ad/" + ad.id + ".png");
            o.addProperty("url", "/book60/auto?rtype=1&id=" + b.id);
            o.addProperty("showcount", ad.showcount);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", 20028);
        o.addProperty("funid", 4491);
        o.addProperty("version", Integer.toHexString(list.toString().hashCode()));
        o.addProperty("curtime", now());
        o.add("datalist", list);
        return new Frame(4491).data(20028, o).reply();
    }

    /**
     * 4457 (pn): the system messages, newest first, a frame with one 20018 control {total, totalpage,
     * currentpage, msglist:[{msgid, title, submittime, link, imgid, imgsrc}]}, ten a page.
     */
    private BookServer.Reply messageList(Request req) throws IOException {
        List<Catalogue.Message> all = new ArrayList<>(catalogue.messages);
        all.sort((a, b) -> b.time.compareTo(a.time));
        int pages = Math.max(1, (all.size() + 9) / 10);
        int pn = Math.min(Math.max(1, req.intParam("pn", 1)), pages);
        JsonArray list = new JsonArray();
        for (Catalogue.Message m : all.subList((pn - 1) * 10, Math.min(all.size(), pn * 10))) {
            JsonObject o = new JsonObject();
            o.addProperty("msgid", m.id);
            o.addProperty("title", m.title);
            o.addProperty("submittime", m.time);
            o.addProperty("link", "");
            o.addProperty("imgid", "");
            o.addProperty("imgsrc", "");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("totalpage", pages);
        o.addProperty("currentpage", pn);
        o.add("msglist", list);
        return new Frame(4457).data(20018, o).reply();
    }

    /** 4562, the start toast: a frame with one 30001 control (writeUTF msg, int showTime 0). */
    private BookServer.Reply startToast(Request req) throws IOException {
        State.User u = state.user(req);
        String msg = "";
        if (u != null) {
            int unread = state.unreadMessages(u);
            msg = unread > 0 ? "您有" + unread + "条未读消息" : "欢迎回来，" + u.nickname;
        }
        return new Frame(4562).control(30001, toast(msg)).reply();
    }

    /** A toast control (30001): writeUTF msg, int showTime 0. */
    static byte[] toast(String msg) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeUTF(msg);
        d.writeInt(0);
        return buf.toByteArray();
    }

    /** 4563 (read as JSON): a new login token for the user, {token, ggid, expiretime}. */
    private BookServer.Reply token(Request req) {
        State.Token t = state.issueToken(state.user(req));
        JsonObject o = new JsonObject();
        o.addProperty("token", t.token);
        o.addProperty("ggid", t.ggid);
        o.addProperty("expiretime", new SimpleDateFormat(TIME).format(new Date(t.expires)));
        return BookServer.Reply.json(o);
    }

    /**
     * 4516, the books of a category: id or mid (a category), else titl (a category's name), else
     * lid (a group of categories), pn (page from 1), ps (page size), odb (1 by popularity, 2 by
     * last update, 3 newest first). A frame with one 20002 DCBookList (StoreApi.bookList).
     */
    private BookServer.Reply categoryBooks(Request req) throws IOException {
        Catalogue.Category cat = catalogue.category(req.intParam("id", 0));
        if (cat == null) cat = catalogue.category(req.intParam("mid", 0));
        String title = req.param("titl");
        for (Catalogue.Category c : catalogue.categories) {
            if (cat == null && c.name.equals(title)) cat = c;
        }
        int group = req.intParam("lid", 0);
        List<Catalogue.Book> books = new ArrayList<>();
        for (Catalogue.Book b : catalogue.books) {
            Catalogue.Category c = catalogue.category(b.category);
            if (cat != null ? b.category == cat.id : group <= 0 || (c != null && c.group == group)) books.add(b);
        }
        if (cat != null) title = cat.name;
        for (Catalogue.Category c : catalogue.categories) {
            if (title.isEmpty() && c.group == group) title = c.groupName;
        }
        if (title.isEmpty()) title = "全部";

        int odb = req.intParam("odb", 1);
        Comparator<Catalogue.Book> order = odb == 2 ? Comparator.comparing((Catalogue.Book b) -> b.updated)
                : odb == 3 ? Comparator.comparingInt((Catalogue.Book b) -> b.id)
                : Comparator.comparingInt((Catalogue.Book b) -> b.pv);
        Collections.sort(books, Collections.reverseOrder(order));
        return new Frame(4516).data(20002, store.bookList(req, 4516, title, books, "/book60/auto?funid=4516&odb=" + odb
                + "&lid=" + group + "&mid=" + (cat == null ? 0 : cat.id) + "&ps=" + req.intParam("ps", StoreApi.PAGE_SIZE) + "&pn=")).reply();
    }
}
