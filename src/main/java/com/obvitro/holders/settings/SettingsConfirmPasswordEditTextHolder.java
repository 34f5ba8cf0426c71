/*
 * Edit field for confirming a password. The text is masked. While the typed text differs from
 * item.password, an error is shown once typing has paused.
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

@Layout(R.layout.settings_edit_text_item) @SubType("KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT")
public class SettingsConfirmPasswordEditTextHolder extends SettingsEditTextHolder {

    public SettingsConfirmPasswordEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * This fires ERROR_DELAY ms after the last mismatching keystroke. It shows the error only if
     * the field is not empty at that time.
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            if(editText.getText().length()>0) {
                ((TextInputLayout) itemView)
                        .setError(getContext().getString(R.string.EditProfile_dialog_password_incorrect_message));
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        final SettingsItem data = getData();

        // The typed text is stored in the item before it is compared and announced.
        data.text = s.toString();

        TextInputLayout container = ((TextInputLayout) itemView);
        // On a mismatch, any shown error is cleared and the pending check is restarted, so each
        // keystroke pushes the error back.
        if (data.password != null && !data.password.equals(data.text)) {
            container.setError(null);
            container.removeCallbacks(errorRunnable);
            container.postDelayed(errorRunnable, ERROR_DELAY);
        } else {
            container.setError(null);
            container.setErrorEnabled(false);
            container.removeCallbacks(errorRunnable);
        }

        onTextChanged();
    }

}
