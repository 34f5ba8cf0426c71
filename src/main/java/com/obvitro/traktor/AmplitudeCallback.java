package com.obvitro.traktor;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * Forwards committed user properties to Amplitude.
 *
 * @see LogCallback
 */
public class AmplitudeCallback implements UserProperties.Callback {

  @Override
  public void onCommit(boolean changed, HashMap<String, Object> current, HashMap<String, Object> previous) {
    // Nothing is sent to Amplitude when the commit left the properties unchanged.
    if (!changed) {
      return;
    }

    // Keys with a current value are set, keys without one (e.g. only present in the previous
    // properties) are unset on Amplitude.

    TreeSet<String> keySet = new TreeSet<String>();
    // Taking the union of both key sets lets keys dropped since the last commit be unset, since
    // they are absent from current.
    keySet.addAll(current.keySet());
    keySet.addAll(previous.keySet());

    Identify identify = new Identify();

    for (String key : keySet) {
      Object value = current.get(key);
      if (value != null) {
        setValueOnIdentify(identify, key, value);
      } else {
        identify.unset(key);
      }
    }

    // All sets and unsets for one commit go out together in a single identify call.
    Amplitude.getInstance().identify(identify);
  }

  /**
   * Tries to cast the value and calls the appropriate Amplitudes's Identify#set(...) method.
   *
   * @param identify Custom amplitude object which wraps JSONObject and allows for setting and unsetting of values.
   */
  public static void setValueOnIdentify(Identify identify, String key, Object value) {
    // Values of any other type (e.g. Double or a nested map) are silently skipped, so the key is
    // neither set nor unset.
    if (value instanceof String) {
      identify.set(key, (String) value);
    } else if (value instanceof Integer) {
      identify.set(key, ((Integer) value).intValue());
    } else if (value instanceof Long) {
      identify.set(key, ((Long) value).longValue());
    } else if (value instanceof Boolean) {
      identify.set(key, ((Boolean) value).booleanValue());
    }
  }

  @Override
  public void onCommitError(RuntimeException e) {
    // no-op
  }
}
