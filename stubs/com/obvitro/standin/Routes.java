// Stand-in for the app's API server (see ApiServer): the endpoints, each with the method and the
// parameters the app's code uses. Reads and changes the store and answers what the app's request
// layer reads (the json paths given in the comments); errors throw ApiServer.ApiError.
package com.obvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obvitro.standin.ApiServer.ApiError;
import com.obvitro.standin.ApiServer.Call;
import com.obvitro.standin.Store.Album;
import com.obvitro.standin.Store.Photo;
import com.obvitro.standin.Store.User;

class Routes {

    private interface Handler {
        Object handle(Call call, List<String> vars);
    }

    private static class Route {
        String method;
        String[] parts;
        Handler handler;
    }

    private final Store store;
    private final Views views;
    private final List<Route> routes = new ArrayList<>();

    Routes(Store store, ApiServer server) {
        this.store = store;
        this.views = new Views(store, server);
        auth();
        users();
        photos();
        content();
        market();
        pages();
    }

    /** pattern: "/v2/users/{id}/photos"; {x} matches one segment, handed on in order. */
    private void on(String method, String pattern, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.parts = pattern.substring(1).split("/");
        route.handler = handler;
        routes.add(route);
    }

    Object handle(Call call) {
        boolean open = call.segments.size() < 1 || !"v2".equals(call.segments.get(0))
                || call.path.matches("/v2/auth/(login|facebookLogin|googleLogin)/?");
        if (call.token != null) {
            String userId = store.tokens.get(call.token);
            call.viewer = userId == null ? null : store.users.get(userId);
            if (call.viewer == null && !open) {
                throw new ApiError(401, "invalid_token", "The access token is unknown or expired.");
            }
        }
        boolean pathMatched = false;
        for (Route route : routes) {
            List<String> vars = match(route.parts, call.segments);
            if (vars == null) continue;
            pathMatched = true;
            if (!route.method.equals(call.method)) continue;
            return route.handler.handle(call, vars);
        }
        if (pathMatched) throw new ApiError(405, "method_not_allowed", call.method + " is not served for " + call.path);
        throw new ApiError(404, "not_found", "No endpoint " + call.path);
    }

    private static List<String> match(String[] parts, List<String> segments) {
        if (parts.length != segments.size()) return null;
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("{")) vars.add(segments.get(i));
            else if (!parts[i].equals(segments.get(i))) return null;
        }
        return vars;
    }

    //
    // helpers
    //

    private User user(Call call, String id) {
        if ("me".equals(id)) return call.me();
        User user = store.users.get(id);
        if (user == null) throw new ApiError(404, "not_found", "No user " + id);
        return user;
    }

    private Photo photo(String id) {
        Photo photo = store.photos.get(id);
        if (photo == null) throw new ApiError(404, "not_found", "No photo " + id);
        return photo;
    }

    private Album album(String id) {
        Album album = store.albums.get(id);
        if (album == null) throw new ApiError(404, "not_found", "No album " + id);
        return album;
    }

    private Photo ownPhoto(Call call, String id) {
        Photo photo = photo(id);
        if (!photo.userId.equals(call.me().id)) throw new ApiError(403, "forbidden", "Not your photo.");
        return photo;
    }

    private static String required(Call call, String key) {
        String value = call.param(key);
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, "invalid_request", "Missing " + key + ".");
        return value.trim();
    }

    /** A page of the list at offset/limit of the call (limit 30 unless given). */
    private static JsonObject page(Call call, String key, List<? extends JsonElement> all) {
        return Views.page(key, all, call.intParam("offset", 0), call.intParam("limit", 30));
    }

    private JsonArray photoList(Call call, List<Photo> photos, boolean deep) {
        JsonArray array = new JsonArray();
        for (Photo p : photos) array.add(views.photo(p, call.viewer, call, deep));
        return array;
    }

    private List<JsonObject> photoItems(Call call, List<Photo> photos) {
        List<JsonObject> list = new ArrayList<>();
        for (Photo p : photos) list.add(views.photo(p, call.viewer, call, true));
        return list;
    }

    private List<JsonObject> userItems(Call call, Iterable<User> users) {
        List<JsonObject> list = new ArrayList<>();
        for (User u : users) list.add(views.user(u, call.viewer));
        return list;
    }

    /**
     * Whether the viewer gets to see the photo in shared lists: not when they blocked its owner or
     * the owner blocked them, nor when it is marked sensitive and their show_nsfw_content flag is off.
     */
    private boolean visible(Photo p, User viewer) {
        if (viewer != null && viewer.id.equals(p.userId)) return true;
        User owner = store.users.get(p.userId);
        if (viewer != null && (viewer.blocked.contains(p.userId) || owner != null && owner.blocked.contains(viewer.id))) return false;
        return !p.blacklisted || viewer != null && Boolean.TRUE.equals(viewer.flags.get("show_nsfw_content"));
    }

    private List<Photo> visible(List<Photo> photos, User viewer) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos) if (visible(p, viewer)) list.add(p);
        return list;
    }

    private List<Photo> newestFirst(Iterable<Photo> photos) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos) list.add(p);
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    private List<Photo> mostLiked(Iterable<Photo> photos) {
        List<Photo> list = newestFirst(photos);
        list.sort((a, b) -> Integer.compare(b.likers.size(), a.likers.size()));
        return list;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) if (value.equals(e.getAsString())) return true;
        return false;
    }

    private static final Pattern MENTION = Pattern.compile("@([\\p{L}\\p{N}_.]+)");

    /** The users named as @nickname in the text. */
    static List<User> mentions(Store store, String text) {
        List<User> list = new ArrayList<>();
        Matcher m = MENTION.matcher(text == null ? "" : text);
        while (m.find()) {
            User u = store.userByLogin(m.group(1));
            if (u != null && !list.contains(u)) list.add(u);
        }
        return list;
    }

    /** News for userId about what actor did; nothing for one's own actions or from a blocked user. */
    private void notify(String userId, String type, User actor, Photo photo, Store.Comment comment) {
        User recipient = store.users.get(userId);
        if (recipient == null || recipient.id.equals(actor.id) || recipient.blocked.contains(actor.id)) return;
        Store.News news = new Store.News();
        news.id = store.newId();
        news.userId = userId;
        news.type = type;
        news.actorId = actor.id;
        news.photoId = photo == null ? null : photo.id;
        news.commentId = comment == null ? null : comment.id;
        store.news.add(news);
    }

    private void unnotify(String userId, String type, User actor, Photo photo) {
        store.news.removeIf(n -> n.userId.equals(userId) && n.type.equals(type) && actor.id.equals(n.actorId)
                && (photo == null || photo.id.equals(n.photoId)));
    }

    private void follow(User me, User target, boolean on) {
        if (me.id.equals(target.id)) throw new ApiError(400, "invalid_request", "You can't follow yourself.");
        if (on && target.blocked.contains(me.id)) throw new ApiError(403, "forbidden", "This user blocked you.");
        if (on && me.following.add(target.id)) notify(target.id, "follow", me, null, null);
        if (!on && me.following.remove(target.id)) unnotify(target.id, "follow", me, null);
    }

    //
    // auth
    //

    private JsonObject signIn(User user, boolean isNew) {
        String token = store.newToken();
        store.tokens.put(token, user.id);
        return views.account(user, token, isNew);
    }

    private User newUser(String nickname, String fullname) {
        User user = new User();
        user.id = store.newId();
        String base = nickname.replaceAll("[^A-Za-z0-9_]", "").toLowerCase(Locale.US);
        user.nickname = base.isEmpty() ? "user" + user.id : base;
        while (store.userByLogin(user.nickname) != null) user.nickname = base + user.id;
        user.fullname = fullname;
        user.avatar = store.putImage(Store.png(1, 1, user.id + user.nickname));
        store.users.put(user.id, user);
        return user;
    }

    /** Signs in the user a service account is linked to, or makes a new user for it. */
    private JsonObject serviceSignIn(String service, String serviceId, String accessToken) {
        User user = store.userByService(service, serviceId);
        boolean isNew = user == null;
        if (isNew) {
            user = newUser(service + serviceId, "");
            JsonObject s = new JsonObject();
            s.addProperty("status", "active");
            s.addProperty("id", serviceId);
            if (accessToken != null) s.addProperty("access_token", accessToken);
            user.services.put(service, s);
        }
        return signIn(user, isNew);
    }

    private void auth() {
        on("POST", "/v2/auth/login", (call, v) -> {
            if (!"password".equals(call.param("grant_type"))) throw new ApiError(400, "unsupported_grant_type", "Only grant_type=password is taken.");
            User user = store.userByLogin(required(call, "username"));
            if (user == null || user.password == null || !user.password.equals(call.param("password"))) {
                throw new ApiError(400, "invalid_grant", "Wrong username or password.");
            }
            return signIn(user, false);
        });
        on("POST", "/v2/auth/facebookLogin", (call, v) ->
                serviceSignIn("facebook", required(call, "username"), required(call, "password")));
        on("POST", "/v2/auth/googleLogin", (call, v) -> serviceSignIn("google", required(call, "code"), null));
        on("GET", "/v2/auth/ok", (call, v) -> views.account(call.me(), call.token, false));
        on("POST", "/v2/auth/logout", (call, v) -> {
            User me = call.me();
            store.tokens.remove(call.token);
            String uuid = call.param("uuid");
            store.pushTokens.removeIf(p -> me.id.equals(Store.str(p, "userId", null)) && (uuid == null || uuid.equals(Store.str(p, "uuid", null))));
            return Views.wrap("loggedOut", new JsonPrimitive(me.id));
        });
        on("DELETE", "/v2/auth/deleteUser", (call, v) -> {
            User me = call.me();
            if (!me.id.equals(call.param("user_id", me.id))) throw new ApiError(403, "forbidden", "You can only delete your own account.");
            store.deleteUser(me);
            return Views.wrap("deleted", new JsonPrimitive(me.id));
        });
        on("POST", "/v2/auth/ping", (call, v) -> {
            JsonObject ping = new JsonObject();
            ping.addProperty("userId", call.me().id);
            ping.addProperty("uuid", call.param("uuid"));
            ping.addProperty("device", call.param("device"));
            ping.addProperty("time", Views.iso(System.currentTimeMillis()));
            store.pings.add(ping);
            return Views.wrap("ping", ping);
        });
        on("POST", "/v2/auth/push", (call, v) -> {
            User me = call.me();
            String deviceToken = required(call, "device_token");
            String uuid = call.param("uuid");
            store.pushTokens.removeIf(p -> deviceToken.equals(Store.str(p, "device_token", null)) || uuid != null && uuid.equals(Store.str(p, "uuid", null)));
            JsonObject push = new JsonObject();
            push.addProperty("userId", me.id);
            push.addProperty("device_token", deviceToken);
            push.addProperty("uuid", uuid);
            push.addProperty("device", call.param("device"));
            push.addProperty("gcm", call.flag("gcm"));
            store.pushTokens.add(push);
            return Views.wrap("push", push);
        });
        on("GET", "/v2/auth/socialServiceKeys", (call, v) -> {
            call.me();
            String name = call.param("service_name", "");
            if (!store.serviceKeys.has(name)) throw new ApiError(404, "not_found", "No keys for service " + name);
            return Views.wrap(name, store.serviceKeys.get(name));
        });
        on("POST", "/v2/auth/webToken", (call, v) -> {
            String token = store.newToken();
            store.webTokens.put(token, call.me().id);
            JsonObject json = new JsonObject();
            json.addProperty("access_token", token);
            json.addProperty("token_type", "web");
            return json;
        });
    }

    //
    // users
    //

    private void users() {
        // me: jsonpath user (ObservableUser's AccountDeclutter reads the whole answer as an account)
        on("POST", "/v2/users/me", (call, v) -> {
            User me = call.me();
            ApiServer.Part avatar = call.parts.get("photo");
            if (avatar != null) me.avatar = store.putImage(avatar.data);
            String nickname = call.param("nickname");
            if (nickname != null) {
                User other = store.userByLogin(nickname);
                if (other != null && other != me) throw new ApiError(400, "nickname_taken", "This username is taken.");
                if (!nickname.matches("[A-Za-z0-9_.]{2,30}")) throw new ApiError(400, "invalid_request", "Invalid username.");
                me.nickname = nickname;
            }
            String email = call.param("username");
            if (email != null) {
                User other = store.userByLogin(email);
                if (other != null && other != me) throw new ApiError(400, "email_taken", "This email is taken.");
                me.email = email;
            }
            if (call.param("password") != null) {
                if (call.param("password").length() < 6) throw new ApiError(400, "invalid_request", "The password is too short.");
                me.password = call.param("password");
            }
            if (call.param("fullname") != null) me.fullname = call.param("fullname");
            if (call.param("description") != null) me.description = call.param("description");
            String cover = call.param("cover_photo_id");
            if (cover != null) {
                if (!cover.isEmpty()) ownPhoto(call, cover);
                me.coverPhotoId = cover.isEmpty() ? null : cover;
            }
            return Views.wrap("user", views.self(me, call.flag("marketTotals")));
        });
        on("POST", "/v2/users/me/flags", (call, v) -> {
            User me = call.me();
            for (Map.Entry<String, String> p : call.params.entrySet()) {
                me.flags.put(p.getKey(), "1".equals(p.getValue()) || "true".equalsIgnoreCase(p.getValue()));
            }
            return Views.wrap("flags", views.self(me, false).get("newsSettings"));
        });
        // feed: jsonpath feed.items (FeedItem), the signed-in user's photos and those of whom they follow,
        // and the albums they follow (favorites) that they haven't muted, each placed by its newest photo
        // and counting the photos added since the user's previous feed (none on the first)
        on("GET", "/v2/users/me/friendsPhotos", (call, v) -> {
            User me = call.me();
            if (call.intParam("offset", 0) == 0) {
                me.feedSince = me.feedRequested;
                me.feedRequested = System.currentTimeMillis();
            }
            List<Photo> photos = new ArrayList<>();
            for (Photo p : store.photos.values()) {
                if ((p.userId.equals(me.id) || me.following.contains(p.userId)) && visible(p, me)) photos.add(p);
            }
            List<Object[]> dated = new ArrayList<>();
            for (Photo p : newestFirst(photos)) dated.add(new Object[] {p.created, views.feedItem(p, me, call)});
            for (String id : me.favorites) {
                Album album = store.albums.get(id);
                List<Photo> in = album == null || me.mutedAlbums.contains(id) ? new ArrayList<>() : visible(store.photosIn(album), me);
                int added = 0;
                for (Photo p : in) if (me.feedSince > 0 && p.created > me.feedSince) added++;
                if (!in.isEmpty()) dated.add(new Object[] {in.get(0).created, views.feedItem(album, me, added)});
            }
            dated.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
            List<JsonObject> items = new ArrayList<>();
            for (Object[] item : dated) items.add((JsonObject) item[1]);
            return page(call, "feed", items);
        });
        on("POST", "/v2/users/me/friends", (call, v) -> {
            User me = call.me();
            List<User> followed = new ArrayList<>();
            for (String id : required(call, "friend_id").split(",")) {
                User target = store.users.get(id.trim());
                if (target == null || target == me || target.blocked.contains(me.id)) continue;
                follow(me, target, true);
                followed.add(target);
            }
            return page(call, "users", userItems(call, followed));
        });
        on("PUT", "/v2/users/me/friends/{id}", (call, v) -> {
            User target = user(call, v.get(0));
            follow(call.me(), target, true);
            return Views.wrap("user", views.user(target, call.viewer));
        });
        on("DELETE", "/v2/users/me/friends/{id}", (call, v) -> {
            User target = user(call, v.get(0));
            follow(call.me(), target, false);
            return Views.wrap("user", views.user(target, call.viewer));
        });
        Handler block = (call, v) -> {
            User me = call.me();
            User target = user(call, v.get(0));
            if (target == me) throw new ApiError(400, "invalid_request", "You can't block yourself.");
            if ("PUT".equals(call.method)) {
                me.blocked.add(target.id);
                me.following.remove(target.id);
                target.following.remove(me.id);
            } else {
                me.blocked.remove(target.id);
            }
            return Views.wrap("user", views.user(target, me));
        };
        on("PUT", "/v2/users/me/blocked/{id}", block);
        on("DELETE", "/v2/users/me/blocked/{id}", block);
        Handler service = (call, v) -> {
            User me = call.me();
            String name = v.get(0);
            JsonObject s = me.services.containsKey(name) ? me.services.get(name) : new JsonObject();
            if ("DELETE".equals(call.method)) {
                s.addProperty("status", "inactive");
            } else {
                s.addProperty("status", "active");
                String id = call.param("service_user_id", call.param("code"));
                if (id != null) s.addProperty("id", id);
                if (call.param("service_screen_name") != null) s.addProperty("nickname", call.param("service_screen_name"));
            }
            me.services.put(name, s);
            return Views.wrap("user", views.self(me, false));
        };
        on("POST", "/v2/users/me/socialMedia/{service}", service);
        on("DELETE", "/v2/users/me/socialMedia/{service}", service);
        // jsonpath contacts: users with the same service connected
        on("GET", "/v2/users/me/smContacts", (call, v) -> {
            User me = call.me();
            String name = call.param("service", "");
            JsonArray contacts = new JsonArray();
            for (User u : store.users.values()) {
                JsonObject s = u.services.get(name);
                if (u == me || s == null || !"active".equals(Store.str(s, "status", ""))) continue;
                JsonObject contact = views.person(u);
                contact.addProperty("serviceType", name);
                contact.addProperty("serviceId", Store.str(s, "id", ""));
                contact.add("user", views.user(u, me));
                contacts.add(contact);
            }
            return Views.wrap("contacts", contacts);
        });
        // jsonpath contacts.items (Person): whom the user follows and who follows them
        on("GET", "/v2/users/me/contacts", (call, v) -> {
            User me = call.me();
            LinkedHashSet<User> people = new LinkedHashSet<>();
            for (String id : me.following) if (store.users.containsKey(id)) people.add(store.users.get(id));
            people.addAll(store.followers(me));
            String q = call.param("q", "").toLowerCase(Locale.US);
            List<JsonObject> items = new ArrayList<>();
            for (User u : people) {
                if ((u.nickname + " " + u.fullname).toLowerCase(Locale.US).contains(q)) items.add(views.person(u));
            }
            return page(call, "contacts", items);
        });
        on("PUT", "/v2/users/me/favorites/{id}", (call, v) -> {
            User me = call.me();
            Album album = album(v.get(0));
            if (!me.favorites.contains(album.id)) me.favorites.add(0, album.id);
            return Views.wrap("album", views.album(album, me, true));
        });
        on("DELETE", "/v2/users/me/favorites/{id}", (call, v) -> {
            User me = call.me();
            Album album = album(v.get(0));
            me.favorites.remove(album.id);
            return Views.wrap("album", views.album(album, me, true));
        });
        // jsonpath user; the owner also gets email, newsSettings, services, sellerData (and marketTotals=1)
        // jsonpath users.items (the "suggested" screen): people the user doesn't follow yet, most followed first
        on("GET", "/v2/users/recommended", (call, v) -> {
            User me = call.me();
            List<User> list = new ArrayList<>();
            for (User u : store.users.values()) if (u != me && !me.following.contains(u.id)) list.add(u);
            list.sort((a, b) -> store.followers(b).size() - store.followers(a).size());
            return page(call, "users", userItems(call, list));
        });
        on("GET", "/v2/users/{id}", (call, v) -> {
            User u = user(call, v.get(0));
            boolean self = call.viewer != null && call.viewer.id.equals(u.id);
            return Views.wrap("user", self ? views.self(u, call.flag("marketTotals")) : views.user(u, call.viewer));
        });
        // jsonpath photos.items; the owner may filter by market status (marketFilter=0,2: 0 is off the market)
        on("GET", "/v2/users/{id}/photos", (call, v) -> {
            User u = user(call, v.get(0));
            List<Photo> photos = visible(store.photosOf(u), call.viewer);
            String filter = call.param("marketFilter");
            if (filter != null && call.viewer == u) {
                Set<String> statuses = new HashSet<>(Arrays.asList(filter.split(",")));
                photos.removeIf(p -> !statuses.contains(p.market == null ? "0" : Store.str(p.market, "status", "1")));
            }
            return page(call, "photos", photoItems(call, photos));
        });
        on("GET", "/v2/users/{id}/likes", (call, v) -> {
            User u = user(call, v.get(0));
            List<Photo> photos = new ArrayList<>();
            for (String id : u.likes) if (store.photos.containsKey(id) && visible(store.photos.get(id), call.viewer)) photos.add(store.photos.get(id));
            return page(call, "photos", photoItems(call, photos));
        });
        // jsonpath albums.items
        on("GET", "/v2/users/{id}/favorites", (call, v) -> {
            User u = user(call, v.get(0));
            List<JsonObject> items = new ArrayList<>();
            for (String id : u.favorites) if (store.albums.containsKey(id)) items.add(views.album(store.albums.get(id), call.viewer, true));
            return page(call, "albums", items);
        });
        // jsonpath users.items
        on("GET", "/v2/users/{id}/followers", (call, v) -> page(call, "users", userItems(call, store.followers(user(call, v.get(0))))));
        on("GET", "/v2/users/{id}/following", (call, v) -> {
            List<User> list = new ArrayList<>();
            for (String id : user(call, v.get(0)).following) if (store.users.containsKey(id)) list.add(store.users.get(id));
            return page(call, "users", userItems(call, list));
        });
    }

    //
    // photos
    //

    /** Sets what an upload or an edit sends: description, place (an upload's latitude/longitude, else its venue's), sensitivity. */
    private void describe(Photo photo, Call call) {
        if (call.param("description") != null) photo.description = call.param("description");
        store.tagAlbums(photo);
        if (call.flag("resetLocation") || call.params.containsKey("city") || call.params.containsKey("cc") || call.params.containsKey("venueId")) {
            if (call.flag("resetLocation") || call.flag("noLocation")) {
                photo.latitude = null;
                photo.longitude = null;
            }
            if (call.param("latitude") != null && call.param("longitude") != null) {
                photo.latitude = Double.valueOf(call.param("latitude"));
                photo.longitude = Double.valueOf(call.param("longitude"));
            }
            store.place(photo, call.param("city"), call.param("cc"), call.param("venueId"), call.param("venueServiceName"));
        }
        if (call.params.containsKey("blacklist")) photo.blacklisted = call.flag("blacklist");
        photo.updated = System.currentTimeMillis();
    }

    private void submitToMarket(Photo p, User owner) {
        if (p.market != null) return;
        p.market = new JsonObject();
        boolean verified = owner.seller != null && "1".equals(Store.str(owner.seller, "verified", "0"));
        p.market.addProperty("status", verified ? 2 : 1);
        p.market.addProperty("reviewStatus", 0);
        p.market.addProperty("score", 0);
    }

    private void like(Call call, Photo photo, boolean on) {
        User me = call.me();
        if (on && !photo.likers.contains(me.id)) {
            photo.likers.add(0, me.id);
            me.likes.add(0, photo.id);
            notify(photo.userId, "like", me, photo, null);
        } else if (!on && photo.likers.remove(me.id)) {
            me.likes.remove(photo.id);
            unnotify(photo.userId, "like", me, photo);
        }
    }

    private void photos() {
        // multipart "photo": keeps the bytes, answers {"filename": file id}
        on("POST", "/v2/photos/upload", (call, v) -> {
            call.me();
            if (store.uploadOutages > 0) {
                store.uploadOutages--;
                throw new ApiError(503, "unavailable", "The upload service is briefly unavailable.");
            }
            if (store.uploadHold != null) {
                try {
                    store.uploadHold.await(15, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ApiServer.Part part = call.parts.get("photo");
            if (part == null || part.data.length == 0) throw new ApiError(400, "invalid_request", "Missing photo file.");
            if (Store.imageSize(part.data) == null) throw new ApiError(400, "invalid_image", "Not a PNG or JPEG image.");
            return Views.wrap("filename", new JsonPrimitive(store.putImage(part.data)));
        });
        // JSON body (UDraft.toUploadParams): filename from the upload, description, cc, city, latitude, longitude, venueId, market ...; jsonpath photo
        on("POST", "/v2/photos", (call, v) -> {
            User me = call.me();
            String fileId = required(call, "filename");
            byte[] bytes = store.images.get(fileId);
            if (bytes == null) throw new ApiError(400, "invalid_request", "Unknown filename " + fileId + ": upload it first.");
            for (Photo p : store.photos.values()) {
                if (p.fileId.equals(fileId)) throw new ApiError(409, "conflict", "This file is already a photo.");
            }
            Photo photo = new Photo();
            photo.id = store.newId();
            photo.userId = me.id;
            photo.fileId = fileId;
            int[] size = Store.imageSize(bytes);
            photo.width = size[0];
            photo.height = size[1];
            photo.batchUploadId = call.param("batchUploadId");
            photo.originalFilename = call.param("originalFilename");
            describe(photo, call);
            if (call.flag("market")) submitToMarket(photo, me);
            store.photos.put(photo.id, photo);
            return Views.wrap("photo", views.photo(photo, me, call, true));
        });
        // jsonpath photos.items: the photos named by ids (IDPagination), in that order
        on("GET", "/v2/photos", (call, v) -> {
            List<Photo> photos = new ArrayList<>();
            for (String id : call.param("ids", "").split(",")) {
                Photo p = store.photos.get(id.trim());
                if (p != null && visible(p, call.viewer)) photos.add(p);
            }
            return Views.page("photos", photoItems(call, photos), 0, photos.size());
        });
        on("GET", "/v2/photos/popular", (call, v) ->
                page(call, "photos", photoItems(call, mostLiked(visible(new ArrayList<>(store.photos.values()), call.viewer)))));
        // jsonpath photos.items: photos with a place, nearest to lat/lng first
        on("GET", "/v2/photos/nearby", (call, v) -> {
            double lat = Double.parseDouble(call.param("lat", "0")), lng = Double.parseDouble(call.param("lng", "0"));
            List<Photo> photos = new ArrayList<>();
            for (Photo p : store.photos.values()) if (p.latitude != null && p.longitude != null && visible(p, call.viewer)) photos.add(p);
            photos.sort(Comparator.comparingDouble(p -> Math.hypot(p.latitude - lat, p.longitude - lng)));
            return page(call, "photos", photoItems(call, photos));
        });
        // jsonpath settings: the image size the analyzer takes
        on("GET", "/v2/photos/analyze", (call, v) -> {
            call.me();
            JsonObject settings = new JsonObject();
            settings.addProperty("imageWidth", store.analyzeWidth);
            settings.addProperty("imageHeight", store.analyzeHeight);
            return Views.wrap("settings", settings);
        });
        // multipart (image, semTagNAutoOn, semTagNAutoSuggested): the analyzer's payload, a flatbuffer. With no
        // vision model here, a concept of the app's vocabulary (its semtag.json) scores by how many photos'
        // descriptions name it; those the user's own photos name are put on at once (at most semTagNAutoOn).
        on("POST", "/v2/photos/analyze", (call, v) -> {
            User me = call.me();
            if (call.parts.get("image") == null) throw new ApiError(400, "invalid_request", "Missing image.");
            JsonArray concepts;
            try {
                concepts = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                        java.nio.file.Paths.get("src/main/assets/semtag.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            com.google.flatbuffers.FlatBufferBuilder builder = new com.google.flatbuffers.FlatBufferBuilder();
            List<short[]> scored = new ArrayList<>();
            List<short[]> own = new ArrayList<>();
            for (short id = 0; id < concepts.size(); id++) {
                short count = 0;
                boolean mine = false;
                for (Photo p : store.photos.values()) {
                    if (!p.description.toLowerCase(Locale.ROOT).contains(concepts.get(id).getAsString())) continue;
                    count++;
                    mine |= p.userId.equals(me.id);
                }
                if (count > 0) scored.add(new short[] {id, count});
                if (mine) own.add(scored.get(scored.size() - 1));
            }
            com.obvitro.semtag.Payload.startScoresVector(builder, scored.size());
            for (int i = scored.size() - 1; i >= 0; i--) com.obvitro.semtag.VectorElem.createVectorElem(builder, scored.get(i)[0], scored.get(i)[1]);
            int scores = builder.endVector();
            com.obvitro.semtag.Payload.startRerankDataVector(builder, scored.size());
            for (int i = scored.size() - 1; i >= 0; i--) com.obvitro.semtag.MatrixElem.createMatrixElem(builder, scored.get(i)[0], scored.get(i)[0], 1f);
            int rerank = builder.endVector();
            own.sort((a, b) -> b[1] - a[1]);
            short[] on = new short[Math.max(0, Math.min(own.size(), call.intParam("semTagNAutoOn", 0)))];
            for (int i = 0; i < on.length; i++) on[i] = own.get(i)[0];
            int autoOn = com.obvitro.semtag.Payload.createAutoOnVector(builder, on);
            builder.finish(com.obvitro.semtag.Payload.createPayload(builder, rerank, scores, autoOn, 1f, 0f, Integer.parseInt(call.param("semTagNAutoSuggested", "10"))));
            return new ApiServer.Bytes(builder.sizedByteArray(), "application/octet-stream");
        });
        on("GET", "/v2/photos/{id}", (call, v) -> {
            Photo photo = photo(v.get(0));
            User owner = store.users.get(photo.userId);
            if (call.viewer != null && (call.viewer.blocked.contains(photo.userId) || owner.blocked.contains(call.viewer.id))) {
                throw new ApiError(403, "forbidden", "This photo is private.");
            }
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        // edit (EditPhotoTask): description, cc, city, venueId, venueServiceName, blacklist, resetLocation
        on("POST", "/v2/photos/{id}", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(0));
            describe(photo, call);
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        on("DELETE", "/v2/photos/{id}", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(0));
            store.deletePhoto(photo);
            return Views.wrap("deleted", new JsonPrimitive(photo.id));
        });
        on("PUT", "/v2/photos/{id}/like", (call, v) -> {
            Photo photo = photo(v.get(0));
            like(call, photo, true);
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        on("DELETE", "/v2/photos/{id}/like", (call, v) -> {
            Photo photo = photo(v.get(0));
            like(call, photo, false);
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        // jsonpath users.items
        on("GET", "/v2/photos/{id}/likers", (call, v) -> {
            List<User> likers = new ArrayList<>();
            for (String id : photo(v.get(0)).likers) if (store.users.containsKey(id)) likers.add(store.users.get(id));
            return page(call, "users", userItems(call, likers));
        });
        // jsonpath comments.items, newest first
        on("GET", "/v2/photos/{id}/comments", (call, v) -> {
            Photo photo = photo(v.get(0));
            List<JsonObject> items = new ArrayList<>();
            for (int i = photo.comments.size() - 1; i >= 0; i--) items.add(views.comment(photo.comments.get(i), call.viewer));
            return page(call, "comments", items);
        });
        // jsonpath comment
        on("POST", "/v2/photos/{id}/comments", (call, v) -> {
            User me = call.me();
            Photo photo = photo(v.get(0));
            Store.User owner = store.users.get(photo.userId);
            if (owner != null && owner.blocked.contains(me.id)) throw new ApiError(403, "forbidden", "You can't comment on this photo.");
            Store.Comment comment = new Store.Comment();
            comment.id = store.newId();
            comment.photoId = photo.id;
            comment.userId = me.id;
            comment.message = required(call, "message");
            photo.comments.add(comment);
            notify(photo.userId, "comment", me, photo, comment);
            for (User mentioned : mentions(store, comment.message)) {
                if (!mentioned.id.equals(photo.userId)) notify(mentioned.id, "commentMention", me, photo, comment);
            }
            return Views.wrap("comment", views.comment(comment, me));
        });
        on("DELETE", "/v2/photos/{id}/comments/{commentId}", (call, v) -> {
            User me = call.me();
            Photo photo = photo(v.get(0));
            Store.Comment comment = null;
            for (Store.Comment c : photo.comments) if (c.id.equals(v.get(1))) comment = c;
            if (comment == null) throw new ApiError(404, "not_found", "No comment " + v.get(1));
            if (!me.id.equals(comment.userId) && !me.id.equals(photo.userId)) throw new ApiError(403, "forbidden", "Not your comment.");
            photo.comments.remove(comment);
            String commentId = comment.id;
            store.news.removeIf(n -> commentId.equals(n.commentId));
            return Views.wrap("deleted", new JsonPrimitive(comment.id));
        });
        on("POST", "/v2/photos/{id}/flag", (call, v) -> {
            Photo photo = photo(v.get(0));
            JsonObject flag = new JsonObject();
            flag.addProperty("photoId", photo.id);
            flag.addProperty("userId", call.me().id);
            flag.addProperty("offense", required(call, "offense"));
            store.photoFlags.add(flag);
            return Views.wrap("flag", flag);
        });
        // untags person=obvitro:<user id> (the user themselves or the photo's owner)
        on("DELETE", "/v2/photos/{id}/people", (call, v) -> {
            User me = call.me();
            Photo photo = photo(v.get(0));
            String id = required(call, "person").replace("obvitro:", "");
            if (!me.id.equals(id) && !me.id.equals(photo.userId)) throw new ApiError(403, "forbidden", "You can only untag yourself.");
            if (!photo.people.remove(id)) throw new ApiError(404, "not_found", "Not tagged on this photo.");
            return Views.wrap("photo", views.photo(photo, me, call, true));
        });
    }

    //
    // albums, missions, news, search, places, lightboxes, configuration
    //

    private void content() {
        on("GET", "/v2/albums/{id}", (call, v) -> Views.wrap("album", views.album(album(v.get(0)), call.viewer, true)));
        // jsonpath photos.items; sort=top: most liked first
        on("GET", "/v2/albums/{id}/photos", (call, v) -> {
            List<Photo> photos = visible(store.photosIn(album(v.get(0))), call.viewer);
            return page(call, "photos", photoItems(call, "top".equals(call.param("sort")) ? mostLiked(photos) : photos));
        });
        on("GET", "/v2/albums/{id}/contributors", (call, v) -> {
            LinkedHashSet<User> users = new LinkedHashSet<>();
            for (Photo p : store.photosIn(album(v.get(0)))) if (store.users.containsKey(p.userId)) users.add(store.users.get(p.userId));
            return page(call, "users", userItems(call, users));
        });
        on("POST", "/v2/albums/{id}/mute", (call, v) -> {
            Album album = album(v.get(0));
            call.me().mutedAlbums.add(album.id);
            return Views.wrap("album", views.album(album, call.viewer, true));
        });
        on("POST", "/v2/albums/{id}/unmute", (call, v) -> {
            Album album = album(v.get(0));
            call.me().mutedAlbums.remove(album.id);
            return Views.wrap("album", views.album(album, call.viewer, true));
        });
        // jsonpath missions.items: sticky ones first, then by position
        on("GET", "/v2/missions", (call, v) -> {
            List<Store.Mission> missions = new ArrayList<>(store.missions.values());
            missions.sort(Comparator.comparing((Store.Mission m) -> !m.sticky).thenComparingLong(m -> m.position));
            List<JsonObject> items = new ArrayList<>();
            for (Store.Mission m : missions) items.add(views.mission(m, call.viewer));
            return page(call, "missions", items);
        });
        on("GET", "/v2/missions/{id}", (call, v) -> {
            Store.Mission m = store.missions.get(v.get(0));
            if (m == null) throw new ApiError(404, "not_found", "No mission " + v.get(0));
            return Views.wrap("mission", views.mission(m, call.viewer));
        });
        // jsonpath news.items (NewsPathDeclutter reads news.unseen); oldestId pages on after that item.
        // The unseen likes of one photo come as one item, the newest, aggregating the others.
        on("GET", "/v2/news", (call, v) -> {
            User me = call.me();
            List<Store.News> mine = new ArrayList<>();
            for (Store.News n : store.news) if (me.id.equals(n.userId)) mine.add(n);
            mine.sort((a, b) -> Long.compare(b.created, a.created));
            List<List<Store.News>> all = new ArrayList<>();
            Map<String, List<Store.News>> likes = new HashMap<>();
            for (Store.News n : mine) {
                boolean grouped = "like".equals(n.type) && !n.seen && n.photoId != null;
                if (grouped && likes.containsKey(n.photoId)) {
                    likes.get(n.photoId).add(n);
                    continue;
                }
                List<Store.News> group = new ArrayList<>(List.of(n));
                if (grouped) likes.put(n.photoId, group);
                all.add(group);
            }
            int unseen = 0;
            for (List<Store.News> n : all) if (!n.get(0).seen) unseen++;
            int from = 0;
            String oldestId = call.param("oldestId");
            for (int i = 0; oldestId != null && i < all.size(); i++) if (all.get(i).get(0).id.equals(oldestId)) from = i + 1;
            JsonArray items = new JsonArray();
            int limit = call.intParam("limit", 30);
            for (int i = from; i < all.size() && items.size() < limit; i++) items.add(views.news(all.get(i), me));
            JsonObject news = new JsonObject();
            news.addProperty("unseen", unseen);
            news.addProperty("total", all.size());
            news.addProperty("newestId", all.isEmpty() ? "" : all.get(0).get(0).id);
            news.addProperty("oldestId", items.size() == 0 ? "" : items.get(items.size() - 1).getAsJsonObject().get("id").getAsString());
            news.add("items", items);
            return Views.wrap("news", news);
        });
        // marks the item read, and with include_older the older ones too
        on("POST", "/v2/news/{id}/read", (call, v) -> {
            User me = call.me();
            Store.News item = null;
            for (Store.News n : store.news) if (n.id.equals(v.get(0)) && me.id.equals(n.userId)) item = n;
            if (item == null) throw new ApiError(404, "not_found", "No news " + v.get(0));
            for (Store.News n : store.news) {
                if (n == item || me.id.equals(n.userId) && call.flag("include_older") && n.created <= item.created) n.seen = true;
            }
            return Views.wrap("news", views.news(List.of(item), me));
        });
        // jsonpath topics.items: the tag albums, autoComplete matching the start of the name
        on("GET", "/v2/topics", (call, v) -> {
            String prefix = call.param("autoComplete", "").toLowerCase(Locale.US).replace("#", "");
            List<Album> tags = new ArrayList<>();
            for (Album a : store.albums.values()) if ("tag".equals(a.type) && a.name.toLowerCase(Locale.US).startsWith(prefix)) tags.add(a);
            tags.sort(Comparator.comparingInt((Album a) -> -store.photosIn(a).size()));
            List<JsonObject> items = new ArrayList<>();
            for (Album a : tags) {
                JsonObject topic = new JsonObject();
                topic.addProperty("id", a.id);
                topic.addProperty("name", a.name);
                topic.addProperty("totalPhotos", store.photosIn(a).size());
                items.add(topic);
            }
            return page(call, "topics", items);
        });
        for (String path : new String[]{"/v2/search/users", "/v2/search/albums", "/v2/search/photos"}) {
            on("GET", path, (call, v) -> search(call, call.param("q", "")));
        }
        on("GET", "/v2/lightboxes/{id}", (call, v) -> {
            Store.Lightbox l = store.lightboxes.get(v.get(0));
            if (l == null) throw new ApiError(404, "not_found", "No lightbox " + v.get(0));
            return Views.wrap("lightbox", views.lightbox(l, call.viewer));
        });
        on("GET", "/v2/configuration/android", (call, v) -> Views.wrap("configuration", store.configuration));
        // jsonpath suggestions.venues.items (and suggestions.city, suggestions.defaultTopics)
        on("GET", "/v2/venues/search", (call, v) -> {
            String query = call.param("query", "").trim().toLowerCase(Locale.US);
            String category = call.param("categoryId");
            List<Store.Venue> venues = new ArrayList<>();
            for (Store.Venue venue : store.venues.values()) {
                if (!venue.name.toLowerCase(Locale.US).contains(query)) continue;
                if (category != null && !category.equals(venue.category)) continue;
                venues.add(venue);
            }
            if (call.param("lat") != null && call.param("lng") != null) {
                double lat = Double.parseDouble(call.param("lat")), lng = Double.parseDouble(call.param("lng"));
                venues.sort(Comparator.comparingDouble(venue -> venue.latitude == null ? Double.MAX_VALUE
                        : Math.hypot(venue.latitude - lat, venue.longitude - lng)));
            }
            JsonArray items = new JsonArray();
            for (Store.Venue venue : venues) items.add(views.venue(venue));
            JsonObject suggestions = new JsonObject();
            Album city = call.param("city") == null ? null : store.album("city", call.param("city"));
            if (city != null) suggestions.add("city", views.album(city, call.viewer, false));
            JsonObject topics = new JsonObject();
            for (Album a : store.albums.values()) if ("tag".equals(a.type) && topics.size() < 10) topics.addProperty(a.id, a.name);
            suggestions.add("defaultTopics", topics);
            suggestions.add("venues", Views.wrap("items", items));
            return Views.wrap("suggestions", suggestions);
        });
        // jsonpath geocodes.items: the city albums whose name holds the query
        on("GET", "/v2/venues/geocode", (call, v) -> {
            String query = call.param("query", "").toLowerCase(Locale.US);
            List<JsonObject> items = new ArrayList<>();
            for (Album a : store.albums.values()) {
                if ("city".equals(a.type) && a.name.toLowerCase(Locale.US).contains(query)) items.add(views.geocode(a));
            }
            return page(call, "geocodes", items);
        });
        // jsonpath venue
        on("POST", "/v2/venues", (call, v) -> {
            call.me();
            Store.Venue venue = new Store.Venue();
            venue.id = store.newId();
            venue.name = required(call, "name");
            venue.service = call.param("service", "obvitro");
            String lat = call.param("location[lat]"), lng = call.param("location[lng]");
            if (lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
                venue.latitude = Double.parseDouble(lat);
                venue.longitude = Double.parseDouble(lng);
            }
            venue.city = call.param("city", "");
            venue.countryCode = call.param("cc", "");
            store.venues.put(venue.id, venue);
            return Views.wrap("venue", views.venue(venue));
        });
    }

    /** {users: {items}, albums: {items}, photos: {items}, totalUsers, totalAlbums, totalPhotos}; q matches names and descriptions. */
    private JsonObject search(Call call, String q) {
        String needle = q.trim().toLowerCase(Locale.US).replace("#", "");
        List<User> users = new ArrayList<>();
        for (User u : store.users.values()) {
            if ((u.nickname + " " + u.fullname).toLowerCase(Locale.US).contains(needle)) users.add(u);
        }
        List<JsonObject> albums = new ArrayList<>();
        for (Album a : store.albums.values()) {
            if (!a.hidden && a.name.toLowerCase(Locale.US).contains(needle)) albums.add(views.album(a, call.viewer, true));
        }
        List<Photo> photos = new ArrayList<>();
        for (Photo p : visible(newestFirst(store.photos.values()), call.viewer)) {
            boolean match = p.description.toLowerCase(Locale.US).contains(needle);
            for (String id : p.albumIds) match |= store.albums.containsKey(id) && store.albums.get(id).name.toLowerCase(Locale.US).contains(needle);
            if (match) photos.add(p);
        }
        JsonObject json = page(call, "users", userItems(call, users));
        json.add("albums", page(call, "albums", albums).get("albums"));
        json.add("photos", page(call, "photos", photoItems(call, photos)).get("photos"));
        json.addProperty("totalUsers", users.size());
        json.addProperty("totalAlbums", albums.size());
        json.addProperty("totalPhotos", photos.size());
        return json;
    }

    //
    // market
    //

    private User self(Call call, String id) {
        User me = call.me();
        if (!me.id.equals(id) && !"me".equals(id)) throw new ApiError(403, "forbidden", "Not your account.");
        return me;
    }

    private User seller(Call call, String id) {
        User me = self(call, id);
        if (me.seller == null) throw new ApiError(404, "not_found", "Not a seller yet.");
        return me;
    }

    private JsonObject release(String id) {
        JsonObject release = store.releases.get(id);
        if (release == null) throw new ApiError(404, "not_found", "No release " + id);
        return release;
    }

    private void market() {
        // seller sign-up: firstName, lastName, street1, city, zip, countryIso, state, birthday, email; jsonpath marketUser
        on("POST", "/v2/market/users/{id}", (call, v) -> {
            User me = self(call, v.get(0));
            JsonObject seller = new JsonObject();
            for (String key : new String[]{"firstName", "lastName", "street1", "street2", "city", "zip", "countryIso", "state", "birthday", "phone", "company"}) {
                if (call.param(key) != null) seller.addProperty(key, call.param(key));
            }
            required(call, "firstName");
            required(call, "lastName");
            required(call, "countryIso");
            String email = required(call, "email");
            seller.addProperty("email", email);
            seller.addProperty("verified", email.equalsIgnoreCase(me.email) ? "1" : "0");
            seller.addProperty("createdAt", Views.iso(System.currentTimeMillis()));
            me.seller = seller;
            return Views.wrap("marketUser", views.marketUser(me));
        });
        // a new seller email (unverified unless it is the account's), or resend=1
        on("PUT", "/v2/market/users/{id}", (call, v) -> {
            User me = seller(call, v.get(0));
            String email = required(call, "email");
            if (!email.equalsIgnoreCase(Store.str(me.seller, "email", ""))) {
                me.seller.addProperty("email", email);
                me.seller.addProperty("verified", email.equalsIgnoreCase(me.email) ? "1" : "0");
            }
            if (call.flag("resend")) me.seller.addProperty("verificationSentAt", Views.iso(System.currentTimeMillis()));
            return Views.wrap("marketUser", views.marketUser(me));
        });
        // sales.pending and payout.minThreshold, from the seller's sales
        on("GET", "/v2/market/users/{id}/sales", (call, v) -> {
            User me = seller(call, v.get(0));
            double pending = 0, total = 0;
            for (JsonObject sale : me.sales) {
                double amount = sale.has("amount") ? sale.get("amount").getAsDouble() : 0;
                total += amount;
                if (!"paid".equals(Store.str(sale, "status", "pending"))) pending += amount;
            }
            JsonObject sales = new JsonObject();
            sales.addProperty("pending", pending);
            sales.addProperty("total", total);
            sales.addProperty("count", me.sales.size());
            JsonObject payout = new JsonObject();
            payout.addProperty("minThreshold", store.payoutThreshold);
            JsonObject json = Views.wrap("sales", sales);
            json.add("payout", payout);
            return json;
        });
        // jsonpath payouts.items
        on("GET", "/v2/market/payouts", (call, v) -> {
            User me = call.me();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : me.payouts) {
                JsonObject payout = p.deepCopy();
                payout.addProperty("userId", me.id);
                items.add(payout);
            }
            return page(call, "payouts", items);
        });
        // total: own market photos without any tag yet
        on("GET", "/v2/market/keywordingbacklog", (call, v) -> {
            List<Photo> backlog = new ArrayList<>();
            for (Photo p : store.photosOf(call.me())) {
                boolean tagged = false;
                for (String id : p.albumIds) tagged |= store.albums.containsKey(id) && "tag".equals(store.albums.get(id).type);
                if (p.market != null && !tagged) backlog.add(p);
            }
            JsonObject json = page(call, "photos", photoItems(call, backlog));
            json.addProperty("total", backlog.size());
            return json;
        });
        // jsonpath photos.items: own photos on the market; needsReleases=1 those still missing a release
        on("GET", "/v2/market/photos", (call, v) -> {
            List<Photo> photos = new ArrayList<>();
            String status = call.param("status");
            for (Photo p : store.photosOf(call.me())) {
                if (p.market == null || call.flag("needsReleases") && !views.needsReleases(p)) continue;
                if (status != null && !Arrays.asList(status.split(",")).contains(Store.str(p.market, "status", "1"))) continue;
                photos.add(p);
            }
            return page(call, "photos", photoItems(call, photos));
        });
        // JSON {photoIds: [...]}: puts own photos on the market
        on("POST", "/v2/market/photos", (call, v) -> {
            User me = call.me();
            List<Photo> photos = new ArrayList<>();
            JsonArray ids = call.json == null ? null : call.json.getAsJsonArray("photoIds");
            if (ids == null || ids.size() == 0) throw new ApiError(400, "invalid_request", "Missing photoIds.");
            for (JsonElement id : ids) photos.add(ownPhoto(call, id.getAsString()));
            for (Photo p : photos) submitToMarket(p, me);
            return page(call, "photos", photoItems(call, photos));
        });
        // JSON {excludePhotoIds: [...]}: all own photos not yet on the market, but those
        on("POST", "/v2/market/photos/all", (call, v) -> {
            User me = call.me();
            JsonArray exclude = call.json == null ? null : call.json.getAsJsonArray("excludePhotoIds");
            List<Photo> photos = new ArrayList<>();
            for (Photo p : store.photosOf(me)) {
                if (p.market == null && !contains(exclude, p.id)) {
                    submitToMarket(p, me);
                    photos.add(p);
                }
            }
            return page(call, "photos", photoItems(call, photos));
        });
        on("PATCH", "/v2/market/photos/{id}", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(0));
            if (photo.market == null) throw new ApiError(404, "not_found", "This photo is not on the market.");
            if (call.params.containsKey("cantGetReleases")) photo.market.addProperty("cantGetReleases", call.flag("cantGetReleases") ? "1" : "");
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        on("DELETE", "/v2/market/photos/{id}", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(0));
            if (photo.market == null) throw new ApiError(404, "not_found", "This photo is not on the market.");
            photo.market = null;
            store.releases.values().removeIf(r -> contains(r.getAsJsonArray("photoIds"), photo.id) && r.getAsJsonArray("photoIds").size() == 1);
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
        // JSON {releaseType}: a new release needed for the photo; jsonpath release
        on("POST", "/v2/market/photos/{id}/releases", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(0));
            JsonObject release = new JsonObject();
            release.addProperty("id", store.newId());
            release.addProperty("uuid", store.newToken());
            String type = call.param("releaseType", "MODEL").toUpperCase(Locale.US);
            if (!type.equals("MODEL") && !type.equals("PROPERTY")) throw new ApiError(400, "invalid_request", "releaseType is MODEL or PROPERTY.");
            release.addProperty("releaseType", type);
            release.addProperty("status", "NEEDED");
            release.addProperty("multiReleaseId", "");
            JsonArray photoIds = new JsonArray();
            photoIds.add(photo.id);
            release.add("photoIds", photoIds);
            store.releases.put(release.get("id").getAsString(), release);
            return Views.wrap("release", views.release(release, call.viewer, false));
        });
        // open to anyone with the link (the model signs without an account); jsonpath release
        on("GET", "/v2/market/releases/{id}", (call, v) ->
                Views.wrap("release", views.release(release(v.get(0)), call.viewer, call.flag("includeReleasePhotos"))));
        // JSON: the form's fields; with tosAcceptedAt the release is signed (CLEARED), else status as sent
        on("PATCH", "/v2/market/releases/{id}", (call, v) -> {
            JsonObject release = release(v.get(0));
            if (call.json == null) throw new ApiError(400, "invalid_request", "Missing release data.");
            for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                if (!Arrays.asList("id", "uuid", "photoIds", "releaseType").contains(e.getKey())) release.add(e.getKey(), e.getValue());
            }
            if (call.json.has("tosAcceptedAt")) release.addProperty("status", "CLEARED");
            return Views.wrap("release", views.release(release, call.viewer, false));
        });
        on("DELETE", "/v2/market/releases/{id}", (call, v) -> {
            JsonObject release = release(v.get(0));
            for (String photoId : Store.strings(release, "photoIds")) if (store.photos.containsKey(photoId)) ownPhoto(call, photoId);
            store.releases.remove(v.get(0));
            return Views.wrap("release", views.release(release, call.viewer, false));
        });
        on("DELETE", "/v2/market/multireleases/{mid}/photo/{pid}", (call, v) -> {
            Photo photo = ownPhoto(call, v.get(1));
            int detached = 0;
            for (JsonObject r : store.releases.values()) {
                if (v.get(0).equals(Store.str(r, "multiReleaseId", "")) && contains(r.getAsJsonArray("photoIds"), photo.id)) {
                    Store.remove(r.getAsJsonArray("photoIds"), photo.id);
                    detached++;
                }
            }
            if (detached == 0) throw new ApiError(404, "not_found", "No release " + v.get(0) + " on this photo.");
            return Views.wrap("photo", views.photo(photo, call.viewer, call, true));
        });
    }

    //
    // discover pages, card dismissal, the CMS, images
    //

    private JsonObject block(String id, String title, String type, JsonArray items) {
        JsonObject block = new JsonObject();
        block.addProperty("id", id);
        block.addProperty("title", title);
        block.addProperty("appearance", "PHOTO".equals(type) && id.startsWith("search") ? "GRID" : "CAROUSEL");
        block.addProperty("type", type);
        block.addProperty("dismissible", false);
        block.add("items", items);
        return block;
    }

    /** A carousel of recent searches whose call to action is search/clear/<kind> (ClearRecentSearchesDecorator). */
    private JsonObject recentBlock(String kind, String title, String type, JsonArray items) {
        JsonObject block = block("recent_" + kind, title, type, items);
        block.addProperty("cta", "https://www.obvitro.com/search/clear/" + kind);
        block.addProperty("ctaTitle", "Clear");
        return block;
    }

    private static JsonObject content(String type, String id, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        // the app reads the id after the last ':' (HomeElement.elementId) as the item's own id
        json.addProperty("id", type.toLowerCase(Locale.US) + ":" + id);
        json.add("data", data);
        return json;
    }

    /**
     * The page's blocks (jsonpath blocks.items): its info cards not dismissed, then carousels of
     * the recent searches the app sends, popular photos, people to follow, missions, albums and blog posts; the search page with a
     * searchQuery gives the matching people, albums and photos instead.
     */
    private JsonObject discover(Call call, String page) {
        User viewer = call.viewer;
        String uuid = call.param("uuid", "");
        JsonArray blocks = new JsonArray();
        for (JsonObject card : store.cards) {
            String id = Store.str(card, "id", "");
            if (!page.equals(Store.str(card, "page", page))) continue;
            if (!uuid.isEmpty() && store.dismissals.contains(uuid + "|" + id) || viewer != null && store.dismissals.contains(viewer.id + "|" + id)) continue;
            // "when" {property: value}: only for a device whose user properties (sent with the page) say so
            boolean fits = true;
            if (card.has("when")) for (Map.Entry<String, JsonElement> w : card.getAsJsonObject("when").entrySet()) fits &= w.getValue().getAsString().equals(call.param(w.getKey()));
            if (!fits) continue;
            JsonObject block = card.deepCopy();
            if (!block.has("appearance")) block.addProperty("appearance", "INFO");
            if (!block.has("dismissible")) block.addProperty("dismissible", true);
            if (!block.has("items")) block.add("items", new JsonArray());
            blocks.add(block);
        }
        String query = call.param("searchQuery");
        if (query != null && !query.trim().isEmpty()) {
            JsonObject found = search(call, query);
            JsonArray users = new JsonArray(), albums = new JsonArray(), photos = new JsonArray();
            for (JsonElement u : found.getAsJsonObject("users").getAsJsonArray("items")) users.add(content("USER", u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject()));
            for (JsonElement a : found.getAsJsonObject("albums").getAsJsonArray("items")) albums.add(content("ALBUM", a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject()));
            for (JsonElement p : found.getAsJsonObject("photos").getAsJsonArray("items")) photos.add(content("PHOTO", p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject()));
            if (users.size() > 0) blocks.add(block("search_users", "People", "USER", users));
            if (albums.size() > 0) blocks.add(block("search_albums", "Albums", "ALBUM", albums));
            if (photos.size() > 0) blocks.add(block("search_photos", "Photos", "PHOTO", photos));
            return Views.wrap("blocks", Views.wrap("items", blocks));
        }
        // the search page sends recentSearches {users, albums} as the app keeps them, newest first:
        // a carousel each, whose call to action clears them on the device
        JsonElement recent = call.json == null ? null : call.json.get("recentSearches");
        if (recent != null && recent.isJsonObject()) {
            JsonArray users = new JsonArray(), albums = new JsonArray();
            JsonElement ids = recent.getAsJsonObject().get("users");
            if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                User u = store.users.get(id.getAsString());
                if (u != null) users.add(content("USER", u.id, views.user(u, viewer)));
            }
            ids = recent.getAsJsonObject().get("albums");
            if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                Album a = store.albums.get(id.getAsString());
                if (a != null && !a.hidden) albums.add(content("ALBUM", a.id, views.album(a, viewer, true)));
            }
            if (users.size() > 0) blocks.add(recentBlock("users", "Recent people", "USER", users));
            if (albums.size() > 0) blocks.add(recentBlock("albums", "Recent albums", "ALBUM", albums));
        }
        JsonArray photos = new JsonArray();
        for (Photo p : mostLiked(visible(new ArrayList<>(store.photos.values()), viewer))) {
            if (photos.size() < 10) photos.add(content("PHOTO", p.id, views.photo(p, viewer, null, true)));
        }
        JsonArray people = new JsonArray();
        for (User u : store.users.values()) {
            if (viewer != null && (u == viewer || viewer.following.contains(u.id) || viewer.blocked.contains(u.id)) || people.size() >= 10) continue;
            JsonObject item = content("USER", u.id, views.user(u, viewer));
            item.add("extra", photoList(call, visible(store.photosOf(u), viewer).subList(0, Math.min(3, visible(store.photosOf(u), viewer).size())), false));
            item.addProperty("extraType", "PHOTO");
            people.add(item);
        }
        JsonArray missions = new JsonArray();
        for (Store.Mission m : store.missions.values()) {
            if ("OPEN".equals(views.missionStatus(m))) missions.add(content("MISSION", m.id, views.mission2(m, viewer)));
        }
        JsonArray albums = new JsonArray();
        List<Album> byPhotos = new ArrayList<>(store.albums.values());
        byPhotos.sort(Comparator.comparingInt((Album a) -> -store.photosIn(a).size()));
        for (Album a : byPhotos) {
            if (!a.hidden && !store.photosIn(a).isEmpty() && albums.size() < 10) albums.add(content("ALBUM", a.id, views.album(a, viewer, true)));
        }
        JsonArray blog = new JsonArray();
        for (Map.Entry<String, JsonObject> post : store.posts.entrySet()) {
            if (!Store.truthy(post.getValue().get("draft"))) blog.add(content("BLOG", post.getKey(), views.nativeBlog(post.getKey(), post.getValue())));
        }
        if (photos.size() > 0) blocks.add(block(page + "_popular", "Popular photos", "PHOTO", photos));
        if (people.size() > 0) blocks.add(block(page + "_people", "People to follow", "USER", people));
        if (missions.size() > 0) blocks.add(block(page + "_missions", "Missions", "MISSION", missions));
        if (albums.size() > 0) blocks.add(block(page + "_albums", "Albums", "ALBUM", albums));
        if (blog.size() > 0) blocks.add(block(page + "_blog", "Magazine", "BLOG", blog));
        return Views.wrap("blocks", Views.wrap("items", blocks));
    }

    /** Matches a CMS entry's field (or sys.id) against a query value: "" equal, [in] any of, [match] contains. */
    private static boolean cmsMatch(String id, JsonObject fields, String key, String value) {
        // Other Contentful operators, such as [ne], [nin] or [exists], lose their suffix here and
        // act as plain equality.
        String operator = key.endsWith("[in]") ? "in" : key.endsWith("[match]") ? "match" : "";
        String name = key.replaceAll("\\[.*]$", "");
        List<String> have = new ArrayList<>();
        if ("sys.id".equals(name)) {
            have.add(id);
        } else {
            JsonElement field = fields.get(name.substring("fields.".length()));
            if (field != null && field.isJsonArray()) for (JsonElement e : field.getAsJsonArray()) have.add(e.getAsString());
            else if (field != null && field.isJsonPrimitive()) have.add(field.getAsString());
        }
        List<String> wanted = "in".equals(operator) ? Arrays.asList(value.split(",")) : Arrays.asList(value);
        for (String h : have) {
            for (String w : wanted) {
                // Contentful's [match] is a full-text search; here it is only a case-blind
                // substring test.
                if ("match".equals(operator) ? h.toLowerCase(Locale.US).contains(w.toLowerCase(Locale.US)) : h.equalsIgnoreCase(w)) return true;
            }
        }
        return false;
    }

    private void cmsAuth(Call call) {
        // Only the access_token query parameter opens the space here. Contentful also takes the
        // token as an "Authorization: Bearer" header, which this stub ignores.
        if (!store.cmsAccessToken.equals(call.param("access_token"))) {
            throw new ApiError(401, "cms_token_unknown", "This token opens no blog space here.");
        }
    }

    private void pages() {
        on("POST", "/home/page/{page}", (call, v) -> discover(call, v.get(0)));
        // JSON {uuid, cardId}: the card stays away for that device and the signed-in user
        on("POST", "/home/dismiss", (call, v) -> {
            String cardId = required(call, "cardId");
            String uuid = call.param("uuid", "");
            if (uuid.isEmpty() && call.viewer == null) throw new ApiError(400, "invalid_request", "Missing uuid.");
            if (!uuid.isEmpty()) store.dismissals.add(uuid + "|" + cardId);
            if (call.viewer != null) store.dismissals.add(call.viewer.id + "|" + cardId);
            return Views.wrap("dismissed", new JsonPrimitive(cardId));
        });
        String cms = ApiServer.CMS_PATH;
        // Contentful delivery API: content_type, fields.x / sys.id with [in] and [match], order, skip, limit
        on("GET", cms + "/entries", (call, v) -> {
            cmsAuth(call);
            List<JsonObject> entries = new ArrayList<>();
            for (Map.Entry<String, JsonObject> post : store.posts.entrySet()) {
                JsonObject entry = views.entry(post.getKey(), post.getValue());
                JsonObject fields = entry.getAsJsonObject("fields");
                if (call.param("content_type") != null && !call.param("content_type").equals(Store.str(post.getValue(), "contentType", "article"))) continue;
                boolean keep = true;
                // Contentful rejects a fields.* filter sent without content_type; this stub
                // filters anyway.
                for (Map.Entry<String, String> p : call.params.entrySet()) {
                    if (p.getKey().startsWith("fields.") || p.getKey().startsWith("sys.")) keep &= cmsMatch(post.getKey(), fields, p.getKey(), p.getValue());
                }
                if (keep) entries.add(entry);
            }
            String order = call.param("order", "");
            if (!order.isEmpty()) {
                // Contentful takes several comma-separated orders, and sys.* ones too. Here the
                // whole value names one field, and the values are compared as strings.
                String field = order.replaceFirst("^-", "").replaceFirst("^fields\\.", "");
                Comparator<JsonObject> byField = Comparator.comparing(e -> Store.str(e.getAsJsonObject("fields"), field, ""));
                entries.sort(order.startsWith("-") ? byField.reversed() : byField);
            }
            // Contentful rejects a limit above 1000; this stub takes any limit.
            int skip = call.intParam("skip", 0), limit = call.intParam("limit", 100);
            JsonObject json = new JsonObject();
            json.add("sys", Views.wrap("type", new JsonPrimitive("Array")));
            json.addProperty("total", entries.size());
            json.addProperty("skip", skip);
            json.addProperty("limit", limit);
            JsonArray items = new JsonArray();
            for (int i = skip; i < entries.size() && i < skip + limit; i++) items.add(entries.get(i));
            json.add("items", items);
            return json;
        });
        on("GET", cms + "/entries/{id}", (call, v) -> {
            cmsAuth(call);
            JsonObject post = store.posts.get(v.get(0));
            // Contentful answers a missing entry with a body whose sys is an Error of id NotFound.
            // This stub gives ApiServer's error shape instead.
            if (post == null) throw new ApiError(404, "cms_entry_missing", "No blog entry " + v.get(0) + ".");
            return views.entry(v.get(0), post);
        });
        Handler image = (call, v) -> {
            byte[] bytes = store.images.get(v.get(0));
            if (bytes == null) throw new ApiError(404, "not_found", "No image " + v.get(0));
            return new ApiServer.Bytes(bytes, (bytes[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg");
        };
        on("GET", "/files/{fileId}", image);
        on("GET", "/thumb/{fileId}/{kind}/{size}", image);
    }
}
