/*
 * Settings row for a display name: a single-line field whose every edit is checked for emptiness,
 * showing or clearing the error at once, then stored in the bound SettingsItem and reported
 * through onTextChanged.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;

@Layout(R.layout.settings_edit_text_item)
@SubType(SettingsItemResolver.KEY_TYPE_NAME_EDIT_TEXT)
public class SettingsNameEditTextHolder extends SettingsEditTextHolder
{
    public SettingsNameEditTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();
        adjustTabletPadding();
        editText.setMaxLines(1);
        editText.setSingleLine(true);
    }

    @Override
    public void afterTextChanged(Editable str)
    {
        TextInputLayout parent = (TextInputLayout) itemView;
        // No delay here, so clearing the field shows the error right away.
        if(isValidName(str.toString()))
        {
            parent.setError(null);
            parent.setErrorEnabled(false);
        } else
        {
            parent.setError(getContext().getString(R.string.SignupEmailForm_dialog_name_invalid_message));
        }
        ((SettingsItem) getData()).text = str.toString();
        onTextChanged();
    }

    /**
     * Only length counts: null and "" fail, while " " passes because a space is still a character.
     */
    public static boolean isValidName(String txt)
    {
        return !TextUtils.isEmpty(txt);
    }
}
