/*
 * Represents a user profile and converts it between org.json objects and public fields, with
 * identity defined by the id. The JSON constructor reads strings, flags, counts and two nested
 * objects (a cover photo and market totals), each in its own try so that one bad key leaves only
 * that field at its default. It then normalizes a literal "null" description. toJSON writes every
 * field back, equals and hashCode compare by id, and thumbUrl delegates to Utils with this
 * instance.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class User implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public User()
    {
        super();
    }

    /**
     * Absent or JSON-null strings become "", absent flags become false, and absent or non-numeric
     * counts become Long.MIN_VALUE, so a missing count stays distinct from a real 0. With a null
     * json every lookup throws and is swallowed, leaving strings null, flags false and counts 0.
     */
    public User(JSONObject json)
    {
        try { this.id = json.isNull("id") ? "" : json.optString("id", ""); } catch (Exception e) {}
        try { this.nickname = json.isNull("nickname") ? "" : json.optString("nickname", ""); } catch (Exception e) {}
        try { this.fullname = json.isNull("fullname") ? "" : json.optString("fullname", ""); } catch (Exception e) {}
        try { this.webUrl = json.isNull("webUrl") ? "" : json.optString("webUrl", ""); } catch (Exception e) {}
        try { this.thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", ""); } catch (Exception e) {}
        try { this.photoUrl = json.isNull("photoUrl") ? "" : json.optString("photoUrl", ""); } catch (Exception e) {}
        try { this.description = json.isNull("description") ? "" : json.optString("description", ""); } catch (Exception e) {}
        try { this.following = json.optBoolean("following", false); } catch (Exception e) {}
        try { this.follower = json.optBoolean("follower", false); } catch (Exception e) {}
        try { this.blocked = json.optBoolean("blocked", false); } catch (Exception e) {}
        try { this.restricted = json.optBoolean("restricted", false); } catch (Exception e) {}
        try { this.totalFollowers = json.optLong("totalFollowers", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.totalFriends = json.optLong("totalFriends", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.totalPhotos = json.optLong("totalPhotos", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.totalLikedPhotos = json.optLong("totalLikedPhotos", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.totalLikedAlbums = json.optLong("totalLikedAlbums", Long.MIN_VALUE); } catch (Exception e) {}
        // A coverPhoto or marketTotals value that is not an object reaches its constructor as
        // null. If that constructor throws, the field stays null.
        try { this.coverPhoto = json.isNull("coverPhoto") ? null : new Photo(json.optJSONObject("coverPhoto")); } catch (Exception e) {}
        try { this.blacklisted = json.optBoolean("blacklisted", false); } catch (Exception e) {}
        try { this.marketTotals = json.isNull("marketTotals") ? null : new MarketTotals(json.optJSONObject("marketTotals")); } catch (Exception e) {}
        try { this.file_id = json.isNull("file_id") ? "" : json.optString("file_id", ""); } catch (Exception e) {}
        // treat the literal string "null" as an empty description
        if( "null".equals(description) )
            description = "";
    }

    public String id;
    public String nickname;
    public String fullname;
    public String webUrl;
    public String thumbUrl;
    public String photoUrl;
    public String description;
    public boolean following;
    public boolean follower;
    public boolean blocked;
    public boolean restricted;
    public long totalFollowers;
    public long totalFriends;
    public long totalPhotos;
    public long totalLikedPhotos;
    public long totalLikedAlbums;
    public Photo coverPhoto;
    public boolean blacklisted;
    public MarketTotals marketTotals;
    public String file_id;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("id", id);
            json.put("nickname", nickname);
            json.put("fullname", fullname);
            json.put("webUrl", webUrl);
            json.put("thumbUrl", thumbUrl);
            json.put("photoUrl", photoUrl);
            json.put("description", description);
            json.put("following", following);
            json.put("follower", follower);
            json.put("blocked", blocked);
            json.put("restricted", restricted);
            json.put("totalFollowers", totalFollowers);
            json.put("totalFriends", totalFriends);
            json.put("totalPhotos", totalPhotos);
            json.put("totalLikedPhotos", totalLikedPhotos);
            json.put("totalLikedAlbums", totalLikedAlbums);
            // Null nested objects and null strings are omitted from the output, because org.json
            // removes a key put with null.
            json.put("coverPhoto", coverPhoto == null ? null : coverPhoto.toJSON());
            json.put("blacklisted", blacklisted);
            json.put("marketTotals", marketTotals == null ? null : marketTotals.toJSON());
            json.put("file_id", file_id);
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<User> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(User user: selectionArrayList)
            {
                array.put(user.toJSON());
            }
        }
        return array;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two users are equal only when both ids are non-empty and match. A user whose id is null
        // or "" equals no other user.
        if( o == null || !(o instanceof User) || TextUtils.isEmpty(id) ) return false;
        User other = (User)o;
        if (TextUtils.isEmpty(other.id))
            return false;
        // hashCode is derived from the id, so equal users hash alike in hash-based
        // collections.
        return id.equals(other.id);

    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0, and ids that are equal strings hash alike, which matches equals.
        return id == null ? 0 : id.hashCode();
    }

    public String thumbUrl(int size)
    {
        // Passes size and this user unchanged to Utils.getSquareThumbnail and returns its result.
        return Utils.getSquareThumbnail(size, this);
    }

    public static ArrayList<User> fromJSONArray(JSONArray array)
    {
        ArrayList<User> selectionArrayList = new ArrayList<User>();

        // Entries that are not objects are skipped, so the result can be shorter than the array.
        // Null or empty input gives an empty list.
        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new User(json));
        }

        return selectionArrayList;
    }

    public static User fromJSON(JSONObject json)
    {
        return new User(json);
    }
}
