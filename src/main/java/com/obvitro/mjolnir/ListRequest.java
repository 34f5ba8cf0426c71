package com.obvitro.mjolnir;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley request delivering the response's list, read through the builder's declutter, as an
 * ArrayList of one class.
 */
public class ListRequest extends MjolnirRequest<List> {

    private final Class clazz;
    private final Response.Listener<List> listener;

    public ListRequest(RequestBuilder builder, Class clazz, Response.Listener<List> listener, Response.ErrorListener errorListener) {
        super(builder, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<List> parseNetworkResponse(NetworkResponse response) {
        try {
            // JSON errors and failures in fromJSON become a ParseError rather than escaping the
            // network thread.
            JSONArray array = array(requestBuilder, text(response));
            return Response.success((List) fromArray(clazz, array), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List response) {
        if (listener != null) listener.onResponse(response);
        // Reported after the caller's listener has run, so queue listeners see STATUS_DONE once
        // the result has been handled.
        report(ObservableRequestQueue.STATUS_DONE, response);
    }

    /**
     * One instance of cls per object of the array (see ObjectRequest.fromJSON); entries that are
     * not objects are skipped, except for a list of Strings. A null array gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> fromArray(Class<T> cls, JSONArray array) {
        // A null array gives an empty list here, so listeners never receive null from this method.
        ArrayList<T> list = new ArrayList<>(array == null ? 0 : array.length());
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                T item = ObjectRequest.fromJSON(cls, json);
                // Entries that fromJSON turns into null are dropped, so the list can be shorter
                // than the array.
                if (item != null) list.add(item);
            } else if (cls == String.class && !array.isNull(i)) {
                list.add((T) array.optString(i));
            }
        }
        return list;
    }
}
