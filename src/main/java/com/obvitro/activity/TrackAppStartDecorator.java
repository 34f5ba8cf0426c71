/*
 * Reports an app launch once for each fresh creation of the Start activity. It does nothing when
 * restoring from saved state or when the intent asks not to track. Otherwise it pings the server,
 * prefetches fallback data, and builds a launch event with the minutes since the last launch. It
 * then sets the entry screen from the destination and dispatches the event.
 */
package com.obvitro.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cybetor.obvitro.plus.Start;
import com.cybetor.obvitro.plus.tasks.PingServerTask;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.traktor.LastDriver;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.decorator.RollDataFallbackCoordinator;

public class TrackAppStartDecorator extends ActivityDeco {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) return;

        try {
            final Intent intent = getDecorated().getIntent();
            final boolean b = intent.getBooleanExtra("Start.key.KEY_DONT_TRACK_ENTRY", false);
            if (b) return;

            new PingServerTask().execute();

            RollDataFallbackCoordinator.Companion.prefetch();

            Traktor.app_launch $app_launch = Track.app_launch("launcher");
            LastDriver.minsSinceLastLaunch($app_launch);

            // The cast requires a Start activity. Destinations other than the three cases still
            // dispatch, with no entry screen set. A null destination throws inside the switch, and
            // the catch means nothing is dispatched.
            switch (((Start) getDecorated()).getDestination()) {
                case "home":
                    $app_launch.entry_screen().discover(); break;
                case "market/sell/start":
                    $app_launch.entry_screen().market_info(); break;
                case "onboarding":
                    $app_launch.entry_screen().onboarding_welcome(); break;
            }
            $app_launch.dispatch();
        } catch ( Exception ignored ){}
    }
}
