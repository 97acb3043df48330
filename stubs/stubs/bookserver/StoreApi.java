package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Replacement book server (a stand-in for the app's own book server): the bookstore. The feeds of
 * the home tabs (REST /books/v1/android/boutique), the list screens (rank, category, topics,
 * limited-free), comments, reward and search, each computed from the catalogue, the state and the
 * request. Lists are paged by Page; books are written by Catalogue.bookInfo / recInfo.
 */
public class StoreApi {
    /** Items a page when the app names no size: small, so the catalogue's few books fill two pages. */
    static final int PAGE_SIZE = 4;

    /** Items a page of the short lists (topics, a topic's books, packages, filter results): half the list, so that they too fill two pages. */
    static int half(List<?> list) {
        return Math.max(1, (list.size() + 1) / 2);
    }

    private final Catalogue catalogue;
    private final State state;

    public StoreApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    // ---- shared pieces ----

    private static String auto(int funid, String params) {
        return "/book60/auto?funid=" + funid + params;
    }

    /** A card that is no book: {rtype, id, name, href}, with an optional picture. */
    private static JsonObject card(int rtype, int id, String name, String href, String imgsrc) {
        JsonObject o = new JsonObject();
        o.addProperty("rtype", rtype);
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("href", href);
        if (imgsrc != null) o.addProperty("imgsrc", imgsrc);
        return o;
    }

    /** A DCRecList block: {href, title, style, updatetime, description, reclist}. */
    private static JsonObject block(int style, String title, String href, JsonArray reclist) {
        JsonObject o = new JsonObject();
        o.addProperty("href", href);
        o.addProperty("title", title);
        o.addProperty("style", style);
        o.addProperty("updatetime", FunidApi.now());
        o.addProperty("description", "");
        o.add("reclist", reclist);
        return o;
    }

    private JsonArray bookCards(List<Catalogue.Book> books, String host) {
        JsonArray a = new JsonArray();
        for (Catalogue.Book b : books) a.add(catalogue.recInfo(b, host, state.commentCount(b.id)));
        return a;
    }

    private List<Catalogue.Book> byPv() {
        List<Catalogue.Book> list = new ArrayList<>(catalogue.books);
        list.sort(Comparator.comparingInt((Catalogue.Book b) -> b.pv).reversed());
        return list;
    }

    /** The time the given days ago, as the catalogue writes times; "" (before any) for 0. */
    private static String daysAgo(int days) {
        return days == 0 ? "" : new SimpleDateFormat(FunidApi.TIME).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private List<Catalogue.Book> freeBooks() {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : byPv()) if (b.isFree()) list.add(b);
        return list;
    }

    private List<Catalogue.Book> books(List<Integer> ids) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (int id : ids) if (catalogue.book(id) != null) list.add(catalogue.book(id));
        return list;
    }

    /**
     * 20002 DCBookList, one page of books: {href, funid, title, total, totalpage, currentpage,
     * isVipUser, isVipBook, vipAllBookDiscount, blist:[BookInfo]}; href asks for the next page
     * (next + the page number), "" on the last one.
     */
    JsonObject bookList(Request req, int funid, String title, List<Catalogue.Book> books, String next) {
        return bookList(req, funid, title, Page.of(books, req, PAGE_SIZE), next);
    }

    JsonObject bookList(Request req, int funid, String title, Page<Catalogue.Book> page, String next) {
        State.User u = state.user(req);
        JsonObject o = new JsonObject();
        o.addProperty("href", page.hasNext() ? next + (page.pn + 1) : "");
        o.addProperty("funid", funid);
        o.addProperty("title", title);
        o.addProperty("isVipUser", u != null && u.vip ? 1 : 0);
        o.addProperty("isVipBook", 0);
        o.addProperty("vipAllBookDiscount", 0);
        return page.into(o, "blist", b -> catalogue.bookInfo(b, req.host(), state.commentCount(b.id)));
    }

    // ---- the feeds ----

    /**
     * REST /books/v1/android/boutique (funid, page from 0, size): a feed, {"totalPages", "items":
     * [DCRecList]}, read by DCRecItemList. 4673 the recommendations, 4480 the categories, 4300 the
     * free books, 4637 the search page, 4002 the rank lists; size blocks a page. The first block is of style 0 (shown blank), the app's sign
     * that the feed starts anew: it replaces what the list shows (a cached copy, an earlier load).
     */
    BookServer.Reply boutique(Request req) {
        List<JsonObject> blocks = feed(req.intParam("funid", 4673), req.host());
        if (!blocks.isEmpty()) blocks.add(0, block(0, "", "", new JsonArray()));
        Page<JsonObject> page = new Page<>(blocks, req.intParam("page", 0) + 1, req.intParam("size", PAGE_SIZE));
        JsonArray items = new JsonArray();
        if (page.pn == req.intParam("page", 0) + 1) for (JsonObject b : page.items) items.add(b);
        JsonObject o = new JsonObject();
        o.addProperty("totalPages", blocks.isEmpty() ? 0 : page.pages);
        o.addProperty("commentsNum", 0);
        o.add("items", items);
        return BookServer.Reply.json(o);
    }

    private List<JsonObject> feed(int funid, String host) {
        List<JsonObject> blocks = new ArrayList<>();
        List<Catalogue.Book> popular = byPv();
        if (funid == 4480) {
            // one block of categories (style 122) per group; a card opens the group's category list
            for (Catalogue.Category group : groups()) {
                JsonArray cards = new JsonArray();
                for (Catalogue.Category c : catalogue.categories) {
                    if (c.group != group.group) continue;
                    cards.add(card(0, c.id, c.name, auto(4516, "&name=" + c.name + "&lid=" + c.group + "&mid=" + c.id),
                            Catalogue.coverUrl(host, firstBookOf(c.id))));
                }
                blocks.add(block(122, group.groupName, auto(4516, "&name=" + group.groupName + "&lid=" + group.group), cards));
            }
            blocks.add(block(106, "排行榜", "", moreRanks()));
            blocks.add(block(108, "排行榜", "", rankCards()));
        } else if (funid == 4637) {
            // the search page: the word the box offers (style 118), the hot words (119: the
            // categories and the most read books' names and authors) and the most read books (120)
            List<String> names = new ArrayList<>();
            for (Catalogue.Category c : catalogue.categories) names.add(c.name);
            for (Catalogue.Book b : popular) {
                names.add(b.name);
                if (!names.contains(b.author)) names.add(b.author);
            }
            JsonArray words = new JsonArray();
            for (String n : names) words.add(card(8, 0, n, "", null));
            JsonArray offered = new JsonArray();
            if (!popular.isEmpty()) offered.add(card(8, 0, popular.get(0).name, "", null));
            blocks.add(block(118, "", "", offered));
            blocks.add(block(119, "热门搜索", "", words));
            blocks.add(block(120, "大家都在搜", "", bookCards(popular.subList(0, Math.min(4, popular.size())), host)));
        } else if (funid == 4002) {
            // the rank lists: a block of each rank's books, its title opening the rank
            for (Catalogue.Rank r : catalogue.ranks) blocks.add(block(8, r.name, auto(4433, "&id=" + r.id), bookCards(catalogue.ranked(r), host)));
        } else if (funid == 4300) {
            blocks.add(block(104, "免费好书", "", bookCards(freeBooks(), host)));
        } else if (funid == 4673) {
            JsonArray banner = new JsonArray();
            for (Catalogue.Ad ad : catalogue.ads) {
                Catalogue.Book b = catalogue.book(ad.book);
                if (b == null) continue;
                JsonObject c = catalogue.recInfo(b, host, state.commentCount(b.id));
                c.addProperty("imgsrc", Catalogue.imageUrl(host, "ad", ad.id));
                banner.add(c);
            }
            blocks.add(block(1, "", "", banner));
            blocks.add(block(108, "发现", "", entries(host)));
            blocks.add(block(106, "热门推荐", "", moreRanks()));
            blocks.add(block(104, "热门推荐", "", bookCards(popular.subList(0, Math.min(4, popular.size())), host)));
            blocks.add(block(8, "人气排行", "", bookCards(popular.subList(0, Math.min(6, popular.size())), host)));
            JsonArray links = new JsonArray();
            for (Catalogue.Topic t : catalogue.topics) links.add(topicCard(t, host));
            blocks.add(block(7, "专题", auto(4005, ""), links));
            for (Catalogue.Topic t : catalogue.topics) {
                blocks.add(block(13, t.title, auto(4006, "&specid=" + t.id), bookCards(books(t.books), host)));
            }
            JsonArray free = new JsonArray();
            free.add(card(4, 0, "更多", auto(4485, ""), null));
            blocks.add(block(106, "限时免费", auto(4485, ""), free));
            blocks.add(block(12, "限时免费", auto(4485, ""), bookCards(freeBooks(), host)));
            JsonArray comics = new JsonArray();
            for (Catalogue.Comic c : catalogue.comics) {
                JsonObject o = card(22, c.id, c.name, "", Catalogue.imageUrl(host, "comic", c.id));
                o.addProperty("comicId", RestApi.comicId(c));
                o.addProperty("author", c.author);
                o.addProperty("detail", c.intro);
                o.addProperty("comicCategory", c.category);
                comics.add(o);
            }
            if (!catalogue.comics.isEmpty()) {
                // the title's "more" opens the comics of the first one's category (rtype 24)
                JsonObject more = card(24, 0, "更多", "", null);
                more.addProperty("comicCategory", catalogue.comics.get(0).category);
                JsonArray title = new JsonArray();
                title.add(more);
                blocks.add(block(106, "漫画", "", title));
            }
            blocks.add(block(104, "漫画", "", comics));
            blocks.add(block(108, "排行榜", "", rankCards()));
        }
        return blocks;
    }

    /** The first category of each group: what stands for the group. */
    private List<Catalogue.Category> groups() {
        List<Catalogue.Category> list = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (Catalogue.Category c : catalogue.categories) {
            if (!seen.contains(c.group)) {
                seen.add(c.group);
                list.add(c);
            }
        }
        return list;
    }

    /** The books of a group of categories, most read first. */
    private List<Catalogue.Book> groupBooks(int group) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : byPv()) {
            Catalogue.Category c = catalogue.category(b.category);
            if (c != null && c.group == group) list.add(b);
        }
        return list;
    }

    /**
     * The home's links to the other screens, each card of the kind (rtype) that opens it: the
     * activities (11), the free books feed (15), the monthly packages, the super recommendation and
     * the notices (server hrefs 4481, 4454, NOTICES), the
     * features (25), the rank notice board (16), the ranks (href 4002), the rank lists (29, the feed
     * of 4002), the topics (href 4005), the app centre (href 4495, while there are apps), the filter
     * (18), a discussion topic (21), a search (8) and a web page (27).
     */
    private JsonArray entries(String host) {
        JsonArray a = new JsonArray();
        a.add(card(11, 0, "活动专区", auto(4547, "&name=活动专区"), null));
        a.add(card(15, 0, "免费好书", auto(4300, "&name=免费好书"), null));
        a.add(card(0, 0, "包月专区", auto(4481, ""), null));
        a.add(card(0, 0, "超级推荐", auto(4454, ""), null));
        a.add(card(0, 0, "书城公告", auto(NOTICES, ""), null));
        a.add(card(25, 0, "精选专题", "", null));
        if (!catalogue.ranks.isEmpty()) {
            a.add(card(16, catalogue.ranks.get(0).id, "排行公告", auto(4002, "&ty=1"), null));
            a.add(card(0, 0, "排行榜", auto(4002, ""), null));
            a.add(card(29, 0, "全部榜单", auto(4002, ""), null));
        }
        if (!catalogue.topics.isEmpty()) a.add(card(0, 0, "往期专题", auto(4005, ""), null));
        if (!catalogue.apps.isEmpty()) a.add(card(0, 0, "免费赚咕噜", auto(4495, ""), null));
        a.add(card(18, 0, "分类筛选", "", null));
        if (!catalogue.topics.isEmpty()) a.add(card(21, catalogue.topics.get(0).id, catalogue.topics.get(0).title, "", null));
        if (!catalogue.categories.isEmpty()) a.add(card(8, 0, catalogue.categories.get(0).name, "", null));
        if (!catalogue.books.isEmpty()) {
            String page = "http://" + host + "/share/book/" + catalogue.books.get(0).id;
            try {
                a.add(card(27, 0, "作品展示页", "/book60/auto?outx=" + URLEncoder.encode(page, "UTF-8"), null));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    private int firstBookOf(int category) {
        for (Catalogue.Book b : catalogue.books) if (b.category == category) return b.id;
        return 0;
    }

    /** A rank as a card: rtype 9 opens the book list of funid 4433 for its id. */
    private static JsonObject rankCard(Catalogue.Rank r, String name) {
        return card(9, r.id, name, auto(4433, "&id=" + r.id), null);
    }

    /** What a title block (style 106) links to as "more": the first rank. */
    private JsonArray moreRanks() {
        JsonArray a = new JsonArray();
        if (!catalogue.ranks.isEmpty()) a.add(rankCard(catalogue.ranks.get(0), "更多"));
        return a;
    }

    private JsonArray rankCards() {
        JsonArray a = new JsonArray();
        for (Catalogue.Rank r : catalogue.ranks) a.add(rankCard(r, r.name));
        return a;
    }

    /** A topic as a card (rtype 2): opens the topic's books (4006 specid). */
    private static JsonObject topicCard(Catalogue.Topic t, String host) {
        JsonObject o = card(2, t.id, t.title, auto(4006, "&specid=" + t.id), Catalogue.imageUrl(host, "topic", t.id));
        o.addProperty("specname", t.title);
        o.addProperty("detail", t.intro);
        o.addProperty("picsrc", Catalogue.imageUrl(host, "topic", t.id));
        o.addProperty("pubtime", t.updated);
        o.addProperty("number", t.books.size());
        return o;
    }

    // ---- discussion topics (REST /v1/topic/...): the catalogue's topics, their comments kept as book -id ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = RestApi.error("SUCCESS", "");
        if (data != null) o.add("data", data);
        return o;
    }

    /**
     * GET /v1/topic/android/{id} -> {error, data: {items:[DCRecList], totalPages, commentsNum}};
     * GET /v1/topic/{id}/comment?page (from 0)&amp;size -> {error, data: {hotComments, lattestComments,
     * totalPages}}; POST /v1/topic/{id}/comment (content, replyCommentId) -> {error, data: the
     * comment}; POST /v1/topic/{id}/comment/praise/{cid} -> {error}. A refusal is an errorCode other
     * than SUCCESS.
     */
    BookServer.Reply topic(Request req, String[] path) {
        boolean page = "android".equals(path[3]);
        Catalogue.Topic t = catalogue.topic(BookServer.parseInt(path[page ? 4 : 3]));
        if (t == null) return BookServer.Reply.json(RestApi.error("NO_TOPIC", "话题不存在"));
        if (page) {
            JsonArray items = new JsonArray();
            items.add(block(106, t.title, "", new JsonArray()));
            items.add(block(13, t.intro, auto(4006, "&specid=" + t.id), bookCards(books(t.books), req.host())));
            JsonObject d = new JsonObject();
            d.add("items", items);
            d.addProperty("totalPages", 1);
            d.addProperty("commentsNum", state.comments(-t.id, 0).size());
            return BookServer.Reply.json(ok(d));
        }
        if (path.length == 7 && "praise".equals(path[5])) {
            State.Comment c = state.comment(BookServer.parseInt(path[6]));
            if (c == null || c.book != -t.id) return BookServer.Reply.json(RestApi.error("NO_COMMENT", "评论不存在"));
            state.praise(c, state.user(req));
            return BookServer.Reply.json(ok(null));
        }
        if ("POST".equals(req.method)) {
            State.User u = state.user(req);
            String text = req.param("content").trim();
            int reply = req.intParam("replyCommentId", 0);
            if (u == null) return BookServer.Reply.json(RestApi.error("NOT_LOGIN", "请先登录"));
            if (text.isEmpty()) return BookServer.Reply.json(RestApi.error("EMPTY", "评论内容不能为空"));
            State.Comment parent = state.comment(reply);
            if (reply != 0 && (parent == null || parent.book != -t.id)) {
                return BookServer.Reply.json(RestApi.error("NO_COMMENT", "评论不存在"));
            }
            return BookServer.Reply.json(ok(topicComment(state.addComment(-t.id, reply, u.nickname, text, FunidApi.now()))));
        }
        List<State.Comment> all = new ArrayList<>();
        for (State.Comment c : state.comments(-t.id, 0)) all.add(c);
        for (State.Comment c : new ArrayList<>(all)) all.addAll(state.comments(-t.id, c.id));
        all.sort(Comparator.comparingInt((State.Comment c) -> c.id).reversed());
        Page<State.Comment> p = new Page<>(all, req.intParam("page", 0) + 1, req.intParam("size", PAGE_SIZE));
        JsonArray latest = new JsonArray();
        if (p.pn == req.intParam("page", 0) + 1) for (State.Comment c : p.items) latest.add(topicComment(c));
        JsonArray hot = new JsonArray();
        List<State.Comment> byUp = new ArrayList<>(all);
        byUp.sort(Comparator.comparingInt((State.Comment c) -> c.up).reversed());
        for (State.Comment c : byUp.subList(0, Math.min(3, byUp.size()))) if (c.up > 0 && p.pn == 1) hot.add(topicComment(c));
        JsonObject d = new JsonObject();
        d.add("hotComments", hot);
        d.add("lattestComments", latest);
        d.addProperty("totalPages", all.isEmpty() ? 0 : p.pages);
        return BookServer.Reply.json(ok(d));
    }

    /**
     * GET /v1/topic/comment/notify (gg): the message centre's comments, {error, data:
     * {commentUserPost: the user's own topic comments, commentReplyToUser: replies to them,
     * timeOfLastNotifyComment}}, newest first. A comment belongs to the user of its nickname.
     */
    public BookServer.Reply commentNotify(Request req) {
        State.User u = state.user(req);
        JsonArray posts = new JsonArray(), replies = new JsonArray();
        String last = "";
        if (u != null) {
            for (Catalogue.Topic t : catalogue.topics) {
                for (State.Comment c : state.comments(-t.id, 0)) {
                    if (c.user.equals(u.nickname)) posts.add(topicComment(c));
                    for (State.Comment r : state.comments(-t.id, c.id)) {
                        if (!c.user.equals(u.nickname) || r.user.equals(u.nickname)) continue;
                        replies.add(topicComment(r));
                        if (r.time.compareTo(last) > 0) last = r.time;
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("commentUserPost", posts);
        data.add("commentReplyToUser", replies);
        data.addProperty("timeOfLastNotifyComment", last);
        return BookServer.Reply.json(ok(data));
    }

    /** A topic comment, with the keys TopicComment reads. */
    private JsonObject topicComment(State.Comment c) {
        State.Comment to = c.parent == 0 ? null : state.comment(c.parent);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.id);
        o.addProperty("commenterGg", "");
        o.addProperty("commenterNickName", c.user);
        o.addProperty("commenterScoreLevel", "");
        o.addProperty("commenterStorey", String.valueOf(c.id));
        o.addProperty("commenterAvatar", "");
        o.addProperty("content", c.text);
        o.addProperty("replyTo", to == null ? "" : String.valueOf(to.id));
        o.addProperty("replyToUserNickName", to == null ? "" : to.user);
        o.addProperty("replyToUserScoreLevel", "");
        o.addProperty("replyCommentContent", to == null ? "" : to.text);
        o.addProperty("replyToUserStorey", to == null ? "" : String.valueOf(to.id));
        o.addProperty("praiseNum", c.up);
        o.addProperty("replyNum", state.replyCount(c.id));
        o.addProperty("commentTime", c.time);
        return o;
    }

    // ---- the Retrofit calls ----

    private static final int[] TAB_DAYS = {0, 7, 30, 0};

    /**
     * Rank/getbooklist (id a rank, type 1 week / 2 month / 0 or 3 all: the books updated in that
     * time, page) -> {"success","content":DCBookList}; BookInf/getReadbookHistory (bookid, pn, ps)
     * -> [GGSimpleBookInfo {bookId, bookName, author, type, imageSrc}], what readers of the book
     * also read: the other books, those of its category first.
     */
    BookServer.Reply retrofit(String call, Request req) {
        if ("Rank/getbooklist".equals(call)) {
            Catalogue.Rank r = catalogue.rank(req.intParam("id", 0));
            int tab = req.intParam("type", 0);
            int days = tab >= 0 && tab < TAB_DAYS.length ? TAB_DAYS[tab] : 0;
            List<Catalogue.Book> books = new ArrayList<>();
            if (r != null) for (Catalogue.Book b : catalogue.ranked(r)) if (b.updated.compareTo(daysAgo(days)) >= 0) books.add(b);
            return RetrofitApi.ok(bookList(req, 4002, r == null ? "" : r.name,
                    new Page<>(books, req.intParam("page", 1), PAGE_SIZE), ""));
        }
        Catalogue.Book book = catalogue.book(req.intParam("bookid", 0));
        if (book == null) return RetrofitApi.fail("书籍不存在");
        List<Catalogue.Book> others = new ArrayList<>();
        for (Catalogue.Book b : byPv()) if (b != book && b.category == book.category) others.add(b);
        for (Catalogue.Book b : byPv()) if (b != book && !others.contains(b)) others.add(b);
        JsonArray a = new JsonArray();
        for (Catalogue.Book b : Page.of(others, req, PAGE_SIZE).items) {
            Catalogue.Category c = catalogue.category(b.category);
            JsonObject o = new JsonObject();
            o.addProperty("bookId", b.id);
            o.addProperty("bookName", b.name);
            o.addProperty("author", b.author);
            o.addProperty("type", c == null ? "" : c.name);
            o.addProperty("imageSrc", Catalogue.coverUrl(req.host(), b.id));
            a.add(o);
        }
        return RetrofitApi.ok(a);
    }

    // ---- the funid requests ----

    BookServer.Reply funid(int funid, Request req) throws IOException {
        FunidApi.Frame f = new FunidApi.Frame(funid);
        switch (funid) {
            case 4002:
            case 4433: {
                // a rank: 4002 by pty (BookRankActivity), 4433 by id (BookListActivity)
                Catalogue.Rank r = catalogue.rank(req.intParam(funid == 4002 ? "pty" : "id", 0));
                List<Catalogue.Book> books = r == null ? new ArrayList<>() : catalogue.ranked(r);
                String key = funid == 4002 ? "&pty=" : "&id=";
                return f.data(20002, bookList(req, funid, r == null ? "" : r.name, books,
                        auto(funid, key + (r == null ? 0 : r.id) + "&pn="))).reply();
            }
            case 4485:
                return f.data(20002, bookList(req, funid, "限时免费", freeBooks(), auto(4485, "&pn="))).reply();
            case 4596: {
                // the shelf's "+" dialog: per category group a style-4 block of its four most read books
                for (Catalogue.Category g : groups()) {
                    List<Catalogue.Book> books = groupBooks(g.group);
                    if (books.isEmpty()) continue;
                    f.data(20009, block(4, "其他" + g.groupName + "也收藏", "4596",
                            bookCards(books.subList(0, Math.min(4, books.size())), req.host())));
                }
                return f.reply();
            }
            case 4007:
                return f.data(20001, typeList(req)).reply();
            case 4005: {
                Page<Catalogue.Topic> page = Page.of(catalogue.topics, req, half(catalogue.topics));
                f.data(20005, page.into(new JsonObject(), "topiclist", t -> topicInfo(t, req.host())));
                if (page.pn == 1) {
                    JsonArray cards = new JsonArray();
                    for (Catalogue.Topic t : catalogue.topics) cards.add(topicCard(t, req.host()));
                    f.data(20009, block(1, "专题", "", cards));
                }
                return f.reply();
            }
            case 4006: {
                Catalogue.Topic t = catalogue.topic(req.intParam("specid", 0));
                if (t == null) return f.control(30001, FunidApi.toast("专题不存在")).reply();
                JsonObject summary = new JsonObject();
                summary.addProperty("href", auto(4006, "&specid=" + t.id));
                return f.data(20006, summary).data(20002, bookList(req, funid, t.title, Page.of(books(t.books), req, half(t.books)),
                        auto(4006, "&specid=" + t.id + "&fy=1&pn="))).reply();
            }
            case 4024:
            case 4571:
                return f.data(20037, search(req, funid)).reply();
            case 4020:
                return f.data(20003, commentList(req)).reply();
            case 4573:
                return f.data(20038, commentListNew(req)).reply();
            case 4572:
                return BookServer.Reply.json(postComment(req));
            case 4574:
                return BookServer.Reply.json(praise(req));
            case 4643:
                return BookServer.Reply.json(rewardHonor(req));
            case 4644:
                return BookServer.Reply.json(rewardInfo(req));
            case 4642:
                return BookServer.Reply.text(reward(req), "text/plain;charset=utf-8");
            case 4105:
                return BookServer.Reply.binary(hotWords(req.intParam("mod", 1)));
            case 4454:
            case 4547:
            case 4549:
            case 55049:
                for (JsonObject block : special(funid, req)) f.data(20009, block);
                return f.reply();
            case 4481:
            case 4482: {
                // the packages on offer (20021), or the user's own (20022)
                State.User u = state.user(req);
                List<Catalogue.Category> own = new ArrayList<>();
                for (Catalogue.Category g : groups()) if (state.owns(u, "bundle:" + g.group)) own.add(g);
                List<Catalogue.Category> list = funid == 4481 ? groups() : own;
                JsonObject o = Page.of(list, req, half(list)).into(new JsonObject(), "list",
                        g -> bundle(g, req.host(), u));
                o.addProperty("title", "包月专区");
                o.addProperty("intro", "按频道包月，包内作品整月畅读。");
                o.addProperty("imgsrc", Catalogue.imageUrl(req.host(), "bundle", 0));
                return f.data(funid == 4481 ? 20021 : 20022, o).reply();
            }
            case 4483:
            case 4484: {
                // a package's detail (20023) and books (20002); 4484 buys it (the href of the detail)
                Catalogue.Category g = catalogue.category(firstCategoryOf(req.intParam("bundleid", req.intParam("monthid", 0))));
                if (g == null) return f.control(30001, FunidApi.toast("包月不存在")).reply();
                State.User u = state.user(req);
                if (funid == 4484) {
                    if (!state.buy(u, Collections.singletonList("bundle:" + g.group), bundlePrice(g.group))) {
                        return f.control(30002, new ReadingApi.Popup("开通失败", u == null ? "请先登录后再开通包月。"
                                : "余额不足：开通需要" + bundlePrice(g.group) + "咕噜，当前余额" + u.balance + "咕噜。",
                                "取消", "", "去充值", auto(4022, "")).binary()).reply();
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("type", 20025);
                    r.addProperty("funid", 4484);
                    r.addProperty("flag", 2);
                    r.addProperty("msg", "开通成功");
                    return f.data(20025, r).reply();
                }
                return f.data(20023, bundle(g, req.host(), u)).data(20002, bookList(req, 4483, g.groupName + "包月",
                        groupBooks(g.group), auto(4483, "&bundleid=" + g.group + "&pn="))).reply();
            }
            case NOTICES:
                return f.control(30003, notices()).reply();
            case 4626:
                return BookServer.Reply.json(filterOptions());
            case 4627:
                List<Catalogue.Book> found = filter(req);
                return f.data(20002, bookList(req, 4627, "筛选结果", Page.of(found, req, half(found)), filterHref(req))).reply();
            default:
                return BookServer.Reply.notFound("funid " + funid);
        }
    }

    /** The funid of the notices page: no screen of the app's own, so the app asks the server for it. */
    static final int NOTICES = 4460;

    private static String text(String value, int fontsize, int bold) {
        JsonObject t = new JsonObject();
        t.addProperty("type", 10001);
        t.addProperty("value", value);
        t.addProperty("align", 0);
        t.addProperty("color", 0xff333333L);
        t.addProperty("fontsize", fontsize);
        t.addProperty("isbold", bold);
        return t.toString();
    }

    /**
     * The notices, the catalogue's messages newest first, as a server page (OCCommonPage 30003):
     * int type, UTF title, int cacheType, long bgColor, UTF imgid, UTF imgurl, int isDown, int n,
     * n x UTF control JSON (a BCText each for a message's title, time and text, each ending its line).
     */
    private byte[] notices() throws IOException {
        List<Catalogue.Message> list = new ArrayList<>(catalogue.messages);
        list.sort(Comparator.comparing((Catalogue.Message m) -> m.time).reversed());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeInt(30003);
        d.writeUTF("书城公告");
        d.writeInt(0);
        d.writeLong(0xffffffffL);
        d.writeUTF("");
        d.writeUTF("");
        d.writeInt(0);
        JsonObject br = new JsonObject(); // a line break (BCTypeset, dtype 1)
        br.addProperty("type", 10005);
        br.addProperty("dtype", 1);
        br.addProperty("num", 0);
        d.writeInt(list.size() * 6);
        for (Catalogue.Message m : list) {
            d.writeUTF(text(m.title, 18, 1));
            d.writeUTF(br.toString());
            d.writeUTF(text(m.time, 12, 0));
            d.writeUTF(br.toString());
            d.writeUTF(text(m.content, 15, 0));
            d.writeUTF(br.toString());
        }
        return buf.toByteArray();
    }

    /**
     * A special page, n x 20009 DCRecList: 4547 the activities (the free books and each topic),
     * 4549 the best (the most read), 4454 the super recommendation (one style 0 list), 55049 the
     * chapter-end page of a book (bookid, or flname its name): style 1 (the title) first, then the
     * other books of its category and the most read others.
     */
    private List<JsonObject> special(int funid, Request req) {
        String host = req.host();
        List<JsonObject> blocks = new ArrayList<>();
        if (funid == 55049) {
            Catalogue.Book book = catalogue.book(req.intParam("bookid", 0));
            for (Catalogue.Book b : catalogue.books) if (book == null && b.name.equals(req.param("flname"))) book = b;
            List<Catalogue.Book> same = new ArrayList<>();
            List<Catalogue.Book> rest = new ArrayList<>();
            for (Catalogue.Book b : byPv()) {
                if (b != book) (book != null && b.category == book.category ? same : rest).add(b);
            }
            blocks.add(block(1, "", "", new JsonArray()));
            if (!same.isEmpty()) blocks.add(block(12, "同类好书", "", bookCards(same, host)));
            blocks.add(block(7, "大家都在读", "", bookCards(rest, host)));
        } else if (funid == 4454) {
            blocks.add(block(0, "超级推荐", "", bookCards(byPv(), host)));
        } else if (funid == 4549) {
            blocks.add(block(104, "精品推荐", "", bookCards(byPv(), host)));
        } else {
            blocks.add(block(12, "限时免费", auto(4485, ""), bookCards(freeBooks(), host)));
            for (Catalogue.Topic t : catalogue.topics) {
                blocks.add(block(13, t.title, auto(4006, "&specid=" + t.id), bookCards(books(t.books), host)));
            }
        }
        return blocks;
    }

    // ---- monthly packages: one a group of categories, holding the group's books ----

    private int firstCategoryOf(int group) {
        for (Catalogue.Category c : groups()) if (c.group == group) return c.id;
        return 0;
    }

    /** Half the price of the package's paid chapters, at least 1. */
    private int bundlePrice(int group) {
        int all = 0;
        for (Catalogue.Book b : groupBooks(group)) all += b.allPrice();
        return Math.max(1, all / 2);
    }

    /**
     * A package, as MonthlyData, PersonalMonthlyData and DCMonthlyDetail read it: {bundleid, title,
     * original, price, users, capacity, status (1 the user has it), left (days), infourl, href (buy:
     * 4484), imgid, imgsrc, imagemid}.
     */
    private JsonObject bundle(Catalogue.Category g, String host, State.User u) {
        List<Catalogue.Book> books = groupBooks(g.group);
        int all = 0;
        for (Catalogue.Book b : books) all += b.allPrice();
        boolean own = state.owns(u, "bundle:" + g.group);
        JsonObject o = new JsonObject();
        o.addProperty("bundleid", g.group);
        o.addProperty("title", g.groupName + "包月");
        o.addProperty("original", all);
        o.addProperty("price", bundlePrice(g.group));
        o.addProperty("users", 0);
        o.addProperty("capacity", books.size());
        o.addProperty("status", own ? 1 : 0);
        o.addProperty("left", own ? 30 : 0);
        o.addProperty("infourl", "");
        o.addProperty("href", auto(4484, "&bundleid=" + g.group));
        o.addProperty("imgid", "bundle" + g.group);
        o.addProperty("imgsrc", Catalogue.imageUrl(host, "bundle", g.group));
        o.addProperty("imagemid", Catalogue.imageUrl(host, "bundle", g.group));
        return o;
    }

    // ---- the filter ----

    /** 4626, read as a JSON array: [{attribution (group), name, largelist:[{id, name} (its categories)]}]. */
    private JsonArray filterOptions() {
        JsonArray a = new JsonArray();
        for (Catalogue.Category g : groups()) {
            JsonArray cats = new JsonArray();
            for (Catalogue.Category c : catalogue.categories) {
                if (c.group != g.group) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("name", c.name);
                cats.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("attribution", g.group);
            o.addProperty("name", g.groupName);
            o.add("largelist", cats);
            a.add(o);
        }
        return a;
    }

    private static final int[] WORD_LIMITS = {0, 300000, 500000, 1000000, 2000000, Integer.MAX_VALUE};
    private static final int[] UPDATE_DAYS = {0, 3, 7, 15, 30};

    /**
     * 4627: gattribution (a group, -1 for gtype: categories joined by "_"), gwordcount (1-5: under
     * 30万, 30-50万, 50-100万, 100-200万, over 200万 words), guptime (1-4: updated within 3, 7, 15, 30
     * days), gother ("_"-joined: 1 finished, 2 serial, 3 free); 0 or none is any.
     */
    private List<Catalogue.Book> filter(Request req) {
        List<String> types = Arrays.asList(req.param("gtype").split("_"));
        int group = req.intParam("gattribution", 0);
        int words = req.intParam("gwordcount", 0);
        int days = req.intParam("guptime", 0);
        List<String> other = Arrays.asList(req.param("gother").split("_"));
        String since = daysAgo(days >= 1 && days < UPDATE_DAYS.length ? UPDATE_DAYS[days] : 0);
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : byPv()) {
            Catalogue.Category c = catalogue.category(b.category);
            if (group == -1 ? !types.contains(String.valueOf(b.category)) : group > 0 && (c == null || c.group != group)) continue;
            if (words >= 1 && words < WORD_LIMITS.length && (b.wordsum() < WORD_LIMITS[words - 1] || b.wordsum() >= WORD_LIMITS[words])) continue;
            if (b.updated.compareTo(since) < 0) continue;
            if (other.contains("1") && b.status != 2 || other.contains("2") && b.status != 1 || other.contains("3") && !b.isFree()) continue;
            list.add(b);
        }
        return list;
    }

    private static String filterHref(Request req) {
        return auto(4627, "&gattribution=" + req.param("gattribution") + "&gtype=" + req.param("gtype") + "&gwordcount="
                + req.param("gwordcount") + "&guptime=" + req.param("guptime") + "&gother=" + req.param("gother") + "&pn=");
    }

    // ---- features (REST /func/specialList and /func/special): the topics ----

    /** A topic as FeatureListModel reads it: {id, issue, title, summary, imgsrc, url}. */
    private static JsonObject feature(Catalogue.Topic t, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("issue", t.id);
        o.addProperty("title", t.title);
        o.addProperty("summary", t.intro);
        o.addProperty("imgsrc", Catalogue.imageUrl(host, "topic", t.id));
        o.addProperty("url", "");
        return o;
    }

    /**
     * GET /func/specialList?page (0 is the first): {start, end, perPage, total, page, maxPage,
     * data:[FeatureListModel]}.
     */
    BookServer.Reply featureList(Request req) {
        int size = half(catalogue.topics);
        Page<Catalogue.Topic> page = new Page<>(catalogue.topics, req.intParam("page", 0), size);
        JsonArray data = new JsonArray();
        for (Catalogue.Topic t : page.items) data.add(feature(t, req.host()));
        int start = (page.pn - 1) * size;
        JsonObject o = new JsonObject();
        o.addProperty("start", start + 1);
        o.addProperty("end", start + page.items.size());
        o.addProperty("perPage", size);
        o.addProperty("total", page.total);
        o.addProperty("page", page.pn);
        o.addProperty("maxPage", page.pages);
        o.add("data", data);
        return BookServer.Reply.json(o);
    }

    /**
     * GET /func/special?id: the feature (FeatureListModel) and books:[FeatureDetailModel], the
     * book fields with "typeid`" (the app's key, backquote and all), sourceid, imagehigh,
     * VipWordSum and btnStatus.
     */
    BookServer.Reply featureDetail(Request req) {
        Catalogue.Topic t = catalogue.topic(req.intParam("id", 0));
        if (t == null) return BookServer.Reply.json(RestApi.error("NO_SPECIAL", "专题不存在"));
        JsonObject o = feature(t, req.host());
        JsonArray books = new JsonArray();
        for (Catalogue.Book b : books(t.books)) {
            JsonObject j = catalogue.bookInfo(b, req.host(), state.commentCount(b.id));
            j.addProperty("typeid`", b.category);
            j.addProperty("sourceid", 0);
            j.addProperty("imagehigh", Catalogue.coverHdUrl(req.host(), b.id));
            j.addProperty("VipWordSum", b.vip == 1 ? b.wordsum() : 0);
            j.addProperty("btnStatus", 0);
            books.add(j);
        }
        o.add("books", books);
        return BookServer.Reply.json(o);
    }

    /**
     * 20001 DCTypeList, the category tree: {href, total, totalpage, currentpage, typelist:[{id,
     * name, imgsrc, largeid, midid, color, css, booklist:[BookInfo]}], midlist:[{id, name, newnum}],
     * largelist:[{id, name, imgsrc}]}; a page of categories, the groups and categories in full.
     */
    private JsonObject typeList(Request req) {
        Page<Catalogue.Category> page = Page.of(catalogue.categories, req, PAGE_SIZE);
        JsonArray mids = new JsonArray();
        JsonArray larges = new JsonArray();
        for (Catalogue.Category c : catalogue.categories) {
            JsonObject m = new JsonObject();
            m.addProperty("id", c.id);
            m.addProperty("name", c.name);
            m.addProperty("newnum", categoryBooks(c.id).size());
            mids.add(m);
        }
        for (Catalogue.Category c : groups()) {
            JsonObject l = new JsonObject();
            l.addProperty("id", c.group);
            l.addProperty("name", c.groupName);
            l.addProperty("imgsrc", Catalogue.coverUrl(req.host(), firstBookOf(c.id)));
            larges.add(l);
        }
        JsonObject o = page.into(new JsonObject(), "typelist", c -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("name", c.name);
            t.addProperty("imgsrc", Catalogue.coverUrl(req.host(), firstBookOf(c.id)));
            t.addProperty("largeid", c.group);
            t.addProperty("midid", c.id);
            t.addProperty("color", -1);
            t.addProperty("css", 0);
            JsonArray bl = new JsonArray();
            for (Catalogue.Book b : categoryBooks(c.id)) bl.add(catalogue.bookInfo(b, req.host(), state.commentCount(b.id)));
            t.add("booklist", bl);
            return t;
        });
        o.addProperty("href", page.hasNext() ? auto(4007, "&pn=" + (page.pn + 1)) : "");
        o.add("midlist", mids);
        o.add("largelist", larges);
        return o;
    }

    private List<Catalogue.Book> categoryBooks(int category) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : byPv()) if (b.category == category) list.add(b);
        return list;
    }

    /** TopicInfo: {id, title, subtitle, summary, pubtime, number, imgsrc}. */
    private static JsonObject topicInfo(Catalogue.Topic t, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("subtitle", t.intro);
        o.addProperty("summary", t.intro);
        o.addProperty("pubtime", t.updated);
        o.addProperty("number", t.books.size());
        o.addProperty("imgsrc", Catalogue.imageUrl(host, "topic", t.id));
        return o;
    }

    /**
     * 4571, or 4024 with newsearch=1 (k keyword, st 2 newest first else most read, pn): 20037
     * DCRecListAndBookList, {total, totalpage, currentpage, blist:[BookInfo, matched 1 when its name
     * or author is the keyword]} and, when nothing matches (an empty keyword too), the six most read
     * books as a DCRecList {title, style, reclist:[RecInfo, rcss 5]}.
     */
    private JsonObject search(Request req, int funid) {
        String k = req.param("k").trim();
        List<Catalogue.Book> found = catalogue.search(k);
        if (req.intParam("st", 0) == 2) {
            found.sort(Comparator.comparing((Catalogue.Book b) -> b.updated).reversed());
        } else {
            found.sort(Comparator.comparingInt((Catalogue.Book b) -> b.pv).reversed());
        }
        Page<Catalogue.Book> page = Page.of(found, req, PAGE_SIZE);
        JsonArray popular = new JsonArray();
        if (found.isEmpty()) {
            for (Catalogue.Book b : byPv().subList(0, Math.min(6, catalogue.books.size()))) {
                JsonObject c = catalogue.recInfo(b, req.host(), state.commentCount(b.id));
                c.addProperty("rcss", 5); // a cover of the result header (SearchResultHeader)
                popular.add(c);
            }
        }
        JsonObject o = page.into(block(120, found.isEmpty() ? "大家都在看" : "", "", popular),
                "blist", b -> {
                    JsonObject j = catalogue.bookInfo(b, req.host(), state.commentCount(b.id));
                    j.addProperty("matched", b.name.equalsIgnoreCase(k) || b.author.equalsIgnoreCase(k) ? 1 : 0);
                    return j;
                });
        o.addProperty("funid", funid);
        return o;
    }

    /** Modules of hot words the start data announces: the app fetches modules 1 to this minus 1. */
    static final int HOT_WORD_MODS = 2;

    /** The hot words' version: changes when the catalogue's books do. */
    static int hotWordVersion(Catalogue catalogue) {
        return 1 + Math.abs(catalogue.lastUpdate().hashCode() % 1000000);
    }

    /**
     * 4105 (mod), read by HotWordLoader: int version, int n, n x (UTF word, int flag 0, UTF pinyin,
     * int weight): the book names of module mod (the books spread over modules 1..HOT_WORD_MODS-1).
     */
    private byte[] hotWords(int mod) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        List<Catalogue.Book> words = new ArrayList<>();
        for (int i = 0; i < catalogue.books.size(); i++) {
            if (i % (HOT_WORD_MODS - 1) + 1 == mod) words.add(catalogue.books.get(i));
        }
        d.writeInt(hotWordVersion(catalogue));
        d.writeInt(words.size());
        for (Catalogue.Book b : words) {
            d.writeUTF(b.name);
            d.writeInt(0);
            d.writeUTF(b.pinyin);
            d.writeInt(b.pv);
        }
        return buf.toByteArray();
    }

    // ---- comments and reward ----

    /** 4020 (bookid, pn): 20003 DCCommentList {bookid, total, totalpage, currentpage, commentlist:[{userName, content, pubTime}]}. */
    private JsonObject commentList(Request req) {
        int bookId = req.intParam("bookid", 0);
        JsonObject o = Page.of(state.comments(bookId, 0), req, PAGE_SIZE).into(new JsonObject(), "commentlist", c -> {
            JsonObject j = new JsonObject();
            j.addProperty("userName", c.user);
            j.addProperty("content", c.text);
            j.addProperty("pubTime", c.time);
            return j;
        });
        o.addProperty("bookid", bookId);
        return o;
    }

    /**
     * 4573 (bookid, commentlisttype 1 the book's comments or 2 the replies to commendkey, pn):
     * 20038 DCCommentListNew {href, bookid, total, currentpage, lcommentkey (the page's last key),
     * commentnewlist, hotcommentlist (page 1 of the book's: the most praised), commentlist:
     * [CommentInfoNew]}.
     */
    private JsonObject commentListNew(Request req) {
        int bookId = req.intParam("bookid", 0);
        boolean replies = req.intParam("commentlisttype", 1) == 2;
        List<State.Comment> all = state.comments(bookId, replies ? req.intParam("commendkey", -1) : 0);
        Page<State.Comment> page = Page.of(all, req, PAGE_SIZE);
        State.User u = state.user(req);
        JsonObject o = page.into(new JsonObject(), "commentlist", c -> commentInfo(c, u));
        o.remove("totalpage");
        JsonArray hot = new JsonArray();
        if (!replies && page.pn == 1) {
            List<State.Comment> byUp = new ArrayList<>(all);
            byUp.sort(Comparator.comparingInt((State.Comment c) -> c.up).reversed());
            for (State.Comment c : byUp.subList(0, Math.min(2, byUp.size()))) if (c.up > 0) hot.add(commentInfo(c, u));
        }
        o.add("hotcommentlist", hot);
        o.addProperty("href", "");
        o.addProperty("bookid", bookId);
        o.addProperty("lcommentkey", page.items.isEmpty() ? 0 : page.items.get(page.items.size() - 1).id);
        o.addProperty("commentnewlist", replies ? 2 : 1);
        return o;
    }

    /**
     * CommentInfoNew: {_id, key, userId, userName, commentContent, upCount, downCount, commentCount,
     * pubTime, imgsrc, floor, parentId, isGood (1 while the user may still praise it), ...}.
     */
    private JsonObject commentInfo(State.Comment c, State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", String.valueOf(c.id));
        o.addProperty("key", c.id);
        o.addProperty("userId", "");
        o.addProperty("userName", c.user);
        o.addProperty("commentContent", c.text);
        o.addProperty("upCount", c.up);
        o.addProperty("downCount", 0);
        o.addProperty("commentCount", state.replyCount(c.id));
        o.addProperty("pubTime", c.time);
        o.addProperty("imgsrc", "");
        o.addProperty("floor", c.id);
        o.addProperty("parentId", c.parent);
        o.addProperty("isGood", state.praised(c, u) ? 0 : 1);
        o.addProperty("isVip", 0);
        o.addProperty("status", 0);
        o.addProperty("levelname", "");
        o.addProperty("sid", c.book);
        o.addProperty("pubType", 0);
        o.addProperty("topicId", 0);
        o.addProperty("userIp", "");
        return o;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** 4572 (bookid, cont, commendkey when replying), read as JSON: {code 1 posted / 0 refused, msg}. */
    private JsonObject postComment(Request req) {
        State.User u = state.user(req);
        Catalogue.Book b = catalogue.book(req.intParam("bookid", 0));
        String text = req.param("cont").trim();
        int parent = req.intParam("commendkey", 0);
        if (u == null) return result(0, "请先登录");
        if (b == null) return result(0, "书籍不存在");
        if (text.isEmpty()) return result(0, "评论内容不能为空");
        if (parent != 0 && state.comment(parent) == null) return result(0, "评论不存在");
        state.addComment(b.id, parent, u.nickname, text, FunidApi.now());
        return result(1, parent != 0 ? "回复成功" : "评论成功");
    }

    /** 4574 (commendkey, goodorbad 1), read as JSON: {code 1 / 0, msg, commendkey}. */
    private JsonObject praise(Request req) {
        State.Comment c = state.comment(req.intParam("commendkey", 0));
        JsonObject o;
        if (c == null) {
            o = result(0, "评论不存在");
        } else {
            state.praise(c, state.user(req));
            o = result(1, "点赞成功");
        }
        o.addProperty("commendkey", req.intParam("commendkey", 0));
        return o;
    }

    /**
     * 4643 (bookid), read as JSON: {rewardcount, top:[{ggid, username, givemoney, timetip}], last}.
     * As billing stand-in no reward ever goes through, so there is none to list.
     */
    private JsonObject rewardHonor(Request req) {
        JsonObject o = new JsonObject();
        o.addProperty("rewardcount", 0);
        o.add("top", new JsonArray());
        o.add("last", new JsonArray());
        return o;
    }

    /** 4644 (bookid), read as a RecInfo: the book (bookname, imgsrc), its place by readers (ranking) and its rewards today, this week and month (tcount, wcount, mcount: none). */
    private JsonObject rewardInfo(Request req) {
        Catalogue.Book b = catalogue.book(req.intParam("bookid", 0));
        if (b == null) return new JsonObject();
        JsonObject o = catalogue.recInfo(b, req.host(), state.commentCount(b.id));
        o.addProperty("ranking", byPv().indexOf(b) + 1);
        o.addProperty("tcount", 0);
        o.addProperty("wcount", 0);
        o.addProperty("mcount", 0);
        return o;
    }

    /** 4642 (bookid, amount), read as a number: 1 rewarded, 0 refused (balance short), 3 an own amount under 50. */
    private String reward(Request req) {
        State.User u = state.user(req);
        int amount = req.intParam("amount", 0);
        if (amount > 0 && amount < 50) return "3";
        if (catalogue.book(req.intParam("bookid", 0)) == null || amount <= 0) return "0";
        return state.buy(u, Collections.<String>emptyList(), amount) ? "1" : "0"; // paid from the balance, buying nothing
    }
}
