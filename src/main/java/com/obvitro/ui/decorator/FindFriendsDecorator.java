/*
 * Adds a find-friends header with Facebook, Twitter and invite buttons, and turns taps and social
 * login results into OnTap.FindFriends events. While in scope it listens on the scope bus, if
 * there is one, and on the LoginFactory bus. A tapped button that still needs a login posts one
 * feature code and starts the login. The resulting LoginTask.State updates reach
 * onSocialLoginUpdate, which posts the follow-up code once the login succeeds. ContactDeclutter
 * separately flattens a "contacts" array into its nested "user" objects.
 */
package com.obvitro.ui.decorator;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.BaseActivity;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.obvitro.util.ResourceViewFactory;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this handles the social service logins for user discovery features
 */
public class FindFriendsDecorator extends Deco implements Deco.MenuDecorator {

    Bus bus;
    int serviceID;

    @Override protected void onEnterScope(MortarScope scope) {
    // A serviceID of 0 is the only value for which setupRecycler adds the find-friends header.
    serviceID = getDecorated().getArguments().getInt("NavIntent.key.serviceType");
    // The scope may not provide a bus, so it can stay null; postFindFriendsAction then posts
    // nothing.
    bus = (Bus) scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
    if( bus != null ) {
        bus.register(this);
    }
        // The login bus is registered even without a scope bus, so LoginTask.State events are
        // still received; onExitScope unregisters it to match.
        LoginFactory.getBus().register(this);
    }

    @Override protected void onExitScope() {
        if( bus != null ) {
            bus.unregister(this);
            // Clearing the field stops any later login update from posting through a bus that is
            // no longer registered.
            bus = null;
        }
        LoginFactory.getBus().unregister(this);
    }

    @Override public void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter sv_adapter) {
        if( serviceID == 0 ) adapter.addHeaderFactory(new Factory());
    }

    @Override public void onCreateOptionsMenu(Toolbar toolbar) {
        // custom layout on the toolbar actionbar
        DeviceInfo deviceInfo = DeviceInfo.get(toolbar);
        if (deviceInfo.isTablet && deviceInfo.isLandscape) {
            // On a landscape tablet, the toolbar content starts 152dp from the left edge.
            toolbar.setContentInsetsAbsolute(Tools.dp2px(152), 0);
        }
    }

    @Override public void onDropOptionsMenu(Menu menu) {

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override public void onTakeOptionsMenu(Menu menu) {

    }

    @Subscribe public void onSocialLoginUpdate(LoginTask.State state) {
        // Type 1 uses the Facebook button with feature 1, type 2 uses the Twitter button with
        // feature 3; any other type is ignored. These match the codes the click handler posts when
        // no login is needed.
        switch (state.type) {
            case 1:
                postFindFriendsAction(getDecorated().activity().findViewById(R.id.facebook), state.state, 1);
                break;
            case 2:
                postFindFriendsAction(getDecorated().activity().findViewById(R.id.twitter), state.state, 3);
                break;
        }
    }

    private void postFindFriendsAction(View v, int state, int feature) {
        // findViewById returns null when the header is not shown (serviceID not 0), so nothing is
        // posted then.
        if( v == null || bus == null ) return;

        // only a succeeded login (state 3) triggers the find friends action
        switch (state) {
            case 3:
                bus.post(new OnTap.FindFriends(null, v, feature));
                break;
            default:
                break;
        }
    }

    /**
     * Path declutter for contacts, unwraps the user object of each entry
     */
    public static final class ContactDeclutter extends PathDeclutter {

        public ContactDeclutter() {
            super("contacts");
        }

        /**
         * Entries that are not objects, or lack a "user" object, are dropped; for example
         * [{"user":{"id":1}}, {"name":"x"}, 5] becomes [{"id":1}].
         */
        @Override public JSONArray jsonArray(JSONObject obj) {
            JSONArray array = super.jsonArray(obj);
            JSONArray converted = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if( o == null ) continue;
                o = o.optJSONObject("user");
                if( o == null ) continue;
                converted.put(o);
            }
            return converted;
        }
    }

    private static final class Factory extends ResourceViewFactory {

        public Factory() {
            super(R.layout.find_frinds_control_fragment);
        }

        @Override protected void onCreated(View view) {

            OnClick clickListener = new OnClick();

            view.findViewById(R.id.facebook).setOnClickListener(clickListener);
            view.findViewById(R.id.twitter).setOnClickListener(clickListener);
            view.findViewById(R.id.invite).setOnClickListener(clickListener);

            if( SimCardDetection.isChina() ) {
                view.findViewById(R.id.facebook).setVisibility(View.GONE);
                view.findViewById(R.id.twitter).setVisibility(View.GONE);
            }

            // Twitter stays visible if either the app is installed or service 2 is already
            // connected.
            if (!Tools.isAppInstalled("com.twitter.android") && !Account.isServiceConnected(2)) {
                view.findViewById(R.id.twitter).setVisibility(View.GONE);
            }

            if (DeviceInfo.get(view.getContext()).isTablet) {
                view.setPadding(Tools.dp2px(4), 0, Tools.dp2px(4), 0);
            }
        }

        static class OnClick implements View.OnClickListener {

            @Override public void onClick(View v) {

                Bus bus = BusService.get(v.getContext());
                // The cast assumes the view's context resolves to a BaseActivity, which the login
                // calls below need.
                BaseActivity act = (BaseActivity) BaseActivity.findActivity(v.getContext());
                int id = v.getId();

                if (id == R.id.facebook) {
                        FacebookLoginTask task = ((FacebookLoginTask) LoginFactory.get(1))
                                .addPermission(FacebookLoginTask.SETTINGS_READ_PERMISSIONS);
                        // Posts feature 2 and starts the login when permission is still missing;
                        // onSocialLoginUpdate later posts feature 1 when a type 1 state reaches
                        // state 3. Otherwise feature 1 is posted at once.
                        if( task.needsPermission() ) {
                            bus.post(new OnTap.FindFriends(null, v, 2));
                            task.login(act);
                        } else {
                            bus.post(new OnTap.FindFriends(null, v, 1));
                        }

                } else if (id == R.id.twitter) {
                        // Same pattern for Twitter: feature 4 plus a login when service 2 is not
                        // connected, feature 3 directly when it is.
                        if( !Account.isServiceConnected(2) ) {
                            bus.post(new OnTap.FindFriends(null, v, 4));
                            LoginFactory.get(2).login(act);
                        }
                        else
                            bus.post(new OnTap.FindFriends(null, v, 3));

                } else if (id == R.id.invite) {
                        // Invite needs no login and always posts feature 5.
                        bus.post(new OnTap.FindFriends(null, v, 5));
                }
            }
        }
    }
}
