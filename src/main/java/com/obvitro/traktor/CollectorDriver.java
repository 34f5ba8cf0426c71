/*
 * Records, for each event name, every distinct string value seen for each parameter, in one JSON
 * file per event on external storage. onDispatch hands only defective events to a low-priority
 * background HandlerThread. There, collectEvent reads the event's file, merges the new values
 * through CollectedEvent and writes the file back. Each instance posts all its work to one
 * thread's looper, so its read-merge-write cycles run one at a time.
 */
package com.obvitro.traktor;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorDriver implements Traktor.Driver {

  /**
   * Handler on this driver's own background looper, which keeps file reads and writes off the
   * dispatching thread.
   */
  Handler IO;

  public CollectorDriver() {
    HandlerThread ht = new HandlerThread("CollectorDriver.IO", Thread.MIN_PRIORITY);
    ht.start();
    IO = new Handler(ht.getLooper());
  }

  @Override
  public void onDispatch(final Traktor.Event event) {
    if (!event.isDefective()) return;

    final String eventName = event.name;
    // The map returned here is read later on the IO thread, not at dispatch time.
    final HashMap<String, Object> params = event.getParams();
    IO.post(new Runnable() {
      @Override
      public void run() {
        collectEvent(eventName, params);
      }
    });
  }

  public static void collectEvent(String eventName, HashMap<String, Object> params) {
    String path = Environment.getExternalStorageDirectory().getPath() + "/ObviTro/events/";
    File dir = new File(path);
    if (!dir.exists()) dir.mkdir();
    // each event name gets its own file
    File file = new File(path + eventName + ".json");
    JSONObject json;
    try {
      // A missing file or unparsable text lands in the catch and starts from an empty object, so
      // the first event of a name creates its file.
      json = new JSONObject(readText(file));
    } catch (Exception e) {
      json = new JSONObject();
    }

    CollectedEvent event = CollectedEvent.fromJSON(json);
    Set<Map.Entry<String, Object>> entries = params.entrySet();
    for (Map.Entry<String, Object> entry : entries) {
      // Null values are skipped and the rest are stored by toString, so 2 and "2" merge into one
      // entry. Example: a file holding {"screen":["home"]} plus params {screen:"settings",
      // count:2} becomes {"count":["2"],"screen":["home","settings"]}.
      if (entry.getValue() == null) continue;
      event.getValueSet(entry.getKey()).add(entry.getValue().toString());
    }

    try {
      // An indent of 3 keeps the file readable; a write failure is only printed, and the merged
      // values are not kept.
      writeToFile(event.toJSON().toString(3), file);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String readText(File file) throws Exception {
    StringBuilder textBuilder = new StringBuilder();
    BufferedReader br = new BufferedReader(new FileReader(file));
    String line;
    while ((line = br.readLine()) != null) {
      textBuilder.append(line);
      textBuilder.append('\n');
    }
    br.close();
    return textBuilder.toString();
  }

  private static void writeToFile(String content, File file) throws Exception {
    FileOutputStream stream = new FileOutputStream(file);
    OutputStreamWriter writer = new OutputStreamWriter(stream);
    writer.append(content);
    writer.close();
    stream.flush();
    stream.close();
  }

  /**
   * In-memory form of one event's file: each parameter name maps to its sorted, duplicate-free set
   * of seen values, and TreeMap and TreeSet give a stable key and value order in the written JSON.
   */
  static class CollectedEvent {
    TreeMap<String, TreeSet<String>> valueSets = new TreeMap<String, TreeSet<String>>();

    static CollectedEvent fromJSON(JSONObject json) {
      try {
        CollectedEvent collectedEvent = new CollectedEvent();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // A key whose value is not an array throws here, and the catch below discards every key
          // read so far and returns an empty event, so the next write replaces the file with only
          // the new values.
          JSONArray jsonArray = json.getJSONArray(key);
          TreeSet<String> valueSet = collectedEvent.getValueSet(key);
          for (int i = 0; i < jsonArray.length(); i++)
            valueSet.add(jsonArray.get(i).toString());
        }
        return collectedEvent;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return new CollectedEvent();
    }

    JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();

      Set<Map.Entry<String, TreeSet<String>>> entries = valueSets.entrySet();
      for (Map.Entry<String, TreeSet<String>> entry : entries) {
        JSONArray values = new JSONArray();
        TreeSet<String> set = entry.getValue();
        for (String value : set) {
          values.put(value);
        }
        json.put(entry.getKey(), values);
      }

      return json;
    }

    /**
     * Creates and registers an empty set on first use, so callers can add to the result directly.
     */
    TreeSet<String> getValueSet(String param) {
      TreeSet<String> valueSet = valueSets.get(param);
      if (valueSet == null) {
        valueSet = new TreeSet<String>();
        valueSets.put(param, valueSet);
      }
      return valueSet;
    }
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
