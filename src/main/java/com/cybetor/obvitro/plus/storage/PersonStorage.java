/*
 * Stores the user's contacts in a local SQLite table and fills it by paging through the contacts
 * endpoint. startSync queues a chain of SyncRequests when the stored schema version differs from
 * VERSION or more than a day has passed since the last finished sync. Each page is inserted
 * through the content resolver, stamped with the sync's start time, and the next page uses the
 * count of rows with that stamp as its offset. The chain ends when a page adds no rows or
 * SYNC_LIMIT is reached; then the sync time is saved and rows from older syncs are deleted.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.geo.UriManager;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.mjolnir.ListRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Person;

import java.util.ArrayList;
import java.util.List;

public class PersonStorage extends SQLiteOpenHelper {

    public static String FILENAME = "people.sqlite";
    /**
     * Raising VERSION makes onUpgrade drop and recreate the table, and makes startSync resync
     * because the stored dbVersion no longer matches.
     */
    public static int VERSION = 3;

    public PersonStorage( Context c ) {
        super(c, FILENAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Table.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // reset sync and drop cached people and recreate Table
        setSyncTime(0);
        Table.drop(db);
        Table.create(db);

        startSync();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("PersonStorage", 0);
    }

    /**
     * 86,400,000 ms is 24 hours; once the last finished sync is older than this, startSync
     * refreshes the contacts.
     */
    public static final long SYNC_INTERVAL = 86400000L;

    public static long syncTime() {
        return prefs(App.the()).getLong("syncTime", 0L);
    }

    public static void setSyncTime(long t) {
        SharedPreferences.Editor edit = prefs(App.the()).edit();
        edit.putLong("syncTime", t);
        edit.commit();
    }

    public static void startSync() {
        if( !App.the().hasAccount() ) return;
        
        long now = System.currentTimeMillis();
        long syncTime = syncTime();

        // A missing dbVersion reads as 0, which differs from VERSION, so the first call on a
        // device with an account always starts a sync.
        boolean sync = prefs(App.the()).getInt("dbVersion", 0) != VERSION;
        sync = sync || (now - syncTime > SYNC_INTERVAL);

        if( sync ) {
            prefs(App.the()).edit().putInt("dbVersion", VERSION).commit();
            Log.d(PersonStorage.class, "Starting sync...");
            // now becomes this sync's stamp: every row the chain inserts carries it, and when the
            // chain ends it is the cutoff for deleting older rows.
            App.queue.add(SyncRequest.build(now, null, true));
        }
    }

    public static final int SYNC_LIMIT = 5000;
    public static final String PEOPLE_NETWORK_TAG = "PersonStorage.syncQuery";

    /**
     * Counts only rows stamped with exactly this sync time; it returns 0 when the query gives no
     * cursor.
     */
    public static int countForSyncTime(long syncTime) {
        ContentResolver r = App.the().getContentResolver();
        Cursor cursor = r.query(Table.uri, new String[]{Table.SYNC_TIME}, Table.SYNC_TIME+" = ?", new String[]{String.valueOf(syncTime)}, null);

        int count = 0;
        if( cursor != null ) {
            count = cursor.getCount();
        }
        if( cursor != null ) cursor.close();
        return count;
    }

    public static void clearAll() {
        try {
            // Any exception, whether from opening the database or from the SQL, is swallowed, and
            // in that case the sync time is not reset.
            SQLiteDatabase db = new PersonStorage(App.the()).getWritableDatabase();
            Table.drop(db);
            Table.create(db);
            setSyncTime(0L);
        } catch (Exception e) {
        }
    }

    /**
     * Requests one page of contacts; all of its work happens while the response is parsed. There
     * it writes the page to the table and may queue the following page.
     */
    public static class SyncRequest extends ListRequest {

        private long syncTime;
        private int beforeCount;
        private boolean syncRequest;

        private SyncRequest(RequestBuilder builder, Class clazz, Response.Listener<List> listener, Response.ErrorListener errorListener) {
            super(builder, clazz, listener, errorListener);
        }

        public static Response.Listener<List> dummy = new Response.Listener<List>() {
            @Override
            public void onResponse(List response) {
                // dummy
            }
        };

        public static SyncRequest build(long syncTime, String q, boolean sync) {
            // Pages hold up to 100 contacts, read from the contacts.items path of the JSON.
            RequestBuilder builder = ObviTro.path("/v2/users/me/contacts").limit(100).with(App.the().account()).jsonpath("contacts.items");
            int skip = 0;

            // this is for syncing
            if( TextUtils.isEmpty(q) ) {
                // The offset is the number of rows already stamped with this sync time: after two
                // pages of 100, the third request starts at 200.
                skip = countForSyncTime(syncTime);
                ((ObviTro) builder).offset(skip);
            } else {
                // With a query, no offset is set and the tag is not applied, but the results are
                // still inserted with the given sync time.
                builder.param("q", q);
            }

            SyncRequest request = new SyncRequest(builder.sign(), Person.class, dummy, null);
            request.syncTime = syncTime;
            request.beforeCount = skip;
            request.syncRequest = sync;

            // Only paging requests carry this tag, so they can be cancelled as a group through the
            // Volley queue's tag-based cancel.
            if( TextUtils.isEmpty(q) ) request.setTag(PEOPLE_NETWORK_TAG);

            return request;
        }

        @Override
        protected Response<List> parseNetworkResponse(NetworkResponse response) {
            Response<List> parent = super.parseNetworkResponse(response);
            ArrayList<Person> people = (ArrayList) parent.result;

            ContentResolver resolver = App.the().getContentResolver();
            for (Person p : people) {
                ContentValues values = Table.toContentValues(p, syncTime);
                resolver.insert(Table.uri, values);
            }

            int count = countForSyncTime(syncTime);
            boolean addedSinceBefore = count > beforeCount;
            boolean isSync = count == beforeCount;
            // With beforeCount 200, a count of 300 means rows were added, so the next page is
            // queued at offset 300; a count of 200 means nothing was added, so the sync ends.
            // Reaching 5000 also ends it.
            if( addedSinceBefore && syncRequest && count < SYNC_LIMIT ) {
                // the limit is not reached yet -> start next req
                App.queue.add(build(syncTime, null, syncRequest));
            } else if( (isSync || count >= SYNC_LIMIT ) && syncRequest ) {
                setSyncTime(System.currentTimeMillis());
                Log.d(PersonStorage.class, "sync complete! "+count+" contacts loaded");
                // Rows from earlier syncs have smaller stamps and are removed, leaving only
                // contacts loaded in this run.
                resolver.delete(Table.uri, Table.SYNC_TIME+" < ?", new String[]{String.valueOf(syncTime)});
            }
            return parent;
        }
    }

    //
    // model
    //

    public static class Table {
        public static final String NAME = "people";

        public static final Uri uri = UriManager.getUriPerson(App.the());

        public static final String ID = "_id";
        public static final String NICKNAME = "nickname";
        public static final String FULLNAME = "fullname";
        public static final String FULLNAME_ASCII = "fullname_ascii";
        public static final String THUMB_URL = "thumb_url";
        public static final String SERVICE_TYPE = "service_type";
        public static final String SERVICE_ID = "service_id";
        public static final String TWITTER = "twitter";
        public static final String FACEBOOK = "facebook";
        public static final String SYNC_TIME = "syncTime";
        public static final String FILE_ID = "file_id";

        public static final String SORT_ALPHABETICALLY = FULLNAME+" COLLATE NOCASE";
        public static final String[] PROJECTION = new String[] {
            ID,
            NICKNAME,
            FULLNAME,
            THUMB_URL,
            SERVICE_TYPE,
            SERVICE_ID,
            FACEBOOK,
            TWITTER,
            SYNC_TIME,
            FULLNAME_ASCII,
            FILE_ID
        };

        public static void create(SQLiteDatabase db) {
            db.execSQL("create table people (_id integer primary key autoincrement"+
                    ", service_id string UNIQUE"+
                    ", service_type string"+
                    ", nickname string"+
                    ", thumb_url string"+
                    ", facebook integer"+
                    ", twitter integer"+
                    ", fullname string"+
                    ", syncTime integer"+
                    ", fullname_ascii string"+
                    ", file_id string );");
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("drop table if exists people;");
        }

        public static ContentValues toContentValues(Person p, long syncTime) {
            ContentValues vals = new ContentValues();
            vals.put(NICKNAME, p.nickname);
            vals.put(FULLNAME, p.fullname);
            vals.put(THUMB_URL, p.thumbUrl);
            vals.put(SERVICE_TYPE, p.serviceType);
            vals.put(SERVICE_ID, p.serviceId);
            // The twitter and facebook flags go into integer columns; fromCursor turns any value
            // above 0 back into true.
            vals.put(TWITTER, p.twitter);
            vals.put(FACEBOOK, p.facebook);
            vals.put(SYNC_TIME, syncTime);
            vals.put(FULLNAME_ASCII, p.fullnameASCII);
            vals.put(FILE_ID, p.file_id);
            return vals;
        }

        public static Person fromCursor(Cursor c, Person p) {
            // Fills the Person that is passed in, or a new one if it is null; the id, sync time
            // and ASCII name columns are not copied into it.
            p = p != null ? p : new Person();

            p.nickname = c.getString(c.getColumnIndex(NICKNAME) );
            p.fullname = c.getString(c.getColumnIndex(FULLNAME) );
            p.thumbUrl = c.getString(c.getColumnIndex(THUMB_URL) );
            p.serviceType = c.getString(c.getColumnIndex(SERVICE_TYPE) );
            p.serviceId = c.getString(c.getColumnIndex(SERVICE_ID) );
            p.facebook = c.getInt(c.getColumnIndex(FACEBOOK) ) > 0;
            p.twitter = c.getInt(c.getColumnIndex(TWITTER) ) > 0;
            p.file_id = c.getString(c.getColumnIndex(FILE_ID));

            return p;
        }

        /**
         * The nickname must start with the query, while either full-name column may contain it
         * anywhere: "ann" gives "ann%", "%ann%", "%ann%". The order matches the three placeholders
         * of searchUserSelection.
         */
        public static String[] searchUserSelectionArgs(String query) {
            return new String[]{query + "%",
                "%" + query + "%",
                "%" + query + "%",
            };
        }

        public static String searchUserSelection(String query) {
            return "" +
                    Table.NICKNAME + " LIKE ?" +
                    " OR " +
                    Table.FULLNAME + " LIKE ?" +
                    " OR " +
                    Table.FULLNAME_ASCII + " LIKE ?";
        }
    }
}
