/*
 * Logs dispatched events and validation problems to logcat under the "traktor" tag. Each problem
 * callback warns, calls whoDidThis to print the calling stack and returns true, while onRedispatch
 * returns false. onDispatch writes the event and its parameters at warning level for defective
 * events and at info level otherwise.
 */
package com.obvitro.traktor;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogDriver implements Traktor.Driver {
  public static final String TAG = "traktor";

  @Override
  public boolean onEventUndefined(Traktor.Event event) {
    Log.w(TAG, "undefined event: " + event.name);
    whoDidThis(event);
    return true;
  }

  @Override
  public boolean onIllegalValue(Traktor.Event event, String param, Object value, List<Object> acceptedValues) {
    Log.w(TAG, "illegal value: " + event.name + "." + param + "=" + value);
    whoDidThis(event);
    return true;
  }

  @Override
  public boolean onMissingParam(Traktor.Event event, String param) {
    Log.w(TAG, "missing param: " + event.name + " is missing " + param);
    whoDidThis(event);
    return true;
  }

  @Override
  public boolean onAcceptedValuesUndefined(Traktor.Event event, String field) {
    Log.w(TAG, "accepted values are not defined for " + event.name + "." + field);
    whoDidThis(event);
    return true;
  }

  @Override
  public boolean onRedispatch(Traktor.Event event) {
    return false;
  }

  @Override
  public void onDispatch(Traktor.Event event) {
    StringBuilder sb = new StringBuilder();
    // Example line: "event: app_launch; mins_last_launch: 12".
    sb.append("event: ").append(event.name);

    final Set<Map.Entry<String, Object>> pairs = event.getParams().entrySet();
    for (Map.Entry<String, Object> param : pairs) {
      sb.append("; ").append(param.getKey()).append(": ").append(param.getValue());
    }

    if (event.isDefective()) {
      Log.w(TAG, "defective dispatch " + sb.toString());
    } else {
      Log.i(TAG, "dispatch " + sb.toString());
    }
  }

  public static void whoDidThis(Traktor.Event event) {
    // Marking the event defective here means only the first problem reported for an event prints a
    // stack; later problems on it return at this check.
    if (event.isDefective()) return;
    event.markDefective();

    int framesLeft = 10;

    // skip the logging frames and print up to 10 callers
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    int length = stackTrace.length;
    // Starting at index 6 skips the frames nearest this call; for example, a 20-frame trace prints
    // frames 6 to 15.
    for (int i = 6; i < length && framesLeft > 0; i++, framesLeft--) {
      StackTraceElement element = stackTrace[i];
      Log.v(TAG, element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
    }
  }
}
