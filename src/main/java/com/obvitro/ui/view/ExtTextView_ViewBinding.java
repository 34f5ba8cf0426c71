/*
 * A ButterKnife binding for ExtTextView. The constructor looks up R.id.text inside source as a
 * FallbackTextView and stores it in target.textView; unbind clears that field and the stored
 * target.
 */
package com.obvitro.ui.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExtTextView_ViewBinding implements Unbinder {
    private ExtTextView target;

    @UiThread
    public ExtTextView_ViewBinding(ExtTextView target) {
        this(target, target);
    }

    @UiThread
    public ExtTextView_ViewBinding(ExtTextView target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", FallbackTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExtTextView target = this.target;
        // A second unbind throws because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
    }
}
