/*
 * Footer row for the email and password settings, with a delete-account text and a button.
 * create() binds the views, shows the text and makes the holder listen for button clicks. bind()
 * uses nothing from the item, and a click only writes a debug log line.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;

/**
 * The SubType key is the item type that selects this holder.
 */
@Layout(R.layout.settings_footer_button)
@SubType("KEY_TYPE_EMAIL_FOOTER")
public class EmailPasswordFooterHolder extends GenericHolder<SettingsItem> implements View.OnClickListener {

    @BindView(R.id.txt_delete_account)
    protected TextView txtDeleteAccount;

    @BindView(R.id.btn_footer)
    protected Button btnDeleteAccount;

    public EmailPasswordFooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);

        // The text is made visible once in create(); bind() never changes it.
        txtDeleteAccount.setVisibility(View.VISIBLE);
        btnDeleteAccount.setOnClickListener(this);
    }

    @Override
    public void bind(SettingsItem settingsItem, int position) {

    }

    @Override
    public void onClick(View v) {
        Log.d(this, "DDD", "onClick");
    }
}
