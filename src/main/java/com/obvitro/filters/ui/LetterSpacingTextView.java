package com.obvitro.filters.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the format tool's titles, whose letter spacing (in ems) is set from code with
 * {@link #setLetterSpacing(float)}.
 */
public class LetterSpacingTextView extends AppCompatTextView {

    /**
     * The class adds no behavior of its own. All three constructors pass straight to the base
     * class.
     */
    public LetterSpacingTextView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML.
     */
    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
