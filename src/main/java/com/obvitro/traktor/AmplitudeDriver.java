/*
 * Sends events to Amplitude as named events, with their parameters as properties. This happens
 * only when Amplitude is initialized, the user agreement check passes and the event is not
 * defective, and names containing "impression" are dropped. The validation callbacks do nothing
 * and return false.
 */
package com.obvitro.traktor;

import com.amplitude.api.Amplitude;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.BlackBox;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeDriver implements Traktor.Driver {

  @Override
  public void onDispatch(Traktor.Event event) {
    if (!BlackBox.amplitudeInitialized || event.isDefective() || !UserAgreementFragment.canIntoInternetz()) return;
    try {
      // If this check throws, for example on a null name, the error is swallowed and dispatch
      // continues past it.
      if(event.name.contains("impression")) return;
    } catch (Throwable e){
    }
    JSONObject props = new JSONObject();
    try {
      // A JSONException ends the copy, so entries after the failing one are left out, but the
      // event is still logged with what was copied.
      for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
        props.put(entry.getKey(), entry.getValue());
      }
    } catch (JSONException e) {
    }
    Amplitude.getInstance().logEvent(event.name, props);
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
