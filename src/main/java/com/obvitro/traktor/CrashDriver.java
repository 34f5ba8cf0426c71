/*
 * Adds the name of each defective event as a Crashlytics log line once Crashlytics is marked
 * initialized; healthy events and all validation callbacks do nothing.
 */
package com.obvitro.traktor;

import com.cybetor.obvitro.plus.utils.BlackBox;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class CrashDriver implements Traktor.Driver {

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

  @Override
  public void onDispatch(Traktor.Event event) {
    if (!BlackBox.craslyticsInitialized || !event.isDefective()) return;
    // Only the name is logged, not the parameters, so these lines show which defective events came
    // before a crash report.
    FirebaseCrashlytics.getInstance().log("Event: " + event.name);
  }
}
