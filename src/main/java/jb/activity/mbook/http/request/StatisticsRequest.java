/*
 * Sends asynchronous GET requests that report events to a counting endpoint and never return a
 * result to the caller. A shared instance owns a single OkHttp client with 10-second connect and
 * read timeouts and a network cache interceptor built from the application context. Each public
 * method builds a URL and passes it to call, which enqueues it and only logs the outcome.
 */
package jb.activity.mbook.http.request;


import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.NorroBexApplicationLike;
import com.norrobex.AppConfig;
import jb.activity.mbook.http.HttpCacheInterceptor;
import jb.activity.mbook.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StatisticsRequest {

    private static StatisticsRequest request;
    private OkHttpClient client;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static StatisticsRequest get() {
        if (request == null) {
            request = new StatisticsRequest();
        }
        return request;
    }

    StatisticsRequest() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new HttpCacheInterceptor(NorroBexApplicationLike.getAppContext()))
                .build();
    }

    /**
     * 书籍详情页面统计请求
     * @param bookId 书籍id
     */
    public void countBookDetail(String bookId) {
        // The trailing value is whole seconds: currentTimeMillis 1700000000123 divided by 1000
        // gives 1700000000. bookId is concatenated into the path as is.
        call("http://count.example/Book/index.html?s=/ggbookandroid/b/i/" + bookId + "/t/" + System.currentTimeMillis() / 1000);
    }

    /**
     * 点击开始阅读统计请求
     * @param bookId 书籍id
     */
    public void countBookChapter(String bookId) {
        call("http://count.example/Book/index.html?s=/ggbookandroid/b/c/" + bookId + "/t/" + System.currentTimeMillis() / 1000);
    }

    public void countUpdate(String id) {
        // Unlike the two book methods this URL has no timestamp; it appends AppConfig.qrCodeUrl
        // and the Bugly user id, and a null id is concatenated as the text "null".
        call("http://count.example/Book/index.php?s=/UpdateVersion/index/id/" + id + "/imei/" + AppConfig.qrCodeUrl + "/ggid/" + AppConfig.getBuglyUid());
    }

    private void call(String url) {
        Request okRequest = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the request on OkHttp's dispatcher threads, so both callbacks execute off
        // the main thread and must not touch views.
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, which also releases the
                // connection.
                LogUtil.log("Response=>code:" + response.code() + " cotent=>" + response.body().string());
            }
        });
    }
}
