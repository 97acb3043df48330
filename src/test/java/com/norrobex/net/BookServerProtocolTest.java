package com.norrobex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.norrobex.AppConfig;
import com.norrobex.PresenterFactory;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.startup.StartupManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.business.share.ShareInfo;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.http.GsonHelper;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.bookserver.BookServer;

/** The app's three request paths, built as its screens build them, against the replacement book server. */
@RunWith(RobolectricTestRunner.class)
public class BookServerProtocolTest {
    private Context app;

    /** A screen's listener: collects the parsed controls; finish ends every run. */
    static class Listener implements ControlCallback {
        final List<IControl> controls = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean failed;

        @Override public void handleData(ProtocolRequest req, IControl ctrl) { controls.add(ctrl); }
        @Override public void finish(ProtocolRequest req) { done.countDown(); }
        @Override public void error(ProtocolRequest req) { failed = true; }
        @Override public void notNetConnection(ProtocolRequest req) { failed = true; }
        @Override public boolean isRecycle() { return false; }

        void await() throws InterruptedException {
            assertTrue("request finished", done.await(20, TimeUnit.SECONDS));
            assertTrue("no error", !failed);
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BookServer.start(Uri.parse(app.getString(R.string.server_base_url)).getPort());
        RequestManager.getInstance().init(app);
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void categoryBookListReachesTheListener() throws Exception {
        // as BookListRequest.loadData: category 1 (都市), by popularity, page 1
        Listener l = new Listener();
        ProtocolRequest req = new ProtocolRequest(4516);
        req.setListener(l);
        req.putParam("odb", "1");
        req.putParam("lid", "1");
        req.putParam("mid", "");
        req.putParam("id", "1");
        req.putParam("pn", "1");
        RequestManager.getInstance().execute(req);
        l.await();

        assertEquals(1, l.controls.size());
        DCBookList list = (DCBookList) l.controls.get(0);
        assertEquals("都市", list.getTitle());
        assertEquals(1, list.getCurrentPage());
        assertEquals(2, list.getBookList().size());
        assertEquals(10001, list.getBookList().get(0).getBookId());
        assertEquals("灯塔街的修表匠", list.getBookList().get(0).getBookName());
        assertEquals(10004, list.getBookList().get(1).getBookId());
    }

    @Test
    public void shareInfoOfABookComesAsJson() throws Exception {
        // as ShareDialog.requestShareInfo for book 10002
        Listener l = new Listener();
        ApiRequest request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.GET);
        request.setUrl(AppConfig.serverHost + AppConfig.restApiPath + "/H5/shareUrl");
        request.addJsonParam("action", 1);
        request.putParam("bookId", "10002");
        request.addJsonParam("shareType", 1);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setListener(l);
        request.submit();
        l.await();

        ShareInfo info = new ShareInfo(((RawControl) l.controls.get(0)).getDatas());
        assertEquals(AppConfig.serverHost + "/share/book/10002", info.getUrl());
        assertEquals("《云海拾星录》苏沉舟", info.getSpecialTitle());
        assertTrue(info.getBookDetail().startsWith("云海之上"));
    }

    @Test
    public void aRepeatedRequestReportsAnErrorStatusAfterASuccess() throws Exception {
        // as InformService's heart beat, one request submitted again on each beat
        Listener first = new Listener();
        ApiRequest beat = new ApiRequest();
        beat.setPathSuffix("/v1/popupwin?");
        beat.setContentType("application/json;charset=utf-8");
        beat.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        beat.setListener(first);
        beat.submit();
        first.await();

        // the next beat finds the server busy
        int port = BookServer.port();
        BookServer.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        busy.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        busy.start();
        try {
            Listener second = new Listener();
            beat.setListener(second);
            beat.submit();
            assertTrue("request finished", second.done.await(20, TimeUnit.SECONDS));
            assertTrue("error reported", second.failed);
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void bookDetailComesAsBeanThroughRetrofit() {
        // a phone has an ANDROID_ID, Robolectric's device none: AppInfo reads it as imei
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c0a9e5b7d2468");
        AppInfo.init(app);
        // as BookDetailView.requestBookInfo; billing stand-in: not bought
        GGFullBookInfo book = Http.http.createApi(UserRequest.class)
                .getBookInfo(10004, RequestImpl.buildBookInfo())
                .blockingFirst();
        assertEquals(10004, book.getBookId());
        assertEquals("长夜列车", book.getBookName());
        assertEquals("陈默远", book.getAuthor());
        assertEquals(0, book.getIsbuy());
    }

    @Test
    public void aChangeAnsweredWithSuccessAloneReadsAsDone() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c0a9e5b7d2468");
        AppInfo.init(app);
        int port = BookServer.port();
        BookServer.stop();
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        plain.createContext("/", ex -> {
            byte[] body = "{\"success\":true}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            // as ModifyNicknameDialog: an answer with no content is a success all the same
            assertEquals("", Http.http.createApi(UserRequest.class).changeName("新名字", RequestImpl.changeNickname()).blockingFirst());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void aNullNumberInAnAnswerReadsAsZero() {
        // Http's converter reads every answer so: the fields after a null number still read
        GGFullBookInfo book = GsonHelper.getGson().fromJson("{\"isbuy\":null,\"bookName\":\"长夜列车\"}", GGFullBookInfo.class);
        assertEquals(0, book.getIsbuy());
        assertEquals("长夜列车", book.getBookName());
    }

    @Test
    public void startDataNamesThisServer() throws Exception {
        // every screen's start: PresenterFactory -> StartupManager.init, which asks funid -1
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.startGetDataTask.setServerList(null);
        AppConfig.startGetDataTask.setSearchKeysTime(null);
        PresenterFactory.getInstance().createPresenter(activity);
        StartupManager.getInstance(app).refresh(true);
        waitFor(() -> AppConfig.startGetDataTask.getSearchKeysTime() != null);

        String host = "127.0.0.1:" + BookServer.port();
        assertEquals(Arrays.asList(host), AppConfig.startGetDataTask.getServerList());
        assertEquals("http://" + host, AppConfig.serverHost);
        assertEquals("云海拾星录", AppConfig.startGetDataTask.getSearchKeys().get(0));
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
