/*
 * Sends OAuth credentials for one social service to the account's socialMedia path, then stores
 * the service object in the account. The integer type picks both the path segment through
 * Tools.serviceName and the slot passed to putService, so the same value must describe the same
 * service in both places. Nothing changes locally at start; the account is updated only in
 * onSuccess.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Service;
import com.obvitro.util.Powder;

public class PostOauthServiceKeysTask extends ObviTroTask {
    @Powder
    public Service service;
    @Powder
    public int type;
    @Powder
    public String oauth_token;
    @Powder
    public String oauth_token_secret;
    @Powder
    public String service_user_id;
    @Powder
    public String service_screen_name;
    @Powder
    public boolean followTwitter;

    public PostOauthServiceKeysTask() {
        // empty for powder
    }

    public PostOauthServiceKeysTask(Service service, int type, String oauth_token, String oauth_token_secret,
                                    String service_user_id, String service_screen_name, boolean followTwitter) {
        this.service = service;
        this.type = type;
        this.oauth_token = oauth_token;
        this.oauth_token_secret = oauth_token_secret;
        this.service_user_id = service_user_id;
        this.service_screen_name = service_screen_name;
        this.followTwitter = followTwitter;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Runs after super.onSuccess, so the service is never registered locally for a request
        // that did not succeed.
        AccountUtils.account().putService(type, service);
    }

    @Override
    protected RequestBuilder request() {
        // keys is always "1", and follow is derived from followTwitter. For example, true gives
        // follow=1 and false gives follow=0. All other values are sent as plain form parameters.
        return ObviTro.path("/v2/users/me/socialMedia/"+ Tools.serviceName(type))
                .with(AccountUtils.compactAccount())
                .param("keys", "1")
                .param("oauth_token", oauth_token)
                .param("oauth_token_secret", oauth_token_secret)
                .param("service_user_id", service_user_id)
                .param("service_screen_name", service_screen_name)
                .param("follow", followTwitter ? "1" : "0")
                .post();
    }
}
