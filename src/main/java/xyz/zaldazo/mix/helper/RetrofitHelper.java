package xyz.zaldazo.mix.helper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitHelper {
    /**
     * Each call builds a new Retrofit with the same converter and RxJava adapter as the overload
     * below, but a fixed base URL.
     */
    public static Retrofit getBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonHelper.CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://www.douyutv.com/")
                .build();
    }

    /**
     * baseurl must end with '/', or Retrofit's builder throws IllegalArgumentException.
     */
    public static Retrofit getBuilder(String baseurl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonHelper.CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseurl)
                .build();
    }
}
