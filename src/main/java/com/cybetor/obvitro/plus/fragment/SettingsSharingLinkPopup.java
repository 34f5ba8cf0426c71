/*
 * Builds a two-field form in code inside an AlertDialog and passes the entered name and password
 * to the LoginFactory login for the service type kept in the arguments. Results arrive as
 * LoginTask.State events on the LoginFactory bus, which the fragment listens to only between
 * onStart and onStop. serviceLabel is also used by the unlink popup to title its dialog.
 */
package com.cybetor.obvitro.plus.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Links a social service that signs in with user name and password (xAuth). The dialog stays open
 * while the login runs: it closes once the service is linked and shows a toast when linking fails.
 */
public class SettingsSharingLinkPopup extends DialogFragment {

    private static final String KEY_TYPE = "SettingsSharingLinkPopup.key.type";

    private int type;
    private EditText username;
    private EditText password;

    /**
     * The type goes into the arguments, which survive fragment recreation, so onCreateDialog reads
     * it back from there.
     */
    public static SettingsSharingLinkPopup get(int serviceType) {
        SettingsSharingLinkPopup popup = new SettingsSharingLinkPopup();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, serviceType);
        popup.setArguments(args);
        return popup;
    }

    public static String TAG(int serviceType) {
        return "SettingsSharingLinkPopup.TAG." + serviceType;
    }

    /**
     * The service's name as shown to the user, e.g. "Tumblr".
     */
    static String serviceLabel(int serviceType) {
        String name = Tools.serviceName(serviceType);
        // Only the first letter is upper-cased, using English rules so the device language doesn't
        // change the result. A null or empty name gives an empty label instead of failing in
        // substring.
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = requireArguments().getInt(KEY_TYPE);

        // Converts 24 dp to pixels. At density 2.0 this gives 48 px at the sides, 24 px at the top
        // and none at the bottom.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding / 2, padding, 0);

        username = new EditText(requireContext());
        username.setHint(R.string.sharing_link_username);
        username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(username);

        password = new EditText(requireContext());
        password.setHint(R.string.sharing_link_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(password);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.sharing_link_title, serviceLabel(type)))
                .setView(form)
                .setPositiveButton(R.string.settings_service_connect, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // the positive button logs in without closing the dialog; the login result closes it
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // AlertDialog creates its buttons only when shown, so the listener is swapped
                // here. Replacing it removes the button's default dismiss.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        login();
                    }
                });
            }
        });
        return dialog;
    }

    private void login() {
        String uname = username.getText().toString().trim();
        String pass = password.getText().toString();
        // The name is trimmed but the password is not. If either is empty, no login starts and the
        // dialog stays open without a message.
        if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pass)) return;
        LoginFactory.get(type).login(uname, pass);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginFactory.getBus().register(this);
    }

    @Override
    public void onStop() {
        LoginFactory.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onLoginState(LoginTask.State state) {
        // The bus is shared by all services, so events for other types are ignored. States other
        // than logged and fail change nothing here.
        if (state.type != type) return;
        if (state.state == LoginTask.STATE_LOGGED) {
            dismissAllowingStateLoss();
        } else if (state.state == LoginTask.STATE_FAIL) {
            // The fragment may already be detached when the event comes, in which case the toast
            // is skipped.
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.ConnectServices_toast_login_fail, Toast.LENGTH_LONG).show();
            }
        }
    }
}
