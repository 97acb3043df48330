package stubs.bookserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Replacement book server (a stand-in for the app's own book server): what it remembers while it
 * runs, in memory only. Users are known by their ggid (a user id the app sends as "gg" or "ggid");
 * one the server has not seen yet is taken in on first use. As a billing stand-in every user has
 * balance 0 and no VIP. Later endpoints add their own records here.
 */
public class State {

    public static class User {
        public final String ggid;
        public String nickname;
        public int balance = 0;
        public boolean vip = false;
        /** ids of the catalogue's messages this user has read */
        public final Set<Integer> readMessages = new HashSet<>();
        /** what the user has bought: chapters "bookid:pid", monthly packages "bundle:id" */
        public final Set<String> bought = new HashSet<>();
        /** the account: a bound or registered phone ("" for none) and its password */
        public String phone = "";
        public String password = "";
        /** 0 not said, 1 male, 2 female */
        public int sex = 0;
        /** the catalogue's avatar picked, "" for the default one */
        public String faceid = "";
        /** the day the account was made, yyyyMMdd */
        public String joined = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        /** minutes read, by day "yyyyMMdd" and hour of day, as the app reports them */
        public final Map<String, int[]> readMinutes = new HashMap<>();
        /** the books read (their ids) */
        public final Set<Integer> booksRead = new HashSet<>();
        /** the days signed in, yyyy-MM-dd */
        public final Set<String> signedDays = new HashSet<>();
        /** the coupons collected: id -> the time collected (ms) */
        public final Map<Integer, Long> coupons = new LinkedHashMap<>();
        /** the coupons used */
        public final Set<Integer> usedCoupons = new HashSet<>();
        /** what the user has paid for, oldest first */
        public final List<Order> orders = new ArrayList<>();
        /** the shelf as the app last sent it up, by book id */
        public final Map<Integer, ShelfBook> shelf = new LinkedHashMap<>();

        User(String ggid) {
            this.ggid = ggid;
            this.nickname = "书友" + ggid;
        }
    }

    public static class Comment {
        public final int id;
        /** the book, or minus the discussion topic for a topic's comments */
        public final int book;
        /** the comment this one replies to, 0 for none */
        public final int parent;
        public final String user;
        public final String text;
        public final String time;
        public int up;
        /** the ggids of the users who praised it */
        public final Set<String> praisedBy = new HashSet<>();

        Comment(int id, int book, int parent, String user, String text, String time, int up) {
            this.id = id;
            this.book = book;
            this.parent = parent;
            this.user = user;
            this.text = text;
            this.time = time;
            this.up = up;
        }
    }

    public static class Token {
        public final String token;
        public final String ggid;
        public final long expires;

        Token(String token, String ggid, long expires) {
            this.token = token;
            this.ggid = ggid;
            this.expires = expires;
        }
    }

    /** One purchase: the items bought, the cost and when (yyyy-MM-dd HH:mm:ss). */
    public static class Order {
        public final String what;
        public final int cost;
        public final String time;

        Order(String what, int cost, String time) {
            this.what = what;
            this.cost = cost;
            this.time = time;
        }
    }

    /** A book on a user's shelf: where it was read (chapter, character) and when it was last touched (yyyy-MM-dd HH:mm:ss). */
    public static class ShelfBook {
        public final int book;
        public final String time;
        public final int chapter;
        public final int charIndex;

        public ShelfBook(int book, String time, int chapter, int charIndex) {
            this.book = book;
            this.time = time;
            this.chapter = chapter;
            this.charIndex = charIndex;
        }
    }

    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;

    private final Catalogue catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    /** phone -> ggid of the accounts made or bound with a phone; "qq:OPENID"/"weixin:OPENID" -> ggid */
    private final Map<String, String> accounts = new HashMap<>();
    /** the SMS codes issued and not used yet: phone -> code */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    private final List<Comment> comments = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final List<String[]> stats = new ArrayList<>();

    public State(Catalogue catalogue) {
        this.catalogue = catalogue;
        for (Catalogue.Comment c : catalogue.comments) {
            comments.add(new Comment(comments.size() + 1, c.book, 0, c.user, c.text, c.time, c.up));
        }
    }

    /** The user of this ggid, taken in on first use; null for an empty ggid (nobody logged in). */
    public synchronized User user(String ggid) {
        if (ggid == null || ggid.isEmpty() || "0".equals(ggid)) return null;
        User u = users.get(ggid);
        if (u == null) {
            u = new User(ggid);
            users.put(ggid, u);
        }
        return u;
    }

    /** The user a request speaks for: its gg/ggid, else the owner of its token. */
    public synchronized User user(Request req) {
        String gg = req.param("gg");
        if (gg.isEmpty()) gg = req.param("ggid");
        if (gg.isEmpty()) {
            Token t = tokens.get(req.param("token"));
            if (t != null && t.expires > System.currentTimeMillis()) gg = t.ggid;
        }
        return user(gg);
    }

    /** The account of a device (its imei), made on the device's first automatic login. */
    public synchronized User deviceUser(String imei) {
        String ggid = devices.get(imei);
        if (ggid == null) {
            ggid = newUser().ggid;
            devices.put(imei, ggid);
        }
        return user(ggid);
    }

    public synchronized Token issueToken(User u) {
        Token t = new Token(UUID.randomUUID().toString().replace("-", ""), u == null ? "" : u.ggid,
                System.currentTimeMillis() + TOKEN_LIFE);
        tokens.put(t.token, t);
        return t;
    }

    public synchronized int unreadMessages(User u) {
        if (u == null) return 0;
        int n = 0;
        for (Catalogue.Message m : catalogue.messages) {
            if (!u.readMessages.contains(m.id)) n++;
        }
        return n;
    }

    public synchronized int commentCount(int bookId) {
        int n = 0;
        for (Comment c : comments) if (c.book == bookId) n++;
        return n;
    }

    /** The comments on a book (parent 0) or the replies to a comment, newest first. */
    public synchronized List<Comment> comments(int bookId, int parent) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.book == bookId && c.parent == parent) list.add(0, c);
        return list;
    }

    public synchronized Comment comment(int id) {
        return id >= 1 && id <= comments.size() ? comments.get(id - 1) : null;
    }

    /** A praise of the comment, by the user when one is known. */
    public synchronized void praise(Comment c, User u) {
        c.up++;
        if (u != null) c.praisedBy.add(u.ggid);
    }

    public synchronized boolean praised(Comment c, User u) {
        return u != null && c.praisedBy.contains(u.ggid);
    }

    public synchronized int replyCount(int commentId) {
        int n = 0;
        for (Comment c : comments) if (c.parent == commentId) n++;
        return n;
    }

    public synchronized Comment addComment(int bookId, int parent, String user, String text, String time) {
        Comment c = new Comment(comments.size() + 1, bookId, parent, user, text, time, 0);
        comments.add(c);
        return c;
    }

    /** Whether the user has bought this item: a chapter "bookid:pid" or a monthly package "bundle:id". */
    public synchronized boolean owns(User u, String item) {
        return u != null && u.bought.contains(item);
    }

    /** Buys the items for cost from the user's balance; false (nothing bought) when it falls short. */
    public synchronized boolean buy(User u, List<String> items, int cost) {
        if (u == null || u.balance < cost) return false;
        u.balance -= cost;
        u.bought.addAll(items);
        u.orders.add(new Order(String.join(",", items), cost, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        return true;
    }

    /** Feedback as sent: {ggid, title, content, contact}. */
    public synchronized void addFeedback(String ggid, String title, String content, String contact) {
        feedback.add(new String[]{ggid, title, content, contact});
    }

    public synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Statistics posts of one kind (useractive, userdeep, userbehavior, feesms): {kind, the record}. */
    public synchronized void addStat(String kind, Request req) {
        String record = "";
        for (String field : new String[]{"behavior", "deep", "sms", "ver"}) {
            if (record.isEmpty()) record = req.param(field);
        }
        if ("useractive".equals(kind)) record = req.param("ver") + req.param("vps") + req.param("isread");
        stats.add(new String[]{kind, record});
    }

    public synchronized List<String[]> stats() {
        return new ArrayList<>(stats);
    }

    // ---- accounts ----

    /** The account of this phone or name ("gg" + ggid, or the ggid), null for none. */
    public synchronized User account(String name) {
        String ggid = accounts.get(name);
        if (ggid == null && name.matches("(gg)?\\d+")) ggid = name.replace("gg", "");
        return ggid == null || !users.containsKey(ggid) ? null : users.get(ggid);
    }

    /** A new account of the next free ggid. */
    private User newUser() {
        String ggid = String.valueOf(100001 + users.size());
        while (users.containsKey(ggid)) ggid = String.valueOf(Integer.parseInt(ggid) + 1);
        return user(ggid);
    }

    /** The code a text message to this phone would carry: six digits, kept until used. */
    public synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The code last sent to this phone and not used yet (what the user reads on the phone), else null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Uses the code sent to this phone: true when it matches. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    /** A new account for this phone and password. */
    public synchronized User register(String phone, String password) {
        User u = newUser();
        u.phone = phone;
        u.password = password;
        accounts.put(phone, u.ggid);
        return u;
    }

    /** Binds a phone to the user's account. */
    public synchronized void bindPhone(User u, String phone) {
        u.phone = phone;
        accounts.put(phone, u.ggid);
    }

    /** The account of a QQ or WeChat user ("qq:OPENID"), made on its first login with that nickname. */
    public synchronized User openUser(String key, String nickname) {
        User u = account(key);
        if (u == null) {
            u = newUser();
            if (nickname != null && !nickname.isEmpty()) u.nickname = nickname;
            accounts.put(key, u.ggid);
        }
        return u;
    }

    /** Adds minutes read now in a book. */
    public synchronized void addReading(User u, int bookId, int minutes, java.util.Date now) {
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(now);
        int[] hours = u.readMinutes.get(day);
        if (hours == null) u.readMinutes.put(day, hours = new int[24]);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(now);
        hours[c.get(java.util.Calendar.HOUR_OF_DAY)] += minutes;
        if (bookId > 0) u.booksRead.add(bookId);
    }

    /** Marks a day (yyyy-MM-dd) signed in. */
    public synchronized void sign(User u, String day) {
        u.signedDays.add(day);
    }

    /** The user's shelf becomes these books: the app sends up its whole shelf, so a book left out was taken off. */
    public synchronized void setShelf(User u, List<ShelfBook> books) {
        u.shelf.clear();
        for (ShelfBook b : books) u.shelf.put(b.book, b);
    }

    /** The user's shelf, last touched first. */
    public synchronized List<ShelfBook> shelf(User u) {
        List<ShelfBook> list = new ArrayList<>(u.shelf.values());
        list.sort((a, b) -> b.time.compareTo(a.time));
        return list;
    }

    /** Collects a coupon now: false when the user has it already. */
    public synchronized boolean collectCoupon(User u, int couponId) {
        if (u.coupons.containsKey(couponId)) return false;
        u.coupons.put(couponId, System.currentTimeMillis());
        return true;
    }
}
