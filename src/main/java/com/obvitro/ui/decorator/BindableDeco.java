/*
 * Gives decorators ButterKnife view binding, Bindable support for KotterknifeKt and an Otto bus
 * tied to the Mortar scope. onTakeView binds fields and stores the view that findViewById and
 * getHasView use, and onDropView releases both kinds of binding and forgets the view. onEnterScope
 * looks up the bus service and registers this object, and onExitScope unregisters it and clears
 * the same view state.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvitro.extensions.Bindable;
import com.obvitro.extensions.Binding;
import com.obvitro.extensions.KotterknifeKt;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.squareup.otto.Bus;

import java.util.HashSet;

import mortar.MortarScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BindableDeco extends Deco implements Bindable {
    protected Unbinder unbinder;
    protected Bus bus;
    private View view;

    @Override public void onTakeView(View view, Bundle bundle) {
        unbinder = ButterKnife.bind(this, view);
        this.view = view;
    }

    @Override public void onDropView(View view) {
       if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        this.view = null;
        KotterknifeKt.unbind(this);
    }

    @Override protected void onEnterScope(MortarScope scope) {
        // A null result leaves bus null and the decorator is never registered; onExitScope checks
        // for that case.
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");

        if (bus != null) {
            bus.register(this);
        }
    }

    @Override protected void onExitScope() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        this.view = null;
        KotterknifeKt.unbind(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public BasePresenter getDecorated() {
        return super.getDecorated();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Decorators _getDecorators(Deco deco) {
        return deco.getDecorators();
    }


    /**
     * Returned by getBindings for the Bindable interface; each decorator instance has its own set.
     */
    private HashSet<Binding< ? >> bindings = new HashSet<>();

    @Nullable @Override public View findViewById(int ID) {
        // Searches only inside the view stored by onTakeView, so call it only while getHasView
        // returns true.
        return view.findViewById(ID);
    }

    @Override public boolean getHasView() {
        return view != null;
    }

    @NotNull @Override public HashSet<Binding< ? >> getBindings() {
        return bindings;
    }
}
