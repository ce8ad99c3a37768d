package com.norrerio.csc;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Form POST on the calling thread, so callers run it off the main thread.
 */
public class SimpleHttpClient {

    /**
     * Posts params as a UTF-8 form to url and returns the response body, whatever the status.
     * Connection and read failures are thrown to the caller.
     */
    public static String executeHttpPost(String url, ArrayList<NameValuePair> params) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

        HttpResponse httpResponse = httpClient.execute(httpPost);
        return EntityUtils.toString(httpResponse.getEntity());
    }
}
