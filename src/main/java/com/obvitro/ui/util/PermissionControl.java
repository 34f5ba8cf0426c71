package com.obvitro.ui.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.activity.PermissionDecorator;
import com.obvitro.bus.BusService;
import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * How to use
 * <pre>
 * {@code
 *  // trigger part
 *    PermissionControl.with(myDecoratedActivity)
 *                     .require(READ_EXTERNAL_STORAGE)
 *                     .eventSuccess(new LoginButtonTapped()) // optional
 *                     .eventFailure(new NothingNeedsToHappenButIMightOverlayOnOffslidePanel())
 *                     .success(ActionLogin.class)
 *                     .failure(ActionNoLogin.class)
 *                     .check();
 *
 * // acknowledge part
 * permissionControl.onRequestPermissionsResult(permissions, grantResults);
 *
 * // state part
 * // you need to forward lifecycle calls to activity
 * PermissionControl.onCreate(this, savedInstanceState)
 * PermissionControl.onSaveInstanceState(this, outState)
 * }
 * </pre>
 */
public class PermissionControl {
    /**
     * Bundle key for the pending State across activity recreation.
     */
    public static final String KEY_STATE = "PermissionControll.KEY_STATE";
    /**
     * Requests use this code; results must be routed to onRequestPermissionsResult by the
     * activity.
     */
    public static final int    REQUEST_CODE = 0xfc;

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    // internals
    public DecoratedActivity activity;
    public State state;

    PermissionControl() {}

    /**
     * Registers the new control on the activity's PermissionDecorator, replacing any pending one.
     */
    public static PermissionControl with(DecoratedActivity activity) {
        PermissionControl pc = new PermissionControl();
        pc.activity = activity;
        pc.state = new State();

        // initialize
        setPermissionControl(activity, pc);

        return pc;
    }

    //
    // lifecycle related methods
    //

    public static void onCreate(DecoratedActivity activity, Bundle saveInstanceState) {
        if(saveInstanceState == null) return;
        State savedState = (State) saveInstanceState.getSerializable(KEY_STATE);

        // An already executed state is not restored, so its actionable cannot run twice.
        if(savedState == null || savedState.executed) return;

        PermissionControl pc = new PermissionControl();
        pc.activity = activity;
        pc.state = savedState;

        setPermissionControl(activity, pc);
    }

    public static void onSaveInstanceState(DecoratedActivity activity, Bundle outState) {
        PermissionControl pc = getPermissionControl(activity);
        if(pc == null) return;
        outState.putSerializable(KEY_STATE, pc.state);
    }

    //
    // API
    //

    /**
     * Add permission to list of required permissions that needs granting
     * before executing 'successActionable' part of method chaining
     *
     * @param permission
     * @return this
     */
    public PermissionControl require(String permission) {
        if (!TextUtils.isEmpty(permission)) {
            state.permissions.add(permission);
        }
        return this;
    }

    /**
     * Event to be posted on BusService aka onBus(Event)
     *
     * @param event
     * @return this
     */
    public PermissionControl eventSuccess(Serializable event) {
        state.successEvent = event;
        return this;
    }

    /**
     * Event to be posted on BusService aka onBus(Event)
     *
     * @param event
     * @return this
     */
    public PermissionControl eventFailure(Serializable event) {
        state.failureEvent = event;
        return this;
    }

    /**
     * @param which class to get executed after all permissions got granted
     * @return this
     */
    public PermissionControl success(Class which) {
        state.successActionable = which;
        return this;
    }

    /**
     * @param which class to get executed if any of permissions got denied
     * @return this
     */
    public PermissionControl failure(Class which) {
        state.failureActionable = which;
        return this;
    }

    //
    // data related methods
    //

    /**
     * Set argument that you want to be delivered to your actionables
     *
     * @param key
     * @param arg  MUST be Serializable
     * @return this
     */
    public PermissionControl arg(String key, Serializable arg) {
        state.args.put(key, arg);
        return this;
    }

    /**
     * Get argument by key from this PermissionControl object.
     *
     * @param key
     * @return arg set with .arg() methods
     */
    public Object arg(String key) {
        return state.args.get(key);
    }

    /**
     * trigger permission checking / requesting
     */
    public void check() {
        state.requestedAt = System.currentTimeMillis();
        // Below Marshmallow permissions are granted at install, so success runs without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkPreMarshmallow();
        } else {
            checkMarshmallow();
        }
    }

    public void checkPreMarshmallow() {
        state.wasPermissionAbsent = false;
        state.wasPermissionRequested = false;
        executeActionable(state.successActionable, state.successEvent, this);
    }

    public void checkMarshmallow() {
        boolean everythingGranted = true;
        for (String p : state.permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, p);
            everythingGranted = everythingGranted && permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        // records whether any required permission was missing at check time
        state.wasPermissionAbsent = !everythingGranted;

        if (!everythingGranted) {
            state.wasPermissionRequested = true;
            // The whole list is requested again, including permissions already granted, so
            // grantResults lines up with state.permissions.
            String[] permissions = state.permissions.toArray(new String[state.permissions.size()]);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        } else {
            executeActionable(state.successActionable, state.successEvent, this);
        }
    }

    //
    // static
    //

    static void executeActionable(Class clazz, Serializable event, PermissionControl pc) {
        try {
            // Set first so a save during run() stores an executed state.
            pc.state.executed = true; // an executed state is not restored in onCreate
            try {
                Bus bus = BusService.get(pc.activity);
                // The event is optional; a null event or a missing bus fails silently here and the
                // actionable still runs.
                bus.post(event);
            } catch (Throwable t) {}
            // The actionable class needs a public no-argument constructor; a null class is caught
            // and logged.
            Actionable actionable = (Actionable) clazz.newInstance();
            actionable.run(pc);
        } catch (Throwable t) {
            Log.w(PermissionControl.class.getSimpleName(), "executeActionable failed", t);
        } finally {
            try {
                // Always clears the registration, even after failure, so later results find no
                // control.
                setPermissionControl(pc.activity, null);
            } catch (Throwable t) {}
        }
    }

    /**
     * After calling .check() the whole flow will reach this method
     *
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(@NonNull String permissions[], @NonNull int[] grantResults) {
        if(state == null) return;
        // The returned permissions must all belong to this request, otherwise the state is treated
        // as stale and the result as a denial.
        boolean stateSane = state.allPermissionsInPlace(permissions);

        // this way we ensure that state did survive for callback
        boolean permissionGranted = state.allPermissionsGranted(grantResults) && stateSane;
        // A denial within 333 ms of the request means no dialog was shown, read as the user having
        // denied permanently.
        boolean dismissedForever = permissionGranted == false
                && System.currentTimeMillis() - state.requestedAt < 333;

        state.dismissedForever = dismissedForever;

        // send event
        for (String permission : state.permissions) {
            String permissionString = getPermissionString(permission);
            // Write-storage maps to null and sends no tracking event.
            if (TextUtils.isEmpty(permissionString)) continue;
            new Track.Event("permission request")
                    .param("permission", permissionString)
                    .param("action", permissionGranted ? "accept" : "deny")
                    .send();
        }

        if (permissionGranted) {
            executeActionable(state.successActionable, state.successEvent, this);
        } else {
            executeActionable(state.failureActionable, state.failureEvent, this);
        }
    }

    private String getPermissionString(String permission) {
        String shortPermission = permission.replace("android.permission.", "");
        switch (shortPermission.toLowerCase()) {
            case "read_external_storage": return "photo";
            case "write_external_storage": return null;
            case "access_fine_location": return "location";
            default:
                return shortPermission;
        }
    }

    public static void setPermissionControl(DecoratedActivity activity, PermissionControl pc) {
        ((PermissionDecorator) activity.getDecorators().getFirstDecoratorOfType(PermissionDecorator.class))
                .setPermissionControl(pc);
    }

    public static PermissionControl getPermissionControl(DecoratedActivity activity) {
        return ((PermissionDecorator) activity.getDecorators().getFirstDecoratorOfType(PermissionDecorator.class))
                .getPermissionControl();
    }

    //
    // internal classes
    //

    public interface Actionable {
        void run(PermissionControl pc);
    }

    /**
     * Serializable so it survives activity recreation; events and args must be Serializable too.
     */
    public static class State implements Serializable {
        public ArrayList<String> permissions = new ArrayList<>();
        public Serializable successEvent, failureEvent;
        public Class successActionable, failureActionable;
        public HashMap<String, Serializable> args = new HashMap<>();
        public boolean executed, wasPermissionAbsent, wasPermissionRequested, dismissedForever;
        public long requestedAt;

        public boolean allPermissionsInPlace(String[] permissions) {
            boolean everythingExists = true;
            if (this.permissions == null || permissions == null) return false;
            for (String permission : permissions) {
                everythingExists = everythingExists
                        && this.permissions.contains(permission);
            }
            return everythingExists;
        }

        public boolean allPermissionsGranted(int[] grantResults) {
            boolean permissionGranted = true;
            if (this.permissions == null || grantResults == null) return false;
            // A count mismatch counts as denial, as does an empty grantResults for a non-empty
            // request.
            if (grantResults.length != permissions.size()) return false;
            for (int result : grantResults) {
                permissionGranted = permissionGranted && result == PackageManager.PERMISSION_GRANTED;
            }
            return permissionGranted;
        }
    }
}
