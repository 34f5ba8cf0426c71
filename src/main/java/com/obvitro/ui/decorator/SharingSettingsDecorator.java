/*
 * Shows a settings list of sharing services, keeps each row's connected flag in step with Account,
 * and turns a row tap into linking or unlinking that service. The rows sit in a static list built
 * once at class load. refreshList rewrites each row's isActive from Account.isServiceConnected,
 * then tells the adapter to redraw; this happens when the view is taken and whenever a preference
 * change reaches the registered listener. getServiceTrackingValue turns a row position into a
 * service code, and that code drives tracking, handleServiceClick and a fallback login chosen by
 * position. setupRecycler must run before refreshList, because refreshList calls the adapter that
 * setupRecycler stores.
 */
package com.obvitro.ui.decorator;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.SettingsSharingLinkPopup;
import com.cybetor.obvitro.plus.fragment.SettingsSharingLinkWebview;
import com.cybetor.obvitro.plus.fragment.SettingsSharingUnlinkPopup;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.SettingsItem;

import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

public class SharingSettingsDecorator extends BaseSettingsDecorator implements SharedPreferences.OnSharedPreferenceChangeListener, OnItemClickListener {

    private static final boolean IS_CHINA = SimCardDetection.isChina();
    /**
     * When China is detected the offset is 3, so row position 0 maps to TUMBLR_INDEX and the
     * following rows run on to FOURSQUARE_INDEX. Otherwise positions map straight onto the index
     * constants.
     */
    private static final int CHINA_ARRAY_OFFSET = IS_CHINA ? 3 : 0;

    private static final int GOOGLE_PLUS_INDEX = 0;
    private static final int FACEBOOK_INDEX = 1;
    private static final int TWITTER_INDEX = 2;
    private static final int TUMBLR_INDEX = 3;
    private static final int FLICKR_INDEX = 4;
    private static final int FOURSQUARE_INDEX = 5;

    /**
     * Every instance shares this list, and Arrays.asList makes it fixed-size. refreshList changes
     * each item's isActive in place rather than replacing items.
     */
    private static List<SettingsItem> SHARING_SETTINGS_LIST;
    private WrapAdapter adapter;

    static {
        Resources resources = App.the().getResources();
        if (!IS_CHINA) {
            SHARING_SETTINGS_LIST = Arrays.asList(
                    new SettingsItem("KEY_TYPE_SMALL_ICON", resources.getString(R.string.Settings_GPlus), R.drawable.xml_icon_gplus, Account.isServiceConnected(7), true),
                    new SettingsItem("KEY_TYPE_SMALL_ICON", resources.getString(R.string.Settings_Facebook), R.drawable.xml_icon_facebook, Account.isServiceConnected(1), true),
                    new SettingsItem("KEY_TYPE_SMALL_ICON", resources.getString(R.string.Settings_Twitter), R.drawable.xml_icon_twitter, Account.isServiceConnected(2), true)
            );
        } else {
            // Arrays.asList with no arguments gives an empty list, so refreshList loops zero times
            // here and only notifies the adapter.
            SHARING_SETTINGS_LIST = Arrays.asList(
            );
        }
    }

    @Override
    List<SettingsItem> getList() {
        return SHARING_SETTINGS_LIST;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        // The listener passed is this decorator, which implements
        // OnSharedPreferenceChangeListener, so changes reported through Account reach
        // onSharedPreferenceChanged. onExitScope removes it again.
        Account.registerListener(App.the(), this);
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter adapter, GenericAdapter dataAdapter) {
        // Kept for refreshList, which calls notifyDataSetChanged on it.
        this.adapter = adapter;
        adapter.setOnItemClickListener(recycler, this);
    }

    @Override
    public void onTakeView(View screen, Bundle savedInstanceState) {
        super.onTakeView(screen, savedInstanceState);

        refreshList();
    }

    @Override
    protected void onExitScope() {
        Account.unregisterListener(App.the(), this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every key triggers a full refresh, because the key is not checked.
        refreshList();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
      // Tracking and handleServiceClick work on the service code, not the raw position. For
      // example, position 1 with offset 0 gives FACEBOOK_INDEX, which returns code 1.
      int type = getServiceTrackingValue(position);

        new Track.Event("access sharing settings")
                .param("service name", Tools.serviceName(type))
                .send();

        // The switch below runs only when handleServiceClick returns false, and it switches on the
        // raw position without the offset. That happens for a code that is not connected and is
        // none of 1, 2, 4, 5 or 6; for example, position 0 with offset 0 gives code 7 and takes
        // this path.
        if (!handleServiceClick(type, getDecorated().activity())) {
            switch (position) {
                case GOOGLE_PLUS_INDEX:
                    LoginFactory.get(7).login(getDecorated().activity());
                    break;
                case FACEBOOK_INDEX:
                    ((FacebookLoginTask) LoginFactory.get(1))
                            .addPermission(FacebookLoginTask.SETTINGS_READ_PERMISSIONS)
                            .login(getDecorated().activity());
                    break;
                case TWITTER_INDEX:
                    break;
            }
        }
    }

    private void refreshList() {
        for(int i = 0, size = SHARING_SETTINGS_LIST.size(); i < size; i++) {
            // Position i goes through the same mapping a click uses, so each row's flag reflects
            // the code a tap on that row acts on.
            SHARING_SETTINGS_LIST.get(i).isActive = Account.isServiceConnected(getServiceTrackingValue(i));
        }

        // Redraws every row, since any number of flags may have changed.
        adapter.notifyDataSetChanged();
    }

    private int getServiceTrackingValue(int position) {
        // positions are shifted by CHINA_ARRAY_OFFSET to map onto the service indices
        switch (position + CHINA_ARRAY_OFFSET) {
            case GOOGLE_PLUS_INDEX:
                return 7;
            case FACEBOOK_INDEX:
                return 1;
            case TWITTER_INDEX:
                 return 2;
            case TUMBLR_INDEX:
                return 4;
            case FLICKR_INDEX:
                return 5;
            case FOURSQUARE_INDEX:
                return 6;
            default:
                // A shifted position past FOURSQUARE_INDEX yields -1, which handleServiceClick
                // leaves unhandled and returns false for.
                return -1;
        }
    }

    /**
     * Public and static, it needs only a FragmentActivity for its fragment manager. It returns
     * true when it started a toast, popup, webview or login. It returns false only for an
     * unconnected code it has no link action for.
     */
    public static boolean handleServiceClick(int serviceType, FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (Account.isServiceConnected(serviceType)) {
            // A connected code 1 whose services.facebook.primary flag is set never gets the unlink
            // popup; a long toast explains instead.
            if (serviceType == 1 && AccountUtils.account().services.facebook.primary) {
                Toast.makeText(App.the(), App.the().getResources().getString(R.string.Facebook_Settings_Primary_Unlink), Toast.LENGTH_LONG).show();
            } else {
                // The fragment tag is derived from the service code, so each service's popup is
                // shown under its own tag.
                SettingsSharingUnlinkPopup.get(serviceType).show(fm, SettingsSharingUnlinkPopup.TAG(serviceType));
            }
            return true;
        } else {
            if (serviceType == 1) {
                ((FacebookLoginTask) LoginFactory.get(1))
                        .addPermission(FacebookLoginTask.UPLOAD_READ_PERMISSIONS)
                        .login(activity);
                return true;
            } else if (serviceType == 2) {
                LoginFactory.get(2).login(activity);
                return true;
            } else if (serviceType == 4) {
                SettingsSharingLinkPopup.get(serviceType).show(fm, SettingsSharingLinkPopup.TAG(serviceType));
                return true;
            } else if (serviceType == 5 || serviceType == 6) {
                SettingsSharingLinkWebview.get(serviceType).show(fm, SettingsSharingLinkWebview.TAG(serviceType));
                return true;
            } else
            {
                return false;
            }
        }
    }
}
