/*
 * Keeps the signed-in account of the "obvitro" type and converts it between three forms: the API
 * login response (fromAPI), the stored JSON (toJSON and fromJSON(Account, JSONObject)), and the
 * copies written by save. fromAPI merges into an existing instance and keeps old values for absent
 * keys, while fromJSON gives each field here a default when its key is absent. The service helpers
 * read or change the services object, and putService and deactivateService then call save, so
 * their changes are persisted at once. isServiceConnected is static and checks the account held by
 * AccountUtils, not the instance it is called on.
 */
package com.obvitro.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.obvitro.base.App;
import com.obvitro.base.UtilsKt;
import com.obvitro.mjolnir.PathDeclutter;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account stored under the "obvitro" type, adding the profile, news settings, linked services and
 * seller data to the base account fields.
 */
public class Account extends ObviTro.Account {

    /**
     * Type key set on every instance by the constructor and passed to registerAccountType by
     * register.
     */
    public static final String TYPE = "obvitro";

    /**
     * Status strings compared against each service's status; only SERVICE_STATUS_ACTIVE counts as
     * connected, and deactivateService writes SERVICE_STATUS_INACTIVE.
     */
    public static final String SERVICE_STATUS_ACTIVE = "active";
    public static final String SERVICE_STATUS_INACTIVE = "inactive";

    /**
     * Service keys taken by isServiceConnected, putService and deactivateService; NONE matches no
     * case in any of them, so it reads as not connected and changes no service.
     */
    public static final int SOCIAL_SERVICE_TYPE_NONE = 0;
    public static final int SOCIAL_SERVICE_TYPE_FACEBOOK = 1;
    public static final int SOCIAL_SERVICE_TYPE_TWITTER = 2;
    public static final int SOCIAL_SERVICE_TYPE_TUMBLR = 4;
    public static final int SOCIAL_SERVICE_TYPE_FLICKR = 5;
    public static final int SOCIAL_SERVICE_TYPE_FOURSQUARE = 6;
    public static final int SOCIAL_SERVICE_TYPE_GOOGLE = 7;
    public static final int SOCIAL_SERVICE_TYPE_WECHAT_MOMENTS = 8;
    public static final int SOCIAL_SERVICE_TYPE_WECHAT = 9;
    public static final int SOCIAL_SERVICE_TYPE_WEIBO = 10;


    /**
     * Read only from stored JSON, defaulting to 0; fromAPI never sets it.
     */
    public int totalNews;

    public String email;

    public Settings settings;
    public Services services;

    public boolean isNew;

    /**
     * Starts as VERSION; this class's toJSON and fromJSON don't read or write it.
     */
    public String version = VERSION;

    /**
     * Kept inside the "settings" JSON object rather than at the top level, both by toJSON and by
     * fromJSON.
     */
    public boolean acceptedUmboTos;

    public SellerData sellerData;

    /**
     * Sets type, so instances made by fromJSON and fromAPI carry TYPE too.
     */
    public Account() {
        super();
        type = TYPE;
    }

    public static final String VERSION = "2.3.1";

    public static void register() {
        registerAccountType(TYPE, Account.class);
    }

    public static Account fromJSON(JSONObject json) {
        return fromJSON(new Account(), json);
    }

    /**
     * Merges an API response into account, or into a new one when account is null, and returns it.
     * Top-level access_token and new keep their current values when absent; everything else comes
     * from the "user" object and is only touched when that object exists.
     */
    public static Account fromAPI(JSONObject json, Account account) {
        if (account == null) {
            account = new Account();
        }
        account.accessToken = json.optString("access_token", account.accessToken);
        account.isNew = json.optBoolean("new", account.isNew);

        if (json.has("user")) {
            account.user = User.fromJSON(new PathDeclutter("user").jsonObject(json));
            account.id = account.user.id;
        }

        // settings is replaced only when user.newsSettings exists, so an older settings object
        // survives a response without it.
        if (json.has("user") && json.optJSONObject("user").has("newsSettings")) {
            account.settings = Settings.fromJSON(new PathDeclutter("user.newsSettings").jsonObject(json));
        }

        if (json.has("user") && json.optJSONObject("user").has("services")) {
            account.services = Services.fromJSON(new PathDeclutter("user.services").jsonObject(json));
        }

        // verified is set only when the seller data parsed to non-null, and only the value "1"
        // gives true; for example "verified":"0" or a missing key gives false.
        if (json.has("user") && json.optJSONObject("user").has("sellerData")) {
            JSONObject sellerDataJson = new PathDeclutter("user.sellerData").jsonObject(json);
            if (sellerDataJson != null) {
                account.sellerData = SellerData.fromJSON(sellerDataJson);
            }

            if (account.sellerData != null) {
                account.sellerData.verified = sellerDataJson != null && sellerDataJson.optString("verified", "").equals("1");
            }
        }

        // getBoolean throws when accepted_umbo_tos is missing or can't be read as a boolean; the
        // catch then leaves the earlier value of acceptedUmboTos in place.
        if(json.has("user") && json.optJSONObject("user").has("newsSettings")) {
            try {
                account.acceptedUmboTos = json.optJSONObject("user").getJSONObject("newsSettings").getBoolean("accepted_umbo_tos");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // email keeps its current value when the user object has no email key.
        if(json.has("user")) {
            account.email = json.optJSONObject("user").optString("email", account.email);
        }

        return account;
    }

    /**
     * Writes this class's fields into json and then hands it to the base toJSON for the shared
     * fields. With no settings object, an empty one is made just to carry accepted_umbo_tos.
     */
    @Override
    public JSONObject toJSON(JSONObject json) throws JSONException {
        json.put("new", isNew);
        JSONObject settings = this.settings != null ? this.settings.toJSON() : new JSONObject();
        {
            settings.put("accepted_umbo_tos", acceptedUmboTos);
        }
        json.put("settings", settings);
        // Putting null removes the "services" key, so fromJSON later passes null to
        // Services.fromJSON.
        json.put("services", services != null ? services.toJSON() : null);
        json.put("email", email);
        json.put("totalNews", totalNews);
        if (sellerData != null) {
            json.put("sellerData", sellerData.toJSON());
        }
        return super.toJSON(json);
    }

    /**
     * Fills account from stored JSON: base fields first through ObviTro.Account.fromJSON, then the
     * fields here, each with a default when its key is absent (isNew false, email "", totalNews 0,
     * sellerData null).
     */
    public static Account fromJSON(Account account, JSONObject json) {
        ObviTro.Account.fromJSON(account, json);

        account.isNew = json.optBoolean("new");
        account.settings = Settings.fromJSON(json.optJSONObject("settings"));
        account.services = Services.fromJSON(json.optJSONObject("services"));
        account.email = json.optString("email", "");
        account.totalNews = json.optInt("totalNews", 0);
        account.sellerData = json.has("sellerData") ? SellerData.fromJSON(json.optJSONObject("sellerData")) : null;

        // With no settings object, acceptedUmboTos keeps the value account already had, which is
        // false for a new Account.
        if(json.optJSONObject("settings") != null) {
            account.acceptedUmboTos = json.optJSONObject("settings").optBoolean("accepted_umbo_tos", false);
        }

        return account;
    }

    /**
     * Persists this account three ways, in this order: through the inherited save with a
     * one-element set, through AccountUtils.saveAccountToKryo, and by handing user to
     * UserStorage.retain.
     */
    @Override
    public void save(Context context) {
        HashSet<com.obvitro.mjolnir.Account> set = new HashSet<>();
        set.add(this);
        save(context, set);
        AccountUtils.saveAccountToKryo(this);
        UserStorage.getInstance().retain(user);
    }

    /**
     * True when settings exist and at least one of the five push flags is on; null settings count
     * as push disabled.
     */
    public boolean isPushEnabled() {
        return settings == null ? false : settings.push_photo_like || settings.push_photo_comment ||
                settings.push_user_follower || settings.push_user_joined || settings.push_photo_comment_mention;
    }

    /**
     * True when the access token is null or empty, or when there is no user.
     */
    public boolean isCrazy() {
        return TextUtils.isEmpty(accessToken) || user == null;
    }

    /**
     * True only when a user is present and displayName() is non-empty.
     */
    public boolean isCool() {
        return user != null && !TextUtils.isEmpty(displayName());
    }

    @Override
    public String avatarUrl() {
        return user.thumbUrl;
    }

    /**
     * Uses the context from App.the(), so callers without a Context can still save.
     */
    public void save() {
        save(App.the());
    }

    /**
     * A missing services object or service entry throws NullPointerException, which is caught and
     * gives false, as do NONE and any key without a case; for example key 3 matches no case and
     * returns false.
     */
    public static boolean isServiceConnected(int service) {
        if(!AccountUtils.hasAccount()) return false;

        Services services = AccountUtils.account().services;
        try {
            switch (service) {
                case SOCIAL_SERVICE_TYPE_FACEBOOK:
                    return SERVICE_STATUS_ACTIVE.equals(services.facebook.status);
                case SOCIAL_SERVICE_TYPE_TWITTER:
                    return SERVICE_STATUS_ACTIVE.equals(services.twitter.status);
                case SOCIAL_SERVICE_TYPE_FOURSQUARE:
                    return SERVICE_STATUS_ACTIVE.equals(services.foursquare.status);
                case SOCIAL_SERVICE_TYPE_TUMBLR:
                    return SERVICE_STATUS_ACTIVE.equals(services.tumblr.status);
                case SOCIAL_SERVICE_TYPE_FLICKR:
                    return SERVICE_STATUS_ACTIVE.equals(services.flickr.status);
                case SOCIAL_SERVICE_TYPE_GOOGLE:
                    return SERVICE_STATUS_ACTIVE.equals(services.google.status);
                case SOCIAL_SERVICE_TYPE_WECHAT_MOMENTS:
                // The WeChat keys and Weibo don't look at services at all; they report whether the
                // app with that package name is installed.
                case SOCIAL_SERVICE_TYPE_WECHAT: {
                    return UtilsKt.isAppInstalled("com.tencent.mm");
                }
                case SOCIAL_SERVICE_TYPE_WEIBO: {
                    return UtilsKt.isAppInstalled("com.sina.weibo");
                }
            }
        } catch (NullPointerException npe) {
            //ignore
        }

        return false;
    }

    /**
     * Stores data under the given service key and then saves. Facebook needs a FacebookService and
     * the others a Service; a wrong type, a null services object or a key without a case leaves
     * services unchanged, and save still runs.
     */
    public void putService(int service, Object data) {
        try {
        switch (service) {
            case SOCIAL_SERVICE_TYPE_FACEBOOK:
                services.facebook = (FacebookService) data;
                break;
            case SOCIAL_SERVICE_TYPE_TWITTER:
                services.twitter = (Service) data;
                break;
            case SOCIAL_SERVICE_TYPE_FOURSQUARE:
                services.foursquare = (Service) data;
                break;
            case SOCIAL_SERVICE_TYPE_TUMBLR:
                services.tumblr = (Service) data;
                break;
            case SOCIAL_SERVICE_TYPE_FLICKR:
                services.flickr = (Service) data;
                break;
            case SOCIAL_SERVICE_TYPE_GOOGLE:
                services.google = (Service) data;
                break;
        }
        } catch ( Exception e) {
            // ignore these cases as we might try to put something odd
        }

        save();
    }

    /**
     * Replaces the chosen service with a fresh object whose status is inactive, then saves. Keys
     * without a case (NONE, WeChat, Weibo) return before save; a null services object throws, is
     * caught, and save still runs.
     */
    public void deactivateService(int service) {
        Service tmp = new Service();
        tmp.status = SERVICE_STATUS_INACTIVE;

        try {
            switch (service) {
                case SOCIAL_SERVICE_TYPE_FACEBOOK:
                    // Facebook gets its own FacebookService rather than tmp, then
                    // facebookLogoutNow is called on App.delegate(); if services is null the
                    // exception comes first and that call is skipped.
                    services.facebook = new FacebookService();
                    services.facebook.status = SERVICE_STATUS_INACTIVE;
                    App.delegate().facebookLogoutNow();
                    break;
                case SOCIAL_SERVICE_TYPE_TWITTER:
                    services.twitter = tmp;
                    break;
                case SOCIAL_SERVICE_TYPE_FOURSQUARE:
                    services.foursquare = tmp;
                    break;
                case SOCIAL_SERVICE_TYPE_TUMBLR:
                    services.tumblr = tmp;
                    break;
                case SOCIAL_SERVICE_TYPE_FLICKR:
                    services.flickr = tmp;
                    break;
                case SOCIAL_SERVICE_TYPE_GOOGLE:
                    services.google = tmp;
                    break;
                default:
                    return;
            }
        } catch (NullPointerException npe) {
            //ignore
        }

        save();
    }

    /**
     * True only when seller data exists and is marked verified, which fromAPI sets only from a
     * verified value of "1".
     */
    public boolean isMarketEmailVerified() {
        return sellerData != null && sellerData.verified;
    }

    public String accessToken(){
        return accessToken;
    }
}
