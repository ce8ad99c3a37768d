package com.norrerio.csc.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The duty upload (json_duty_ver_2.php) as a Retrofit call: the "#~#"/"@~@" batch goes as form
 * field "value", next to the credentials.
 */
public interface GetDataService {

    @FormUrlEncoded
    @POST("json_duty_ver_2.php")
    Call<PostData> uploadDuty(@Field("value") String value, @Field("username") String username, @Field("password") String password);
}
