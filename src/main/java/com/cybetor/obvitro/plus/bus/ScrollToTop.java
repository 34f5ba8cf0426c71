/*
 * Wraps one view, set once by the constructor, in a public mutable field.
 */
package com.cybetor.obvitro.plus.bus;

import android.view.View;

public class ScrollToTop {
    public View view;

    public ScrollToTop(View view) {
        this.view = view;
    }
}
