/*
 * Shows a one-line notice on a user's screen when that user is blocked or restricted. On entering
 * the scope it reads the user id from the arguments, listens to that user's ObservableUser and
 * finds the OneSentenceText decorator that displays the text. setupRecycler pushes the current
 * data once, and later changes arrive through onDataUpdate until onExitScope removes the listener.
 * configFor attaches the decorator only when AccountUtils.isSelf is false for the route's id.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.User;

import mortar.MortarScope;

public class BlockedUserDecorator extends Deco implements AbstractObservableData.ObservableDataListener<User> {
    private String id;
    private ObservableUser observableUser;
    private EmptyStateDecorator.OneSentenceText ost;

    @Override protected void onEnterScope(MortarScope scope) {
        id = getDecorated().getArguments().getString("NavIntent.key.userId");
        observableUser = ObservableUser.get(id);
        observableUser.addListener(this);

        ost = (EmptyStateDecorator.OneSentenceText) getDecorators().getFirstDecoratorOfType(EmptyStateDecorator.OneSentenceText.class);
    }

    @Override public void setupRecycler(RecyclerView recycler, WrapAdapter adapter, GenericAdapter genericAdapter) {
        onDataUpdate(observableUser.getData());
    }

    @Override protected void onExitScope() {
        if(observableUser != null) {
            observableUser.removeListener(this);
            observableUser = null;
        }
    }

    @Override public void onDataUpdate(User user) {
        try {
            // Blocked wins over restricted: a user who is both gets the blocked text, and a user
            // who is neither gets null, which clears the notice. Any failure, such as a null user
            // or no OneSentenceText decorator, is swallowed and the text stays as it was.
            if (user.blocked || user.restricted) {
                int res = user.blocked ? R.string.block_user_blocked_adapter_text : R.string.restricted_user_blocked_adapter_text;
                ost.setText(App.the().getResources().getText(res));
            } else {
                ost.setText(null);
            }
        } catch (Throwable t) {
        }
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object paramz, Bundle bundle) {
        String id = (String) routeContext.getParams().get("id");
        return !AccountUtils.isSelf(id);
    }
}
