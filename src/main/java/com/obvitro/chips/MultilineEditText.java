package com.obvitro.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText whose text wraps over several lines while the keyboard still shows its action key
 * (e.g. Done) instead of a new line key: multi-line edit texts normally suppress the action.
 */
public class MultilineEditText extends AppCompatEditText {

    public MultilineEditText(Context context) {
        super(context);
    }

    public MultilineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super fills outAttrs first; clearing the flag afterwards keeps it from being set again.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        // The connection itself is unchanged; only the editor info differs.
        return connection;
    }
}
