/*
 * Settings row for a password: input is masked, each edit is stored in the bound SettingsItem, and
 * a value shorter than six characters gets its error only after a pause in typing, via a delayed
 * runnable on the row view.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;

@Layout(R.layout.settings_edit_text_item)
@SubType(SettingsItemResolver.KEY_TYPE_PASSWORD_EDIT_TEXT)
public class SettingsPasswordEditTextHolder extends SettingsEditTextHolder
{
    public SettingsPasswordEditTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void create()
    {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void afterTextChanged(Editable str)
    {
        TextInputLayout parent = (TextInputLayout) itemView;
        String password = str.toString();
        ((SettingsItem) getData()).text = password;

        parent.setError(null);
        parent.setErrorEnabled(false);
        parent.removeCallbacks(errorRunnable);
        // Example: "abc12" has 5 characters, so the runnable is posted; typing a sixth cancels it
        // at the removeCallbacks above and posts nothing.
        if(password.length() < 6)
        {
            parent.postDelayed(errorRunnable, 666);
        }
        onTextChanged();
    }

    /**
     * Checks the live field text when it fires, so a field emptied during the 666 ms wait shows no
     * error.
     */
    private Runnable errorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(editText.getText().length() > 0)
            {
                ((TextInputLayout)itemView).setError(getContext().getString(R.string.SignupEmailForm_dialog_password_length_message));
            }
        }
    };
}
