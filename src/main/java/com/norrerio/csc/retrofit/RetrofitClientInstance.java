package com.norrerio.csc.retrofit;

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
                    .build();
        }
        return retrofit;
    }
}
