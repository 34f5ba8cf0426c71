/*
 * Singleton storage of location Suggestions, keyed by coordinates, with one lazily obtained list
 * named "all". findMeSuggestion scans that list for the nearest suggestion with an empty query
 * text within a given distance.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.obvitro.sdk.Suggestions;
import com.obvitro.storage.Storage;

public class SuggestionStorage extends Storage<Suggestions> {
    private static volatile SuggestionStorage sInstance;
    Storage<Suggestions>.List all;

    public SuggestionStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Suggestions data) {
        // The key is latitude and longitude joined by a colon, so two suggestions at identical
        // coordinates share one entry.
        return "" + data.query.lat + ":" + data.query.lng;
    }

    @Override
    public Class<Suggestions> classname() {
        return Suggestions.class;
    }

    /**
     * Double-checked lazy creation: the volatile field is read without a lock. initialize
     * re-checks under the class lock and calls init() before publishing, so no caller sees an
     * instance before init() has run.
     */
    public static SuggestionStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private synchronized static void initialize() {
        if (sInstance == null) {
            SuggestionStorage instance = new SuggestionStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
    
    public Storage<Suggestions>.List all() {
        if (all == null) all = obtainList("all");
        return all;
    }

    /**
     * Distances come from Location.distanceTo in meters, truncated to int. Both comparisons are
     * strict: with distance 500 and candidates at 300 m and 120 m, the 120 m one wins, and one at
     * exactly 500 m is rejected. On equal distances the first one found is kept. Returns null for
     * NaN coordinates or when nothing matches.
     */
    public static Suggestions findMeSuggestion(double lat, double lon, int distance) {     //WARNING: 'me' suggestion has empty query
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return null;
        }
        Suggestions closest = null;
        int distanceTo = Integer.MAX_VALUE;
        Location l1 = new Location("");
        l1.setLatitude(lat);
        l1.setLongitude(lon);

        for (Suggestions s : (Iterable<Suggestions>) (Iterable) SuggestionStorage.getInstance().all().transaction()) {
            if (null != s && null != s.query && TextUtils.isEmpty(s.query.query)) {
                Location l2 = new Location("");
                l2.setLatitude(s.query.lat);
                l2.setLongitude(s.query.lng);
                int currentDistance = (int) l1.distanceTo(l2);
                if (currentDistance < distance && distanceTo > currentDistance) {
                    distanceTo = currentDistance;
                    closest = s;
                }
            }
        }
        return closest;
    }
}
