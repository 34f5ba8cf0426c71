/*
 * Edit field for the "about you" text. It limits the text to four lines and shows a 150-character
 * counter.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;

@Layout(R.layout.settings_edit_text_item) @SubType("KEY_TYPE_ABOUT_YOU_EDIT_TEXT")
public class SettingsAboutEditTextHolder extends SettingsEditTextHolder {

    /**
     * Used both by the on-screen counter and by isValidAbout().
     */
    private static final int ABOUT_MAX_LENGTH = 150;

    public SettingsAboutEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        // The tablet landscape side padding is applied here, in create(), so it is set once per
        // holder.
        adjustTabletPadding();
        editText.setMaxLines(4);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        super.bind(item, position);
        final TextInputLayout container = ((TextInputLayout)itemView);
        // The counter is enabled on each bind.
        container.setCounterEnabled(true);
        container.setCounterMaxLength(ABOUT_MAX_LENGTH);
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String value = s.toString();
        final String[] lines = FormatUtils.splitLines(value);

        // setText() fires this watcher again with the shortened text, and that second pass reaches
        // the last branch to store the text. The cursor is moved to the end each time.
        if (lines.length > 4) {
            editText.setText(FormatUtils.maxLines(lines, 4));
            editText.setSelection(editText.getText().length());
        } else if (lines.length == 4 && value.charAt(value.length() - 1) == '\n') {
            editText.setText(value.trim());
            editText.setSelection(editText.getText().length());
        } else {
            // Only text within the line limit is written to the item and announced.
            getData().text = value;
            onTextChanged();
        }
    }

    /**
     * A null text counts as valid; otherwise the length must be at most 150, so 150 passes and 151
     * fails.
     */
    public static boolean isValidAbout(String text) {
        if (text == null)
            return true;

        return text.length() <= ABOUT_MAX_LENGTH;
    }

}
