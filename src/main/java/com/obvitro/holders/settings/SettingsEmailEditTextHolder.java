/*
 * Settings row for an email field: each edit is copied into the bound SettingsItem, and an invalid
 * address gets its error only after typing pauses, through a delayed runnable posted on the row
 * view.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;

@Layout(R.layout.settings_edit_text_item)
@SubType(SettingsItemResolver.KEY_TYPE_EMAIL_EDIT_TEXT)
public class SettingsEmailEditTextHolder extends SettingsEditTextHolder
{
    public SettingsEmailEditTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();
        editText.setMaxLines(1);
        editText.setSingleLine(true);
    }

    @Override
    public void afterTextChanged(Editable str)
    {
        ((SettingsItem) getData()).text = str.toString();
        TextInputLayout parent = (TextInputLayout) itemView;
        parent.setError(null);
        parent.setErrorEnabled(false);
        // Each keystroke removes the pending error runnable before possibly posting a new one, so
        // with keys typed 200 ms apart no error appears until 666 ms after the last key.
        parent.removeCallbacks(errorRunnable);
        if(!Tools.isValidEmail(str.toString()))
        {
            parent.postDelayed(errorRunnable, 666);
        }
        onTextChanged();
    }

    /**
     * Runs after the delay and re-reads the live field, so text erased during the wait shows no
     * error.
     */
    private Runnable errorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(editText.getText().length() > 0)
            {
                ((TextInputLayout)itemView).setError(getContext().getString(R.string.SignupEmailForm_dialog_email_invalid_message));
            }
        }
    };
}
