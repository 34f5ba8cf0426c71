/*
 * Connects the agreement dialog's views to its fields and its two buttons to accept and closeApp,
 * and undoes all of it in unbind. The constructor looks up each view as required, so a missing id
 * or wrong type fails at bind time. It keeps the button views so their listeners can be cleared
 * later, and unbind may run only once.
 */
package com.cybetor.obvitro.plus.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class UserAgreementFragment_ViewBinding implements Unbinder {
    private UserAgreementFragment target;

    private View acceptView;
    private View closeAppView;

    @UiThread
    public UserAgreementFragment_ViewBinding(final UserAgreementFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type, naming
        // the field in the message.
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.remember_permission, "field 'checkBox'", CheckBox.class);
        target.agreement = Utils.findRequiredViewAsType(source, R.id.agreement_body, "field 'agreement'", TextView.class);
        view = Utils.findRequiredView(source, R.id.accept, "method 'accept'");
        acceptView = view;
        // The debouncing listener filters out rapid repeat taps, so accept is not run twice for
        // one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.accept();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_app, "method 'closeApp'");
        closeAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.closeApp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserAgreementFragment target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;
        target.agreement = null;

        // Clearing the listeners drops the anonymous classes that captured the fragment.
        acceptView.setOnClickListener(null);
        acceptView = null;
        closeAppView.setOnClickListener(null);
        closeAppView = null;
    }
}
