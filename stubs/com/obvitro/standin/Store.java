// Stand-in for the app's API server (see ApiServer): the in-memory store behind it. It holds the
// users with their passwords and tokens, the photos with their image bytes, albums and tags,
// likes, comments, follows and blocks, news, missions, venues, market data, releases, blog posts,
// settings flags, connected services and push registrations. A JSON data file can fill it at
// start (the format is in README.md); every answer of the server is computed from what it holds.
package com.obvitro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

    public static class User {
        public String id;
        public String nickname = "";
        public String fullname = "";
        public String email = "";
        public String password;
        public String description = "";
        /** File id of the avatar image in images. */
        public String avatar;
        public String coverPhotoId;
        public long created = System.currentTimeMillis();
        /** Ids of the users this one follows. */
        public final LinkedHashSet<String> following = new LinkedHashSet<>();
        public final LinkedHashSet<String> blocked = new LinkedHashSet<>();
        /** Ids of the liked photos, latest first. */
        public final List<String> likes = new ArrayList<>();
        /** Ids of the favorite albums, latest first. */
        public final List<String> favorites = new ArrayList<>();
        public final LinkedHashSet<String> mutedAlbums = new LinkedHashSet<>();
        /** When the user last asked for the feed (its first page), and the time before, from which that feed counts new photos. */
        public long feedRequested;
        public long feedSince;
        /** Settings flags (POST /v2/users/me/flags), sent back as the user's newsSettings. */
        public final Map<String, Boolean> flags = new TreeMap<>();
        /** Connected services by name: {status, id, nickname, ...}. */
        public final Map<String, JsonObject> services = new TreeMap<>();
        /** Seller (market user) data; null until the user signs up as a seller. */
        public JsonObject seller;
        public final List<JsonObject> payouts = new ArrayList<>();
        public final List<JsonObject> sales = new ArrayList<>();
    }

    public static class Photo {
        public String id;
        public String userId;
        public String fileId;
        public int width;
        public int height;
        public String description = "";
        public String filter = "";
        public long created = System.currentTimeMillis();
        public long updated = created;
        public Double latitude;
        public Double longitude;
        public final LinkedHashSet<String> albumIds = new LinkedHashSet<>();
        /** Ids of the users who like it, latest first. */
        public final List<String> likers = new ArrayList<>();
        /** Oldest first. */
        public final List<Comment> comments = new ArrayList<>();
        /** Ids of the users tagged on it. */
        public final List<String> people = new ArrayList<>();
        public boolean blacklisted;
        /** Market item ({status, reviewStatus, ...}); null when the photo is not on the market. */
        public JsonObject market;
        /** Partner states ({name, status}, e.g. ON_SALE for a premium photo). */
        public JsonArray partnerStatus = new JsonArray();
        public String batchUploadId;
        public String originalFilename;
    }

    public static class Comment {
        public String id;
        public String photoId;
        public String userId;
        public String message = "";
        public long created = System.currentTimeMillis();
    }

    public static class Album {
        public String id;
        /** tag, city, country, venue or event. */
        public String type = "tag";
        public String name = "";
        public String subtitle = "";
        public String countryCode = "";
        public Double latitude;
        public Double longitude;
        /** For venue albums: the venue's id. */
        public String venueId;
        public String coverPhotoId;
        public boolean hidden;
    }

    public static class News {
        public String id;
        /** The user who gets it. */
        public String userId;
        /** like, comment, commentMention, follow, other, ... */
        public String type = "other";
        public String actorId;
        public String photoId;
        public String commentId;
        public String albumId;
        public String missionId;
        public String itemType = "";
        public String title = "";
        public String body = "";
        public String cta = "";
        public String url = "";
        public boolean seen;
        public long created = System.currentTimeMillis();
    }

    public static class Mission {
        public String id;
        public String title = "";
        public String description = "";
        public String brief = "";
        public String recap = "";
        public String prize = "";
        public String prizeCaption = "";
        public String partnerName = "";
        public String terms = "";
        public String url = "";
        public String albumId;
        public String headerPhotoId;
        public long start;
        public long deadline;
        /** Given in the data file, else worked out from the dates. */
        public String status;
        public long position;
        public boolean sticky;
        public boolean marketPhotos;
        public final List<String> samplePhotoIds = new ArrayList<>();
        public final List<String> winnerIds = new ArrayList<>();
        public final List<String> runnerupIds = new ArrayList<>();
        public final List<String> grandprizeIds = new ArrayList<>();
    }

    public static class Venue {
        public String id;
        public String name = "";
        public String category = "";
        public String categoryName = "";
        /** Image URL of the category's icon. */
        public String categoryIcon = "";
        /** foursquare, or obvitro for the venues users add. */
        public String service = "foursquare";
        public Double latitude;
        public Double longitude;
        public String city = "";
        public String countryCode = "";
    }

    public static class Lightbox {
        public String id;
        public String userId;
        public String name = "";
        public long created = System.currentTimeMillis();
        public final List<String> photoIds = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final Map<String, Album> albums = new LinkedHashMap<>();
    public final List<News> news = new ArrayList<>();
    public final Map<String, Mission> missions = new LinkedHashMap<>();
    public final Map<String, Venue> venues = new LinkedHashMap<>();
    public final Map<String, Lightbox> lightboxes = new LinkedHashMap<>();
    /** Releases by id, as the market endpoints read and write them; "photoIds" names their photos. */
    public final Map<String, JsonObject> releases = new LinkedHashMap<>();
    /** Blog posts (CMS entries) by their sane id: the entry's fields, "data" being the post. */
    public final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /** Discover info cards: {id, page, title, description, cta, ctaTitle, dismissible, when {user property: value}, ...}. */
    public final List<JsonObject> cards = new ArrayList<>();
    /** Dismissed cards, as "<uuid or user id>|<cardId>". */
    public final LinkedHashSet<String> dismissals = new LinkedHashSet<>();
    /** Access tokens to user ids. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** Web tokens (POST /v2/auth/webToken) to user ids. */
    public final Map<String, String> webTokens = new LinkedHashMap<>();
    /** Push registrations: {userId, device_token, uuid, device, gcm}. */
    public final List<JsonObject> pushTokens = new ArrayList<>();
    /** Pings: {userId, uuid, device}. */
    public final List<JsonObject> pings = new ArrayList<>();
    /** Photo flags: {photoId, userId, offense}. */
    public final List<JsonObject> photoFlags = new ArrayList<>();
    /** Image bytes by file id. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** GET /v2/configuration/android/ "configuration". */
    public JsonObject configuration = new JsonObject();
    /** Keys of the sharing services by name: {appId, appSecret}. */
    public JsonObject serviceKeys = new JsonObject();
    /** Image size the vision analyzer takes. */
    public int analyzeWidth = 299;
    public int analyzeHeight = 299;
    /** How many of the next binary uploads answer 503 (the server is briefly unavailable). */
    public int uploadOutages;
    /** While set, a binary upload waits for it (at most 15 s) before it is answered: an upload held in flight. */
    public java.util.concurrent.CountDownLatch uploadHold;
    /** Payout threshold of the market. */
    public double payoutThreshold = 50;
    /** The token the CMS takes. */
    public String cmsAccessToken = "standin";

    private final AtomicLong sequence = new AtomicLong(1000);

    /** A number not yet used as an id of a user, photo, album, mission, venue, lightbox or release. */
    public String newId() {
        String id;
        do {
            id = String.valueOf(sequence.incrementAndGet());
        } while (users.containsKey(id) || photos.containsKey(id) || albums.containsKey(id) || missions.containsKey(id)
                || venues.containsKey(id) || lightboxes.containsKey(id) || releases.containsKey(id));
        return id;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    //
    // lookups
    //

    public User userByLogin(String login) {
        for (User user : users.values()) {
            if (login != null && (login.equalsIgnoreCase(user.nickname) || login.equalsIgnoreCase(user.email))) return user;
        }
        return null;
    }

    public User userByService(String service, String serviceId) {
        for (User user : users.values()) {
            JsonObject s = user.services.get(service);
            if (s != null && serviceId != null && serviceId.equals(str(s, "id", null))) return user;
        }
        return null;
    }

    public List<User> followers(User user) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) if (other.following.contains(user.id)) list.add(other);
        return list;
    }

    /** The user's photos, newest first. */
    public List<Photo> photosOf(User user) {
        List<Photo> list = new ArrayList<>();
        for (Photo photo : photos.values()) if (photo.userId.equals(user.id)) list.add(photo);
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    /** The album's photos, newest first. */
    public List<Photo> photosIn(Album album) {
        List<Photo> list = new ArrayList<>();
        for (Photo photo : photos.values()) if (photo.albumIds.contains(album.id)) list.add(photo);
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    public Album album(String type, String name) {
        for (Album album : albums.values()) {
            if (album.type.equals(type) && album.name.equalsIgnoreCase(name)) return album;
        }
        return null;
    }

    /** The album of that type and name, made when there is none yet. */
    public Album obtainAlbum(String type, String name) {
        Album album = album(type, name);
        if (album == null) {
            album = new Album();
            album.id = newId();
            album.type = type;
            album.name = name;
            albums.put(album.id, album);
        }
        return album;
    }

    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    private static final Pattern ALBUM_TAG = Pattern.compile("\\[a:([^\\]]+)\\]");

    /**
     * Puts the photo in the tag album of each #tag of its description, and in the event album
     * (a mission's) of each "[a:name]" or "[a:id]" in it.
     */
    public void tagAlbums(Photo photo) {
        photo.albumIds.removeIf(id -> albums.containsKey(id) && "tag".equals(albums.get(id).type));
        Matcher m = HASHTAG.matcher(photo.description == null ? "" : photo.description);
        while (m.find()) photo.albumIds.add(obtainAlbum("tag", m.group(1).toLowerCase(Locale.US)).id);
        Matcher a = ALBUM_TAG.matcher(photo.description == null ? "" : photo.description);
        while (a.find()) {
            Album event = albums.containsKey(a.group(1)) ? albums.get(a.group(1)) : album("event", a.group(1));
            if (event != null && !photo.albumIds.contains(event.id)) photo.albumIds.add(event.id);
        }
    }

    /** Sets the photo's place: its city, country and venue albums. */
    public void place(Photo photo, String city, String countryCode, String venueId, String venueServiceName) {
        photo.albumIds.removeIf(id -> albums.containsKey(id) && List.of("country", "city", "venue").contains(albums.get(id).type));
        if (!empty(countryCode)) {
            Album country = obtainAlbum("country", countryCode.toUpperCase(Locale.US));
            country.countryCode = country.name;
            photo.albumIds.add(country.id);
        }
        if (!empty(city)) {
            Album cityAlbum = obtainAlbum("city", city);
            if (!empty(countryCode)) cityAlbum.countryCode = countryCode.toUpperCase(Locale.US);
            photo.albumIds.add(cityAlbum.id);
        }
        Venue venue = empty(venueId) ? null : venues.get(venueId);
        if (venue == null && !empty(venueId)) {
            venue = new Venue();
            venue.id = venueId;
            venue.name = venueId;
            if (!empty(venueServiceName)) venue.service = venueServiceName;
            venues.put(venue.id, venue);
        }
        if (venue != null) {
            Album venueAlbum = null;
            for (Album album : albums.values()) if (venue.id.equals(album.venueId)) venueAlbum = album;
            if (venueAlbum == null) {
                venueAlbum = obtainAlbum("venue", venue.name);
                venueAlbum.venueId = venue.id;
                venueAlbum.latitude = venue.latitude;
                venueAlbum.longitude = venue.longitude;
                venueAlbum.countryCode = venue.countryCode;
            }
            photo.albumIds.add(venueAlbum.id);
            if (photo.latitude == null) {
                photo.latitude = venue.latitude;
                photo.longitude = venue.longitude;
            }
        }
    }

    /** Removes the photo and everything that points at it. */
    public void deletePhoto(Photo photo) {
        photos.remove(photo.id);
        for (User user : users.values()) {
            user.likes.remove(photo.id);
            if (photo.id.equals(user.coverPhotoId)) user.coverPhotoId = null;
        }
        news.removeIf(n -> photo.id.equals(n.photoId));
        for (Lightbox lightbox : lightboxes.values()) lightbox.photoIds.remove(photo.id);
        for (JsonObject release : releases.values()) remove(release.getAsJsonArray("photoIds"), photo.id);
    }

    /** Removes the user, their photos, tokens and every link to them. */
    public void deleteUser(User user) {
        for (Photo photo : photosOf(user)) deletePhoto(photo);
        users.remove(user.id);
        tokens.values().removeIf(user.id::equals);
        webTokens.values().removeIf(user.id::equals);
        pushTokens.removeIf(p -> user.id.equals(str(p, "userId", null)));
        news.removeIf(n -> user.id.equals(n.userId) || user.id.equals(n.actorId));
        for (User other : users.values()) {
            other.following.remove(user.id);
            other.blocked.remove(user.id);
        }
        for (Photo photo : photos.values()) {
            photo.likers.remove(user.id);
            photo.people.remove(user.id);
            photo.comments.removeIf(c -> user.id.equals(c.userId));
        }
    }

    //
    // images
    //

    /** Keeps the bytes under a new file id and returns it. */
    public String putImage(byte[] bytes) {
        String fileId = "f" + newId() + "-" + newToken().substring(0, 8);
        images.put(fileId, bytes);
        return fileId;
    }

    /** A solid PNG in the aspect of width x height (at most 64 pixels a side), coloured after seed. */
    public static byte[] png(int width, int height, String seed) {
        int w = Math.max(1, width), h = Math.max(1, height);
        double scale = 64.0 / Math.max(w, h);
        if (scale < 1) {
            w = Math.max(1, (int) Math.round(w * scale));
            h = Math.max(1, (int) Math.round(h * scale));
        }
        int rgb = (seed == null ? 0 : seed.hashCode()) & 0xffffff;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(ihdr);
            header.writeInt(w);
            header.writeInt(h);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        stream.writeInt(data.length);
        stream.write(name);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }

    /** Width and height of a PNG or JPEG; null when the bytes are neither. */
    public static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    return new int[]{w, h};
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static int int32(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    //
    // data file
    //

    /** Fills the store from a data file; image paths in it are relative to the file's directory. */
    public void load(File file) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        File dir = file.getAbsoluteFile().getParentFile();

        for (JsonObject u : objects(json, "users")) {
            User user = new User();
            user.id = str(u, "id", newId());
            user.nickname = str(u, "nickname", "user" + user.id);
            user.fullname = str(u, "fullname", "");
            user.email = str(u, "email", "");
            user.password = str(u, "password", null);
            user.description = str(u, "description", "");
            user.coverPhotoId = str(u, "coverPhoto", null);
            for (String id : strings(u, "following")) user.following.add(id);
            for (String id : strings(u, "blocked")) user.blocked.add(id);
            for (String id : strings(u, "favorites")) user.favorites.add(id);
            if (u.has("flags")) {
                for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("flags").entrySet()) {
                    user.flags.put(e.getKey(), truthy(e.getValue()));
                }
            }
            if (u.has("services")) {
                for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("services").entrySet()) {
                    user.services.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
            if (u.has("seller")) user.seller = u.getAsJsonObject("seller");
            for (JsonObject p : objects(u, "payouts")) user.payouts.add(p);
            for (JsonObject s : objects(u, "sales")) user.sales.add(s);
            byte[] avatar = image(u, "avatar", dir);
            user.avatar = putImage(avatar != null ? avatar : png(1, 1, user.id + user.nickname));
            users.put(user.id, user);
        }
        for (JsonObject v : objects(json, "venues")) {
            Venue venue = new Venue();
            venue.id = str(v, "id", newId());
            venue.name = str(v, "name", venue.id);
            venue.category = str(v, "category", "");
            venue.categoryName = str(v, "categoryName", "");
            venue.categoryIcon = str(v, "categoryIcon", "");
            venue.service = str(v, "service", venue.service);
            venue.latitude = dbl(v, "latitude");
            venue.longitude = dbl(v, "longitude");
            venue.city = str(v, "city", "");
            venue.countryCode = str(v, "countryCode", "");
            venues.put(venue.id, venue);
        }
        for (JsonObject a : objects(json, "albums")) {
            Album album = new Album();
            album.id = str(a, "id", newId());
            album.type = str(a, "type", "tag");
            album.name = str(a, "name", album.id);
            album.subtitle = str(a, "subtitle", "");
            album.countryCode = str(a, "countryCode", "");
            album.latitude = dbl(a, "latitude");
            album.longitude = dbl(a, "longitude");
            album.venueId = str(a, "venue", null);
            album.coverPhotoId = str(a, "coverPhoto", null);
            album.hidden = a.has("hidden") && truthy(a.get("hidden"));
            albums.put(album.id, album);
        }
        for (JsonObject p : objects(json, "photos")) {
            Photo photo = new Photo();
            photo.id = str(p, "id", newId());
            photo.userId = str(p, "user", null);
            if (!users.containsKey(photo.userId)) throw new IOException("photo " + photo.id + ": unknown user " + photo.userId);
            photo.description = str(p, "description", "");
            photo.created = time(p, "created", System.currentTimeMillis() - 60000L * (photos.size() + 1));
            photo.updated = photo.created;
            photo.latitude = dbl(p, "latitude");
            photo.longitude = dbl(p, "longitude");
            photo.blacklisted = p.has("blacklisted") && truthy(p.get("blacklisted"));
            for (String id : strings(p, "albums")) photo.albumIds.add(id);
            tagAlbums(photo);
            for (String id : strings(p, "albums")) photo.albumIds.add(id);
            for (String id : strings(p, "people")) photo.people.add(id);
            byte[] bytes = image(p, "image", dir);
            int[] size = bytes == null ? null : imageSize(bytes);
            photo.width = p.has("width") ? p.get("width").getAsInt() : size != null ? size[0] : 1200;
            photo.height = p.has("height") ? p.get("height").getAsInt() : size != null ? size[1] : 800;
            photo.fileId = putImage(bytes != null ? bytes : png(photo.width, photo.height, photo.id));
            if (p.has("market")) photo.market = p.getAsJsonObject("market");
            if (p.has("partnerStatus")) photo.partnerStatus = p.getAsJsonArray("partnerStatus");
            for (String id : strings(p, "likes")) {
                photo.likers.add(id);
                User liker = users.get(id);
                if (liker != null) liker.likes.add(photo.id);
            }
            for (JsonObject c : objects(p, "comments")) {
                Comment comment = new Comment();
                comment.id = str(c, "id", newId());
                comment.photoId = photo.id;
                comment.userId = str(c, "user", null);
                comment.message = str(c, "message", "");
                comment.created = time(c, "created", photo.created + 60000L * (photo.comments.size() + 1));
                photo.comments.add(comment);
            }
            photos.put(photo.id, photo);
        }
        for (JsonObject m : objects(json, "missions")) {
            Mission mission = new Mission();
            mission.id = str(m, "id", newId());
            mission.title = str(m, "title", "");
            mission.description = str(m, "description", "");
            mission.brief = str(m, "brief", "");
            mission.recap = str(m, "recap", "");
            mission.prize = str(m, "prize", "");
            mission.prizeCaption = str(m, "prizeCaption", "");
            mission.partnerName = str(m, "partnerName", "");
            mission.terms = str(m, "terms", "");
            mission.url = str(m, "url", "");
            mission.albumId = str(m, "album", null);
            if (mission.albumId == null) mission.albumId = obtainAlbum("event", mission.title).id;
            mission.headerPhotoId = str(m, "headerPhoto", null);
            mission.start = time(m, "start", System.currentTimeMillis());
            mission.deadline = time(m, "deadline", mission.start + 30L * 24 * 3600 * 1000);
            mission.status = str(m, "status", null);
            mission.position = m.has("position") ? m.get("position").getAsLong() : missions.size();
            mission.sticky = m.has("sticky") && truthy(m.get("sticky"));
            mission.marketPhotos = m.has("marketPhotos") && truthy(m.get("marketPhotos"));
            mission.samplePhotoIds.addAll(strings(m, "samplePhotos"));
            mission.winnerIds.addAll(strings(m, "winnerPhotos"));
            mission.runnerupIds.addAll(strings(m, "runnerupPhotos"));
            mission.grandprizeIds.addAll(strings(m, "grandprizePhotos"));
            missions.put(mission.id, mission);
        }
        for (JsonObject n : objects(json, "news")) {
            News item = new News();
            item.id = str(n, "id", newId());
            item.userId = str(n, "user", null);
            item.type = str(n, "type", "other");
            item.actorId = str(n, "actor", null);
            item.photoId = str(n, "photo", null);
            item.albumId = str(n, "album", null);
            item.missionId = str(n, "mission", null);
            item.itemType = str(n, "itemType", "");
            item.title = str(n, "title", "");
            item.body = str(n, "body", "");
            item.cta = str(n, "cta", "");
            item.url = str(n, "url", "");
            item.seen = n.has("seen") && truthy(n.get("seen"));
            item.created = time(n, "created", System.currentTimeMillis() - 60000L * (news.size() + 1));
            // a comment's news carries the actor's (latest) comment on the photo, which the news row shows
            Photo commented = item.photoId == null ? null : photos.get(item.photoId);
            if (commented != null && item.type.startsWith("comment")) {
                for (Comment c : commented.comments) if (c.userId != null && c.userId.equals(item.actorId)) item.commentId = c.id;
            }
            news.add(item);
        }
        for (JsonObject l : objects(json, "lightboxes")) {
            Lightbox lightbox = new Lightbox();
            lightbox.id = str(l, "id", newId());
            lightbox.userId = str(l, "user", null);
            lightbox.name = str(l, "name", "");
            lightbox.created = time(l, "created", lightbox.created);
            lightbox.photoIds.addAll(strings(l, "photos"));
            lightboxes.put(lightbox.id, lightbox);
        }
        for (JsonObject r : objects(json, "releases")) {
            JsonObject release = r.deepCopy();
            if (!release.has("id")) release.addProperty("id", newId());
            if (!release.has("uuid")) release.addProperty("uuid", newToken());
            if (!release.has("status")) release.addProperty("status", "NEEDED");
            if (!release.has("photoIds")) release.add("photoIds", new JsonArray());
            releases.put(release.get("id").getAsString(), release);
        }
        for (JsonObject post : objects(json, "posts")) {
            posts.put(saneId(str(post, "id", newId())), post);
        }
        cards.addAll(objects(json, "cards"));
        if (json.has("configuration")) configuration = json.getAsJsonObject("configuration");
        if (json.has("serviceKeys")) serviceKeys = json.getAsJsonObject("serviceKeys");
        if (json.has("cmsAccessToken")) cmsAccessToken = json.get("cmsAccessToken").getAsString();
        if (json.has("payoutThreshold")) payoutThreshold = json.get("payoutThreshold").getAsDouble();
    }

    /** Bytes of the image given under key (a path) or key + "Base64"; null when neither is there. */
    private static byte[] image(JsonObject json, String key, File dir) throws IOException {
        if (json.has(key + "Base64")) return Base64.getDecoder().decode(json.get(key + "Base64").getAsString());
        if (!json.has(key)) return null;
        File file = new File(json.get(key).getAsString());
        if (!file.isAbsolute()) file = new File(dir, file.getPath());
        return Files.readAllBytes(file.toPath());
    }

    //
    // JSON helpers
    //

    /** Blog entry ids as the app makes them: trimmed, lower case, blanks as "_", at most 64 characters. */
    public static String saneId(String id) {
        String sane = id.trim().toLowerCase(Locale.US).replace(" ", "_");
        return sane.substring(0, Math.min(sane.length(), 64));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String str(JsonObject json, String key, String fallback) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double dbl(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    static boolean truthy(JsonElement e) {
        if (e == null || e.isJsonNull()) return false;
        String s = e.getAsString();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** Milliseconds from an ISO 8601 date or a number of milliseconds. */
    static long time(JsonObject json, String key, long fallback) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        return parseTime(e.getAsString());
    }

    /** Milliseconds from "2021-03-01", "2021-03-01T09:00:00Z" (offsets as +01:00 or +0100) or a number. */
    static long parseTime(String s) {
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        if (s.length() == 10) s += "T00:00:00Z";
        s = s.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        return java.time.OffsetDateTime.parse(s).toInstant().toEpochMilli();
    }

    static List<JsonObject> objects(JsonObject json, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (json.has(key) && json.get(key).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    static List<String> strings(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = json.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
        }
        return list;
    }

    static void remove(JsonArray array, String value) {
        if (array == null) return;
        for (int i = array.size() - 1; i >= 0; i--) if (value.equals(array.get(i).getAsString())) array.remove(i);
    }
}
