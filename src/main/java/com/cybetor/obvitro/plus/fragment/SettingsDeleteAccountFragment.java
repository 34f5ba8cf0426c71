package com.cybetor.obvitro.plus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.tasks.DeleteUserTask;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Account;
import com.obvitro.utils.Threading;

/**
 * Asks to confirm deleting the account. On confirm the user is signed out at once and the app's
 * data cleared; then the deletion is sent with the account taken beforehand (the task keeps its own
 * copy of it).
 */
public class SettingsDeleteAccountFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_account_title)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.settings_account_delete_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void deleteAccount() {
        final Account account = AccountUtils.account();
        // With nobody signed in nothing is deleted.
        if (account == null) return;

        // Same id rule as AccountUtils.isSelf.
        final String userId = account.user != null ? account.user.id : account.id;
        // Built before setAccount(null), because compactAccount() returns null once the account is
        // forgotten.
        final DeleteUserTask task = new DeleteUserTask(AccountUtils.compactAccount(), userId);

        // forget the account before starting over, so the start screen sees nobody signed in
        AccountUtils.setAccount(null);
        final Activity activity = getActivity();
        if (activity != null) {
            // Without an activity the account is still forgotten and the deletion still sent.
            Tools.byeByeMitte(activity);
        }
        // the background thread runs the clear first, so it can't wipe the task's waiting crate
        Threading.BG.post("DeleteUserTask, start", new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
    }
}
