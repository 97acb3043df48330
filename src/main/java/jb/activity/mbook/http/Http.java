/*
 * Sets up the app's Retrofit stack: an OkHttp client with a 10 MiB disk cache, 30-second connect
 * and read timeouts, a Gson-backed converter and an RxJava2 call adapter. initHttp or getInstance
 * creates the shared instance, and createApi turns service interfaces into Retrofit proxies. A
 * call passes through LoggingInterceptor, then the network with HttpCacheInterceptor, then the
 * converter from HttpConverterFactory.
 */
package jb.activity.mbook.http;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class Http {
    /**
     * LoggingInterceptor sends this value as the bearer token on every request.
     */
    public static String token = "";
    public static String baseUrl = "";

    private Retrofit mRetrofit;

    public static volatile Http http;



    public static void initHttp(Context context){
        http = new Http(context);

    }
    public Http(Context context) {
        // Each new instance overwrites the static baseUrl and adds a trailing slash, since
        // Retrofit rejects a base URL that does not end in one.
        baseUrl = context.getString(R.string.server_base_url) + "/";

        File cacheFile = new File(context.getCacheDir(), "HttpCache");
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);

        OkHttpClient.Builder client = new OkHttpClient.Builder()
            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(new HttpCacheInterceptor(context))
            .addInterceptor(new LoggingInterceptor())
            .cache(cache) ;

        Gson gson = GsonHelper.getGson();
        // Calls made through this Retrofit are subscribed on the io scheduler by default.
        mRetrofit = new Retrofit.Builder()
            .client(client.build())
            .baseUrl(baseUrl)
            .addConverterFactory(HttpConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build();
    }

    public <T> T createApi(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    public static Http getInstance() {
        if (http == null) {
            synchronized (Http.class) {
                if (http == null) {
                    http = new Http(NorroBexApplicationLike.getAppContext().getApplicationContext());
                }
            }
        }
        return http;
    }
}
