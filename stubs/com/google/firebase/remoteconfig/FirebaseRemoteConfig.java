// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry
// serves here. It holds the defaults that are set and the values a fetch brings; the fetch reads
// a local source, the map given to setFetchSource (by a test or the app; none set means an empty
// config). Fetched values are served from cache while younger than the given expiration (unless
// developer mode is on), and activateFetched makes them the active ones. Lookups go to the active
// values, then the defaults, then the static values ("", false, 0) that RemoteConfig.kt counts on.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> source = Collections.emptyMap();
    private Map<String, String> defaults = Collections.emptyMap();
    private Map<String, String> fetched = null;
    private Map<String, String> active = Collections.emptyMap();
    private boolean fetchedActivated = false;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchTimeMillis = -1L;
    private int lastFetchStatus = FirebaseRemoteConfigInfo.LAST_FETCH_STATUS_NO_FETCH_YET;

    FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The local source the next fetch reads (a copy of values is taken, each as a string). */
    public synchronized void setFetchSource(Map<String, ?> values) {
        source = values == null ? Collections.<String, String>emptyMap() : toStrings(values);
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults == null ? Collections.<String, String>emptyMap() : toStrings(defaults);
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(fetchTimeMillis, lastFetchStatus);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        boolean cached = fetched != null
                && !settings.isDeveloperModeEnabled()
                && now - fetchTimeMillis < cacheExpirationSeconds * 1000L;
        if (!cached) {
            fetched = new HashMap<>(source);
            fetchedActivated = false;
            fetchTimeMillis = now;
        }
        // Always success here; Firebase can also report a failed or throttled fetch.
        lastFetchStatus = FirebaseRemoteConfigInfo.LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    /** Makes the fetched values the active ones; false when there were none not yet activated. */
    public synchronized boolean activateFetched() {
        if (fetched == null || fetchedActivated) {
            return false;
        }
        active = fetched;
        fetchedActivated = true;
        return true;
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        String value = lookup(key, active);
        if (value != null && (FirebaseRemoteConfigValue.isTrue(value) || FirebaseRemoteConfigValue.isFalse(value))) {
            return FirebaseRemoteConfigValue.isTrue(value);
        }
        value = lookup(key, defaults);
        return value != null && FirebaseRemoteConfigValue.isTrue(value);
    }

    public long getLong(String key) {
        Long value = parseLong(lookup(key, active));
        if (value == null) {
            value = parseLong(lookup(key, defaults));
        }
        return value == null ? 0L : value;
    }

    /** The keys of the active values and the defaults that start with prefix. */
    public synchronized Set<String> getKeysByPrefix(String prefix) {
        String p = prefix == null ? "" : prefix;
        Set<String> keys = new TreeSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(p)) {
                keys.add(key);
            }
        }
        for (String key : defaults.keySet()) {
            if (key.startsWith(p)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = lookup(key, active);
        if (value != null) {
            return new FirebaseRemoteConfigValue(value, FirebaseRemoteConfigValue.SOURCE_REMOTE);
        }
        value = lookup(key, defaults);
        if (value != null) {
            return new FirebaseRemoteConfigValue(value, FirebaseRemoteConfigValue.SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", FirebaseRemoteConfigValue.SOURCE_STATIC);
    }

    private synchronized String lookup(String key, Map<String, String> values) {
        return values.get(key);
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> toStrings(Map<String, ?> values) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            strings.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : v.toString());
        }
        return strings;
    }
}
