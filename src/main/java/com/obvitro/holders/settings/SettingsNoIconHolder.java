/*
 * List row with text only: the icon stub is hidden, and the row is clickable and draws a divider.
 */
package com.obvitro.holders.settings;

import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;

@Layout(R.layout.settings_list_item)
@SubType(SettingsItemResolver.KEY_TYPE_NO_ICON)
public class SettingsNoIconHolder extends BaseSettingsHolder
{
    public SettingsNoIconHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();

        // GONE rather than INVISIBLE, so the stub takes no space in the row.
        imageViewStub.setVisibility(View.GONE);

        setItemClickable(true);

        setDivider(true);
    }

    /**
     * Adds nothing to the base bind.
     */
    @Override
    public void bind(SettingsItem item, int pos)
    {
        super.bind(item, pos);
    }
}
