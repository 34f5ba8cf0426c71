/*
 * Settings row for a user handle: the field is single-line with keyboard suggestions off, and
 * every edit is checked against a URL-safe character pattern, setting or clearing the error at
 * once before the text is stored in the bound SettingsItem and onTextChanged is called.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Layout(R.layout.settings_edit_text_item)
@SubType(SettingsItemResolver.KEY_TYPE_HANDLE_EDIT_TEXT)
public class SettingsHandleEditTextHolder extends SettingsEditTextHolder
{
    public SettingsHandleEditTextHolder(View itemView)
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
    public void bind(SettingsItem item, int position)
    {
        super.bind(item, position);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public void afterTextChanged(Editable str)
    {
        TextInputLayout parent = (TextInputLayout) itemView;
        // Unlike the email row, the error shows immediately with no delay, and it is only cleared
        // and disabled when the text is valid.
        if(isValidUserhandle(str.toString()))
        {
            parent.setError(null);
            parent.setErrorEnabled(false);
        } else
        {
            parent.setError(getContext().getString(R.string.SignupEmailForm_dialog_email_invalid_nickname));
        }
        ((SettingsItem) getData()).text = str.toString();
        onTextChanged();
    }

    /**
     * Compiles the pattern on every call; matches() needs the whole string to fit: any run of
     * allowed characters, then one last character from a narrower set without ? ! : , . ; so "a.b"
     * passes, "abc." fails, and any space fails.
     */
    public static boolean isValidForURL(String url)
    {
        try
        {
            Pattern nicknamePattern = Pattern.compile("^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher matcher = nicknamePattern.matcher(url);

            return matcher.matches();

        } catch (RuntimeException ex)
        {
            // A null url makes matcher throw, which ends up here as false.
            return false;
        }
    }

    public static boolean isValidUserhandle(String txt)
    {
        // Rejects null and "" before the pattern is tried.
        if (TextUtils.isEmpty(txt)) return false;
        return isValidForURL(txt);
    }
}
