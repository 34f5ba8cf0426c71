/*
 * Static helpers that call the backend through the ObviTro request builder and turn the responses
 * into accounts, topics, users or flags. Every method that talks to a server begins with
 * BlackBox.assertInternet. Calls made for the signed-in user attach it with with(app.account()) or
 * AccountUtils.compactAccount(), so they depend on login having stored an account first.
 * performXAuth chains getSocialServiceKeys, Tools.oauthPercentEncode and generateHmacSHA1Signature
 * to sign a third-party token request. socialTypeToString supplies the service names used by
 * getFriends and getSocialServiceKeys.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.errors.ObvitroException;
import com.cybetor.obvitro.plus.geo.GeocodeProvider;
import com.cybetor.obvitro.plus.utils.Base64Coder;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.RequestBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ObvitroApiV2 {

    public static final String RECOMMENDED_PHOTOS_PATH = "/v2/users/recommended/photos";
    public static final String FRIENDS_PHOTOS_PATH = "/v2/users/me/friendsPhotos";

    /**
     * Captured once at class initialization. app.account() is read at each call, so methods see
     * whatever account login last stored.
     */
    private static App app = App.the();

    /**
     * Sends the credentials as a password grant. It stores the parsed account through
     * AccountUtils.setAccount and then saves and returns app.account(), which is the object later
     * calls attach. setAccount must run before save, or the previous account would be saved.
     */
    public static Account login(String public_key, String password) throws Exception{
        BlackBox.assertInternet();
        // On a parse or save failure the cause is logged and rethrown as ObvitroException with only
        // its message.
        JSONObject json = ObviTro.path("/v2/auth/login").param("password",password).param("username", public_key).param("grant_type", "password").post().sync().json();
        try {
            AccountUtils.setAccount(Account.fromAPI(json, null));
            app.account().save();
            return app.account();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ObvitroException(e.getMessage());
        }
    }

    /**
     * Unlike login, this neither stores nor saves the account; the caller gets only the parsed
     * Account. The Facebook token travels as the password and its expiry as fbAccessTokenExpires.
     */
    public static Account facebookLogin(String fb_user_id, String fb_token, long token_expires) throws Exception {
        BlackBox.assertInternet();
        JSONObject json = ObviTro.path("/v2/auth/facebookLogin")
                                .param("password", fb_token)
                                .param("username", fb_user_id)
                                .param("grant_type", "password")
                                .param("fbAccessTokenExpires", token_expires)
                                .param("preinstalled", Tools.preinstallManufacturer())
                                .post()
                                .sync()
                                .json();


        return Account.fromAPI(json, null);
    }

    public static ArrayList<Topic> getTopicsAutoComplete(String keyword) throws Exception {
        BlackBox.assertInternet();
        // The keyword is trimmed before it is sent, so a null keyword throws NullPointerException
        // before any request is made.
        return (ArrayList<Topic>) ObviTro.topics().param("autoComplete", keyword.trim()).sync().listOf(Topic.class);
    }

    public static boolean addCurrentUserFriendWithFollowBack(String tokenFriend, String tokenId) throws Exception {
        BlackBox.assertInternet();
        // Returns true whenever the response parses to a non-null JSON object. The body's content
        // is not checked.
        return ObviTro.path("/v2/users/me/friendToken").with(app.account()).param("token", tokenFriend).param("token_user_id", tokenId).post().sync().json() != null;
    }

    public static ArrayList<User> getFriends(int socialType, Account account) throws Exception {
        BlackBox.assertInternet();
        // Asks for the contacts of the named service with matchContacts=1 and reads the list under
        // "contacts". Each contact's user is copied in order, including a null user as it stands.
        ArrayList<Contact> contacts = (ArrayList<Contact>) ObviTro.path("/v2/users/me/smContacts").param("service",socialTypeToString(socialType)).param("matchContacts", "1").with(account).jsonpath("contacts").sync().listOf(Contact.class);
        ArrayList<User> users = new ArrayList<User>();
        for (Contact contact : contacts) {
            users.add(contact.user);
        }
        return users;
    }

    public static boolean untagPersonFromPhoto(String photoId, String message) throws Exception {
        BlackBox.assertInternet();
        // photoId is concatenated into the path unescaped. The person value is "obvitro:" plus the
        // current user's id, added through paramEncoded.
        return ObviTro.path("/v2/photos/"+photoId+"/people")
                    .paramEncoded("person", "obvitro:"+app.account().user.id)
                    .param("offense", message)
                    .with(app.account())
                    .delete()
                    .sync()
                    .json() != null;
    }

    public static boolean pingServerWithVersionAndUUID() throws Exception{
        BlackBox.assertInternet();
        // Sends the uuid and device pair from deviceAndUUID together with the compact account.
        return ObviTro.path("/v2/auth/ping").params(deviceAndUUID()).with(AccountUtils.compactAccount()).post().sync().json() != null;
    }

    public static boolean registerPush(String registrationId) throws Exception {
        BlackBox.assertInternet();
        // Same identity as the ping, plus gcm=1 and the registration id as device_token.
        return ObviTro.path("/v2/auth/push")
                .with(AccountUtils.compactAccount())
                .param("gcm", "1")
                .param("device_token", registrationId)
                .params(deviceAndUUID())
                .post()
                .sync()
                .json() != null;
    }

    /**
     * Signs an xAuth access-token request with OAuth 1.0 HMAC-SHA1 and returns the raw response
     * split on "&", one "key=value" string per element. Only socialType 2 and 4 set a request
     * builder; any other type leaves xAuthRequest null and the first param call throws
     * NullPointerException.
     */
    public static String[] performXAuth(String username, String password, int socialType) throws Exception {
        BlackBox.assertInternet();
        // Index 0 holds the consumer secret and index 1 the consumer key, as filled by
        // getSocialServiceKeys.
        String[] socialKeys = getSocialServiceKeys(socialType);

        RequestBuilder xAuthRequest  = null;
        String consumerKey = socialKeys[1];
        String consumerSecret = socialKeys[0];

        // only twitter (2) and tumblr (4) support xAuth
        switch (socialType) {
            case 2 : {
                xAuthRequest = new RequestBuilder("https://api.twitter.com", "/oauth/access_token").post();
                break;
            }
            case 4 : {
                xAuthRequest = new RequestBuilder("https://www.tumblr.com", "/oauth/access_token").post();
                break;
            }
            default:{
                break;
            }
        }
        // Unix time in whole seconds: for example, 12345678 ms gives "12345".
        String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis()/1000);
        // 130 random bits written in base 32, at most 26 characters. The same nonce and timestamp
        // are reused in the sent request, as the signature covers them.
        String oauthNonce = new BigInteger(130, new SecureRandom()).toString(32);

        xAuthRequest.param("oauth_consumer_key", consumerKey);
        xAuthRequest.param("oauth_nonce", oauthNonce);
        xAuthRequest.param("oauth_signature_method", "HMAC-SHA1");
        xAuthRequest.param("oauth_timestamp", timestamp);
        xAuthRequest.param("oauth_version", "1.0");
        xAuthRequest.param("x_auth_mode", "client_auth");
        xAuthRequest.param("x_auth_password", password);
        xAuthRequest.param("x_auth_username", username);

        // Builds the OAuth base string: method, encoded URL and encoded parameter string, joined
        // by "&".
        String normalizedURL = "POST"+"&";
        normalizedURL += Tools.oauthPercentEncode(xAuthRequest.toUrl());
        normalizedURL += "&";
        // Each key and value is OAuth percent-encoded and the pairs are joined by "&". The
        // builder has params at this point, so the string is never empty.
        String normalizedParameters = "";
        // OAuth 1.0 signs parameters in sorted key order. They were added above already sorted, so
        // the signature matches only if params keeps that order.
        for (Map.Entry<String, RequestBuilder.StringWrapper> entry : xAuthRequest.params.entrySet()) {
            normalizedParameters += (normalizedParameters.isEmpty() ? "" : "&")
                    + Tools.oauthPercentEncode(entry.getKey()) + "="
                    + Tools.oauthPercentEncode(entry.getValue().value);
        }
        normalizedURL += Tools.oauthPercentEncode(normalizedParameters);
        // The key is the consumer secret followed by "&" with no token secret, since no access
        // token exists yet.
        String signature = generateHmacSHA1Signature(normalizedURL, consumerSecret+"&");

        // A fresh builder carries the same values plus oauth_signature, which could not be part of
        // the string it signs.
        RequestBuilder rb = new RequestBuilder(xAuthRequest.host, xAuthRequest.path).post();
        rb.param("oauth_consumer_key", consumerKey);
        rb.param("oauth_nonce", oauthNonce);
        rb.param("oauth_signature", signature);
        rb.param("oauth_signature_method", "HMAC-SHA1");
        rb.param("oauth_timestamp", timestamp);
        rb.param("oauth_version", "1.0");
        rb.param("x_auth_mode", "client_auth");
        rb.param("x_auth_password", password);
        rb.param("x_auth_username", username);

        String raw = rb.sync().raw();
        // The body is split into "key=value" pieces, for example "a=1&b=2" gives ["a=1", "b=2"].
        // Values are not URL-decoded.
        String[] tokens = raw.split("&");

        return tokens;
    }

    public static void postFacebookKeys(String userId, String oauthToken) throws Exception{
        BlackBox.assertInternet();
        ObviTro.path("/v2/users/me/socialMedia/facebook").with(app.account()).param("service_user_id", userId).param("oauth_token", oauthToken).post().sync().json();
    }

    public static String[] getSocialServiceKeys(int socialType) throws Exception{
        BlackBox.assertInternet();
        String[] socialKeys = new String[2];
        // The response holds an object keyed by the service name. getJSONObject and getString
        // throw JSONException when that object or a key is absent. An unmapped type looks up "".
        JSONObject json = ObviTro.path("/v2/auth/socialServiceKeys").with(app.account()).param("service_name", socialTypeToString(socialType)).sync().json().getJSONObject(socialTypeToString(socialType));
        socialKeys[0] = json.getString("appSecret"); // consumer_secret
        socialKeys[1] = json.getString("appId");     // consumer_key;
        return socialKeys;
    }

    public static String generateHmacSHA1Signature(String baseString, String keyString)throws Exception {
        BlackBox.assertInternet();
        // getBytes uses the platform default charset for both key and message. The 20-byte digest
        // is returned Base64-encoded.
        SecretKeySpec secret = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);
        byte[] digest = mac.doFinal(baseString.getBytes());
        String oAuthDigest = String.valueOf(Base64Coder.encode(digest));

        return oAuthDigest;
    }
    /**
     * Gets city and country code for the given coordinates
     */
    public static HashMap<String, String> cityCountry(String lat, String lon) {
        double _lat, _lon;
        try{
            _lat = Double.parseDouble(lat);
            _lon = Double.parseDouble(lon);
        } catch (Exception ignore) {
            return new HashMap<String, String>();
        }
        return cityCountry(_lat, _lon);
    }

    /**
     * Gets city and country code for the given coordinates
     */
    public static HashMap<String, String> cityCountry(double lat, double lon) {
        // "city" and "cc" are put only when non-empty, so callers must handle either key being
        // absent. A null result from the provider gives an empty map.
        HashMap<String, String> l = new HashMap<String, String>();
        GeocodeProvider.CityCountry cc = GeocodeProvider.get().get(lat, lon, 1);

        if(cc != null){
            String city = cc.city;
            String countryCode = cc.countryCode;
            if(!TextUtils.isEmpty(city)){
                l.put("city",city);
            }
            if(!TextUtils.isEmpty(countryCode)){
                l.put("cc", countryCode);
            }
        }

        return l;
    }

    /**
     * A new map on each call, so callers may add to it.
     */
    public static HashMap<String, String> deviceAndUUID(){
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("uuid", app.getUUID());
        p.put("device", "android");
        return p;
    }

    /**
     * Returns "" when there are no params, otherwise "?" and the pairs joined by "&" in map
     * iteration order. Values flagged as encoded are used verbatim and others are URL-encoded as
     * UTF-8; keys are never encoded. For example, {a: "x y"} gives "?a=x+y".
     */
    public static String combinedParams(RequestBuilder rb) {
        String params = "";
        if (!rb.params.isEmpty()) {
            params += "";
            boolean first = true;
            params +="?";
            for (Map.Entry<String, RequestBuilder.StringWrapper> entry : rb.params.entrySet()) {
                String p = entry.getKey()+"=";
                try {
                    p += entry.getValue().encoded ? entry.getValue().value : URLEncoder.encode(entry.getValue().value, "UTF-8");
                } catch (UnsupportedEncodingException iwontHappen) {}

                if (first) {
                    params += p;
                    first = false;
                } else {
                    params += "&" + p; // bind parameters
                }
            }
        }
        return params;
    }

    /**
     * Only 1, 2, 4, 5 and 6 have names. Any other value, such as 3, gives "".
     */
    public static String socialTypeToString(int socialType){
        String socialTypeString;
        switch (socialType) {
            case 1 : socialTypeString = "facebook"; break;
            case 2 : socialTypeString = "twitter"; break;
            case 6 : socialTypeString = "foursquare"; break;
            case 4 : socialTypeString = "tumblr"; break;
            case 5 : socialTypeString = "flickr"; break;
            default:{ socialTypeString = ""; break; }
        }
        return socialTypeString;
    }
}
