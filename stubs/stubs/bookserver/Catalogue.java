package stubs.bookserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement book server (a stand-in for the app's own book server, which can't be had): its
 * catalogue. Read with Gson from catalogue.json beside this file (or the file the system property
 * "bookserver.catalogue" names): categories, books with their chapters, topics, ranks, comics,
 * splash ads, system messages, the first comments and the avatars users pick from. Word counts, prices of whole books and the
 * newest chapter are worked out from the chapters.
 */
public class Catalogue {
    static final String DEFAULT_FILE = "stubs/stubs/bookserver/catalogue.json";

    public static class Category {
        public int id;
        public String name;
        public int group;
        public String groupName;
    }

    public static class Chapter {
        public String title;
        public boolean paid;
        public String text;

        /** Words as the app counts them: every character that is not white space. */
        public int words() {
            int n = 0;
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) n++;
            }
            return n;
        }
    }

    public static class Book {
        public int id;
        public String name;
        /** the name in pinyin, capitals without spaces: what search suggestions match typed letters against */
        public String pinyin;
        public String author;
        public int category;
        /** 1 serial, 2 finished */
        public int status;
        public int vip;
        /** fee of one paid chapter */
        public int price;
        public int pv;
        public String tags;
        public String updated;
        public String intro;
        public List<Chapter> chapters;

        /** Chapters are numbered from 1 in their order. */
        public Chapter chapter(int pid) {
            return pid >= 1 && pid <= chapters.size() ? chapters.get(pid - 1) : null;
        }

        public int wordsum() {
            int n = 0;
            for (Chapter c : chapters) n += c.words();
            return n;
        }

        public int paidCount() {
            int n = 0;
            for (Chapter c : chapters) if (c.paid) n++;
            return n;
        }

        public boolean isFree() {
            return paidCount() == 0;
        }

        public int allPrice() {
            return price * paidCount();
        }

        public int newestId() {
            return chapters.size();
        }

        public String newestName() {
            return chapters.isEmpty() ? "" : chapters.get(chapters.size() - 1).title;
        }
    }

    public static class Topic {
        public int id;
        public String title;
        public String intro;
        public String updated;
        public List<Integer> books;
    }

    public static class Rank {
        public int id;
        public String name;
        /** pv, wordsum or updated: the books in descending order of it */
        public String sort;
    }

    public static class ComicChapter {
        public String title;
        public int pages;
    }

    public static class Comic {
        public int id;
        public String name;
        public String author;
        public String category;
        public int status;
        public int price;
        public String updated;
        public String intro;
        public List<ComicChapter> chapters;
    }

    /** a skin: its colours (file name without .txt to "#RRGGBB"); the server packs them into its zip */
    public static class Skin {
        public int id;
        public String name;
        public int version;
        public java.util.Map<String, String> colors;
    }

    /** an app of the app centre */
    public static class App {
        public String title;
        public String packagename;
        public String ver;
        public String size;
        public String info;
    }

    /** the newest version of the app: versionCode, versionName and what changed */
    public static class Release {
        public int code;
        public String name;
        public String notes;
    }

    public static class Ad {
        public int id;
        public int book;
        public int days;
        public int showcount;
    }

    public static class Message {
        public int id;
        public String title;
        public String content;
        public String time;
    }

    public static class Comment {
        public int book;
        public String user;
        public String text;
        public String time;
        public int up;
    }

    /** an avatar (head picture) users pick from; score is what it costs, 0 free */
    public static class Face {
        public String id;
        public String name;
        public int score;
    }

    /** a coupon users collect: PAR (parValue off) or DISCOUNT (percent to pay); valid days after collecting; its books */
    public static class Coupon {
        public int id;
        public String name;
        public String type;
        public int discount;
        public int parValue;
        public int days;
        public List<Integer> books;
    }

    public List<Category> categories = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Face> faces = new ArrayList<>();
    public List<Book> books = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Rank> ranks = new ArrayList<>();
    public List<Comic> comics = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Skin> skins = new ArrayList<>();
    public List<App> apps = new ArrayList<>();
    public Release release;
    public List<Message> messages = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();

    public static Catalogue load() throws IOException {
        String name = System.getProperty("bookserver.catalogue", DEFAULT_FILE);
        InputStream in;
        File file = new File(name);
        if (file.isFile()) {
            in = new FileInputStream(file);
        } else {
            in = Catalogue.class.getResourceAsStream("catalogue.json");
            if (in == null) throw new IOException("catalogue not found: " + file.getAbsolutePath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Catalogue.class);
        }
    }

    public Book book(int id) {
        for (Book b : books) if (b.id == id) return b;
        return null;
    }

    public Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    public Comic comic(int id) {
        for (Comic c : comics) if (c.id == id) return c;
        return null;
    }

    /** The books of a rank, in its order. */
    public List<Book> ranked(Rank rank) {
        List<Book> list = new ArrayList<>(books);
        Comparator<Book> order;
        if ("wordsum".equals(rank.sort)) {
            order = (a, b) -> Integer.compare(a.wordsum(), b.wordsum());
        } else if ("updated".equals(rank.sort)) {
            order = (a, b) -> a.updated.compareTo(b.updated);
        } else {
            order = (a, b) -> Integer.compare(a.pv, b.pv);
        }
        Collections.sort(list, Collections.reverseOrder(order));
        return list;
    }

    /** The newest update of any book: the version of everything the start data lists. */
    public String lastUpdate() {
        String last = "";
        for (Book b : books) if (b.updated.compareTo(last) > 0) last = b.updated;
        return last;
    }

    // ---- pictures: every one is made on request by the server (see BookServer.image) ----

    /** A picture the server makes: /img/KIND/ID.png. */
    public static String imageUrl(String host, String kind, int id) {
        return "http://" + host + "/img/" + kind + "/" + id + ".png";
    }

    public static String coverUrl(String host, int bookId) {
        return "http://" + host + "/img/cover/" + bookId + ".png";
    }

    public static String coverHdUrl(String host, int bookId) {
        return "http://" + host + "/img/coverhd/" + bookId + ".png";
    }

    /** A book as the funid protocol's lists carry it (BookInfo). */
    public JsonObject bookInfo(Book b, String host, int comments) {
        Category c = category(b.category);
        JsonObject o = new JsonObject();
        o.addProperty("bookid", b.id);
        o.addProperty("bookname", b.name);
        o.addProperty("author", b.author);
        o.addProperty("imgid", "cover" + b.id);
        o.addProperty("imgsrc", coverUrl(host, b.id));
        o.addProperty("imagemid", coverHdUrl(host, b.id));
        o.addProperty("detail", b.intro);
        o.addProperty("status", b.status);
        o.addProperty("source", "本站");
        o.addProperty("type", c == null ? "" : c.name);
        o.addProperty("price", b.price);
        o.addProperty("unitprice", b.price);
        o.addProperty("allprice", b.allPrice());
        o.addProperty("newestid", b.newestId());
        o.addProperty("newestname", b.newestName());
        o.addProperty("newesttime", b.updated);
        o.addProperty("isbuy", 0);
        o.addProperty("isvip", b.vip);
        o.addProperty("isfree", b.isFree() ? 1 : 0);
        o.addProperty("wordsum", b.wordsum());
        o.addProperty("pv", b.pv);
        o.addProperty("readallcount", b.pv);
        o.addProperty("comcount", comments);
        o.addProperty("keywords", b.tags);
        return o;
    }

    public Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    public Face face(String id) {
        for (Face f : faces) if (f.id.equals(id)) return f;
        return null;
    }

    public Topic topic(int id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    /** The rank of this id, else the first. */
    public Rank rank(int id) {
        for (Rank r : ranks) if (r.id == id) return r;
        return ranks.isEmpty() ? null : ranks.get(0);
    }

    /** The books whose name, author, tags or category hold the keyword (any case); none for "". */
    public List<Book> search(String keyword) {
        String k = keyword.trim().toLowerCase();
        List<Book> list = new ArrayList<>();
        if (k.isEmpty()) return list;
        for (Book b : books) {
            Category c = category(b.category);
            String text = (b.name + " " + b.author + " " + b.tags + " " + (c == null ? "" : c.name)).toLowerCase();
            if (text.contains(k)) list.add(b);
        }
        return list;
    }

    /** A book as a card of the feeds carries it (RecInfo, rtype 1: open its detail). */
    public JsonObject recInfo(Book b, String host, int comments) {
        JsonObject o = bookInfo(b, host, comments);
        o.addProperty("rtype", 1);
        o.addProperty("id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("tag", b.tags);
        return o;
    }
}
