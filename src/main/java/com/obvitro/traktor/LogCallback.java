/*
 * Logs user property commits under LogDriver's tag. An unchanged commit gives a verbose line. A
 * changed one gives an info line plus one verbose line per key whose value differs between
 * previous and current. A failed commit gives an error line with the message.
 */
package com.obvitro.traktor;

import android.util.Log;

import java.util.HashMap;
import java.util.TreeSet;

public class LogCallback implements UserProperties.Callback {

  @Override
  public void onCommit(boolean changed, HashMap<String, Object> current, HashMap<String, Object> previous) {
    if (!changed) {
      Log.v(LogDriver.TAG, "UserProperties.onCommit(changed = " + changed + ")");
      return;
    } else {
      Log.i(LogDriver.TAG, "UserProperties.onCommit(changed = " + changed + ")");
    }

    TreeSet<String> keySet = new TreeSet<String>();
    keySet.addAll(current.keySet());
    keySet.addAll(previous.keySet());

    for (String key : keySet) {
      Object before = previous.get(key);
      Object now = current.get(key);
      if (!UserProperties.equals(before, now)) {
        // Absent keys print as null, so a removed key logs as "UserProperties.k = null (old)".
        Log.v(LogDriver.TAG, "UserProperties." + key + " = " + now + " (" + before + ")");
      }
    }
  }

  @Override
  public void onCommitError(RuntimeException e) {
    Log.e(LogDriver.TAG, "user properties error = " + e.getMessage());
  }
}
