/*
 * A compound view that inflates its layout into this LinearLayout and shows a text value in the
 * bound FallbackTextView; setData ignores null.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

public class ExtTextView extends LinearLayout {

    @BindView(R.id.text)
    FallbackTextView textView;

    public ExtTextView(Context context) {
        super(context);
        init();
    }

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ExtTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflation must come before binding, since ButterKnife looks up R.id.text among the
        // inflated children.
        inflate(getContext(), com.cybetor.obvitro.plus.R.layout.view_ext_text_view, this);
        ButterKnife.bind(this);
    }

    public void setData(Data data) {
        if (data == null) {
            return;
        }

        textView.setText(data.text);
    }

    /**
     * Immutable holder for the text that setData shows.
     */
    public final static class Data {
        final CharSequence text;

        public Data(CharSequence text) {
            this.text = text;
        }
    }
}
