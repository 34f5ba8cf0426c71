/*
 * Settings row with a radio button inflated into the icon stub: bind mirrors the item's isActive
 * flag onto the button, and a user change posts an OnTap.SettingsCheckbox event on the bus with
 * this row's position and new state.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;

@Layout(R.layout.settings_list_item)
@SubType(SettingsItemResolver.KEY_TYPE_RADIO_BUTTON)
public class SettingsRadioButtonHolder extends BaseSettingsHolder implements CompoundButton.OnCheckedChangeListener
{
    private RadioButton radioButton = null;
    private Bus bus;

    public SettingsRadioButtonHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();

        // The bus is fetched before the listener is attached below, so onCheckedChanged never runs
        // with a null bus.
        bus = BusService.get(getContext());
        imageViewStub.setLayoutResource(R.layout.settings_item_radio_button);
        radioButton = (RadioButton) imageViewStub.inflate();

        setItemClickable(true);

        radioButton.setOnCheckedChangeListener(this);

        // remove wierd clip background layer ...
        radioButton.setBackgroundResource(android.R.color.transparent);

        // remove item dividers
        setDivider(false);
    }

    @Override
    public void bind(SettingsItem item, int pos)
    {
        super.bind(item, pos);

        // An active row's button ignores taps, so the user cannot uncheck the selected choice by
        // tapping it again.
        if(item.isActive)
        {
            radioButton.setClickable(false);
        } else {
            radioButton.setClickable(true);
        }

        // trick: remove listener before toggling
        radioButton.setOnCheckedChangeListener(null);
        // With the listener detached, a recycled button whose old state differs from the item is
        // updated without posting a tap event for a row the user never touched.
        radioButton.setChecked(item.isActive);
        radioButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        bus.post(new OnTap.SettingsCheckbox(position, isChecked));
    }
}
