/*
 * Mortar ViewPresenter base that keeps the arguments Bundle given at construction. It turns
 * Mortar's load and drop callbacks into onTakeView and onDropView hooks for subclasses, and on
 * drop releases any Butterknife Unbinder a subclass stored.
 */
package com.obvitro.ui.decorator.blueprint;

import android.os.Bundle;
import android.view.View;

import butterknife.Unbinder;

import com.obvitro.mortar.MortarActivity;

import mortar.ViewPresenter;

public class BasePresenter extends ViewPresenter<View> {

    public static final String PRESENTER_SERVICE = BasePresenter.class.getCanonicalName()+".service";
    protected Unbinder unbinder;

    private Bundle arguments;

    public BasePresenter(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Returns null when there is no view or the lookup throws, because a null view makes
     * view().getContext() throw inside the try.
     */
    public MortarActivity activity() {
        try {
            return (MortarActivity) MortarActivity.findActivity(view().getContext());
        } catch (Exception e) {
            return null;
        }
    }

    public View view() {
        return getView();
    }

    public void onTakeView(View view, Bundle extras) {
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // Called after super.onLoad. The extras are the saved state, which can be null on a first
        // load.
        onTakeView(getView(), savedInstanceState);
    }

    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
    }

    public void onDropView(View view) {
    }

    /**
     * Final, so the order is fixed: the hook sees the still-attached view, then bindings are
     * released, then super drops the view.
     */
    @Override
    final public void dropView(View view) {
        onDropView(getView());
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.dropView(view);
    }

    public interface TheArrow {
        void onArrow(View view);
    }
}
