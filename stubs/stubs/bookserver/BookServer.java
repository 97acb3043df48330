package stubs.bookserver;

import com.google.gson.JsonElement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Replacement book server: a stand-in for the app's own book server, which can't be had. It serves
 * the app's three interfaces from its own small catalogue (catalogue.json) and in-memory state, on
 * 127.0.0.1 only:
 * <ul>
 * <li>/book60/auto?funid=N : the funid protocol (FunidApi), binary frames or JSON;</li>
 * <li>/book60/rest/... : REST (RestApi), JSON;</li>
 * <li>/?c=..&amp;m=home&amp;a=.. : the Retrofit interface (RetrofitApi), {"success":..,"content":..};</li>
 * <li>/img/KIND/ID.png : a plain one-colour picture made for each id (covers, ads, comic pages);</li>
 * <li>/share/book/ID : a small page about a book, the target of share links;</li>
 * <li>/comic/ID?chapter=N : the page of a comic's chapter N, its pictures one under another;</li>
 * <li>/skin/NAME.zip : a skin packed from the catalogue; /soft/NAME.apk : a stand-in package of an app;
 * /book60/total/NAME.jsp : statistics posts (SettingsApi).</li>
 * </ul>
 * Run: java stubs.bookserver.BookServer [port] (default 8080). Tests call start(port) and stop().
 */
public class BookServer {
    public static final String REST_PATH = "/book60/rest";

    /** One reply: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return text(json.toString(), "application/json;charset=utf-8");
        }

        public static Reply text(String s, String type) {
            return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply binary(byte[] bytes) {
            return new Reply(200, "application/octet-stream", bytes);
        }

        public static Reply notFound(String what) {
            return new Reply(404, "text/plain;charset=utf-8", ("not served: " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int bound = start(port);
        System.out.println("book server on http://127.0.0.1:" + bound);
    }

    /** Starts with a fresh state; port 0 takes a free port. Returns the port bound. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        Catalogue catalogue = Catalogue.load();
        state = new State(catalogue);
        final FunidApi funid = new FunidApi(catalogue, state);
        final RestApi rest = new RestApi(catalogue, state);
        final RetrofitApi retrofit = new RetrofitApi(catalogue, state);
        final BookServer pages = new BookServer(catalogue);
        final SettingsApi settings = new SettingsApi(catalogue, state);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/book60/auto", ex -> serve(ex, funid::handle));
        server.createContext(REST_PATH + "/", ex -> serve(ex, rest::handle));
        server.createContext("/img/", ex -> serve(ex, pages::image));
        server.createContext("/share/", ex -> serve(ex, pages::sharePage));
        server.createContext("/comic/", ex -> serve(ex, pages::comicPage));
        server.createContext("/skin/", ex -> serve(ex, settings::skinFile));
        server.createContext("/soft/", ex -> serve(ex, settings::softFile));
        server.createContext("/book60/total/", ex -> serve(ex, settings::stat));
        server.createContext("/", ex -> serve(ex, req -> "/".equals(req.path) ? retrofit.handle(req) : Reply.notFound(req.path)));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** What the running server keeps (tests read what a user would see elsewhere, as an SMS code; feedback, statistics posts). */
    public static synchronized State state() {
        return state;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    interface Handler {
        Reply handle(Request req) throws IOException;
    }

    private static void serve(HttpExchange ex, Handler handler) throws IOException {
        Reply reply;
        try {
            reply = handler.handle(new Request(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- pictures and pages ----

    private final Catalogue catalogue;

    private BookServer(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** /img/KIND/ID.png: one colour, picked from kind and id; the size fits the kind. */
    Reply image(Request req) throws IOException {
        String[] parts = req.path.split("/");
        if (parts.length != 4 || !parts[3].endsWith(".png")) return Reply.notFound(req.path);
        String kind = parts[2];
        String id = parts[3].substring(0, parts[3].length() - 4);
        int w, h;
        switch (kind) {
            case "cover": w = 180; h = 240; break;
            case "coverhd": w = 360; h = 480; break;
            case "ad": w = 720; h = 1280; break;
            case "comic": w = 360; h = 240; break;
            case "page": w = 720; h = 1024; break;
            default: w = 240; h = 240; break;
        }
        int seed = (kind.startsWith("cover") ? "cover" : kind).hashCode() * 31 + id.hashCode();
        int rgb = (0x50 + (seed & 0x7f)) << 16 | (0x50 + ((seed >> 8) & 0x7f)) << 8 | (0x50 + ((seed >> 16) & 0x7f));
        return new Reply(200, "image/png", png(w, h, rgb));
    }

    /** /share/book/ID: what a share link opens. */
    Reply sharePage(Request req) {
        String[] parts = req.path.split("/");
        Catalogue.Book b = parts.length == 4 && "book".equals(parts[2]) ? catalogue.book(parseInt(parts[3])) : null;
        if (b == null) return Reply.notFound(req.path);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(b.name) + "</title></head><body>"
                + "<img src=\"" + Catalogue.coverUrl(req.host(), b.id) + "\"><h1>" + esc(b.name) + "</h1><p>"
                + esc(b.author) + "</p><p>" + esc(b.intro) + "</p></body></html>";
        return Reply.text(html, "text/html;charset=utf-8");
    }

    /** /comic/ID?chapter=N: a comic chapter's page, its pictures (/img/page/...) one under another. */
    Reply comicPage(Request req) {
        String[] parts = req.path.split("/");
        Catalogue.Comic c = parts.length == 3 ? catalogue.comic(parseInt(parts[2])) : null;
        int n = req.intParam("chapter", -1);
        if (c == null || n < 1 || n > c.chapters.size()) return Reply.notFound(req.path);
        Catalogue.ComicChapter ch = c.chapters.get(n - 1);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(c.name + " " + ch.title)).append("</title></head><body><h1>").append(esc(ch.title)).append("</h1>");
        for (int p = 1; p <= ch.pages; p++) {
            html.append("<img src=\"").append(Catalogue.imageUrl(req.host(), "page", c.id * 10000 + n * 100 + p)).append("\" width=\"100%\">");
        }
        return Reply.text(html.append("</body></html>").toString(), "text/html;charset=utf-8");
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A PNG of one colour: 8-bit RGB, each row filter 0. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
