/*
 * Settings row with a checkbox. It inflates the checkbox into the base stub, keeps it in step with
 * each item's isActive flag, and posts the adapter position and the new checked state on the bus
 * when the user changes it.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;

@Layout(R.layout.settings_list_item) @SubType("KEY_TYPE_CHECKBOX")
public class SettingsCheckboxHolder extends BaseSettingsHolder implements CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBox = null;
    private Bus bus;

    public SettingsCheckboxHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void create() {
        super.create();

        bus = BusService.get(getContext());

        imageViewStub.setLayoutResource(R.layout.settings_item_checkbox);
        checkBox = (CheckBox)imageViewStub.inflate();

        setItemClickable(true);

        // The transparent background keeps the row's pressed state visible behind the box.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setBackgroundResource(android.R.color.transparent);
        setDivider(false);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        super.bind(item, position);

        // An active item's checkbox is made not clickable, while an inactive one can be clicked
        // directly.
        if(item.isActive) {
            checkBox.setClickable(false);
        } else {
            checkBox.setClickable(true);
        }

        // The box is toggled with the listener detached, so bringing it in line with the item does
        // not post a change event.
        if(checkBox.isChecked() != item.isActive) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.toggle();
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // position is the holder's current adapter position, taken from the base holder.
        bus.post(new OnTap.SettingsCheckbox(position, isChecked));
    }
}
