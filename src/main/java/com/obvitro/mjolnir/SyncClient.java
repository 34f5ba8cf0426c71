package com.obvitro.mjolnir;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a RequestBuilder on the calling thread (never the main thread). The call is made once, on
 * the first read; later reads reuse the body. A status outside 2xx throws Mjolnir with the code
 * and the server's message.
 */
public class SyncClient {

    /**
     * Told how much of a file has been sent.
     */
    public interface ProgressCallback {
        void transferred(File file, long bytes, long total);
    }

    /**
     * One client shared by every SyncClient, built on first use under the class lock.
     */
    private static OkHttpClient client;

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public final RequestBuilder rb;

    private String body;

    public SyncClient(RequestBuilder rb) {
        this.rb = rb;
    }

    /**
     * The response body as text.
     */
    public synchronized String raw() throws IOException, Mjolnir {
        // Only a successful body is kept; after a failure the next read makes the call again.
        if (body != null) return body;

        // Signed at call time. This adds the header to the builder's own map.
        rb.sign();
        Request.Builder builder = new Request.Builder().url(rb.toUrl());
        for (Map.Entry<String, String> header : rb.headers.entrySet()) {
            // OkHttp rejects null names and values.
            if (header.getKey() == null || header.getValue() == null) continue;
            try {
                builder.header(header.getKey(), header.getValue());
            } catch (IllegalArgumentException ignored) {
                // a header value OkHttp rejects is left out
            }
        }

        byte[] bytes = rb.body();
        String method = RequestBuilder.methodName(rb.method);
        RequestBody requestBody = null;
        if (bytes != null) {
            requestBody = RequestBody.create(MediaType.parse(rb.bodyContentType()), bytes);
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            requestBody = RequestBody.create(MediaType.parse(rb.bodyContentType()), new byte[0]);
        }
        builder.method(method, requestBody);

        Response response = client().newCall(builder.build()).execute();
        try {
            ResponseBody responseBody = response.body();
            // string() reads the whole body. A missing body reads as "".
            String text = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                // The error body is read for the server's message before throwing.
                throw new Mjolnir(rb, response.code(), Mjolnir.serverMessageFrom(text));
            }
            body = text;
            return body;
        } finally {
            // Frees the connection on success and on the throw above.
            response.close();
        }
    }

    /**
     * The whole response as an object; an empty body gives an empty object.
     */
    public JSONObject json() throws IOException, Mjolnir, JSONException {
        // A body of only whitespace also gives an empty object.
        String text = raw().trim();
        return text.length() == 0 ? new JSONObject() : new JSONObject(text);
    }

    /**
     * The part of the response the builder's declutter points at, or the whole response.
     */
    public JSONObject jsonFromPath() throws IOException, Mjolnir, JSONException {
        JSONObject json = json();
        return rb.declutter == null ? json : rb.declutter.jsonObject(json);
    }

    /**
     * The response's list, read through the declutter when there is one, else the body must be an
     * array.
     */
    public <T> ArrayList<T> listOf(Class<T> cls) throws IOException, Mjolnir, JSONException {
        return ListRequest.fromArray(cls, MjolnirRequest.array(rb, raw()));
    }

    public <T> T objectOf(Class<T> cls) throws IOException, Mjolnir, JSONException {
        return ObjectRequest.fromJSON(cls, jsonFromPath());
    }
}
