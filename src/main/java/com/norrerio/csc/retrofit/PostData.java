package com.norrerio.csc.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of json_duty_ver_2.php: "response" lists the acknowledged row ids ("@~@"-separated),
 * "duty_status" the resulting duty state.
 */
public class PostData {

    @SerializedName("duty_status")
    public String dutyStatus;

    @SerializedName("response")
    private String response;

    public String getDutyStatus() {
        return dutyStatus;
    }

    public String getResponse() {
        return response;
    }
}
