/*
 * Base for the settings list rows. It binds a view stub, a label and a divider with ButterKnife,
 * and sets the label from each item's text. Subclasses inflate their own icon or control into the
 * stub in create(), after calling super. They then choose the divider style and clickability with
 * the two helpers below.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.SettingsItem;

public abstract class BaseSettingsHolder extends GenericHolder<SettingsItem> {

    @BindView(R.id.settings_icon_view_stub)
    ViewStub imageViewStub;

    @BindView(R.id.settings_txt)
    TextView text;

    @BindView(R.id.settings_divider)
    View divider;

    public BaseSettingsHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        text.setText(item.text);
    }

    /**
     * The divider is made visible in every case. When visible is false, its left margin is set to
     * item_divider_offset. The layout params are cast to FrameLayout's, so the divider must sit in
     * a FrameLayout.
     */
    protected void setDivider(boolean visible) {
        divider.setVisibility(View.VISIBLE);
        if(!visible){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) divider.getLayoutParams();
            layoutParams.leftMargin = divider.getContext().getResources().getDimensionPixelSize(R.dimen.item_divider_offset);
        }
    }

    /**
     * A clickable row gets the clipped pressed-state background; a non-clickable row has its
     * background removed by passing 0.
     */
    protected void setItemClickable(boolean clickable) {
        itemView.setClickable(clickable);
        if(clickable) {
            itemView.setBackgroundResource(R.drawable.xml_clipped_pressed_state);
        } else {
            itemView.setBackgroundResource(0);
        }
    }
}
