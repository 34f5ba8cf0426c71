/*
 * Clickable row with no icon and bold text at the normal size.
 */
package com.obvitro.holders.settings;

import android.util.TypedValue;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.ui.view.FallbackTextView;

@Layout(R.layout.settings_list_item)
@SubType(SettingsItemResolver.KEY_TYPE_URL)
public class SettingsURLHolder extends BaseSettingsHolder
{
    public SettingsURLHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();

        // The cast below requires the layout's text view to be a FallbackTextView, or create
        // throws ClassCastException.
        imageViewStub.setVisibility(View.GONE);

        ((FallbackTextView)text).setBold(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getResources().getDimension(R.dimen.txt_normal));

        setItemClickable(true);
    }
}
