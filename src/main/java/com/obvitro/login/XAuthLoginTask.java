/*
 * Signs in with a username and password via xAuth on the background thread, then registers the
 * returned token pair with the backend. Subclasses supply the service type and extract the user id
 * and screen name from the token array.
 */
package com.obvitro.login;

import com.cybetor.obvitro.plus.tasks.PostOauthServiceKeysTask;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Service;
import com.obvitro.utils.Threading;

abstract public class XAuthLoginTask extends LoginTask implements Runnable {

    @Override
    protected void onRequestLogin() {
        // The task itself is the runnable, so run executes on the background thread.
        Threading.BG.post(this);
    }

    public void run() {
        try {
            String[] tokens = ObvitroApiV2.performXAuth(uname, password, type);

            // tokens[0] and tokens[1] are expected to be "oauth_token=…" and
            // "oauth_token_secret=…". The prefixes are stripped to leave the bare values.
            String oauth_token = tokens[0].replace("oauth_token=", "");
            String oauth_token_secret = tokens[1].replace("oauth_token_secret=", "");

            String screenName = getScreenName(tokens);
            String userID = getUserID(tokens);

            Service disregard = new Service();
            disregard.status = "active";
            disregard.nickname = screenName;

            // followObviTro is passed through only on this path. The other login paths pass false.
            new PostOauthServiceKeysTask(disregard, type, oauth_token, oauth_token_secret, userID, screenName, followObviTro).start();
            setState(3);
        } catch (Exception e) {
            Log.e(this, "Failed to authenticate. "+e.getMessage(), e);
            // Any failure, including in the xAuth call, is logged and shown as a decoded message;
            // no state code is set.
            setErrorMessage(Advice.decodeException(e, false));
        }
    }

    abstract String getUserID(String[] tokens);

    abstract String getScreenName(String[] tokens);

    public static class TumblerLoginTask extends XAuthLoginTask {

        @Override
        protected String getUserID(String[] tokens) {
            // Both hooks return null, so the keys are posted with no user id and a null nickname.
            return null;
        }

        @Override
        protected String getScreenName(String[] tokens) {
            return null;
        }

        @Override
        protected int getType() {
            return 4;
        }
    }
}
