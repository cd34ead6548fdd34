/*
 * Builds Retrofit instances that share one OkHttpClient, with Gson conversion and RxJava call
 * adapters. The client's interceptor can send each request to a host set in preferences.
 */
package xyz.zaldazo.mix.helper;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitHelper {
    /**
     * When PreferenceHelper.API_SERVER holds a base URL, every request goes there instead, keeping
     * its path and query. It is read on each request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws java.io.IOException {
                    Request request = chain.request();
                    // HttpUrl.parse returns null for the empty default or any text it cannot
                    // parse, and then the request goes out unchanged.
                    HttpUrl server = HttpUrl.parse(PreferenceHelper.getString(PreferenceHelper.API_SERVER, ""));
                    if (server != null) {
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
                    }
                    return chain.proceed(request);
                }
            }).build();

    /**
     * Each call builds a new Retrofit instance; because all of them reuse CLIENT, the host
     * override applies to this one too.
     */
    public static Retrofit getBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonHelper.CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(CLIENT)
                .baseUrl("http://www.douyutv.com/")
                .build();
    }

    /**
     * The same setup with a caller-chosen base URL; Retrofit.Builder rejects a base URL that does
     * not end in "/".
     */
    public static Retrofit getBuilder(String baseurl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonHelper.CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(CLIENT)
                .baseUrl(baseurl)
                .build();
    }
}
