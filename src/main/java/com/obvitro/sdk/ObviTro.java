/*
 * Builds requests to the app's API on top of RequestBuilder, adding host choice, default headers
 * and a set of named endpoints. A new request leaves its host null, so baseHost() falls back to
 * apiHost() and sees staging or init changes made after the request was built. Default headers, by
 * contrast, are copied into each request when it is constructed. The static endpoint methods
 * return ready builders. The overrides near the end keep every chained call typed as ObviTro, so
 * the API-specific parameter methods stay reachable.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import com.obvitro.mjolnir.Pagination;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.pagination.DefaultPagination;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request builder for the app's own API: unless a host is set on it, a request goes to the API
 * host, and every request carries the default headers. The static methods are the entry points for the endpoints.
 *
 * The API host is read in one place, apiHost(): the staging endpoint when one is set, else the
 * host passed to init, else the system property "obvitro.api.host", else the string resource
 * obvitro_api_host (read through the context given to Utils.init).
 */
public class ObviTro extends RequestBuilder {

    private static final long serialVersionUID = 1L;

    /**
     * Can be set with System.setProperty or a -D option. apiHost() reads it on every call that
     * gets this far, so a change takes effect over the cached resource value.
     */
    public static final String HOST_PROPERTY = "obvitro.api.host";

    /**
     * Gives the headers sent with every API request.
     */
    public interface DefaultHeaders {
        /**
         * Called by every ObviTro constructor. A null map adds no headers.
         */
        HashMap<String, String> get();
    }

    /**
     * Account of the app's API, with the user it belongs to.
     */
    public static class Account extends com.obvitro.mjolnir.Account {

        private static final long serialVersionUID = 1L;

        public User user;

        public Account() {
        }

        public static Account fromJSON(Account account, JSONObject json) {
            // The base fields are read first. A missing or non-object "user" then leaves
            // account.user as it was.
            com.obvitro.mjolnir.Account.fromJSON(account, json);
            JSONObject user = json == null ? null : json.optJSONObject("user");
            if (user != null) account.user = User.fromJSON(user);
            return account;
        }

        @Override
        public JSONObject toJSON(JSONObject json) throws JSONException {
            // The user is written first, then the base class adds its own fields to the same
            // object.
            if (user != null) json.put("user", user.toJSON());
            return super.toJSON(json);
        }

        /**
         * The user's full name, or the nickname when there is none.
         */
        @Override
        public String displayName() {
            if (user == null) return null;
            // An empty full name falls back to the nickname, which may itself be empty or null.
            return !TextUtils.isEmpty(user.fullname) ? user.fullname : user.nickname;
        }
    }

    /**
     * Requests built after this changes get the new headers, while earlier ones keep the headers
     * they copied.
     */
    public static DefaultHeaders default_headers;

    /**
     * In the order apiHost() checks them: stagingHost wins over initHost. configuredHost is
     * consulted last and caches the string resource.
     */
    private static String initHost;
    private static String stagingHost;
    private static String configuredHost;

    /**
     * host replaces the configured API host; stagingHost is the same as setStagingEnv; headers
     * become default_headers. Null leaves each as it is.
     */
    public static void init(String host, String stagingHost, DefaultHeaders headers) {
        if (host != null) initHost = host;
        // Goes through setStagingEnv, so an empty string clears a staging host instead of setting
        // it.
        if (stagingHost != null) setStagingEnv(stagingHost);
        if (headers != null) default_headers = headers;
    }

    /**
     * Sends later requests to this endpoint; an empty endpoint goes back to the API host.
     */
    public static void setStagingEnv(String endpoint) {
        stagingHost = TextUtils.isEmpty(endpoint) ? null : endpoint;
    }

    public static String apiHost() {
        if (stagingHost != null) return stagingHost;
        if (initHost != null) return initHost;
        String property = System.getProperty(HOST_PROPERTY);
        // An empty property counts as unset.
        if (!TextUtils.isEmpty(property)) return property;
        // Only the resource lookup is locked, so the resource is read once and the cached value is
        // returned from then on.
        synchronized (ObviTro.class) {
            if (configuredHost == null) {
                if (Utils.context() != null) {
                    configuredHost = Utils.context().getString(com.cybetor.obvitro.plus.R.string.obvitro_api_host);
                } else {
                    // Reached only when no other source gives a host and Utils has no context yet.
                    // Nothing is cached, so a call after Utils.init succeeds.
                    throw new IllegalStateException("API host unknown: set " + HOST_PROPERTY + " or call Utils.init first");
                }
            }
            return configuredHost;
        }
    }

    /**
     * The host stays null, which stands for the API host, so it is looked up when the URL is made.
     */
    public ObviTro(String path) {
        super(null, path);
        if (default_headers != null) {
            HashMap<String, String> defaults = default_headers.get();
            // The headers are copied now, so later changes to default_headers or to the map it
            // returned don't reach this request.
            if (defaults != null) headers.putAll(defaults);
        }
    }

    public static ObviTro path(String path) {
        return new ObviTro(path);
    }

    //
    // endpoints
    //

    public static ObviTro user(String userId) {
        return path("/v2/users/" + userId).jsonpath("user");
    }

    public static ObviTro userPhotos(String userId) {
        return path("/v2/users/" + userId + "/photos").jsonpath("photos.items");
    }

    public static ObviTro userLikedPhotos(String userId) {
        return path("/v2/users/" + userId + "/likes").jsonpath("photos.items");
    }

    public static ObviTro userFavoritedAlbums(String userId) {
        return path("/v2/users/" + userId + "/favorites").jsonpath("albums.items");
    }

    public static ObviTro userSearch(String query) {
        return path("/v2/search/users").param("q", query).jsonpath("users.items");
    }

    /**
     * PUT follows, DELETE unfollows.
     */
    public static ObviTro follow(String userId) {
        // No HTTP method is chosen here, so the caller chains put() or delete(). The same holds
        // for likePhoto and favoriteAlbum.
        return path("/v2/users/me/friends/" + userId);
    }

    public static ObviTro photo(String photoId) {
        return path("/v2/photos/" + photoId).jsonpath("photo");
    }

    /**
     * The photos named by the pagination's ids.
     */
    public static ObviTro photos(Pagination pagination) {
        return path("/v2/photos").jsonpath("photos.items").pagination(pagination);
    }

    public static ObviTro popularPhotos() {
        return path("/v2/photos/popular").jsonpath("photos.items");
    }

    /**
     * PUT likes, DELETE unlikes.
     */
    public static ObviTro likePhoto(String photoId) {
        return path("/v2/photos/" + photoId + "/like");
    }

    public static ObviTro postComment(String photoId, String message) {
        // Unlike the follow and like endpoints, this one picks POST itself and sends the message
        // as a parameter.
        return path("/v2/photos/" + photoId + "/comments").param("message", message).jsonpath("comment").post();
    }

    public static ObviTro deleteComment(String photoId, String commentId) {
        return path("/v2/photos/" + photoId + "/comments/" + commentId).delete();
    }

    public static ObviTro album(String albumId) {
        return path("/v2/albums/" + albumId).jsonpath("album");
    }

    public static ObviTro albumPhotos(String albumId) {
        return path("/v2/albums/" + albumId + "/photos").jsonpath("photos.items");
    }

    /**
     * PUT adds the album to the favorites, DELETE removes it.
     */
    public static ObviTro favoriteAlbum(String albumId) {
        return path("/v2/users/me/favorites/" + albumId);
    }

    public static ObviTro muteAlbum(String albumId) {
        return path("/v2/albums/" + albumId + "/mute").post();
    }

    public static ObviTro unmuteAlbum(String albumId) {
        return path("/v2/albums/" + albumId + "/unmute").post();
    }

    public static ObviTro mission(String missionId) {
        return path("/v2/missions/" + missionId).jsonpath("mission");
    }

    public static ObviTro missions() {
        return path("/v2/missions").jsonpath("missions.items");
    }

    public static ObviTro news() {
        // News pages through NewsPagination, and a later defaults() keeps it because a pagination
        // is already set.
        return path("/v2/news").jsonpath("news.items").pagination(new com.obvitro.sdk.pagination.NewsPagination());
    }

    public static ObviTro topics() {
        return path("/v2/topics").jsonpath("topics.items");
    }

    public static ObviTro venuesGeocode(String query) {
        return path("/v2/venues/geocode").param("query", query).jsonpath("geocodes.items");
    }

    //
    // API parameters
    //

    /**
     * Pages by offset unless the request already has a pagination.
     */
    public ObviTro defaults() {
        if (pagination == null) pagination(new DefaultPagination());
        return this;
    }

    public ObviTro limit(int limit) {
        return param("limit", limit);
    }

    public ObviTro offset(int offset) {
        return param("offset", offset);
    }

    public ObviTro latlng(String lat, String lng) {
        return param("lat", lat).param("lng", lng);
    }

    /**
     * Asks for the user's market totals along with the user.
     */
    public ObviTro marketTotals() {
        // The flag is sent as the integer 1.
        return param("marketTotals", 1);
    }

    //
    // RequestBuilder, returning ObviTro
    //

    @Override public ObviTro param(String key, String value) { super.param(key, value); return this; }
    /**
     * Each override calls the inherited method and returns this as ObviTro. So a chain such as
     * userPhotos(id).limit(20).offset(40) keeps the ObviTro-only methods reachable after any
     * inherited step.
     */
    @Override public ObviTro param(String key, int value) { super.param(key, value); return this; }
    @Override public ObviTro param(String key, long value) { super.param(key, value); return this; }
    @Override public ObviTro param(String key, double value) { super.param(key, value); return this; }
    @Override public ObviTro param(String key, boolean value) { super.param(key, value); return this; }
    @Override public ObviTro paramEncoded(String key, String value) { super.paramEncoded(key, value); return this; }
    @Override public ObviTro params(Map<String, String> values) { super.params(values); return this; }
    @Override public ObviTro content(JSONObject json) { super.content(json); return this; }
    @Override public ObviTro get() { super.get(); return this; }
    @Override public ObviTro post() { super.post(); return this; }
    @Override public ObviTro put() { super.put(); return this; }
    @Override public ObviTro delete() { super.delete(); return this; }
    @Override public ObviTro patch() { super.patch(); return this; }
    @Override public ObviTro with(com.obvitro.mjolnir.Account account) { super.with(account); return this; }
    @Override public ObviTro sign() { super.sign(); return this; }
    @Override public ObviTro metaTag(String tag) { super.metaTag(tag); return this; }
    @Override public ObviTro jsonpath(String jsonpath) { super.jsonpath(jsonpath); return this; }
    @Override public ObviTro declutter(PathDeclutter declutter) { super.declutter(declutter); return this; }
    @Override public ObviTro pagination(Pagination pagination) { super.pagination(pagination); return this; }
    @Override public ObviTro fetchFront(Object data) { super.fetchFront(data); return this; }
    @Override public ObviTro fetchBack(Object data) { super.fetchBack(data); return this; }
    @Override public ObviTro objectOf(Class<?> cls) { super.objectOf(cls); return this; }
    @Override public ObviTro copy() { return (ObviTro) super.copy(); }

    /**
     * The host set on this request, else the API host.
     */
    @Override
    protected String baseHost() {
        // A host set on this request wins. Otherwise the global host is chosen at this call, so a
        // staging switch also reaches requests built before it.
        return host != null ? host : apiHost();
    }

    @Override
    protected RequestBuilder newInstance() {
        // A fresh instance on the same path, so it starts with a null host and the default headers
        // as they are now.
        return new ObviTro(path);
    }
}
