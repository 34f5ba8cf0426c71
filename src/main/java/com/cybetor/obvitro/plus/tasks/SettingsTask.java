/*
 * Sends the user's notification and content flags to the server only when they differ from a
 * baseline. start compares in and out over FLAGS and returns without calling super.start when they
 * match, so no request is made. Otherwise out is saved to the account first, then the task starts,
 * and request posts every non-empty flag as "1" or "0".
 */
package com.cybetor.obvitro.plus.tasks;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Settings;
import com.obvitro.util.Powder;

import org.json.JSONObject;

public class SettingsTask extends ObviTroTask {
    // empty strings are skipped
    public final static String[] FLAGS = {"push_photo_like", "push_photo_comment", "push_user_follower",
            "push_user_joined", "push_photo_comment_mention", "push_community_updates",
            "email_photo_like", "email_photo_comment", "email_user_follower",
            "email_user_joined", "email_photo_comment_mention", "email_weekly_newsletter",
            "email_newsletter", "email_community_updates", "", "show_nsfw_content", };

    /**
     * in is only the baseline for comparison; out is what gets saved to the account and sent.
     */
    @Powder
    Settings in, out;

    public SettingsTask() {
        // empty for powder
    }

    public SettingsTask(Settings in, Settings out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public void start() {
        // only arrange for obvitro to get the new settings if
        // settings don't equal
        if (!settingsHasChanged()) return;
        // save all settings as they were changed in ui
        AccountUtils.account().settings = out;
        // Saved before the request runs, so the local account keeps the new values whatever the
        // server answers.
        AccountUtils.account().save();
        // trigger task start as normal
        super.start();
    }

    @Override
    protected RequestBuilder request() {
        JSONObject outJson = out.toJSON();
        RequestBuilder rb = ObviTro.path("/v2/users/me/flags")
                .with(AccountUtils.compactAccount())
                .post();
        for (int i = 0; i < FLAGS.length; i++) {
            String flag = FLAGS[i];
            if (TextUtils.isEmpty(flag)) continue;
            // optBoolean returns false for a missing or non-boolean key, so such a flag is sent as
            // "0".
            rb.param(flag, outJson.optBoolean(flag) ? "1" : "0");
        }
        return rb;
    }

    private boolean settingsHasChanged() {
        JSONObject inJson = in.toJSON();
        JSONObject outJson = out.toJSON();
        for (int i = 0; i < FLAGS.length; i++) {
            String flag = FLAGS[i];
            if (TextUtils.isEmpty(flag)) continue;
            // For example, if push_photo_like is true in in and false in out, this returns true at
            // the first flag. A flag missing from both reads as false on both sides and counts as
            // unchanged.
            if (inJson.optBoolean(flag) != outJson.optBoolean(flag)) return true;
        }
        return false;
    }
}
