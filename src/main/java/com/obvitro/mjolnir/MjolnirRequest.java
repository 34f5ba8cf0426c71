package com.obvitro.mjolnir;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request made from a RequestBuilder: its URL, method, headers and body come from the
 * builder. When it runs on an ObservableRequestQueue, delivering a result or an error is reported
 * to the queue's listeners (2 with the result, 1 with the error).
 */
public abstract class MjolnirRequest<T> extends Request<T> {

    protected final RequestBuilder requestBuilder;
    private RequestQueue queue;

    public MjolnirRequest(RequestBuilder requestBuilder, Response.ErrorListener errorListener) {
        // The URL comes from the signed builder and is fixed here. Headers and body are read from
        // requestBuilder each time Volley asks for them.
        super(requestBuilder.method, requestBuilder.sign().toUrl(), errorListener);
        this.requestBuilder = requestBuilder;
    }

    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * Adds the request to the queue and returns it.
     */
    public MjolnirRequest<T> enqueue(RequestQueue queue) {
        queue.add(this);
        return this;
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Kept so that report() can reach an ObservableRequestQueue. Volley sets the queue when
        // the request is added.
        this.queue = requestQueue;
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A copy, so changes made to the returned map leave the builder's headers untouched.
        return new HashMap<>(requestBuilder.headers);
    }

    @Override
    public byte[] getBody() {
        return requestBuilder.body();
    }

    @Override
    public String getBodyContentType() {
        return requestBuilder.bodyContentType();
    }

    @Override
    public void deliverError(VolleyError error) {
        // The caller's error listener runs first, then the queue's listeners get STATUS_FAILED.
        super.deliverError(error);
        report(ObservableRequestQueue.STATUS_FAILED, error);
    }

    /**
     * Tells the queue's listeners about this request.
     */
    protected void report(int status, Object payload) {
        // On any other queue, statuses are dropped.
        if (queue instanceof ObservableRequestQueue) {
            ((ObservableRequestQueue) queue).notifyStatus(this, status, payload);
        }
    }

    /**
     * The body decoded with the charset of the response headers.
     */
    static String text(NetworkResponse response) throws UnsupportedEncodingException {
        // An empty body gives "". When the headers name no charset, the body is read as UTF-8.
        if (response.data == null) return "";
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    /**
     * The list part of a body: through the builder's declutter, or the body itself when it is an
     * array. Null when there is no list.
     */
    static JSONArray array(RequestBuilder rb, String text) throws JSONException {
        String trimmed = text == null ? "" : text.trim();
        // A blank body gives null, which fromArray turns into an empty list.
        if (trimmed.length() == 0) return null;
        // A top-level array is used as it is; the declutter is not consulted.
        if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        JSONObject json = new JSONObject(trimmed);
        // An object body with no declutter has no list.
        return rb.declutter == null ? null : rb.declutter.jsonArray(json);
    }

    /**
     * Delivers the body as text.
     */
    static class Raw extends MjolnirRequest<String> {

        Raw(RequestBuilder requestBuilder) {
            // No error listener; failures reach only the queue's listeners.
            super(requestBuilder, null);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Raw has no listener of its own; its text reaches callers only through the queue's
            // listeners.
            report(ObservableRequestQueue.STATUS_DONE, response);
        }
    }
}
