/*
 * Builds and parses a venue search near a coordinate, optionally filtered by a text query. build
 * signs a request carrying the location, the city and country parameters, the account and the
 * query. It also attaches a Query holding the coordinates, text and creation time.
 * parseNetworkResponse decodes the body with that Query and, when any venues came back, prepends
 * the result to suggestion storage and saves it synchronously. The listener built here ignores the
 * result and the error listener is null, so storage is where parsed results end up.
 */
package com.cybetor.obvitro.plus.tasks;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.SuggestionStorage;
import com.obvitro.mjolnir.ObjectRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Suggestions;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsRequest extends ObjectRequest {
    /**
     * Set by build after construction and read during parsing, so only instances made through
     * build carry it.
     */
    private Suggestions.Query query;
    private boolean isSearch;
    private int adapter_type;

    /**
     * Private, so every instance comes from build, which fills the fields right after this
     * constructor returns.
     */
    private SuggestionsRequest(RequestBuilder requestBuilder, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(requestBuilder, Suggestions.class, listener, errorListener);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley's parseCharset takes the charset from the Content-Type header and falls back
            // to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Response<Object> successResponse = Response.success(
                    Suggestions.fromJSON(new JSONObject(jsonString), query),
                    HttpHeaderParser.parseCacheHeaders(response));
            Suggestions suggestions = (Suggestions) successResponse.result;
            if (suggestions != null && suggestions.hasAnyVenues()) {
                // The newest result goes to index 0, and results without venues are not stored.
                // saveSync writes before this method returns.
                SuggestionStorage.getInstance().all().add(0, suggestions);
                SuggestionStorage.getInstance().all().saveSync();
            }
            return successResponse;
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures both become a ParseError response instead of an
            // exception.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    public static SuggestionsRequest build(final double lat, final double lng, String query, int adapter_type) {
        RequestBuilder rb = ObviTro.path("/v2/venues/search")
                .latlng(Double.toString(lat), Double.toString(lng))
                .with(App.the().account())
                .params(ObvitroApiV2.cityCountry(lat, lng))
                .param("query", query)
                .sign();
        final Suggestions.Query q = new Suggestions.Query();
        q.lat = lat;
        q.lng = lng;
        q.query = query;
        q.time = System.currentTimeMillis();

        SuggestionsRequest request = new SuggestionsRequest(rb, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
            }
        }, null);

        request.adapter_type = adapter_type;
        request.query = q;
        // For example, "cafe" gives true, while "  " gives false because its trimmed length is 0.
        // A null query gives false through isEmpty.
        request.isSearch = !TextUtils.isEmpty(query) && query.trim().length() > 0;

        return request;
    }

    public int adapter_type() {
        return adapter_type;
    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * For example, uploadType 3 gives "VenuePicker3".
     */
    public static String REQUEST_TAG(int uploadType) {
        return "VenuePicker" + uploadType;
    }
}
