package com.cybetor.obvitro.plus.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.tasks.DismissCardTask;
import com.cybetor.obvitro.plus.tasks.SettingsTask;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Settings;

/**
 * Offers the newsletter from a discover card. Subscribing turns the newsletter flag on for the
 * account and dismisses the card; "not now" leaves both as they are.
 * Arguments: "cardId", the card that asked, and "listName", the list it was in.
 */
public class SubscribeNewsletterFragment extends DialogFragment {

    public static final String TAG = "SubscribeNewsletterFragment.TAG";

    private static final String KEY_CARD_ID = "cardId";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.newsletter_subscribe_title)
                .setMessage(R.string.newsletter_subscribe_message)
                .setPositiveButton(R.string.newsletter_subscribe_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscribe();
                    }
                })
                .setNegativeButton(R.string.newsletter_not_now, null)
                .create();
    }

    /**
     * Runs on the positive button only. Setting the flag and dismissing the card are independent
     * of each other.
     */
    private void subscribe() {
        final Account account = AccountUtils.account();
        // Without a signed-in account or its settings the flag is left alone, but the card is
        // still dismissed.
        if (account != null && account.settings != null) {
            Settings in = account.settings;
            // The JSON round trip gives a separate object, so changing out leaves in as it was.
            // SettingsTask gets both the old and the new settings.
            Settings out = Settings.fromJSON(in.toJSON());
            out.email_newsletter = true;
            new SettingsTask(in, out).start();
        }

        // With no arguments or an empty card id there is nothing to dismiss.
        final String cardId = getArguments() != null ? getArguments().getString(KEY_CARD_ID) : null;
        if (!TextUtils.isEmpty(cardId)) {
            new DismissCardTask(cardId).start();
        }
    }
}
