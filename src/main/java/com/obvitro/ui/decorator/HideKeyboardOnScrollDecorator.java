package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.HideKeyboardOnScroll;

import mortar.MortarScope;

/**
 * Attaches a HideKeyboardOnScroll helper to the screen's pager or, lacking one, its recycler while
 * the view exists. The helper is created on entering the scope and released on exit.
 */
public class HideKeyboardOnScrollDecorator extends Deco {

    private HideKeyboardOnScroll hideKeyboardOnScroll;

    @Override
    protected void onEnterScope(MortarScope scope) {
        hideKeyboardOnScroll = new HideKeyboardOnScroll();
    }

    @Override
    public void onTakeView(View view, Bundle saved) {
        View recycler = view.findViewById(R.id.pager);
        // The pager is preferred; if neither id exists, null is passed to attach.
        if(recycler == null) recycler = view.findViewById(R.id.recycler);
        if(hideKeyboardOnScroll != null) hideKeyboardOnScroll.attach(recycler);
    }

    @Override
    public void onDropView(View view) {
        if(hideKeyboardOnScroll != null) hideKeyboardOnScroll.detach();
    }

    @Override
    protected void onExitScope() {
        hideKeyboardOnScroll = null;
    }
}
