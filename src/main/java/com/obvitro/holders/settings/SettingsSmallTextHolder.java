/*
 * Non-clickable caption row: no icon, text in the secondary color at the normal text size.
 */
package com.obvitro.holders.settings;

import android.util.TypedValue;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;

@Layout(R.layout.settings_list_item)
@SubType(SettingsItemResolver.KEY_TYPE_SMALL_TEXT)
public class SettingsSmallTextHolder extends BaseSettingsHolder
{
    public SettingsSmallTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();

        imageViewStub.setVisibility(View.GONE);
        text.setTextColor(text.getResources().getColor(R.color.colorTextSecondary));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getResources().getDimension(R.dimen.txt_normal));

        setItemClickable(false);
    }
}
