/*
 * List row with a small icon taken from the item's imageRes, no divider, and clickable.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;

@Layout(R.layout.settings_list_item)
@SubType(SettingsItemResolver.KEY_TYPE_SMALL_ICON)
public class SettingsSmallIconHolder extends BaseSettingsHolder
{
    ImageView image = null;

    public SettingsSmallIconHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();

        imageViewStub.setLayoutResource(R.layout.settings_icon_small);
        // A stub can inflate only once, which is why this runs in create and not in bind.
        image = (ImageView) imageViewStub.inflate();

        setDivider(false);

        setItemClickable(true);
    }

    @Override
    public void bind(SettingsItem item, int pos)
    {
        super.bind(item, pos);

        if(image != null)
        {
            image.setImageResource(item.imageRes);
            // Selected state follows isActive, so a selector drawable can show the active look.
            image.setSelected(item.isActive);
        }
    }
}
