/*
 * Holds a flat set of boolean flags that are read from and written to a JSON object under keys
 * identical to the field names. The JSON constructor reads each flag with optBoolean and a default
 * of false, toJSON writes every flag back, and the static helpers convert arrays and lists by
 * applying these two steps to each element. No flag can be missing after parsing: an absent, null
 * or unreadable value becomes false. Adding a flag means changing the field list, the constructor
 * and toJSON together, because the key string is repeated in each.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Settings implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    // Constructors
    public Settings() {

    }

    /**
     * With a null json, every block throws NullPointerException and swallows it, leaving all flags
     * false, the same as new Settings(). For a non-null json, optBoolean returns its default
     * instead of throwing, so the per-key try blocks matter only in the null case.
     */
    public Settings(JSONObject json) {
        try {
            // Examples: {"filters_unlocked": true} and {"filters_unlocked": "true"} both give
            // true, while {"filters_unlocked": 1} and {} both give false, because a number is not
            // read as a boolean.
            this.filters_unlocked = json.optBoolean("filters_unlocked", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_newsletter = json.optBoolean("email_newsletter", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_album_contributor = json.optBoolean("push_album_contributor", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_userfollow = json.optBoolean("facebook_userfollow", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_album_contributor = json.optBoolean("email_album_contributor", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_album_invite = json.optBoolean("email_album_invite", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_albumlike = json.optBoolean("facebook_albumlike", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_albumfavorite = json.optBoolean("facebook_albumfavorite", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_user_joined = json.optBoolean("push_user_joined", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_weekly_newsletter = json.optBoolean("email_weekly_newsletter", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_photo_like = json.optBoolean("push_photo_like", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_photo_comment = json.optBoolean("email_photo_comment", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_photo_tagged_person = json.optBoolean("email_photo_tagged_person", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_photo_like = json.optBoolean("email_photo_like", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_album_invite = json.optBoolean("push_album_invite", false);
        } catch (Exception e) {
            // not parsed
        }
        // Each block reads only its own key, so a malformed value here leaves this flag false and
        // does not affect the flags read before or after it.
        try {
            this.onboarding_collections = json.optBoolean("onboarding_collections", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_photodiscover = json.optBoolean("facebook_photodiscover", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_photolike = json.optBoolean("facebook_photolike", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_timeline_popup = json.optBoolean("facebook_timeline_popup", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_upload = json.optBoolean("facebook_upload", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_user_follower = json.optBoolean("email_user_follower", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_albumcontribution = json.optBoolean("facebook_albumcontribution", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_user_joined = json.optBoolean("email_user_joined", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_photo_comment_mention = json.optBoolean("email_photo_comment_mention", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_photo_comment = json.optBoolean("push_photo_comment", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_photo_comment_mention = json.optBoolean("push_photo_comment_mention", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_photo_tagged_person = json.optBoolean("push_photo_tagged_person", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.facebook_photocomment = json.optBoolean("facebook_photocomment", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_user_follower = json.optBoolean("push_user_follower", false);
        } catch (Exception e) {
            // not parsed
        }
        // Like every other flag, this one is false unless the JSON explicitly holds a true value
        // for its key.
        try {
            this.show_nsfw_content = json.optBoolean("show_nsfw_content", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.account_market_seller = json.optBoolean("account_market_seller", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.account_market_buyer = json.optBoolean("account_market_buyer", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_confirmed = json.optBoolean("email_confirmed", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_market = json.optBoolean("email_market", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email_community_updates = json.optBoolean("email_community_updates", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_market = json.optBoolean("push_market", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.push_community_updates = json.optBoolean("push_community_updates", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.discover_content_global = json.optBoolean("discover_content_global", false);
        } catch (Exception e) {
            // not parsed
        }
        // The locale-suffixed discover keys are separate flags. Nothing here ties them to each
        // other or to discover_content_global, so each is stored exactly as it was read.
        try {
            this.discover_content_local_de_de = json.optBoolean("discover_content_local_de_de", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.discover_content_local_de_en = json.optBoolean("discover_content_local_de_en", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.discover_content_local_es_es = json.optBoolean("discover_content_local_es_es", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.discover_content_local_es_en = json.optBoolean("discover_content_local_es_en", false);
        } catch (Exception e) {
            // not parsed
        }
        // The ab_ keys follow the same rule as the rest: absent means false, and the value is
        // copied without further checks.
        try {
            this.ab_skip_upload = json.optBoolean("ab_skip_upload", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.ab_new_home = json.optBoolean("ab_new_home", false);
        } catch (Exception e) {
            // not parsed
        }
    }

    /**
     * Primitive fields start as false in both constructors, so a caller cannot tell whether false
     * came from the server or from a missing key.
     */
    public boolean filters_unlocked;
    public boolean email_newsletter;
    public boolean push_album_contributor;
    public boolean facebook_userfollow;
    public boolean email_album_contributor;
    public boolean email_album_invite;
    public boolean facebook_albumlike;
    public boolean facebook_albumfavorite;
    public boolean push_user_joined;
    public boolean email_weekly_newsletter;
    public boolean push_photo_like;
    public boolean email_photo_comment;
    public boolean email_photo_tagged_person;
    public boolean email_photo_like;
    public boolean push_album_invite;
    public boolean onboarding_collections;
    public boolean facebook_photodiscover;
    public boolean facebook_photolike;
    public boolean facebook_timeline_popup;
    public boolean facebook_upload;
    public boolean email_user_follower;
    public boolean facebook_albumcontribution;
    public boolean email_user_joined;
    public boolean email_photo_comment_mention;
    public boolean push_photo_comment;
    public boolean push_photo_comment_mention;
    public boolean push_photo_tagged_person;
    public boolean facebook_photocomment;
    public boolean push_user_follower;
    public boolean show_nsfw_content;
    public boolean account_market_seller;
    public boolean account_market_buyer;
    public boolean email_confirmed;
    public boolean email_market;
    public boolean email_community_updates;
    public boolean push_market;
    public boolean push_community_updates;
    public boolean discover_content_global;
    public boolean discover_content_local_de_de;
    public boolean discover_content_local_de_en;
    public boolean discover_content_local_es_es;
    public boolean discover_content_local_es_en;
    public boolean ab_skip_upload;
    public boolean ab_new_home;

    /**
     * Unlike the models that hold Strings, this writes every key, because primitives are never
     * null. The output always has the full key set, so a Settings built from {} serialises with
     * every flag present as false.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // All puts share one try block, so if any put threw, that key and every later one would be
        // missing from the returned object.
        try {
            json.put("filters_unlocked", this.filters_unlocked);
            json.put("email_newsletter", this.email_newsletter);
            json.put("push_album_contributor", this.push_album_contributor);
            json.put("facebook_userfollow", this.facebook_userfollow);
            json.put("email_album_contributor", this.email_album_contributor);
            json.put("email_album_invite", this.email_album_invite);
            json.put("facebook_albumlike", this.facebook_albumlike);
            json.put("facebook_albumfavorite", this.facebook_albumfavorite);
            json.put("push_user_joined", this.push_user_joined);
            json.put("email_weekly_newsletter", this.email_weekly_newsletter);
            json.put("push_photo_like", this.push_photo_like);
            json.put("email_photo_comment", this.email_photo_comment);
            json.put("email_photo_tagged_person", this.email_photo_tagged_person);
            json.put("email_photo_like", this.email_photo_like);
            json.put("push_album_invite", this.push_album_invite);
            json.put("onboarding_collections", this.onboarding_collections);
            json.put("facebook_photodiscover", this.facebook_photodiscover);
            json.put("facebook_photolike", this.facebook_photolike);
            json.put("facebook_timeline_popup", this.facebook_timeline_popup);
            json.put("facebook_upload", this.facebook_upload);
            json.put("email_user_follower", this.email_user_follower);
            json.put("facebook_albumcontribution", this.facebook_albumcontribution);
            json.put("email_user_joined", this.email_user_joined);
            json.put("email_photo_comment_mention", this.email_photo_comment_mention);
            json.put("push_photo_comment", this.push_photo_comment);
            json.put("push_photo_comment_mention", this.push_photo_comment_mention);
            json.put("push_photo_tagged_person", this.push_photo_tagged_person);
            json.put("facebook_photocomment", this.facebook_photocomment);
            json.put("push_user_follower", this.push_user_follower);
            json.put("show_nsfw_content", this.show_nsfw_content);
            json.put("account_market_seller", this.account_market_seller);
            json.put("account_market_buyer", this.account_market_buyer);
            json.put("email_confirmed", this.email_confirmed);
            json.put("email_market", this.email_market);
            json.put("email_community_updates", this.email_community_updates);
            json.put("push_market", this.push_market);
            json.put("push_community_updates", this.push_community_updates);
            json.put("discover_content_global", this.discover_content_global);
            json.put("discover_content_local_de_de", this.discover_content_local_de_de);
            json.put("discover_content_local_de_en", this.discover_content_local_de_en);
            json.put("discover_content_local_es_es", this.discover_content_local_es_es);
            json.put("discover_content_local_es_en", this.discover_content_local_es_en);
            json.put("ab_skip_upload", this.ab_skip_upload);
            json.put("ab_new_home", this.ab_new_home);
        } catch (JSONException e) {
            // Could not properly serialize
        }

        return json;
    }

    /**
     * A null list gives an empty array. Otherwise each element's toJSON result is appended in list
     * order.
     */
    public static JSONArray toJSONArray(ArrayList<Settings> settingsList) {
        JSONArray arr = new JSONArray();

        if (settingsList != null) {
            for (Settings p: settingsList) {
                arr.put(p.toJSON());
            }
        }

        return arr;
    }

    /**
     * Entries that are not objects are skipped, so [{...}, true] yields a single Settings.
     */
    public static ArrayList<Settings> fromJSONArray(JSONArray json) {
        ArrayList<Settings> settingsList = new ArrayList<Settings>();

        if (json == null || json.length() < 1) {
            return settingsList;
        }

        int l = json.length();
        for (int i = 0; i < l; i++) {
            JSONObject settingsJson = json.optJSONObject(i);

            if (settingsJson != null) {
                settingsList.add(new Settings(settingsJson));
            }
        }

        return settingsList;
    }

    /**
     * Gives the same result as the constructor, including all-false flags for a null argument.
     */
    public static Settings fromJSON(JSONObject json) {
        return new Settings(json);
    }

}
