/*
 * Application interceptor that adds JSON and bearer-token headers and tracking query parameters to
 * each request. It logs the request and the response, then rejects responses that fail or whose
 * JSON lacks a true success flag. The response body is read to a string for this, so the response
 * is rebuilt with a fresh body, which ResponseBodyConverter reads later.
 */
package jb.activity.mbook.http;

import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.net.NetworkUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.utils.LogUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {
    private final static Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        request = request.newBuilder().header("Content-Type", "application/json;charset=UTF-8")
                .header("Accept", "application/json;charset=UTF-8")
                .header("Authorization", "Bearer " + Http.token)
                .build();

        // This runs before logging, so the logged URL already carries the added parameters.
        request = addParam(request);

        RequestBody requestBody = request.body();
        String requestLog = String.format("%s %s", request.method(), request.url());
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // Copies the request body into a separate buffer only to build the log line.
            requestBody.writeTo(buffer);
            requestLog += "?\n" + buffer.readUtf8();
        }
        LogUtil.log(requestLog);

        Response response = null;
        try {
            // A transport IOException is logged and swallowed, which leaves response null for the
            // check below.
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtil.log(e + ",url:" + requestLog);
        }

        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) response.body().close();
            // Given null, checkJsonState throws ServerException with C1000000. Transport failures,
            // non-2xx statuses and bodiless responses therefore all reach callers as that
            // exception.
            checkJsonState(null);
            return response;
        }

        MediaType contentType = response.body().contentType();
        // string() consumes the body, so the saved text is wrapped into a new ResponseBody before
        // returning.
        String body = response.body().string();
        LogUtil.log(body);

        checkJsonState(body);

        response = response.newBuilder().body(ResponseBody.create(contentType, body)).build();

        //刷新token
        String token = response.header("token");
        LogUtil.log("refresh token>>" + token);
        if (!TextUtils.isEmpty(token)) {
        }

        return response;
    }

    private Request addParam(Request request) {
        // Without a uid the request is returned unchanged, and neither ggid nor netType is added.
        if (TextUtils.isEmpty(AppConfig.getBuglyUid())) return request;
        HttpUrl.Builder urlBuilder = request.url().newBuilder().addQueryParameter("ggid", AppConfig.getBuglyUid()).addQueryParameter("netType", String.valueOf(NetworkUtil.getNetworkType(NorroBexApplicationLike.getAppContext())));
        return request.newBuilder().method(request.method(), request.body()).url(urlBuilder.build()).build();
    }


    /**
     * Unless "success" is true, throws a RuntimeException carrying the "content" text, or a fixed
     * message when that text is empty. A missing success key counts as false. A body that is not a
     * JSON object only logs the JSONException. Example: {"success":false,"content":"bad"} throws
     * "bad", {"success":false} throws the fixed message, and {"success":true} returns.
     */
    private void checkJsonState(String reponseJson) {
        if (null == reponseJson)
            throw new ServerException(StateCode.C1000000);

        JSONObject json;
        try {
            json = new JSONObject(reponseJson);
            if (!json.optBoolean("success", false)) {
                String content = json.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    throw new RuntimeException(content);

                } else {
                    throw new RuntimeException("网络请求失败");
                }

            }

        } catch (JSONException e) {
            LogUtil.log(e.getMessage());
        }

    }
}
