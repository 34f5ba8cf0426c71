/*
 * Runs a browser-based OAuth login inside a WebView in two background steps joined by a UI step.
 * Step1 builds the authorization URL through the subclass's getWebUrl, off the UI thread.
 * Step1_complete, on the UI thread, installs the subclass's WebViewClient, loads that URL and sets
 * state 2. The client watches redirects for the provider's callback. When it sees one, it stores
 * the token values into the shared protected fields, sets state 1 and posts step2. Step2 runs the
 * subclass's beforeStep2 hook, then posts the keys and sets state 3. Any failure in step1 or step2
 * sets state -1.
 */
package com.obvitro.login;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybetor.obvitro.plus.tasks.PostOauthServiceKeysTask;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.RandomUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Service;
import com.obvitro.utils.Threading;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public abstract class WebViewLoginTask extends LoginTask {
    /**
     * Prefix and suffix of the Foursquare authorize URL. The client id is inserted between them.
     * With response_type=token, the token comes back in the redirect's fragment.
     */
    private static final String FOURSQUARE_PT1 = "https://foursquare.com/oauth2/authenticate?client_id=";
    private static final String FOURSQUARE_PT2 = "&response_type=token&redirect_uri=https://www.obvitro.com/settings/page/share/share/foursquare";

    abstract String getWebUrl() throws Exception;

    void beforeStep2() throws Exception {
    }

    abstract WebViewClient getWebViewClient();

    protected String val_oauth_token = null;
    protected String val_oauth_token_secret = null;
    protected String val_service_user_id = null;
    protected String val_service_screen_name = null;

    private String webUrl;

    /**
     * webUrl is cached after the first successful step1. A repeat request skips the network call
     * and reloads the same URL on the calling thread.
     */
    @Override
    protected void onRequestLogin() {
        if (TextUtils.isEmpty(webUrl)) {
            Threading.BG.post(step1);
        } else {
            step1_complete.run();
        }
    }

    private Runnable step1 = new Runnable() {
        public void run() {
            try {
                // The URL is computed on the background thread because getWebUrl may make network
                // calls. It is assigned before step1_complete is posted, so the UI step reads it.
                webUrl = getWebUrl();
                Threading.UI.post(step1_complete);
            } catch (Exception e) {

                if (e instanceof Mjolnir) {
                    Mjolnir me = (Mjolnir) e;
                    Log.e(WebViewLoginTask.this, "Fail to get WebUrl. ErrorCode: " + me.errorCode + "; ServerMessage: " + me.serverMessage, me);
                } else {
                    Log.e(WebViewLoginTask.this, "Fail to get WebUrl", e);
                }

                // Both Mjolnir and other exceptions end in state -1. They differ only in the
                // logged details.
                setState(-1);
            }
        }
    };

    private Runnable step1_complete = new Runnable() {
        public void run() {
            // The WebView is held weakly. If it is gone by the time this runs, the login ends with
            // state -1 instead of loading nothing.
            WebView wv = weakWebview.get();
            if (wv != null) {
                // A new client is installed on every load, so each attempt starts with a fresh
                // posted flag.
                wv.setWebViewClient(getWebViewClient());
                wv.loadUrl(webUrl);
                setState(2);
            } else {
                setState(-1);
            }

        }
    };

    private Runnable step2 = new Runnable() {
        public void run() {
            try {
                // The hook runs first so that subclasses can replace the token fields before they
                // are posted. Flickr exchanges the verifier for an access token secret here.
                beforeStep2();

                Service disregard = new Service();
                disregard.status = "active";

                // type is read from the task, and the follow flag is always false on this path.
                // The Service object only carries status active.
                new PostOauthServiceKeysTask(disregard, type, val_oauth_token, val_oauth_token_secret, val_service_user_id, val_service_screen_name, false).start();
                setState(3);
            } catch (Exception e) {

                if (e instanceof Mjolnir) {
                    Mjolnir me = (Mjolnir) e;
                    Log.e(WebViewLoginTask.this, "Fail to authenticate keys. ErrorCode: " + me.errorCode + "; ServerMessage: " + me.serverMessage, me);
                } else {
                    Log.e(WebViewLoginTask.this, "Fail to authenticate keys.", e);
                }

                setState(-1);
            }
        }
    };

    public static class FoursquareLoginTask extends WebViewLoginTask {
        @Override
        String getWebUrl() throws Exception {
            // Index 1 of the keys for service 6 is used as the client id, matching getType below.
            String clientId = ObvitroApiV2.getSocialServiceKeys(6)[1];
            return FOURSQUARE_PT1 + clientId + FOURSQUARE_PT2;
        }

        @Override
        WebViewClient getWebViewClient() {
            return new FoursquareWebViewClient(this);
        }

        @Override
        int getType() {
            return 6;
        }
    }

    public static class FlickrLoginTask extends WebViewLoginTask {
        /**
         * Set by getWebUrl and read again by beforeStep2. They carry the consumer key, consumer
         * secret and request token between the two steps of one login.
         */
        private String apiKey;
        private String sharedSecret;
        private String oauth_token;
        private String oauth_token_secret;

        @Override
        String getWebUrl() throws Exception {
            BlackBox.assertInternet(); // this will throw if no connection

            // For service 5, index 1 is the consumer key and index 0 is the shared secret.
            String[] keys = ObvitroApiV2.getSocialServiceKeys(5);
            apiKey = keys[1];
            sharedSecret = keys[0];

            // this stuff is for the step1 server call
            RequestBuilder rb =
                    new RequestBuilder("https://www.flickr.com", "/services/oauth/request_token")
                            .get()
                            .param("oauth_callback", "http//www.obvitro.com")
                            .param("oauth_consumer_key", apiKey)
                            .param("oauth_nonce", RandomUtils.generateRandomToken(24))
                            .param("oauth_signature_method", "HMAC-SHA1")
                            .param("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000))
                            .param("oauth_version", "1.0");
            // The OAuth base string is the method, "&", then the encoded URL. The encoded "?"
            // before the first parameter is turned into "&", which splits the base URL from the
            // parameter string.
            String hashBase = "GET&" + Tools.oauthPercentEncode(rb.toUrl()).replace("%3Foauth_callback", "&oauth_callback");
            // No token secret exists yet, so the signing key is the shared secret followed by an
            // empty token secret after "&".
            String hash = ObvitroApiV2.generateHmacSHA1Signature(hashBase, sharedSecret+"&");
            rb.param("oauth_signature", hash);

            // now we really execute step1
            String response = rb.sync().raw();
            // The form-encoded response is split on "&" into name=value pairs, for example
            // "oauth_callback_confirmed=true", "oauth_token=T" and "oauth_token_secret=S".
            String[] parts = response.split("&");

            String oauth_callback_confirmed = getParameter(parts, "oauth_callback_confirmed");
            oauth_token = getParameter(parts, "oauth_token");
            oauth_token_secret = getParameter(parts, "oauth_token_secret");

            String webUrl;
            // Only a literal "true" yields the authorize URL. Anything else throws, which step1
            // turns into state -1.
            if("true".equals(oauth_callback_confirmed)) {
                // answer from GET request.
                webUrl = "https://www.flickr.com/services/oauth/authorize?perms=write&oauth_token=" + oauth_token;
            } else {
                throw new RuntimeException("Failed to authenticate user");
            }

            return webUrl;
        }

        @Override
        void beforeStep2() throws Exception {
            BlackBox.assertInternet(); // this will throw if no connection

            // At this point val_oauth_token_secret still holds the second value taken from the
            // redirect URL, and it is sent here as oauth_verifier.
            RequestBuilder rb =
                    new RequestBuilder("https://www.flickr.com", "/services/oauth/access_token")
                            .get()
                            .param("oauth_consumer_key", apiKey)
                            .param("oauth_nonce", RandomUtils.generateRandomToken(24))
                            .param("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000))
                            .param("oauth_token", oauth_token)
                            .param("oauth_signature_method", "HMAC-SHA1")
                            .param("oauth_verifier", this.val_oauth_token_secret)
                            .param("oauth_version", "1.0");
            // Here the first parameter is oauth_consumer_key, so that is the encoded "?" segment
            // replaced to form the base string.
            String hashBase = "POST&" + Tools.oauthPercentEncode(rb.toUrl()).replace("%3Foauth_consumer_key", "&oauth_consumer_key");
            // Signed with the shared secret plus the request token secret saved in getWebUrl.
            String hash = ObvitroApiV2.generateHmacSHA1Signature(hashBase, sharedSecret + "&" + oauth_token_secret);
            // The URL and signature are built first, and only then is the request switched to
            // POST, matching the POST method used in the base string.
            rb.post().param("oauth_signature", hash);

            String[] parts = rb.sync().raw().split("&");

            // The verifier in this field is replaced by the access token secret. val_oauth_token
            // keeps the token taken from the redirect, and step2 posts that pair.
            this.val_oauth_token_secret = getParameter(parts, "oauth_token_secret");
            // The user id arrives URL-encoded and is decoded as UTF-8 before being stored.
            this.val_service_user_id = URLDecoder.decode(getParameter(parts, "user_nsid"), "UTF-8");
            this.val_service_screen_name = getParameter(parts, "username");
        }

        private String getParameter(String[] parts, String paramName) throws IllegalArgumentException {
            for (String s : parts) {
                // Returns the first part that starts with the name, with "name=" removed. For
                // example, "oauth_token" against ["oauth_token=T", …] gives "T". No match throws
                // IllegalArgumentException.
                if (s.startsWith(paramName)) {
                    return s.replace(paramName + "=", "");
                }
            }
            throw new IllegalArgumentException("Failed to authenticate user");
        }

        @Override
        WebViewClient getWebViewClient() {
            return new FlickrWebViewClient(this);
        }

        @Override
        int getType() {
            return 5;
        }
    }

    // clients

    private abstract static class Client extends WebViewClient {
        final WeakReference<WebViewLoginTask> weakTask;
        /**
         * Guards against a redirect being seen more than once, so step2 is posted at most once per
         * client.
         */
        private boolean posted = false;

        Client(WebViewLoginTask task) {
            this.weakTask = new WeakReference<WebViewLoginTask>(task);
        }

        void receiveWebViewParameters(String value_1, String value_2) {
            WebViewLoginTask task = weakTask.get();

            // If the task was collected, the callback is dropped without marking it posted.
            if (task == null) {
                return;
            }

            if (posted) {
                return;
            } else {
                posted = true;
            }

            // The fields are written before step2 is posted, so step2 reads these values on the
            // background thread.
            task.val_oauth_token = value_1;
            task.val_oauth_token_secret = value_2;

            task.setState(1);
            Threading.BG.post(task.step2);
        }
    }

    private static class FlickrWebViewClient extends Client {
        protected FlickrWebViewClient(WebViewLoginTask task) {
            super(task);
        }

        /**
         * Method for the step2 web page
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // step2
            // Only the callback redirect to the obvitro host carrying an oauth_token query
            // parameter is intercepted. Any other URL loads normally because false is returned.
            if (url.contains("www.obvitro.com") && url.indexOf("?oauth_token=") > -1) {

                String[] parts = url.split("&");
                // Exactly two "&"-separated parts are required. For example,
                // "…?oauth_token=T&oauth_verifier=V" gives value_1 "T" and value_2 "V", each taken
                // after the first "=".
                if (parts.length == 2) {
                    String value_1 = parts[0].substring(parts[0].indexOf("=") + 1);
                    String value_2 = parts[1].substring(parts[1].indexOf("=") + 1);
                    receiveWebViewParameters(value_1, value_2);
                    // Returning true stops the WebView from loading the callback page.
                    return true;
                }
            }
            return false;
        }
    }

    private class FoursquareWebViewClient extends Client {
        /**
         * Creates a new instance of the WebViewClient
         *
         * @param wvlt WebViewLoginTask
         */
        FoursquareWebViewClient(WebViewLoginTask wvlt) {
            super(wvlt);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is set after the WebView is pointed to foursquare's login page:
            // https://foursquare.com/oauth2/authenticate?client_id=
            // FOURSQUARE_CLIENT_ID&response_type=token&redirect_uri=
            // https://www.obvitro.com/settings/page/share/share/foursquare
            int index = url.indexOf("#access_token=");

            // Everything after "#access_token=" to the end of the URL is taken as the token. For
            // example, "…/foursquare#access_token=abc" gives "abc", and the second value is null.
            if (index > -1) {
                receiveWebViewParameters(url.substring(index + "#access_token=".length(), url.length()), null);
                return true;
            }

            return false;
        }
    }
}
