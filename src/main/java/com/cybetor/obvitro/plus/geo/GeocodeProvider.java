/*
 * Resolves a latitude/longitude into a city and country code through three layers: an in-memory
 * LRU map, rows reached through a content provider URI, and the platform Geocoder. get() tries the
 * layers in order and stops at the first hit, with the types argument setting how deep it may go;
 * a network result is written to disk, and every hit is put in RAM. put(), disk-row timestamp
 * refreshes and a cleanup of rows untouched for about three months all run on a background Handler
 * owned by the single shared instance. Every layer uses the same rounded coordinate key.
 */
package com.cybetor.obvitro.plus.geo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.utils.Threading;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Provides RAM and disk caches for geocoding.
 */
public class GeocodeProvider {

    private static final long DAY = (long) 1000 * 60 * 60 * 24;
    private static final long HOUR = (long) 1000 * 60 * 60;
    /**
     * MONTH is a fixed 30 days, so the cleanup cutoff of 3 * MONTH is 90 days.
     */
    private static final long MONTH = (long) 30 * DAY;

    private static final int MSG_CLEAN_UP = 0;
    private static final int MSG_INSERT_LOCATION = 1;
    private static final int MSG_HEARTBEAT = 2;
    /**
     * At most three fraction digits: 52.52437 formats as "52.524" and 13.0 as "13". DecimalFormat
     * is not thread-safe, which is why key(double, double) is synchronized.
     */
    private static final DecimalFormat df = new DecimalFormat("0.###");
    /**
     * Holds at most 30 entries and evicts the least recently used; it is static, so every caller
     * shares it.
     */
    private static LruCache<String, CityCountry> cache = new LruCache<String, CityCountry>(30);

    /**
     * Layer depths for get(): the caller passes the deepest layer it allows, and a layer is
     * consulted when types is at least its value.
     */
    public static final int TYPE_RAM = 1, TYPE_DISK = 2, TYPE_NETWORK = 3;

    public static class CityCountry {

        public final String city;
        public final String countryCode;

        public CityCountry(String city, String countryCode) {
            this.city = city;
            this.countryCode = countryCode;
        }

        @Override
        public String toString() {
            return city + ":" + countryCode;
        }
    }

    private static GeocodeProvider instance;

    /**
     * Creates the instance lazily from the application object; init() checks again under the class
     * lock so only one instance is built.
     */
    public static GeocodeProvider get() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    private static synchronized void init() {
        if (instance == null) {
            instance = new GeocodeProvider(App.the());
        }
    }

    private final Uri myUri;
    private final Context context;
    private final MyHandler handler;

    private GeocodeProvider(Context context) {
        this.context = context.getApplicationContext();
        this.myUri = UriManager.getUriLocation(context);
        // The handler runs on the shared background looper, so put(), heartbeats and cleanup never
        // block the caller. The cleanup message queued next fires once, 3333 ms later, and is not
        // queued again.
        this.handler = new MyHandler(Threading.BG.getLooper());
        // start cleanup
        handler.sendEmptyMessageDelayed(MSG_CLEAN_UP, 3333);
    }

    /**
     * Disk and network lookups run on the calling thread. Example: with types TYPE_DISK it checks
     * RAM and then the provider but never the network; a miss at every allowed layer returns null.
     */
    public CityCountry get(Location location, int types) {

        CityCountry cityCountry = cache.get(key(location));

        // A RAM hit queues a refresh of the disk row's timestamp only when types is exactly
        // TYPE_RAM.
        if (cityCountry != null && types == TYPE_RAM) {
            Message m = new Message();
            m.what = MSG_HEARTBEAT;
            m.obj = location;
            handler.sendMessage(m);
            Log.v(this, "Found " + cityCountry.toString() + " in RAM");
        }

        if (cityCountry == null && types >= TYPE_DISK) {
            try {
                // Only the first matching row is read. Any exception from the query or the cursor
                // leaves cityCountry null, and the lookup falls through to the next layer.
                Cursor c = context.getContentResolver().query(myUri, DbLocation.COL_ALL, where(location), null, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        final String key = c.getString(c.getColumnIndex("key"));
                        final String city = c.getString(c.getColumnIndex("city"));
                        final String countryCode = c.getString(c.getColumnIndex("countryCode"));

                        // A row with an empty key, city or country code counts as a miss.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(countryCode)) {
                            cityCountry = new CityCountry(city, countryCode);
                        }

                        try {
                            Log.v(this, "Found " + cityCountry.toString() + " in DISK");
                            // Refreshing the timestamp on a disk hit keeps the row newer than the
                            // 90-day cleanup cutoff.
                            heartBeat(location);
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    // Closing the cursor in finally releases it even when reading a column throws.
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (cityCountry == null && types >= TYPE_NETWORK) {
            cityCountry = getFromNetwork(location);
            if (cityCountry != null) {
                // Storing the result before returning lets later calls with TYPE_DISK find it
                // without a network request.
                insert(location, cityCountry);
            }
        }

        if (cityCountry != null) {
            // A hit from any layer is stored in RAM under the rounded key, so nearby points that
            // round to the same key share one entry.
            cache.put(key(location), cityCountry);
        }

        return cityCountry;
    }

    /**
     * Refreshes the location's disk cache entry in the background, geocoding it if it isn't cached yet.
     */
    public void put(Location location) {
        // Only queues the work, so the caller gets no result. The disk row and the RAM cache are
        // filled later on the background thread, and only if geocoding succeeds.
        Message m = new Message();
        m.what = MSG_INSERT_LOCATION;
        m.obj = location;
        handler.sendMessage(m);
    }


    public CityCountry get(double latitude, double longitude, int types) {
        // The provider name only labels the Location; only its coordinates reach the key and the
        // geocoder.
        Location l = new Location("internal");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return get(l, types);
    }

    public void put(double latitude, double longitude) {
        Location l = new Location("internal");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        put(l);
    }

    private static String key(Location location) {
        return key(location.getLatitude(), location.getLongitude());
    }

    private static synchronized String key(double latitude, double longitude) {
        // Example: 52.52437, 13.41053 gives "lat:52.524;lon:13.411". The decimal separator comes
        // from the default locale's symbols, so stored keys depend on it.
        return "lat:" + df.format(latitude) + ";lon:" + df.format(longitude);
    }

    private String where(Location location) {
        // The key is wrapped in single quotes and compared as a whole string against the key
        // column.
        return "key='" + key(location) + "'";
    }

    /**
     * Returns the number of rows updated, or 0 on any exception; the MSG_INSERT_LOCATION handler
     * reads 0 as "not on disk yet".
     */
    private int heartBeat(Location location) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("timeStamp", System.currentTimeMillis());
            return context.getContentResolver().update(myUri, cv, where(location), null);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private boolean insert(Location location, CityCountry cityCountry) {
        try {
            Log.v(this, "Inserting " + cityCountry.toString() + " into " + key(location));
            ContentValues cv = new ContentValues();
            cv.put("timeStamp", System.currentTimeMillis());
            cv.put("key", key(location));
            cv.put("city", cityCountry.city);
            cv.put("countryCode", cityCountry.countryCode);
            // Success means the provider returned a non-null row URI; any exception counts as
            // failure.
            return context.getContentResolver().insert(myUri, cv) != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    private CityCountry getFromNetwork(Location location) {
        try {
            // Locale.US fixes the language of the returned names, and only one address is
            // requested.
            Geocoder geocoder = new Geocoder(App.the(), Locale.US);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                final Address address = addresses.get(0);
                String countryCode = address.getCountryCode();
                // Falls back to the admin area when the address has no locality; without both a
                // place name and a country code the method returns null.
                String city = address.getLocality();

                if (TextUtils.isEmpty(city)) {
                    city = address.getAdminArea();
                }

                if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(countryCode)) {
                    final CityCountry cityCountry = new CityCountry(city, countryCode);
                    Log.v(this, "Geocoded " + key(location) + " into " + cityCountry.toString());
                    return cityCountry;
                }
            }

        } catch (Throwable ignored) {
        }
        // Any Throwable raised while geocoding also ends here with null.
        return null;
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int i;
            switch (msg.what) {
                case MSG_CLEAN_UP:
                    try {
                        // Deletes every row whose timeStamp is more than 90 days before now.
                        final String where = "timeStamp<" + Long.toString(System.currentTimeMillis() - 3 * MONTH);
                        i = context.getContentResolver().delete(myUri, where, null);
                        Log.v(GeocodeProvider.class, "Deleted " + i + " entries from geocode cache");
                    } catch (Exception ignored) {
                    }
                    break;

                case MSG_INSERT_LOCATION: {
                    Location location = (Location) msg.obj;
                    // heartBeat doubles as an existence check: a nonzero count means the row was
                    // present and is now refreshed, so no network call is made.
                    i = heartBeat(location);
                    if (i == 0) {
                        CityCountry cityCountry = getFromNetwork(location);
                        if (cityCountry != null) {
                            insert(location, cityCountry);
                            // Unlike get(), this path fills the RAM cache from the background
                            // thread.
                            cache.put(key(location), cityCountry);
                        }
                    }
                }
                break;

                case MSG_HEARTBEAT: {
                    Location location = (Location) msg.obj;
                    heartBeat(location);
                }
                break;
            }
        }
    }
    ;
}
