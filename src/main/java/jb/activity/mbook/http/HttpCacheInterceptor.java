/*
 * Network interceptor that rewrites caching headers on responses coming from the network, so
 * OkHttp's cache stores them; it does this only when NetworkUtil reports network type -1.
 */
package jb.activity.mbook.http;

import android.content.Context;

import com.norrobex.net.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpCacheInterceptor implements Interceptor {
    private Context context;

    public HttpCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response response = chain.proceed(chain.request());

        // mark the response as cacheable for two days
        if (NetworkUtil.getNetworkType(context) == -1) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public ,max-age=" + 60 * 60 * 24 * 2)
                    .build();
        }
        return response;
    }
}
