// Stand-in for the app's API server (see ApiServer): turns what the store holds into the JSON the
// app's model parsers read (com.obvitro.sdk User, Photo, Album, Comment, News, Mission, Mission2,
// Venue, Geocode, Person, MarketUser, SellerData, Release, Lightbox, NativeBlog, FeedItem, the CMS
// entries), as seen by the signed-in user: likes, follows, blocks and counts are worked out per call.
package com.obvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Views {

    private final Store store;
    private final ApiServer server;

    Views(Store store, ApiServer server) {
        this.store = store;
        this.server = server;
    }

    /** ISO 8601 in UTC with a "+0000" offset, which both the models' and the blog's date parsers read. */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    String fileUrl(String fileId) {
        return server.url() + "/files/" + fileId;
    }

    String thumbUrl(String fileId, int side) {
        return server.url() + "/thumb/" + fileId + "/sq/" + side;
    }

    /** {key: {offset, limit, total, items}} with the items from offset, at most limit of them. */
    static JsonObject page(String key, List<? extends JsonElement> all, int offset, int limit) {
        JsonObject page = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) items.add(all.get(i));
        page.addProperty("offset", offset);
        page.addProperty("limit", limit);
        page.addProperty("total", all.size());
        page.add("items", items);
        JsonObject json = new JsonObject();
        json.add(key, page);
        return json;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    //
    // users
    //

    JsonObject user(Store.User u, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", u.id);
        json.addProperty("nickname", u.nickname);
        json.addProperty("fullname", u.fullname);
        json.addProperty("webUrl", server.url() + "/user/" + u.id);
        json.addProperty("thumbUrl", thumbUrl(u.avatar, 200));
        json.addProperty("photoUrl", fileUrl(u.avatar));
        json.addProperty("file_id", u.avatar);
        json.addProperty("description", u.description);
        json.addProperty("following", viewer != null && viewer.following.contains(u.id));
        json.addProperty("follower", viewer != null && u.following.contains(viewer.id));
        json.addProperty("blocked", viewer != null && viewer.blocked.contains(u.id));
        json.addProperty("restricted", viewer != null && u.blocked.contains(viewer.id));
        json.addProperty("totalFollowers", store.followers(u).size());
        json.addProperty("totalFriends", u.following.size());
        List<Store.Photo> photos = store.photosOf(u);
        json.addProperty("totalPhotos", photos.size());
        json.addProperty("totalLikedPhotos", u.likes.size());
        json.addProperty("totalLikedAlbums", u.favorites.size());
        Store.Photo cover = u.coverPhotoId != null ? store.photos.get(u.coverPhotoId) : photos.isEmpty() ? null : photos.get(0);
        if (cover != null) json.add("coverPhoto", photo(cover, viewer, null, false));
        json.addProperty("blacklisted", false);
        return json;
    }

    /** The user as its owner sees it: with email, settings flags, services and seller data. */
    JsonObject self(Store.User u, boolean marketTotals) {
        JsonObject json = user(u, u);
        json.addProperty("email", u.email);
        JsonObject flags = new JsonObject();
        for (Map.Entry<String, Boolean> flag : u.flags.entrySet()) flags.addProperty(flag.getKey(), flag.getValue());
        // a seller is whoever has seller data (from the data file or the seller sign-up)
        flags.addProperty("account_market_seller", u.seller != null);
        json.add("newsSettings", flags);
        JsonObject services = new JsonObject();
        for (Map.Entry<String, JsonObject> service : u.services.entrySet()) services.add(service.getKey(), service.getValue());
        json.add("services", services);
        if (u.seller != null) json.add("sellerData", sellerData(u));
        if (marketTotals) json.add("marketTotals", marketTotals(u));
        return json;
    }

    JsonObject account(Store.User u, String token, boolean isNew) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("token_type", "bearer");
        json.addProperty("new", isNew);
        json.add("user", self(u, false));
        return json;
    }

    JsonObject person(Store.User u) {
        JsonObject json = new JsonObject();
        json.addProperty("nickname", u.nickname);
        json.addProperty("fullname", u.fullname);
        json.addProperty("thumbUrl", thumbUrl(u.avatar, 200));
        json.addProperty("file_id", u.avatar);
        json.addProperty("serviceType", "obvitro");
        json.addProperty("serviceId", u.id);
        json.addProperty("facebook", u.services.containsKey("facebook") && "active".equals(Store.str(u.services.get("facebook"), "status", "")));
        json.addProperty("twitter", u.services.containsKey("twitter") && "active".equals(Store.str(u.services.get("twitter"), "status", "")));
        return json;
    }

    //
    // photos, albums, comments
    //

    /**
     * deep adds the comments, likers, people and albums; call (may be null) asks for the market
     * item and releases, which only the owner sees.
     */
    JsonObject photo(Store.Photo p, Store.User viewer, ApiServer.Call call, boolean deep) {
        JsonObject json = new JsonObject();
        Store.User owner = store.users.get(p.userId);
        json.addProperty("id", p.id);
        json.addProperty("file_id", p.fileId);
        json.addProperty("thumbUrl", thumbUrl(p.fileId, 300));
        json.addProperty("photoUrl", fileUrl(p.fileId));
        json.addProperty("webUrl", server.url() + "/photo/" + p.id);
        json.addProperty("width", p.width);
        json.addProperty("height", p.height);
        json.addProperty("updated", iso(p.updated));
        if (p.latitude != null) json.addProperty("latitude", p.latitude);
        if (p.longitude != null) json.addProperty("longitude", p.longitude);
        json.addProperty("totalLikes", p.likers.size());
        json.addProperty("totalComments", p.comments.size());
        json.addProperty("totalPeople", p.people.size());
        json.addProperty("description", p.description);
        json.addProperty("filter", p.filter);
        json.addProperty("liked", viewer != null && p.likers.contains(viewer.id));
        json.addProperty("blacklisted", p.blacklisted);
        json.addProperty("submittedToMarket", p.market != null);
        json.add("partnerStatus", p.partnerStatus.deepCopy());
        if (owner != null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", owner.id);
            user.addProperty("nickname", owner.nickname);
            user.addProperty("fullname", owner.fullname);
            user.addProperty("thumbUrl", thumbUrl(owner.avatar, 200));
            user.addProperty("file_id", owner.avatar);
            user.addProperty("following", viewer != null && viewer.following.contains(owner.id));
            json.add("user", user);
        }
        if (deep) {
            JsonArray comments = new JsonArray();
            List<Store.Comment> all = p.comments;
            for (int i = all.size() - 1; i >= 0 && comments.size() < 3; i--) comments.add(comment(all.get(i), viewer));
            json.add("comments", list(comments, all.size()));
            JsonArray likers = new JsonArray();
            for (String id : p.likers) {
                Store.User liker = store.users.get(id);
                if (liker != null && likers.size() < 10) likers.add(user(liker, viewer));
            }
            json.add("likers", list(likers, p.likers.size()));
            JsonArray people = new JsonArray();
            for (String id : p.people) if (store.users.containsKey(id)) people.add(person(store.users.get(id)));
            json.add("people", list(people, people.size()));
            JsonArray albums = new JsonArray();
            for (String id : p.albumIds) if (store.albums.containsKey(id)) albums.add(album(store.albums.get(id), viewer, false));
            json.add("albums", list(albums, albums.size()));
        }
        boolean own = viewer != null && viewer.id.equals(p.userId) && call != null;
        if (own && p.market != null && (call.params.containsKey("market") || call.params.containsKey("marketStatus"))) {
            JsonObject market = p.market.deepCopy();
            market.addProperty("id", p.id);
            json.add("market", market);
        }
        if (own && call.params.containsKey("releases")) json.add("releases", releasesOf(p));
        return json;
    }

    private static JsonObject list(JsonArray items, int total) {
        JsonObject json = new JsonObject();
        json.addProperty("offset", 0);
        json.addProperty("limit", items.size());
        json.addProperty("total", total);
        json.add("items", items);
        return json;
    }

    JsonObject comment(Store.Comment c, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("photoId", c.photoId);
        json.addProperty("message", c.message);
        json.addProperty("extendedMessage", c.message);
        json.addProperty("updated", iso(c.created));
        Store.User author = store.users.get(c.userId);
        if (author != null) json.add("user", user(author, viewer));
        JsonArray mentioned = new JsonArray();
        for (Store.User u : Routes.mentions(store, c.message)) mentioned.add(user(u, viewer));
        json.add("mentionedUsers", mentioned);
        return json;
    }

    JsonObject album(Store.Album a, Store.User viewer, boolean deep) {
        List<Store.Photo> photos = store.photosIn(a);
        JsonObject json = new JsonObject();
        json.addProperty("id", a.id);
        json.addProperty("type", a.type);
        json.addProperty("name", a.name);
        json.addProperty("subtitle", a.subtitle);
        json.addProperty("webUrl", server.url() + "/album/" + a.id);
        json.addProperty("totalPhotos", photos.size());
        LinkedHashSet<String> contributors = new LinkedHashSet<>();
        for (Store.Photo p : photos) contributors.add(p.userId);
        json.addProperty("totalContributors", contributors.size());
        int likers = 0;
        for (Store.User u : store.users.values()) if (u.favorites.contains(a.id)) likers++;
        json.addProperty("totalLikers", likers);
        json.addProperty("updated", iso(photos.isEmpty() ? 0 : photos.get(0).created));
        json.addProperty("favorited", viewer != null && viewer.favorites.contains(a.id));
        json.addProperty("muted", viewer != null && viewer.mutedAlbums.contains(a.id));
        json.addProperty("hidden", a.hidden);
        json.addProperty("blacklisted", false);
        JsonObject location = new JsonObject();
        if (a.latitude != null) location.addProperty("latitude", String.valueOf(a.latitude));
        if (a.longitude != null) location.addProperty("longitude", String.valueOf(a.longitude));
        location.addProperty("countryCode", a.countryCode);
        Store.Venue venue = a.venueId == null ? null : store.venues.get(a.venueId);
        if (venue != null) {
            JsonObject service = new JsonObject();
            service.addProperty("id", venue.id);
            service.addProperty("name", venue.service);
            service.addProperty("category", venue.category);
            service.addProperty("categoryName", venue.categoryName);
            location.add("venueService", service);
        }
        json.add("location", location);
        Store.Photo cover = a.coverPhotoId != null ? store.photos.get(a.coverPhotoId) : photos.isEmpty() ? null : photos.get(0);
        if (cover != null && deep) json.add("coverPhoto", photo(cover, viewer, null, false));
        if (deep) {
            JsonArray sample = new JsonArray();
            for (int i = 0; i < photos.size() && i < 3; i++) sample.add(photo(photos.get(i), viewer, null, false));
            json.add("photos", list(sample, photos.size()));
        } else if (cover != null) {
            JsonObject shallow = new JsonObject();
            shallow.addProperty("id", cover.id);
            shallow.addProperty("file_id", cover.fileId);
            shallow.addProperty("thumbUrl", thumbUrl(cover.fileId, 300));
            shallow.addProperty("width", cover.width);
            shallow.addProperty("height", cover.height);
            json.add("coverPhoto", shallow);
        }
        return json;
    }

    JsonObject feedItem(Store.Photo p, Store.User viewer, ApiServer.Call call) {
        JsonObject json = new JsonObject();
        json.addProperty("id", "photo" + p.id);
        json.addProperty("type", "photo");
        json.addProperty("newPhotos", 0);
        json.add("photo", photo(p, viewer, call, true));
        return json;
    }

    /** An album the viewer follows, as a feed item with the number of its photos new to the viewer. */
    JsonObject feedItem(Store.Album a, Store.User viewer, int newPhotos) {
        JsonObject json = new JsonObject();
        json.addProperty("id", "album" + a.id);
        json.addProperty("type", "album");
        json.addProperty("newPhotos", newPhotos);
        json.add("album", album(a, viewer, true));
        return json;
    }

    //
    // news and missions
    //

    /** The first news item of the group; more than one aggregates the group's actors (ids: the group's items). */
    JsonObject news(List<Store.News> group, Store.User viewer) {
        Store.News n = group.get(0);
        JsonObject json = new JsonObject();
        json.addProperty("id", n.id);
        json.addProperty("newsType", n.type);
        json.addProperty("seen", n.seen);
        json.addProperty("updated", iso(n.created));
        json.addProperty("title", n.title);
        json.addProperty("body", n.body);
        json.addProperty("cta", n.cta);
        json.addProperty("url", n.url);
        JsonArray ids = new JsonArray();
        if (group.size() > 1) {
            JsonArray users = new JsonArray();
            for (Store.News item : group) {
                ids.add(item.id);
                Store.User actor = store.users.get(item.actorId);
                if (actor != null) users.add(user(actor, viewer));
            }
            JsonObject aggregation = new JsonObject();
            aggregation.addProperty("type", "user");
            aggregation.addProperty("total", group.size());
            aggregation.add("users", users);
            json.add("aggregation", aggregation);
        }
        json.add("ids", ids);
        Store.User actor = n.actorId == null ? null : store.users.get(n.actorId);
        Store.Photo photo = n.photoId == null ? null : store.photos.get(n.photoId);
        Store.Album album = n.albumId == null ? null : store.albums.get(n.albumId);
        Store.Mission mission = n.missionId == null ? null : store.missions.get(n.missionId);
        if (actor != null) json.add("user", user(actor, viewer));
        if (photo != null) json.add("photo", photo(photo, viewer, null, false));
        if (album != null) json.add("album", album(album, viewer, true));
        if (mission != null) json.add("mission", mission(mission, viewer));
        if (photo != null && n.commentId != null) {
            for (Store.Comment c : photo.comments) if (c.id.equals(n.commentId)) json.add("comment", comment(c, viewer));
        }
        String itemType = !n.itemType.isEmpty() ? n.itemType : photo != null ? "photo" : actor != null ? "user"
                : album != null ? "album" : mission != null ? "mission" : !n.url.isEmpty() ? "url" : "";
        json.addProperty("itemType", itemType);
        String thumb = photo != null ? thumbUrl(photo.fileId, 200) : actor != null ? thumbUrl(actor.avatar, 200) : "";
        json.addProperty("thumbUrl", thumb);
        return json;
    }

    String missionStatus(Store.Mission m) {
        if (m.status != null) return m.status;
        if (System.currentTimeMillis() < m.deadline) return "OPEN";
        return m.winnerIds.isEmpty() ? "EXPIRED" : "COMPLETED";
    }

    private JsonArray photos(List<String> ids, Store.User viewer) {
        JsonArray array = new JsonArray();
        for (String id : ids) if (store.photos.containsKey(id)) array.add(photo(store.photos.get(id), viewer, null, false));
        return array;
    }

    /** The mission as com.obvitro.sdk.Mission reads it. */
    JsonObject mission(Store.Mission m, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", m.id);
        json.addProperty("title", m.title);
        json.addProperty("partnerName", m.partnerName);
        json.addProperty("startdate", iso(m.start));
        json.addProperty("deadline", iso(m.deadline));
        json.addProperty("prize", m.prize);
        json.addProperty("prizeCaption", m.prizeCaption);
        json.addProperty("terms", m.terms);
        json.addProperty("brief", m.brief);
        json.addProperty("description", m.description);
        json.addProperty("recap", m.recap);
        json.addProperty("url", m.url);
        Store.Photo header = m.headerPhotoId != null ? store.photos.get(m.headerPhotoId) : null;
        Store.Album album = m.albumId != null ? store.albums.get(m.albumId) : null;
        if (header == null && album != null && !store.photosIn(album).isEmpty()) header = store.photosIn(album).get(0);
        if (header != null) {
            json.addProperty("thumbUrl", thumbUrl(header.fileId, 300));
            json.addProperty("filename", header.fileId);
            json.add("headerPhoto", photo(header, viewer, null, false));
        }
        if (album != null) json.add("album", album(album, viewer, false));
        json.addProperty("marketPhotos", m.marketPhotos);
        String status = missionStatus(m);
        json.addProperty("completed", !"OPEN".equals(status));
        json.addProperty("stickyMission", m.sticky);
        json.addProperty("position", m.position);
        json.addProperty("status", status);
        json.add("samplePhotos", photos(m.samplePhotoIds, viewer));
        json.add("winnerPhotos", photos(m.winnerIds, viewer));
        json.add("runnerupPhotos", photos(m.runnerupIds, viewer));
        json.add("grandprizePhotos", photos(m.grandprizeIds, viewer));
        return json;
    }

    /** The mission as com.obvitro.sdk.Mission2 (discover cards) reads it. */
    JsonObject mission2(Store.Mission m, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", m.id);
        json.addProperty("missionTitle", m.title);
        json.addProperty("partnerName", m.partnerName);
        json.addProperty("startDate", iso(m.start));
        json.addProperty("endDate", iso(m.deadline));
        json.addProperty("status", missionStatus(m));
        json.addProperty("marketOnly", m.marketPhotos);
        json.addProperty("sticky", m.sticky);
        json.addProperty("position", m.position);
        json.addProperty("albumId", m.albumId);
        json.addProperty("description", m.description);
        json.addProperty("prizeTitle", m.prize);
        json.addProperty("prizeDescription", m.prizeCaption);
        json.addProperty("tosLink", m.terms);
        Store.Photo header = m.headerPhotoId != null ? store.photos.get(m.headerPhotoId) : null;
        if (header != null) {
            json.addProperty("backgroundImageId", header.id);
            json.add("backgroundImage", photo(header, viewer, null, false));
        }
        json.add("winnerPhotos", photos(m.winnerIds, viewer));
        json.add("runnerupPhotos", photos(m.runnerupIds, viewer));
        json.add("grandprizePhotos", photos(m.grandprizeIds, viewer));
        return json;
    }

    //
    // places
    //

    JsonObject venue(Store.Venue v) {
        JsonObject json = new JsonObject();
        json.addProperty("name", v.name);
        json.addProperty("serviceId", v.id);
        json.addProperty("category", v.category);
        json.addProperty("categoryName", v.categoryName);
        json.addProperty("venueServiceName", v.service);
        json.addProperty("categoryIcon", v.categoryIcon);
        JsonArray sentences = new JsonArray();
        if (!v.city.isEmpty()) sentences.add(v.city);
        json.add("sentences", sentences);
        return json;
    }

    JsonObject geocode(Store.Album city) {
        JsonObject json = new JsonObject();
        json.addProperty("countryIso", city.countryCode);
        json.addProperty("name", city.name);
        json.addProperty("displayName", city.countryCode.isEmpty() ? city.name : city.name + ", " + city.countryCode);
        json.addProperty("fsGeonameId", city.id);
        if (city.latitude != null && city.longitude != null) {
            JsonObject center = new JsonObject();
            center.addProperty("lat", city.latitude);
            center.addProperty("lng", city.longitude);
            json.add("geometry", wrap("center", center));
        }
        return json;
    }

    //
    // market
    //

    /** The seller data as MarketUser reads it (camel case). */
    JsonObject marketUser(Store.User u) {
        JsonObject json = u.seller.deepCopy();
        json.addProperty("id", u.id);
        if (!json.has("verified")) json.addProperty("verified", "0");
        json.add("user", user(u, u));
        return json;
    }

    /** The seller data as SellerData reads it (snake case). */
    JsonObject sellerData(Store.User u) {
        JsonObject json = new JsonObject();
        json.addProperty("id", u.id);
        json.addProperty("user_id", u.id);
        for (Map.Entry<String, JsonElement> e : u.seller.entrySet()) {
            if (e.getValue().isJsonPrimitive()) json.add(e.getKey().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US), e.getValue());
        }
        if (!json.has("verified")) json.addProperty("verified", "0");
        return json;
    }

    JsonObject marketTotals(Store.User u) {
        int editorial = 0, commercial = 0, onHold = 0, partner = 0;
        for (Store.Photo p : store.photosOf(u)) {
            if (p.market == null) continue;
            int status = p.market.has("status") ? p.market.get("status").getAsInt() : 1;
            if (status == 1) onHold++;
            if (status >= 2) editorial++;
            if (status >= 2 && !needsReleases(p)) commercial++;
            if (status == 3) partner++;
        }
        JsonObject json = new JsonObject();
        json.addProperty("editorial", editorial);
        json.addProperty("commercial", commercial);
        json.addProperty("getty", partner);
        json.addProperty("partner", partner);
        json.addProperty("onHold", onHold);
        return json;
    }

    boolean needsReleases(Store.Photo p) {
        for (JsonObject r : store.releases.values()) {
            if (Routes.contains(r.getAsJsonArray("photoIds"), p.id) && !"CLEARED".equals(Store.str(r, "status", ""))) return true;
        }
        return false;
    }

    JsonObject release(JsonObject r, Store.User viewer, boolean withPhotos) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!"photoIds".equals(e.getKey())) json.add(e.getKey(), e.getValue());
        String link = server.url() + "/releases/" + Store.str(r, "id", "");
        json.addProperty("releaseUrl", link);
        json.addProperty("link", link);
        if (withPhotos) json.add("photos", photos(Store.strings(r, "photoIds"), viewer));
        return json;
    }

    JsonObject releasesOf(Store.Photo p) {
        JsonArray model = new JsonArray(), property = new JsonArray();
        boolean needsModel = false, needsProperty = false;
        for (JsonObject r : store.releases.values()) {
            if (!Routes.contains(r.getAsJsonArray("photoIds"), p.id)) continue;
            boolean cleared = "CLEARED".equals(Store.str(r, "status", ""));
            if ("PROPERTY".equals(Store.str(r, "releaseType", ""))) {
                property.add(release(r, null, false));
                needsProperty |= !cleared;
            } else {
                model.add(release(r, null, false));
                needsModel |= !cleared;
            }
        }
        JsonObject json = new JsonObject();
        json.add("model", model);
        json.add("property", property);
        json.addProperty("needs_model", needsModel ? "1" : "0");
        json.addProperty("needs_propery", needsProperty ? "1" : "0");
        json.addProperty("is_private", "0");
        json.addProperty("is_underage", "0");
        return json;
    }

    //
    // blog and lightboxes
    //

    /** The post as a CMS entry: sys and fields, the fields carrying the post's photos. */
    JsonObject entry(String id, JsonObject post) {
        JsonObject fields = post.deepCopy();
        fields.addProperty("id", id);
        if (fields.has("publishedAt")) fields.addProperty("publishedAt", iso(Store.parseTime(fields.get("publishedAt").getAsString())));
        if (!fields.has("draft")) fields.addProperty("draft", false);
        JsonObject data = fields.has("data") ? fields.getAsJsonObject("data") : new JsonObject();
        fields.add("data", data);
        JsonArray photos = new JsonArray();
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        JsonObject header = data.has("header") ? data.getAsJsonObject("header") : null;
        if (header != null && header.has("photoId")) {
            Store.Photo cover = store.photos.get(header.get("photoId").getAsString());
            if (cover != null && !header.has("imageUrl")) header.addProperty("imageUrl", fileUrl(cover.fileId));
            ids.add(header.get("photoId").getAsString());
        }
        for (JsonObject item : Store.objects(data, "items")) {
            if ("photo".equals(Store.str(item, "type", "")) && item.has("data")) ids.add(item.get("data").getAsString());
            ids.addAll(Store.strings(item, "ids"));
        }
        for (String photoId : ids) if (store.photos.containsKey(photoId)) photos.add(photo(store.photos.get(photoId), null, null, false));
        fields.add("photos", photos);
        JsonObject sys = new JsonObject();
        sys.addProperty("id", id);
        sys.addProperty("type", "Entry");
        sys.add("contentType", wrap("sys", wrap("id", new com.google.gson.JsonPrimitive(Store.str(post, "contentType", "article")))));
        JsonObject json = new JsonObject();
        json.add("sys", sys);
        json.add("fields", fields);
        return json;
    }

    /** The post as the discover cards read it (NativeBlog). */
    JsonObject nativeBlog(String id, JsonObject post) {
        JsonObject fields = entry(id, post).getAsJsonObject("fields");
        JsonObject header = fields.getAsJsonObject("data").has("header") ? fields.getAsJsonObject("data").getAsJsonObject("header") : new JsonObject();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", Store.str(fields, "title", Store.str(header, "title", "")));
        json.addProperty("category", Store.str(fields, "category", Store.str(header, "category", "")));
        json.addProperty("imageUrl", Store.str(header, "imageUrl", ""));
        json.addProperty("fileId", Store.str(header, "fileId", ""));
        json.addProperty("publishedAt", Store.str(fields, "publishedAt", ""));
        json.addProperty("publishedAtEpoch", fields.has("publishedAt") ? Store.parseTime(fields.get("publishedAt").getAsString()) : 0);
        json.addProperty("language", Store.str(fields, "language", ""));
        json.addProperty("slugParent", Store.str(fields, "slugParent", ""));
        json.add("draft", fields.get("draft"));
        if (header.has("readingTime")) json.add("readingTime", header.get("readingTime"));
        JsonArray authors = new JsonArray();
        for (JsonObject author : Store.objects(header, "authors")) authors.add(Store.str(author, "name", ""));
        json.add("authors", authors);
        json.add("tags", fields.has("tags") ? fields.get("tags") : new JsonArray());
        return json;
    }

    JsonObject lightbox(Store.Lightbox l, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", l.id);
        json.addProperty("userId", l.userId);
        json.addProperty("name", l.name);
        json.addProperty("createdAt", iso(l.created));
        json.addProperty("lastUserUpdatedAt", iso(l.created));
        JsonArray photos = photos(l.photoIds, viewer);
        json.addProperty("totalPhotos", photos.size());
        json.add("photos", list(photos, photos.size()));
        return json;
    }
}
