/*
 * Gives a RecyclerView a one-item adapter showing a single user, kept up to date by an
 * ObservableUser found from the "NavIntent.key.userId" argument. The user is looked up on entering
 * scope, and the listener is attached in onTakeView. getAdapter lazily builds a resolver and an
 * adapter and fills the adapter with the current data. onDropView tears these down so the next
 * view rebuilds them, and onExitScope releases the observable.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holdem.ListGenericAdapter;
import com.obvitro.holders.DummyHolder;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;

import java.util.ArrayList;

import mortar.MortarScope;

public class UserBioAdapterInstigator extends Deco implements AbstractObservableData.ObservableDataListener<User>, Deco.InstigateGetAdapter, Deco.InstigateGetContextFactory {

    private ListGenericAdapter<User> adapter;
    private GenericContextFactory contextFactory;
    private GenericResolver resolver;

    private ObservableUser observableUser;
    private String userId;

    @Override
    protected void onEnterScope(MortarScope scope) {
        Bundle args = getDecorated().getArguments();
        userId = args.getString("NavIntent.key.userId");
        observableUser = ObservableUser.get(userId);
    }

    @Override
    public void onTakeView(View view, Bundle savedState) {
        observableUser.addListener(this);
    }

    @Override
    public void onDropView(View view) {
        if(adapter != null) {
            adapter.tearDown();
            adapter = null;
        }

        if (contextFactory != null) {
            contextFactory.tearDownServices();
            contextFactory = null;
        }

        if(observableUser != null) observableUser.removeListener(this);

        resolver = null;
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        if(observableUser != null) {
            observableUser.removeListener(this);
            observableUser = null;
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The resolver is built once per view. Its holders come from RequestManagerListProvider
        // for these arguments, and it gets a copy of the arguments so the presenter's own bundle
        // is left untouched.
        if (resolver == null) {
            resolver = new GenericResolver(getContextFactory());
            resolver.dummyHolder(new DummyHolder.Builder());

            RequestManagerListProvider.resolveHolders(resolver, decorated.getArguments());

            Bundle outState = new Bundle(decorated.getArguments());
            resolver.setBundle(outState);
        }

        if (adapter == null) {
            adapter = new ListGenericAdapter<>(resolver, new ArrayList<>());
            // Seeds the new adapter with the data already loaded; a null user is skipped in
            // onDataUpdate.
            onDataUpdate(observableUser.getData());
        }

        return adapter;
    }

    @Override
    public GenericContextFactory getContextFactory() {
        // A factory is created only while the decorated view exists; otherwise the existing one is
        // returned, which may be null.
        if(decorated.view() != null && contextFactory == null) {
            contextFactory = new GenericContextFactory();
        }
        return contextFactory;
    }

    @Override
    public void onDataUpdate(User user) {
        if(user == null) return;
        // Updates can arrive before getAdapter has built an adapter, and the exception this causes
        // is swallowed. The next getAdapter call seeds the current data instead.
        try {
            ArrayList<User> users = new ArrayList<>();
            users.add(user);
            adapter.setItems(users);
        } catch (Exception ignore) {
            // failed updates are ignored
        }
    }
}
