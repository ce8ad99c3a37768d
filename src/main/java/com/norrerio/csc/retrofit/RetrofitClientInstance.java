package com.norrerio.csc.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.norrerio.csc.URL;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance on URL.BASE_URL with a Gson converter, and the credentials its calls send.
 */
public class RetrofitClientInstance {

    private static Retrofit retrofit;

    public static String username = URL.Username;

    public static String password = URL.Password;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(URL.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does on a device; it can't tell the
                    // JVM host is Android and would call them on its network thread there.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
