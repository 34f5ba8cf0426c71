/*
 * Measures minutes since the last launch or pause, using a time cached in a static field. Only
 * onPause persists that time to the "last_driver" preferences. onResume dispatches a fresh
 * app_launch event after more than five minutes away, and minsSinceLastLaunch adds the same
 * measure to any event.
 */
package com.obvitro.traktor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Track;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LastDriver implements Traktor.Driver {
  private static Long sLastLaunchMs;

  @Override public void onDispatch(Traktor.Event event) {
    // This updates only the in-memory cache, so until the next onPause the stored preference still
    // holds the older time.
    if("app_launch".equals(event.name)) sLastLaunchMs = System.currentTimeMillis();
  }

  public static void onResume(Context activity) {
    long lastLaunch = getLastLaunch();
    long now = System.currentTimeMillis();
    long duration = now - lastLaunch;
    // A lastLaunch of 0 means no time was ever stored and would give a huge duration. Example: a
    // pause 12 minutes earlier gives 720000 ms, above the 300000 ms limit, so app_launch goes out
    // with mins_last_launch 12.
    if (duration > TimeUnit.MINUTES.toMillis(5) && lastLaunch > 0) {
      Track.app_launch("launcher")
          .entry_screen()
          .value(Track.currentPageFromContext(activity))
          .mins_last_launch(toMins(duration))
          .dispatch();
    }
  }

  public static void onPause(Context activity) {
    updateLastLaunch();
  }

  public static Traktor.Event minsSinceLastLaunch(Traktor.Event event) {
    long lastLaunch = getLastLaunch();
    long now = System.currentTimeMillis();
    if (lastLaunch > 0) {
      long duration = now - lastLaunch;
      event.param("mins_last_launch", toMins(duration));
    }
    return event;
  }

  private static int toMins(long ms) {
    // Integer division truncates: 299999 ms gives 4.
    return (int) (ms / DateUtils.MINUTE_IN_MILLIS);
  }

  private static long getLastLaunch() {
    // Read from preferences once per process, with 0 when nothing was saved.
    if (sLastLaunchMs == null) {
      sLastLaunchMs = prefs().getLong("last_launch", 0L);
    }

    return sLastLaunchMs;
  }

  private static void updateLastLaunch() {
    sLastLaunchMs = System.currentTimeMillis();
    prefs().edit().putLong("last_launch", sLastLaunchMs).apply();
  }

  private static SharedPreferences prefs() {
    return App.the().getSharedPreferences("last_driver", Context.MODE_PRIVATE);
  }

  @Override
  public boolean onEventUndefined(Traktor.Event event) {
    return false;
  }

  @Override
  public boolean onIllegalValue(Traktor.Event event, String param, Object value, List<Object> acceptedValues) {
    return false;
  }

  @Override
  public boolean onMissingParam(Traktor.Event event, String param) {
    return false;
  }

  @Override
  public boolean onAcceptedValuesUndefined(Traktor.Event event, String field) {
    return false;
  }

  @Override
  public boolean onRedispatch(Traktor.Event event) {
    return false;
  }
}
