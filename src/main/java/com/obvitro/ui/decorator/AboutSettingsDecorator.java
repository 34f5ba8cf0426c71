/*
 * Supplies the rows of an about-style settings list and routes taps on them. The list is built
 * lazily from string resources on first request and then reused. The recycler's wrap adapter
 * forwards item clicks here, and the row position picks the action: the first two rows open web
 * pages in an external viewer, and the next two post tap events on the activity's bus. The last
 * row, a formatted version label, has no case and does nothing when tapped.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;

import java.util.Arrays;
import java.util.List;

public class AboutSettingsDecorator extends BaseSettingsDecorator implements OnItemClickListener {

    /**
     * Arrays.asList gives a fixed-size list, so rows cannot be added or removed after it is built.
     */
    private List<SettingsItem> list;

    @Override
    List<SettingsItem> getList() {
        // Built on first access so string resources are read only when the list is actually
        // needed.
        if (list == null)
            this.initList();
        return list;
    }

    private void initList() {
        // Row order here must match the positions handled in onItemClick; reordering rows without
        // updating the switch sends taps to the wrong action.
        list = Arrays.asList(
            new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_TOS)),
            new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.signup_privacy)),
            new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_Libraries)),
            new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_Photo_Credits)),
            new SettingsItem("KEY_TYPE_SMALL_TEXT", String.format(App.the().getString(R.string.version_format), "8.6.2.plus")));
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrap, GenericAdapter adapter) {
        // Without this registration no row tap reaches onItemClick.
        wrap.setOnItemClickListener(recycler, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // Position 4, the version row, and any other value fall through with no action.
        switch (position) {
            case 0:
                showTOS();
                break;
            case 1:
                showPrivacy(getDecorated().activity());
                break;
            case 2:
                showLibraries();
                break;
            case 3:
                showPhotoCredits();
                break;
        }
    }

    private void showTOS() {
        openURL(getDecorated().activity(), Tools.TOS_PATH());
    }

    /**
     * Static so another screen can open the same page with only an activity.
     */
    public static void showPrivacy(Activity activity) {
        openURL(activity, "http://www.pixora.example/privacy-mobile");
    }

    private static void openURL(Activity activity, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag is set on the view intent before it is started.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no installed app can handle the intent, ActivityNotFoundException is caught and
            // the tap silently does nothing.
            activity.startActivity(i);
        } catch (ActivityNotFoundException exception) {
            // no activity can handle the URL
        }
    }

    private void showLibraries() {
        // Posts a settings tap event carrying a numeric code; whatever subscribes on the bus
        // decides what to show.
        BusService.get(getDecorated().activity()).post(new OnTap.Settings(8));
    }

    private void showPhotoCredits() {
        BusService.get(getDecorated().activity()).post(new OnTap.Settings(9));
    }
}
