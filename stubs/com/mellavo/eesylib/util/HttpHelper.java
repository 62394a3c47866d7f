// Stands in for eesylib's HttpHelper: a GET for text and a form POST, both with OkHttp.
package com.mellavo.eesylib.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The body of the page as text.
     *
     * @throws IOException when the request fails or the answer is not a 2xx
     */
    public static String getData(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("GET " + url + " answered " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Posts the already-encoded form body ("key=value&key=value") and returns the answer, which the
     * caller reads and closes.
     *
     * @throws IOException when the request fails
     */
    public static Response postData(String url, String formBody) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(FORM, formBody)).build();
        return CLIENT.newCall(request).execute();
    }
}
