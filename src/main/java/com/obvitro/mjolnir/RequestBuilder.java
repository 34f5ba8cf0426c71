package com.obvitro.mjolnir;

import android.text.TextUtils;

import com.android.volley.Request;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describes one REST call: host, path, method, parameters, headers, body, the account it is made
 * with and how its response is read (json path or declutter, pagination, target class). It is
 * turned into a Volley request (raw, build, storeList, storeObject) or run at once (sync).
 * Serializable, so routes can carry it in a Bundle.
 */
public class RequestBuilder implements Serializable {

    /**
     * Kept fixed so Java serialization does not derive an id from the class shape when a builder
     * is read back from a Bundle.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key under which metaTag(String) stores the tag in meta and metaTag() reads it.
     */
    static final String META_TAG = "tag";

    /**
     * A parameter value; encoded values are sent as given, the others are URL-encoded.
     */
    public static class StringWrapper implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String value;
        public final boolean encoded;

        public StringWrapper(String value) {
            this(value, false);
        }

        public StringWrapper(String value, boolean encoded) {
            this.value = value;
            this.encoded = encoded;
        }
    }

    public String host;
    public String path;
    /**
     * Kept in the order they were added; signatures built from the query rely on that order.
     */
    public LinkedHashMap<String, StringWrapper> params = new LinkedHashMap<>();
    public HashMap<String, String> headers = new HashMap<>();
    public HashMap<String, String> meta = new HashMap<>();
    public int method = Request.Method.GET;
    /**
     * Request body; when set it is sent instead of form-encoded params, and the params move to the
     * query.
     */
    public String content;
    public String content_type;
    public PathDeclutter declutter;
    public Pagination pagination;
    public Account account;
    public Class<?> objectClass;

    /**
     * A builder without host and path, to be set later.
     */
    public RequestBuilder() {
        this(null, null);
    }

    public RequestBuilder(String host, String path) {
        this.host = host;
        this.path = path;
    }

    //
    // parameters
    //

    public RequestBuilder param(String key, String value) {
        // A key that is set again gets the new value but keeps its first place in the order.
        params.put(key, new StringWrapper(value));
        return this;
    }

    public RequestBuilder param(String key, int value) {
        // int, long and double go through String.valueOf, e.g. 2.0 is sent as "2.0" and 1.5 as
        // "1.5".
        return param(key, String.valueOf(value));
    }

    public RequestBuilder param(String key, long value) {
        return param(key, String.valueOf(value));
    }

    public RequestBuilder param(String key, double value) {
        return param(key, String.valueOf(value));
    }

    /**
     * Booleans are sent as "1" or "0".
     */
    public RequestBuilder param(String key, boolean value) {
        return param(key, value ? "1" : "0");
    }

    /**
     * The value is already URL-encoded and is sent as is.
     */
    public RequestBuilder paramEncoded(String key, String value) {
        params.put(key, new StringWrapper(value, true));
        return this;
    }

    public RequestBuilder params(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Each entry is URL-encoded like param; the order is the given map's iteration
                // order.
                param(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Sends the object as the JSON body.
     */
    public RequestBuilder content(JSONObject json) {
        // A null object clears the body, so POST, PUT and PATCH params go back to the form body.
        // content_type then stays set, but bodyContentType only reads it while content is set.
        content = json == null ? null : json.toString();
        content_type = "application/json";
        return this;
    }

    //
    // method
    //

    public RequestBuilder get() {
        method = Request.Method.GET;
        return this;
    }

    public RequestBuilder post() {
        method = Request.Method.POST;
        return this;
    }

    public RequestBuilder put() {
        method = Request.Method.PUT;
        return this;
    }

    public RequestBuilder delete() {
        method = Request.Method.DELETE;
        return this;
    }

    public RequestBuilder patch() {
        method = Request.Method.PATCH;
        return this;
    }

    //
    // account, meta, response handling
    //

    public RequestBuilder with(Account account) {
        this.account = account;
        return this;
    }

    /**
     * Puts the account's token in the Authorization header; without a token nothing is added.
     */
    public RequestBuilder sign() {
        if (account != null && !TextUtils.isEmpty(account.accessToken)) {
            // Replaces any Authorization header set before.
            headers.put("Authorization", "Bearer " + account.accessToken);
        }
        return this;
    }

    public RequestBuilder metaTag(String tag) {
        meta.put(META_TAG, tag);
        return this;
    }

    public String metaTag() {
        return meta.get(META_TAG);
    }

    /**
     * The data sits at this dotted path of the response, e.g. "photos.items".
     */
    public RequestBuilder jsonpath(String jsonpath) {
        return declutter(new PathDeclutter(jsonpath));
    }

    public RequestBuilder declutter(PathDeclutter declutter) {
        this.declutter = declutter;
        return this;
    }

    public RequestBuilder pagination(Pagination pagination) {
        this.pagination = pagination;
        return this;
    }

    /**
     * Adds the parameters of the first page; nothing without a pagination.
     */
    public RequestBuilder fetchFront(Object data) {
        // The pagination adds its parameters to this builder.
        if (pagination != null) pagination.fetchFront(this, data);
        return this;
    }

    /**
     * Adds the parameters of the page after data; nothing without a pagination.
     */
    public RequestBuilder fetchBack(Object data) {
        if (pagination != null) pagination.fetchBack(this, data);
        return this;
    }

    /**
     * The response is parsed into an instance of this class by build().
     */
    public RequestBuilder objectOf(Class<?> cls) {
        this.objectClass = cls;
        return this;
    }

    //
    // execution
    //

    /**
     * Volley request delivering the parsed object when objectOf was set, else the raw body.
     */
    public MjolnirRequest build() {
        if (objectClass != null) {
            return new ObjectRequest(this, objectClass, null, null);
        }
        return raw();
    }

    /**
     * Volley request delivering the response body as a String.
     */
    public MjolnirRequest<String> raw() {
        return new MjolnirRequest.Raw(this);
    }

    /**
     * Runs the call on the current thread when one of the client's methods is called.
     */
    public SyncClient sync() {
        return new SyncClient(this);
    }

    public ListStorageRequestExecutor storeList(Class<?> cls) {
        return new ListStorageRequestExecutor(this, cls);
    }

    public ObjectStorageRequestExecutor storeObject(Class<?> cls) {
        return new ObjectStorageRequestExecutor(this, cls);
    }

    /**
     * An independent builder with the same settings; maps are copied, declutter and pagination
     * are shared.
     */
    public RequestBuilder copy() {
        // newInstance and then copyTo, so a subclass adds its own fields by overriding copyTo.
        RequestBuilder copy = newInstance();
        copyTo(copy);
        return copy;
    }

    /**
     * Builder of the same class for copy(); subclasses without a (host, path) constructor
     * override it.
     */
    protected RequestBuilder newInstance() {
        return new RequestBuilder(host, path);
    }

    protected void copyTo(RequestBuilder copy) {
        copy.host = host;
        copy.path = path;
        // New maps, so params, headers or meta added to the copy leave this builder as it is.
        // StringWrapper values are shared, and their fields are final.
        copy.params = new LinkedHashMap<>(params);
        copy.headers = new HashMap<>(headers);
        copy.meta = new HashMap<>(meta);
        copy.method = method;
        copy.content = content;
        copy.content_type = content_type;
        copy.declutter = declutter;
        copy.pagination = pagination;
        copy.account = account;
        copy.objectClass = objectClass;
    }

    //
    // url and body
    //

    /**
     * True when the params go into the URL: GET and DELETE, or any call with a body of its own.
     */
    boolean paramsInUrl() {
        // POST, PUT and PATCH without content send the params as the form body instead.
        return method == Request.Method.GET || method == Request.Method.DELETE || content != null;
    }

    /**
     * host + path, followed by "?k=v&..." when the params go into the URL.
     */
    public String toUrl() {
        String baseHost = baseHost();
        // A null host or path counts as empty.
        String base = (baseHost == null ? "" : baseHost) + (path == null ? "" : path);
        if (!paramsInUrl() || params.isEmpty()) return base;
        // A path that already has a query gets "&", e.g. "/search?q=a" with page 2 gives
        // "/search?q=a&page=2".
        return base + (base.contains("?") ? "&" : "?") + encodedParams();
    }

    /**
     * Host the URL starts with.
     */
    protected String baseHost() {
        return host;
    }

    /**
     * "k=v&k=v" in insertion order.
     */
    String encodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, StringWrapper> entry : params.entrySet()) {
            StringWrapper wrapper = entry.getValue();
            // A null wrapper leaves the key out; a null value sends "k=". Keys are never encoded.
            if (wrapper == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=');
            String value = wrapper.value == null ? "" : wrapper.value;
            // URLEncoder form-encodes, e.g. "a b&c" becomes "a+b%26c".
            sb.append(wrapper.encoded ? value : encode(value));
        }
        return sb.toString();
    }

    /**
     * The body of the call: the content, or the form-encoded params when they don't go into the
     * URL; null when there is neither.
     */
    byte[] body() {
        try {
            // Content wins over params; with content set the params are in the URL.
            if (content != null) return content.getBytes("UTF-8");
            if (paramsInUrl() || params.isEmpty()) return null;
            return encodedParams().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    String bodyContentType() {
        if (content != null) {
            String type = content_type == null ? "application/json" : content_type;
            // E.g. "application/json" becomes "application/json; charset=UTF-8"; a type that names
            // a charset is kept.
            return type.contains("charset") ? type : type + "; charset=UTF-8";
        }
        // Also returned when there is no body at all.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String methodName(int method) {
        switch (method) {
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            case Request.Method.PATCH: return "PATCH";
            // Any other Volley method value is named GET.
            default: return "GET";
        }
    }

    @Override
    public String toString() {
        return methodName(method) + " " + toUrl();
    }
}
