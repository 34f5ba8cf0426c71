/*
 * Turns a response body into an instance of one target class, hands it to an optional listener and
 * then reports STATUS_DONE to the queue. Parsing runs off the main thread: the body text is
 * trimmed, read as a JSONObject, narrowed by the builder's declutter, and passed to fromJSON.
 * fromJSON picks how to build the instance, and any exception on the way becomes a ParseError that
 * Volley sends down the error path.
 */
package com.obvitro.mjolnir;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;

import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Volley request delivering the response, read through the builder's declutter, as an instance of
 * one class.
 */
public class ObjectRequest extends MjolnirRequest<Object> {

    private final Class<?> clazz;
    private final Response.Listener<Object> listener;

    public ObjectRequest(RequestBuilder requestBuilder, Class<?> clazz, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(requestBuilder, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = text(response).trim();
            // An empty body becomes {} so it still reaches fromJSON; if the declutter path is
            // missing from the JSON, the walk yields null and the request succeeds with a null
            // result.
            JSONObject json = text.length() == 0 ? new JSONObject() : new JSONObject(text);
            if (requestBuilder.declutter != null) json = requestBuilder.declutter.jsonObject(json);
            return Response.success(fromJSON(clazz, json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Catches JSON syntax errors, charset failures and the IllegalStateException thrown by
            // fromJSON alike.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The listener runs first, so a storage push has already happened when the queue's
        // listeners hear STATUS_DONE.
        if (listener != null) listener.onResponse(response);
        report(ObservableRequestQueue.STATUS_DONE, response);
    }

    /**
     * Builds an instance of cls from json: through a static fromJSON(JSONObject) of the class,
     * else a constructor taking a JSONObject, else Gson. A null json gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJSON(Class<T> cls, JSONObject json) {
        if (json == null) return null;
        try {
            // getDeclaredMethod only sees methods declared on cls itself, not inherited ones; the
            // same holds for getDeclaredConstructor below.
            java.lang.reflect.Method factory = cls.getDeclaredMethod("fromJSON", JSONObject.class);
            // A method that is not static, or whose return type is not cls or a subtype of it, is
            // skipped, and the constructor is tried next.
            if (Modifier.isStatic(factory.getModifiers()) && cls.isAssignableFrom(factory.getReturnType())) {
                factory.setAccessible(true);
                return (T) factory.invoke(null, json);
            }
        } catch (NoSuchMethodException ignored) {
            // try the constructor
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + cls.getName(), e);
        }
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor(JSONObject.class);
            constructor.setAccessible(true);
            return constructor.newInstance(json);
        } catch (NoSuchMethodException ignored) {
            // fall back to Gson
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + cls.getName(), e);
        }
        // Gson is used only when neither a fromJSON(JSONObject) method nor a JSONObject
        // constructor exists; it maps the JSON fields onto the class by reflection.
        return new Gson().fromJson(json.toString(), cls);
    }
}
