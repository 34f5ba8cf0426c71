/*
 * Decides on each app launch whether to ask for a rating, and runs the three-option dialog.
 * onAppOpen counts launches in private preferences, first moving older data over once. It shows
 * the dialog on launch 10 and then every 7th launch, and from the third showing on it uses version
 * 2, which relabels the third option. Option 1 opens the store listing. Option 2 writes a feedback
 * e-mail carrying a device-info attachment. Option 3 closes the dialog. The first two options, and
 * option 3 in version 2, turn the prompt off for good. Each choice is sent as a Track event.
 */
package com.cybetor.obvitro.plus.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.deviceinfo.DeviceInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppRateDialog extends DialogFragment implements View.OnClickListener {

    private static final String PREF = "apprater";
    private static final String KEY_SHOW_DIAG = "show_diag";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_SHOWS_COUNT = "shows_count";
    private static final String KEY_VERSION = "AppRateDialog.key.version";
    private static final String KEY_IMPORT_PREV = "import";

    /**
     * FIRST_SHOW is the launch of the first prompt, REPEAT_SHOW the gap between prompts, and
     * VERSION_CHANGE the showing from which version 2 is used.
     */
    private static final int FIRST_SHOW = 10;
    private static final int REPEAT_SHOW = 7;
    private static final int VERSION_CHANGE = 3;

    private static final String TAG = "AppRateDialog.TAG";
    private static final int REQ_CODE = 625;
    /**
     * Both request codes dismiss the dialog when their result arrives; only REQ_CODE, the feedback
     * chooser, also shows the thank-you advice.
     */
    private static final int REQ_CODE_NO_CARE = 2675;

    private int version;


    /**
     * @return true - the dialog is shown, false - dialog is not shown
     */
    public static boolean onAppOpen(FragmentActivity activity) {
        final SharedPreferences pref = activity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The default of true makes the migration run on the first call; importPrevAppRaterData
        // then stores false.
        boolean importPrev = pref.getBoolean(KEY_IMPORT_PREV, true);
        if (importPrev) importPrevAppRaterData(pref);
        boolean showDiag = pref.getBoolean(KEY_SHOW_DIAG, true);
        if (showDiag) {
            // get launch count
            int launchCount = pref.getInt(KEY_LAUNCH_COUNT, 0) + 1;
            // commit writes synchronously, so the count is saved before the dialog is shown.
            pref.edit().putInt(KEY_LAUNCH_COUNT, launchCount).commit();
            // For launch 10, (10-10)%7 is 0, so it shows; launches 17 and 24 also show. Launch 3
            // gives -7%7, which is 0 in Java, so the launchCount >= FIRST_SHOW test is what keeps
            // it out.
            if ((launchCount - FIRST_SHOW) % REPEAT_SHOW == 0 && launchCount >= FIRST_SHOW) {
                int showsCount = pref.getInt(KEY_SHOWS_COUNT, 0) + 1;
                pref.edit().putInt(KEY_SHOWS_COUNT, showsCount).commit();
                // show dialog
                AppRateDialog dial = new AppRateDialog();
                Bundle args = new Bundle();
                // Showings 1 and 2 (launches 10 and 17) use version 1; showing 3 (launch 24)
                // onward uses version 2.
                args.putInt(KEY_VERSION, showsCount >= VERSION_CHANGE ? 2 : 1);
                dial.setArguments(args);
                dial.show(activity.getSupportFragmentManager(), TAG);
                return true;
            }
        }
        return false;
    }

    private static void importPrevAppRaterData(SharedPreferences pref) {
        // The old flag is read before clear(), which wipes every key in this file, counters
        // included.
        boolean dontshowagain = pref.getBoolean("dontshowagain", false);
        pref.edit()
                .clear()
                .putBoolean(KEY_SHOW_DIAG, !dontshowagain)
                .putBoolean(KEY_IMPORT_PREV, false)
                .commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE || requestCode == REQ_CODE_NO_CARE) {
            if (requestCode == REQ_CODE)
                Advice.Meissner().says(R.string.we_care_a_lot);
            dismiss();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apprate_dialog, container, false);
        view.findViewById(R.id.option1).setOnClickListener(AppRateDialog.this);
        view.findViewById(R.id.option2).setOnClickListener(AppRateDialog.this);
        view.findViewById(R.id.option3).setOnClickListener(AppRateDialog.this);
        if (DeviceInfo.get(view).isAmazon){
            String str = getString(R.string.rate_us_on_app_store, "Amazon Appstore");
            ((TextView) view.findViewById(R.id.option1)).setText(str);
        }
        // Needs the arguments set in onAppOpen; a dialog built any other way has none.
        version = getArguments().getInt(KEY_VERSION);
        if (version == 2) ((TextView) view.findViewById(R.id.option3)).setText(R.string.dont_love_obvitro);
        return view;
    }

    @Override
    public void onClick(View v) {
        String event = null;

        switch (v.getId()) {
            case R.id.option1:
                // The prompt is turned off before the store is launched, so it stays off even if
                // no store app opens.
                dontShowAgain();
                // An ActivityNotFoundException is swallowed; the dialog is dismissed only when
                // onActivityResult receives REQ_CODE_NO_CARE.
                try {
                    startActivityForResult(
                DeviceInfo.get(v).isAmazon
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.cybetor.obvitro.plus"))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cybetor.obvitro.plus"))
                , REQ_CODE_NO_CARE);
                } catch (ActivityNotFoundException anfe) {
                    // then noop...
                }
                event = "rate_app";
                break;
            case R.id.option2:
                dontShowAgain();

                event = "feedback";
                Intent emailIntent;

                emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_feedback_subject) + Tools.getVersion());
                // If the attachment fails, the error is logged and the e-mail goes out without it.
                try {
                    Uri uri = generateEmailAttachment();
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving mail app read the FileProvider content URI.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IOException e) {
                    Log.e(this, "Failed to create e-mail attachment for user feedback.", e);
                }

                startActivityForResult(
                        Tools.testIntent(
                                Intent.createChooser(emailIntent, getResources().getString(R.string.Settings_Feedback)), emailIntent)
                        , REQ_CODE
                );
                break;
            case R.id.option3:
                // In version 2 the third option opts out for good; in version 1 it means "not now"
                // and leaves the prompt on.
                if (version == 2){
                    dontShowAgain();
                    event = "no_love";
                } else {
                    event = "not_now";
                }
                dismiss();
                break;
        }

        if (event != null)
            new Track.Event("rate the app").param("action", event).send();
    }

    private void dontShowAgain() {
        getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_DIAG, false).commit();
    }

    private Uri generateEmailAttachment() throws IOException {
        Context ctx = getActivity();
        // Overwrites data.dat in the external cache directory, which the FileProvider authority
        // below must be set up to serve.
        final File attachment = new File(ctx.getExternalCacheDir(), "data.dat");

        if (attachment.exists())
            attachment.delete();

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(attachment));
            writer.write("user_id: ");
            writer.write(App.the().account().user.id);
            writer.write("\n");

            writer.write("timestamp: ");
            writer.write(Long.toString(System.currentTimeMillis()));
            writer.write("\n");

            writer.write("app_version: ");
            writer.write(Tools.getVersion());
            writer.write("\n");

            writer.write("connection_type: ");
            writer.write(getConnectionType());
            writer.write("\n");

            writer.write("device_version: ");
            writer.write(Build.VERSION.RELEASE);
            writer.write("\n");

            writer.write("device: Android\n");

            writer.write("device_manufacturer: ");
            writer.write(Build.MANUFACTURER);
            writer.write("\n");

            writer.write("device_model: ");
            writer.write(Build.MODEL);
            writer.write("\n");
        } finally {
            // If the FileWriter constructor throws, writer is null; the NullPointerException from
            // flush is caught here, so the first IOException still reaches the caller.
            try {
                writer.flush();
                writer.close();
            } catch (Exception e) {
            }
        }

        return FileProvider.getUriForFile(ctx, "com.cybetor.obvitro.plus.fileprovider", attachment);
    }

    private String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null value means no active network, giving "unavailable". Any active non-Wi-Fi network
        // is reported as "mobile".
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }

        return "unavailable";
    }

}
