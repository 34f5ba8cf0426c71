/*
 * Drives a set of toggle image buttons that mark third-party services on or off for a host screen.
 * The host subclasses ThirdPartyServices to supply the root view and the set of enabled service
 * names. configureButton pairs each button with a ServiceOnClickListener keyed by service type. A
 * click either toggles the name in that set, starts a login for type 1, or launches a connect flow
 * and records the type in toBeVerified; a later account preference change makes verifySafe recheck
 * that type and switch it on if it is now connected. onResume and onPause register and unregister
 * the preference listener and the type-1 bus subscription.
 */
package com.cybetor.obvitro.plus.widgets;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.SlidingDrawable;
import com.cybetor.obvitro.plus.storage.PersonStorage;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.activity.BaseActivity;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.sdk.Account;
import com.obvitro.ui.decorator.SharingSettingsDecorator;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ServiceButtonUtils {

    /**
     * Service types that cannot be connected from here: connect() only shows a toast for them, and
     * onClick never adds their names to the enabled set.
     */
    public static final List<Integer> CHINA_SERVICES = Arrays.asList(9, 8, 10);

    public static abstract class ThirdPartyServices implements SharedPreferences.OnSharedPreferenceChangeListener {

        private static final String KEY_TO_BE_VERIFIED = "KEY_TO_BE_VERIFIED";
        /**
         * Keyed by service type, so a second configureButton call for the same type replaces the
         * earlier listener in the map.
         */
        public HashMap<Integer, ServiceOnClickListener> serviceClickListeners = new HashMap<>();

        /**
         * Service type whose connection must be checked after connect() started an external flow,
         * or -1 when nothing is pending; it is carried across recreation by onSaveInstanceState
         * and onRestoreSavedInstance.
         */
        private int toBeVerified = -1;

        /**
         * onTag and offTag are drawable resource ids for the on and off images. The listener is
         * also stored as the button's tag. root() must already contain a view with imageButtonId,
         * since the lookup result is used without a null check.
         */
        public void configureButton(int imageButtonId, int serviceType, int onTag, int offTag) {
            ServiceOnClickListener onClickListener = new ServiceOnClickListener(onTag, offTag, serviceType, this);
            serviceClickListeners.put(serviceType, onClickListener);

            ImageButton imageButton = (ImageButton) root().findViewById(imageButtonId);
            imageButton.setOnClickListener(onClickListener);
            imageButton.setTag(onClickListener);
            imageButton.setBackgroundDrawable(onClickListener.drawable);
        }

        /**
         * Resyncs each configured button with the host's enabled set without animating it;
         * supported types that were never configured are skipped.
         */
        public void update_services_buttons() {
            for (int serviceType : Tools.SUPPORTED_SERVICES) {
                ServiceOnClickListener onClickListener = serviceClickListeners.get(serviceType);
                if (onClickListener == null) continue;
                onClickListener.active = this.contains(Tools.serviceName(serviceType));
                onClickListener.drawable.setState(onClickListener.active ? 1 : 0, false);
            }
        }

        public abstract FragmentManager fragmentManager();

        public abstract View root();

        public abstract boolean contains(String serviceName);

        public abstract void add(String serviceName);

        public abstract void remove(String serviceName);

        // lifecycle events

        public void onResume() {
            // Preference changes reach onSharedPreferenceChanged only between onResume and
            // onPause.
            Account.registerListener(App.the(), this);
            // Only the type-1 listener subscribes to the login bus, because its activation arrives
            // through onLoginEvent rather than through verifySafe.
            ServiceOnClickListener onClickListener = serviceClickListeners.get(1);
            if (onClickListener != null)
                LoginFactory.getBus().register(onClickListener);
        }

        public void onPause() {
            Account.unregisterListener(App.the(), this);
            ServiceOnClickListener onClickListener = serviceClickListeners.get(1);
            if (onClickListener != null)
                LoginFactory.getBus().unregister(onClickListener);
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any changed key triggers the check; verifySafe returns at once when toBeVerified is
            // -1.
            verifySafe();
        }

        void verifySafe() {
            if (toBeVerified == -1) return;
            try {
                ServiceOnClickListener onClickListener = serviceClickListeners.get(toBeVerified);
                if (onClickListener != null)
                    onClickListener.verifyConnect();
                // Cleared whether or not the service turned out connected, so each connect() call
                // leads to at most one successful check.
                toBeVerified = -1;
            } catch (Throwable t) {
                // On a failure the pending type is kept, so the next preference change tries
                // again.
                Log.crash("VerifySafe", t);
            }
        }

        public void onSaveInstanceState(Bundle state) {
            state.putInt(KEY_TO_BE_VERIFIED, toBeVerified);
        }

        public void onRestoreSavedInstance(Bundle state) {
            // A null bundle or a missing key leaves toBeVerified unchanged.
            if (state != null)
                if (state.containsKey(KEY_TO_BE_VERIFIED))
                    toBeVerified = state.getInt(KEY_TO_BE_VERIFIED);
        }

        public void tearDown() {
            // After this, update_services_buttons, verifySafe and onResume find no listeners to
            // act on.
            serviceClickListeners.clear();
        }
    }

    /**
     * Holds the on/off state and the sliding drawable for one service button, and updates both on
     * clicks, login events and connection checks.
     */
    public static class ServiceOnClickListener implements View.OnClickListener {
        public SlidingDrawable drawable;
        public boolean active = false;
        String serviceName;
        int serviceType;
        /**
         * Set when a click starts a connect or login, so that the activation which follows is
         * tracked once as a new connection.
         */
        boolean recentlyActivated;
        /**
         * Assigned on the first click; until then verifyConnect does nothing.
         */
        ImageButton imageButton;
        ThirdPartyServices thirdPartyServices;

        public ServiceOnClickListener(int onTag, int offTag, int serviceType, ThirdPartyServices root) {
            this.thirdPartyServices = root;
            Resources resources = App.the().getResources();
            this.drawable = new SlidingDrawable(null, null,
                    VectorDrawableCompat.create(resources, offTag, null),
                    VectorDrawableCompat.create(resources, onTag, null)
            );
            this.serviceName = Tools.serviceName(serviceType);
            this.serviceType = serviceType;
        }

        @Override
        public void onClick(View v) {
            imageButton = (ImageButton) v;


            if (thirdPartyServices == null) return;
            // facebook
            if (serviceType == 1) {
                // For type 1, turning off only updates the local state, while turning on goes
                // through the login task; onLoginEvent switches the button on when the login
                // reports state 3.
                if (active) {
                    active = false;
                    drawable.setState(0, true);
                    thirdPartyServices.remove(serviceName);
                } else {
                    recentlyActivated = true;

                    FacebookLoginTask task = (FacebookLoginTask) LoginFactory.get(1);
                    task
                            .addPermission(FacebookLoginTask.UPLOAD_READ_PERMISSIONS)
                            .login(
                                    (FragmentActivity) BaseActivity.findActivity(thirdPartyServices.root().getContext())
                            );

                }
                return;
            }
            // An unconnected service is never toggled here. connect() starts the connection, and
            // the button turns on later through verifyConnect.
            if (!Account.isServiceConnected(serviceType)) {
                recentlyActivated = true;
                connect();
                return;
            }
            active = !active;
            if (active) {
                // Only the first activation after a connect is tracked, because the flag is
                // cleared right after.
                if (recentlyActivated) {
                    new Track.Event("connect to service").param("service", Tools.serviceName(serviceType)).send();
                }
                recentlyActivated = false;
                drawable.setState(1, true);
                // CHINA_SERVICES types turn on visually but their names are not added; the
                // contains check avoids adding a name twice.
                if (!CHINA_SERVICES.contains(serviceType) && !thirdPartyServices.contains(serviceName)) {
                    thirdPartyServices.add(serviceName);
                }
            } else {
                drawable.setState(0, true);
                thirdPartyServices.remove(serviceName);
            }
        }

        public void connect() {
            if (CHINA_SERVICES.contains(serviceType)) {
                // 0 means no message. The switch covers all three CHINA_SERVICES types, so this
                // branch always shows a toast.
                int errorMessageCode = 0;
                switch (serviceType) {
                    case 8:
                    case 9:
                        errorMessageCode = R.string.no_wechat;
                        break;
                    case 10:
                        errorMessageCode = R.string.no_weibo;
                        break;
                }
                if (errorMessageCode != 0) {
                    Toast.makeText(App.the(), errorMessageCode, Toast.LENGTH_LONG).show();
                }
            } else {
                new Track.Event("Connect To service").param("status", "disconnected").param("service name", serviceName).send();
                SharingSettingsDecorator.handleServiceClick(
                        serviceType,
                        (FragmentActivity) BaseActivity.findActivity(thirdPartyServices.root().getContext())
                );
                // Marks this type so that the next preference change makes verifySafe call
                // verifyConnect.
                thirdPartyServices.toBeVerified = serviceType;
            }
        }

        public void verifyConnect() {
            // Changes nothing unless the account now reports the service connected and the button
            // has been clicked before.
            if (Account.isServiceConnected(serviceType) && imageButton != null) {
                active = true;
                drawable.setState(1, true);

                if (!thirdPartyServices.contains(serviceName)) {
                    thirdPartyServices.add(serviceName);
                }

                // For types 1 and 2, pending person sync queries are cancelled and the sync time
                // is reset to 0 before a new sync starts.
                if (serviceType == 1 || serviceType == 2) {
                    App.queue.cancelAll("PersonStorage.syncQuery");
                    PersonStorage.setSyncTime(0L);
                    PersonStorage.startSync();
                }
            }
        }

        /**
         * Received only while this listener is registered on the login bus in onResume.
         */
        @Subscribe
        public void onLoginEvent(LoginTask.State state) {
            // only facebook logins are handled here
            if (state.type != 1) {
                return;
            }
            switch (state.state) {
                // State -1 drops the pending flag, so a later activation is not tracked as new;
                // state 3 switches the button on and adds the service name.
                case -1:
                    recentlyActivated = false;
                    break;
                case 3:
                    if (recentlyActivated) {
                        new Track.Event("connect service").param("service", "facebook").send();
                    }
                    recentlyActivated = false;
                    active = true;
                    drawable.setState(1, true);
                    thirdPartyServices.add(Tools.serviceName(state.type));
                    break;
            }
        }
    }
}
