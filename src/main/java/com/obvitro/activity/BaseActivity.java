/*
 * Base activity that publishes its lifecycle as events on an Otto bus held in its Mortar scope.
 * addSystemServices registers a new Bus under a service name, and onStart looks it up through
 * BusService and caches it. After that, onResume, onPause, onStop and onActivityResult each post a
 * marker event, and every startActivity variant defers an OnStartNextActivity event. isPaused
 * exposes the resume and pause state, and the menu key is consumed.
 */
package com.obvitro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.obvitro.bus.BusService;
import com.obvitro.mortar.MortarActivity;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public abstract class BaseActivity extends MortarActivity {
    protected Bus bus;

    /**
     * Starts as true, so the activity counts as paused until the first onResume completes.
     */
    private boolean isPaused = true;

    @Override
    protected void onStart()
    {
        super.onStart();

        // If the lookup throws, the activity finishes and bus stays null, so the null checks in
        // the other callbacks skip posting.
        try {
            bus = BusService.get(this);
        } catch (Exception e) {
            finish();
        }

        if (bus != null)
        {
            bus.post(new OnStart());
        }
    }

    @Override
    protected void onStop()
    {
        if (bus != null)
        {
            bus.post(new OnStop());
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (bus != null)
        {
            bus.post(new OnResume());
        }
        super.onResume();
        // This is set only after super.onResume returns, so isPaused() still reports true while
        // the superclass resume runs.
        isPaused = false;
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onPause() {
        if (bus != null)
        {
            bus.post(new OnPause());
        }
        super.onPause();
        isPaused = true;
    }

    @Override protected void addSystemServices(MortarScope.Builder builder) {
        super.addSystemServices(builder);

        // Each call gives this activity's scope its own new Bus instance.
        builder.withService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", new Bus());
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the menu key is swallowed
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void startActivity(Intent intent) {
        dispatchStartActivityEvent();
        super.startActivity(intent);
    }

    @Override public void startActivity(Intent intent, Bundle options) {
        dispatchStartActivityEvent();
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        dispatchStartActivityEvent();
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        dispatchStartActivityEvent();
        super.startActivityForResult(intent, requestCode, options);
    }

    private void dispatchStartActivityEvent() {
        // This looks the bus up again instead of using the cached field, so it does not depend on
        // onStart having run first; the event is passed to defer with a zero delay.
        final Bus bus = BusService.get(this);
        if (bus != null)
        {
            this.defer(new OnStartNextActivity(), bus, 0L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bus != null) {
            bus.post(new OnActivityResult(requestCode, resultCode, data));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Carries the three onActivityResult arguments unchanged to bus subscribers.
     */
    public static class OnActivityResult {
        public final int requestCode;
        public final Intent data;
        public final int resultCode;

        /** Create an OnActivityResult object. */
        public OnActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Payload-free marker events that subscribers match by type alone.
     */
    public static class OnStartNextActivity {}

    public static class OnStart
    {}

    public static class OnStop
    {}

    public static class OnResume
    {}

    public static class OnPause
    {}
}
