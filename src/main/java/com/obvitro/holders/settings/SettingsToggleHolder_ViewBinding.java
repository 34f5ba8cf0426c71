/*
 * Holds the view lookups for SettingsToggleHolder: the constructor fills its text, subtitle and
 * switchButton fields from the given root view, and unbind clears them and drops the holder
 * reference.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class SettingsToggleHolder_ViewBinding implements Unbinder
{
    private SettingsToggleHolder target;

    @UiThread
    public SettingsToggleHolder_ViewBinding(SettingsToggleHolder target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the message.
        target.text = Utils.findRequiredViewAsType(source, R.id.settings_txt, "field 'text'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.settings_subtitle_txt, "field 'subtitle'", TextView.class);
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        SettingsToggleHolder target = this.target;
        // A second unbind fails here, since the first set target to null.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
        target.subtitle = null;
        target.switchButton = null;
    }
}
