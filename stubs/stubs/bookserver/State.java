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

    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;

    private final Catalogue catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();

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
            ggid = String.valueOf(100001 + devices.size());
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
        return true;
    }
}
