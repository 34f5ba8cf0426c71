/*
 * Presents a choice between a safe and a moderate content mode, followed by a note row, and keeps
 * the choice in a JSON copy of the account settings. onEnterScope copies the settings and
 * registers on the activity's bus. Row taps and checkbox bus events both go through
 * toggleContentType, which updates the rows and the JSON flag. onExitScope starts a SettingsTask
 * with settings rebuilt from the JSON, then unregisters from the bus.
 */
package com.obvitro.ui.decorator;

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
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

import org.json.JSONObject;

public class ContentTypeDecorator extends BaseSettingsDecorator implements OnItemClickListener {
  public final static String JSON_NSFW_KEY = "show_nsfw_content";

  private JSONObject settingsJSON;
  private List<SettingsItem> contentTypeList = new ArrayList<>();
  private Bus bus;
  private WrapAdapter adapter;

  /**
   * Builds the rows lazily; because initList reads settingsJSON, the first call must come after
   * onEnterScope has set it.
   */
  @Override
  List<SettingsItem> getList() {
    if (contentTypeList == null || contentTypeList.size() == 0) {
      initList();
    }
    return contentTypeList;
  }

  private void initList() {
    contentTypeList = Arrays.asList(
        new SettingsItem("KEY_TYPE_RADIO_BUTTON", App.the().getString(R.string.nsfw_mode_safe), !isModerateModeEnabled()),
        new SettingsItem("KEY_TYPE_RADIO_BUTTON", App.the().getString(R.string.nsfw_mode_moderate), isModerateModeEnabled()),
        new SettingsItem("KEY_TYPE_SMALL_TEXT", App.the().getString(R.string.nsfw_note))
    );
  }

  @Override
  protected void onEnterScope(MortarScope scope) {
    settingsJSON = App.the().account().settings.toJSON();
    // Writes the flag back explicitly, so a missing key becomes an explicit false in the JSON.
    setModerateModeEnabled(isModerateModeEnabled());
    bus = BusService.get(getDecorated().activity());
    if(bus != null) {
      bus.register(this);
    }
  }

  @Override
  public void setupRecycler(RecyclerView rv, WrapAdapter adapter, GenericAdapter genericAdapter) {
    this.adapter = adapter;
    this.adapter.setOnItemClickListener(rv, this);
    rv.setItemAnimator(null);
  }

  @Override
  public void onDropView(View view) {
    adapter = null;
  }

  @Override
  protected void onExitScope() {
    // Hands the task the account's current settings and the edited ones rebuilt from the JSON,
    // then drops the JSON copy.
    new SettingsTask(AccountUtils.account().settings, Settings.fromJSON(settingsJSON)).start();
    settingsJSON = null;
    if(bus != null) {
      bus.unregister(this);
      bus = null;
    }
  }

  @Override
  public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
    // Row 2 is the note, so taps on it change nothing.
    if(position == 2) return;
    toggleContentType(position, true);
  }

  private void setModerateModeEnabled(boolean enabled) {
    try {
      settingsJSON.put(JSON_NSFW_KEY, enabled);
    } catch (Throwable ignore) {
    }
  }

  private boolean isModerateModeEnabled() {
    return settingsJSON.optBoolean(JSON_NSFW_KEY, false);
  }

  @Subscribe
  public void onNotificationChecked(final OnTap.SettingsCheckbox settingsCheckbox) {
    toggleContentType(settingsCheckbox.position, settingsCheckbox.isChecked);
    adapter.getWrapped().notifyItemChanged(settingsCheckbox.position);
  }

  /**
   * Sets the row at position to checked and every other row to the opposite; e.g. position 0 with
   * true gives rows true, false, false, so the moderate flag, read from row 1, becomes false.
   */
  private void toggleContentType(int position, boolean checked) {
    for (int i = 0; i < contentTypeList.size(); i++) {
      if(i == position) {
        contentTypeList.get(i).isActive = checked;
      } else {
        contentTypeList.get(i).isActive = !checked;
      }
    }
    // Every row may change, so the whole range is refreshed.
    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    
    setModerateModeEnabled(contentTypeList.get(1).isActive);
  }
}
