/*
 * Shows a confirmation AlertDialog for the service type held in its arguments. Confirming starts a
 * RemoveSocialMediaTask for that type, while cancelling or dismissing does nothing. The title
 * reuses SettingsSharingLinkPopup.serviceLabel, so both dialogs name the service the same way.
 */
package com.cybetor.obvitro.plus.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.tasks.RemoveSocialMediaTask;

/**
 * Asks to confirm disconnecting a linked social service (one of the Account.SOCIAL_SERVICE_TYPE_*
 * values) and disconnects it on confirm.
 */
public class SettingsSharingUnlinkPopup extends DialogFragment {

    private static final String KEY_TYPE = "SettingsSharingUnlinkPopup.key.type";

    /**
     * The type is stored in the arguments so onCreateDialog can still read it after the fragment
     * is recreated.
     */
    public static SettingsSharingUnlinkPopup get(int serviceType) {
        SettingsSharingUnlinkPopup popup = new SettingsSharingUnlinkPopup();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, serviceType);
        popup.setArguments(args);
        return popup;
    }

    /**
     * One tag per service, so popups for different services don't replace each other.
     */
    public static String TAG(int serviceType) {
        return "SettingsSharingUnlinkPopup.TAG." + serviceType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int type = requireArguments().getInt(KEY_TYPE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.sharing_unlink_title, SettingsSharingLinkPopup.serviceLabel(type)))
                .setPositiveButton(R.string.sharing_unlink_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is only started, not awaited, so the dialog closes right away
                        // whatever the outcome of the task.
                        new RemoveSocialMediaTask(type).start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
