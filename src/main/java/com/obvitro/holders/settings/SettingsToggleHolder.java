/*
 * Settings row with a title, subtitle and Switch, bound by ButterKnife in create; bind copies text
 * and hint and syncs the switch to the active state without firing the listener, and user flips
 * post OnTap.SettingsCheckbox on the bus. It extends GenericHolder directly, so it carries its own
 * setItemClickable.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;

@Layout(R.layout.settings_item_toggle)
@SubType(SettingsItemResolver.KEY_TYPE_TOGGLE)
public class SettingsToggleHolder extends GenericHolder<SettingsItem> implements CompoundButton.OnCheckedChangeListener
{
    @BindView(R.id.settings_txt)
    TextView text;
    @BindView(R.id.settings_subtitle_txt)
    TextView subtitle;
    @BindView(R.id.switch_button)
    Switch switchButton;

    private Bus bus;

    public SettingsToggleHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        // Must come before the listener line below, which uses switchButton filled in by this
        // binding.
        ButterKnife.bind(this, itemView);

        bus = BusService.get(getContext());

        setItemClickable(true);

        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void bind(SettingsItem item, int pos)
    {
        text.setText(item.text);
        subtitle.setText(item.hint);

        // trick: remove listener before toggling
        if(switchButton.isChecked() != data.isActive)
        {
            switchButton.setOnCheckedChangeListener(null);
            switchButton.toggle();
            switchButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        bus.post(new OnTap.SettingsCheckbox(1, isChecked));
    }

    /**
     * Clickable rows get the pressed-state background; resource 0 removes the background entirely.
     */
    protected void setItemClickable(boolean b)
    {
        itemView.setClickable(b);
        if(b)
        {
            itemView.setBackgroundResource(R.drawable.xml_clipped_pressed_state);
        } else
        {
            itemView.setBackgroundResource(0);
        }
    }
}
