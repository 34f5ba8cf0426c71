package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.tasks.SettingsTask;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.ui.adapters.SettingsSectionsAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mortar.MortarScope;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsSettingsDecorator extends BaseSettingsDecorator implements OnItemClickListener {

    private List notificationItemList = null;
    private WrapAdapter adapter;
    private Bus bus;
    private JSONObject settingsJSON;

    @Override
    List<SettingsItem> getList() {
        return (notificationItemList == null) ? initList() : notificationItemList;
    }

    private List initList() {

        Resources res = App.the().getResources();


        String string_notification_like = res.getString(R.string.settings_notifications_like);
        String string_notification_comment = res.getString(R.string.settings_notifications_comment);
        String string_notification_follower = res.getString(R.string.settings_notifications_follower);
        String string_notification_friend = res.getString(R.string.settings_notifications_friend);
        String string_notification_mention = res.getString(R.string.settings_notifications_mentions);
        String string_notification_comUpdate = res.getString(R.string.community_updates);

        notificationItemList = Arrays.asList(
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_like).id("push_photo_like"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_comment).id("push_photo_comment"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_follower).id("push_user_follower"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_friend).id("push_user_joined"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_mention).id("push_photo_comment_mention"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_comUpdate).id("push_community_updates"),

                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_like).id("email_photo_like"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_comment).id("email_photo_comment"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_follower).id("email_user_follower"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_friend).id("email_user_joined"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_mention).id("email_photo_comment_mention"),
                new SettingsItem("KEY_TYPE_CHECKBOX", string_notification_comUpdate).id("email_community_updates"));

        activateFlags(notificationItemList);
        return notificationItemList;
    }

    private void activateFlags(List<SettingsItem> list) {
        Iterator<SettingsItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            SettingsItem item = iterator.next();
            item.isActive = settingsJSON.optBoolean(item.id);
        }
    }

    @Override
    protected void onEnterScope(MortarScope scope) {

        Settings settings = App.the().account().settings;
        settingsJSON = settings.toJSON();
        bus = BusService.get(getDecorated().activity());
        bus.register(this);
    }

    @Override
    protected AbstractSectionAdapter getSectionsAdapter() {
        return new SettingsSectionsAdapter(new int[]{0, 7},
                new int[]{R.string.settings_notifications_push_title, R.string.settings_notifications_email_title});
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter handmade, GenericAdapter generic) {
        recycler.setItemAnimator(null);
        adapter = handmade;
        adapter.setOnItemClickListener(recycler, this);
    }

    @Override
    protected void onExitScope() {

        Settings oldSettings = AccountUtils.account().settings;

        Settings newSettings = Settings.fromJSON(settingsJSON);
        (new SettingsTask(oldSettings, newSettings)).start();
        settingsJSON = null;

        if (adapter != null) {
            adapter = null;
        }
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {

        SettingsItem item = getList().get(position);
        boolean newValue = !item.isActive;

        toggleNotification(item, position, newValue);
    }

    @Subscribe
    public void onNotificationChecked(OnTap.SettingsCheckbox event) {
        toggleNotification(getList().get(event.position), event.position, event.isChecked);
    }

    private void toggleNotification(SettingsItem item, int position, boolean newValue) {
        try {
            settingsJSON.put(item.id, newValue);
        } catch (JSONException e) {
        }
        item.isActive = newValue;
        adapter.getWrapped().notifyItemChanged(position);
    }
}
