package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.Start;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.tasks.LogoutTask;
import com.cybetor.obvitro.plus.utils.ClearAppData;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.utils.Threading;

import java.util.Arrays;
import java.util.List;

/**
 * The main settings screen: the settings pages, feedback by e-mail and logging out. Positions in
 * the list map directly to the cases in onItemClick.
 */
public class MainSettingsDecorator extends BaseSettingsDecorator implements OnItemClickListener {

    static final String FEEDBACK_ADDRESS = "feedback@support.example";

    private List<SettingsItem> list;

    @Override
    List<SettingsItem> getList() {
        // The list is built once and then reused. Arrays.asList gives a fixed-size list whose
        // order must match the cases in onItemClick.
        if (list == null) {
            list = Arrays.asList(
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.actionbar_editProfile)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.actionbar_editAccount)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.actionbar_sharingSettings)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.actionbar_notificationSettings)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.sensitive_content)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.actionbar_about)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_Feedback)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.settings_log_out)));
        }
        return list;
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrap, GenericAdapter adapter) {
        wrap.setOnItemClickListener(recycler, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        Activity activity = getDecorated().activity();
        // A position outside 0 to 7 does nothing.
        switch (position) {
            case 0:
                settings(activity, OnTap.Settings.ACTION_EDIT_PROFILE);
                break;
            case 1:
                settings(activity, OnTap.Settings.ACTION_CHANGE_EMAIL);
                break;
            case 2:
                settings(activity, OnTap.Settings.ACTION_SHARING_SETTINGS);
                break;
            case 3:
                settings(activity, OnTap.Settings.ACTION_NOTIFICATIONS);
                break;
            case 4:
                settings(activity, OnTap.Settings.ACTION_CONTENT_TYPE);
                break;
            case 5:
                settings(activity, OnTap.Settings.ACTION_ABOUT);
                break;
            case 6:
                // The app version is appended straight after the subject text, with no separator.
                showSendFeedback(activity, activity.getString(R.string.email_feedback_subject) + Tools.getVersion());
                break;
            case 7:
                logout(activity);
                break;
        }
    }

    private static void settings(Activity activity, int action) {
        // This only posts the action on the activity's bus; opening the page is left to whatever
        // listens there.
        BusService.get(activity).post(new OnTap.Settings(action));
    }

    /**
     * Lets the user write to the feedback address with the given subject, in a mail app of their
     * choice.
     */
    public static void showSendFeedback(Activity activity, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_ADDRESS});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // The chooser is shown even when only one mail app can handle the intent.
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.Settings_Feedback)));
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }

    /**
     * Clears the local data, ends the session on the server and starts the app over.
     */
    private static void logout(Activity activity) {
        // the task takes the account now
        final LogoutTask task = new LogoutTask(AccountUtils.compactAccount(), AccountUtils.account().user.id);
        // forget the account before starting over (the clear runs later), so Start sees nobody signed in
        AccountUtils.setAccount(null);
        ClearAppData.clear(activity);
        // the background thread runs the clear first, so it can't wipe the task's waiting crate
        Threading.BG.post("LogoutTask, start", new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
        Intent restart = new Intent(activity, Start.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back cannot
        // return to the signed-in screens.
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(restart);
        activity.finish();
    }
}
