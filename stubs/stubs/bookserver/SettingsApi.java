package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement book server (a stand-in for the app's own book server): the settings side. The
 * skins (funid 4621) and the zip of each skin, packed here from the catalogue's colours; the
 * version check (funid 11); the app centre (funid 4106, 4495); feedback (c=Userinf&amp;a=feedback)
 * and the statistics posts (/book60/total/NAME.jsp), both kept in State.
 */
public class SettingsApi {
    private final Catalogue catalogue;
    private final State state;

    public SettingsApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    static String skinDir(Catalogue.Skin s) {
        return "skin" + s.id + "_" + s.version;
    }

    /**
     * The zip of a skin: one folder named as the file (without .zip) holding info.txt ("name=..")
     * and one NAME.txt with "#RRGGBB" for each colour; entries dated 0, so the same skin gives the
     * same bytes (and md5) each time.
     */
    static byte[] skinZip(Catalogue.Skin s) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            String dir = skinDir(s) + "/";
            ZipEntry e = new ZipEntry(dir);
            e.setTime(0);
            zip.putNextEntry(e);
            zip.closeEntry();
            put(zip, dir + "info.txt", "name=" + s.name + "\n");
            for (Map.Entry<String, String> c : s.colors.entrySet()) put(zip, dir + c.getKey() + ".txt", c.getValue() + "\n");
        }
        return buf.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 4621 (read as JSON): the skins, [{id, type 1 (online), name, logo, zip, md5, fileName, version}]. */
    BookServer.Reply skins(Request req) throws IOException {
        JsonArray a = new JsonArray();
        for (Catalogue.Skin s : catalogue.skins) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("type", 1);
            o.addProperty("name", s.name);
            o.addProperty("logo", "http://" + req.host() + "/img/skin/" + s.id + ".png");
            o.addProperty("zip", "http://" + req.host() + "/skin/" + skinDir(s) + ".zip");
            o.addProperty("md5", md5(skinZip(s)));
            o.addProperty("fileName", skinDir(s) + ".zip");
            o.addProperty("version", s.version);
            a.add(o);
        }
        return BookServer.Reply.json(a);
    }

    /** /skin/NAME.zip: the zip of a skin. */
    BookServer.Reply skinFile(Request req) throws IOException {
        for (Catalogue.Skin s : catalogue.skins) {
            if (req.path.equals("/skin/" + skinDir(s) + ".zip")) return BookServer.Reply.binary(skinZip(s));
        }
        return BookServer.Reply.notFound(req.path);
    }

    /**
     * /soft/NAME.apk: the package of an app of the app centre (NAME its package name) or of the
     * app's newest release (mbook_VERSION). A stand-in package: a zip of one file naming the app
     * and its version, no program.
     */
    BookServer.Reply softFile(Request req) throws IOException {
        String title = null, ver = null;
        for (Catalogue.App app : catalogue.apps) {
            if (req.path.equals("/soft/" + app.packagename + ".apk")) {
                title = app.title;
                ver = app.ver;
            }
        }
        Catalogue.Release r = catalogue.release;
        if (r != null && req.path.equals("/soft/mbook_" + r.name + ".apk")) {
            title = "书城";
            ver = r.name;
        }
        if (title == null) return BookServer.Reply.notFound(req.path);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            put(zip, "assets/info.txt", "name=" + title + "\nversion=" + ver + "\n");
        }
        return BookServer.Reply.binary(buf.toByteArray());
    }

    /**
     * 11, the version check (ParserControl.versionControlParser): int length, int action, UTF
     * downUrl, UTF msg. Action 2 when the catalogue's release is newer than the app's versioncode
     * (msg: its notes under a title line; downUrl carries the package's address in outx), else 3
     * (msg: already the newest).
     */
    BookServer.Reply version(Request req) throws IOException {
        Catalogue.Release r = catalogue.release;
        boolean newer = r != null && r.code > req.intParam("versioncode", 0);
        String url = newer ? "http://" + req.host() + "/book60/auto?funid=11&outx="
                + URLEncoder.encode("http://" + req.host() + "/soft/mbook_" + r.name + ".apk", "UTF-8") : "";
        String msg = newer ? "新版本 " + r.name + "\n" + r.notes : "已是最新版本";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeInt(newer ? 2 : 3);
        d.writeUTF(url);
        d.writeUTF(msg);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        o.writeInt(body.size());
        body.writeTo(o);
        return BookServer.Reply.binary(buf.toByteArray());
    }

    /**
     * 4106 (app centre) and 4495 (free books for apps), pn from 1: a frame with one 20015
     * {title, total, intro, totalpage, currentpage, updatetime, softlist:[{title, ver, size, href,
     * url, packagename, info}]}; href is where its package downloads, url (what to report once it is
     * installed) stays empty: no app here grants rewards.
     */
    BookServer.Reply apps(Request req, int funid) throws IOException {
        int ps = StoreApi.PAGE_SIZE;
        int total = catalogue.apps.size();
        int pages = Math.max(1, (total + ps - 1) / ps);
        int pn = Math.min(Math.max(1, req.intParam("pn", 1)), pages);
        JsonArray list = new JsonArray();
        for (Catalogue.App app : catalogue.apps.subList(Math.min(total, (pn - 1) * ps), Math.min(total, pn * ps))) {
            JsonObject o = new JsonObject();
            o.addProperty("title", app.title);
            o.addProperty("ver", app.ver);
            o.addProperty("size", app.size);
            o.addProperty("info", app.info);
            o.addProperty("packagename", app.packagename);
            o.addProperty("href", "http://" + req.host() + "/soft/" + app.packagename + ".apk");
            o.addProperty("url", "");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("title", funid == 4495 ? "免费书券" : "应用推荐");
        o.addProperty("total", total);
        o.addProperty("intro", "精选应用，安装即用");
        o.addProperty("totalpage", pages);
        o.addProperty("currentpage", pn);
        o.addProperty("updatetime", FunidApi.now());
        o.add("softlist", list);
        return new FunidApi.Frame(funid).data(20015, o).reply();
    }

    /** c=Userinf&amp;a=feedback (mTitle, mContent, mContact): kept; an empty message is refused. */
    BookServer.Reply feedback(Request req) {
        if (req.param("mContent").trim().isEmpty()) return RetrofitApi.fail("请填写反馈内容");
        State.User u = state.user(req);
        state.addFeedback(u == null ? "" : u.ggid, req.param("mTitle"), req.param("mContent"), req.param("mContact"));
        return RetrofitApi.ok(new com.google.gson.JsonPrimitive("感谢您的反馈"));
    }

    /** /book60/total/NAME.jsp: a statistics post, kept with its fields; replies "true". */
    BookServer.Reply stat(Request req) {
        String name = req.path.substring("/book60/total/".length());
        if (!name.endsWith(".jsp")) return BookServer.Reply.notFound(req.path);
        state.addStat(name.substring(0, name.length() - 4), req);
        return BookServer.Reply.text("true", "text/plain;charset=utf-8");
    }
}
