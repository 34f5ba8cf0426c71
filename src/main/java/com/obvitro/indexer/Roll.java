/*
 * Holds the shared setup for the image indexer: the Realm database configuration, one background
 * HandlerThread that every indexing pass runs on, a lazily created main-thread Handler, and the
 * indexer class chosen at init. init must run before check, because the Service reads
 * DEFAULT_INDEXER when a pass starts. canIHaz opens the database once and caches whether that
 * worked. Callers get a P from photos, chain filters that each replace its stored RealmQuery, and
 * finish with sort, which runs the query asynchronously.
 */
package com.obvitro.indexer;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obvitro.indexer.bg.AbstractIndexer;
import com.obvitro.indexer.bg.Service;
import com.obvitro.indexer.model.AllClassesModule;
import com.obvitro.indexer.model.Group;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Main entry point
 * Starts a new Background Thread and manages operation of the Background Service.
 */
public class Roll {
    // database revision control
    public static final int REVISION = 8;
    /**
     * One megapixel in pixels, sized for minimumQuality, which compares against image.pixelCount.
     */
    public static final long ONE_MP = 1000000L;

    public static float CONFIDENCE_BOOST = 1.2f;
    public static float DEFAULT_TAG_CONFIDENCE = 0.5f;

    /**
     * Images whose failCount reaches 3 are left out of P.sort results and of measurement, and
     * Service counts them as scanned.
     */
    public static final int ACCEPTABLE_FAIL_COUNT = 3;

    /**
     * Starts true and gates check; setIndexerEnabled is the only writer.
     */
    static boolean INDEXER_ENABLED = true;

    /**
     * Null until canIHaz first runs, then holds that first result for the rest of the process.
     */
    private static Boolean canIHaz;

    // currently used Indexer
    private static Class<? extends AbstractIndexer> DEFAULT_INDEXER;

    private static Handler BG;
    private static Handler FG_HANDLER;

    static {
        // Created at class load; Service.start posts each pass to this thread's Handler, so passes
        // run one after another on it.
        HandlerThread T = new HandlerThread("Global.Roll.Thread", 1);
        T.start();
        BG = new Handler(T.getLooper());
    }



    // methods
    // ===============================================================

    /**
     * Has to be called on start of an application
     */
    public static void init(Class<? extends AbstractIndexer> indexerClass) {
        // Service reads this class when a pass begins; calling FG here creates the main-thread
        // Handler early.
        DEFAULT_INDEXER = indexerClass;
        FG();
    }

    public static void setIndexerEnabled(Context context, boolean status) {
        // Returns early when the status is unchanged, so stopService is sent only when the flag
        // goes from true to false.
        if(status == INDEXER_ENABLED)
            return;

        INDEXER_ENABLED = status;

        // Disabling stops the Service, but enabling does not start one; a later check call does
        // that.
        if(!INDEXER_ENABLED)
            context.stopService(new Intent(context, Service.class));
    }

    public static boolean canIHaz() {
        if(canIHaz != null)
            return canIHaz;

        Realm r = null;
        try {
            // get throws if the database cannot be opened, and any Throwable records false
            // permanently.
            r = get();
            canIHaz = true;
        } catch (Throwable t) {
            canIHaz = false;
        } finally {
            // The instance is only a probe, so it is closed straight away.
            if(r != null) r.close();
        }
        return canIHaz;
    }

    public static void check(Context context) {
        if(!INDEXER_ENABLED)
            return;

        Intent intent = new Intent(context, Service.class);
        intent.putExtra(Service.IS_CHECK, true);
        // Service.start ignores the call while an earlier pass is queued or running; otherwise it
        // posts a pass onto the BG thread.
        Service.start(context, BG);
    }





    // getters / setters
    // ===============================================================

    public static boolean isIndexerEnabled() {
        return INDEXER_ENABLED;
    }

    public static Class<? extends AbstractIndexer> DEFAULT_INDEXER() {
        return DEFAULT_INDEXER;
    }





    // helpers
    // ===============================================================

    private static RealmConfiguration realmConfig() {
        // The file is named library.roll.realm; because of deleteRealmIfMigrationNeeded, raising
        // REVISION or changing the schema wipes the database instead of migrating it.
        return new RealmConfiguration.Builder()
                .name("library." + "roll" + ".realm")
                .modules(new AllClassesModule())
                .schemaVersion(REVISION)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    public static Realm get() {
        // Each call opens a Realm instance bound to the calling thread, and the caller must close
        // it.
        return Realm.getInstance(realmConfig());
    }

    public static Handler FG() {
        // Created on first use and then reused.
        if(FG_HANDLER == null)
            FG_HANDLER = new Handler(Looper.getMainLooper());
        return FG_HANDLER;
    }





    // static inner classes
    // ===============================================================

    public static class P {

        /**
         * Codes passed to sort; any other value makes sort return null.
         */
        public static final int RECENT = 0;
        public static final int RANDOM = 3;
        public static final int OLDEST = 3;

        float decency = 0.8f;

        /**
         * The accumulating query; each builder method stores the chained result, so filters
         * combine with AND.
         */
        RealmQuery<Group> query;

        /**
         * Reached only through photos, and the query is bound to that Realm's thread.
         */
        private P(Realm r) {
            query = r.where(Group.class);
        }

        public P tag(String tag) {
            // A null or empty tag adds no filter.
            if(!TextUtils.isEmpty(tag))
                includeTags(Arrays.asList(tag));
            return this;
        }

        public P decency(float dec) {
            decency = dec;
            return this;
        }

        public P excludeMarkers(String owner, List<String> markers) {
            RealmQuery<Group> root = query;
            for(String marker : markers){
                // Each marker adds NOT(reasonOwner equals marker#owner); for example marker
                // "hidden" with owner "app" drops groups holding "hidden#app".
                root = root.not().beginGroup().equalTo("image.markers.reasonOwner", marker + "#" + owner).endGroup();
            }
            query = root;
            return this;
        }

        public P includeTags(List<String> tags) {
            RealmQuery<Group> root = query;
            for(String tag : tags){
                // Conditions are chained with AND, so a group must match each tag in the list; an
                // empty list adds nothing.
                root = root.equalTo("image.concepts.tag.text", tag);
            }
            query = root;
            return this;
        }

        public P excludeTags(List<String> tags) {
            RealmQuery<Group> root = query;
            for(String tag : tags){
                // Each tag adds its own NOT group, so a match on any listed tag excludes the
                // group.
                root = root.not().beginGroup().equalTo("image.concepts.tag.text", tag).endGroup();
            }
            query = root;
            return this;
        }

        public P minimumQuality(long mPx) {
            // The comparison is strict, so minimumQuality(ONE_MP) also drops images of exactly
            // 1000000 pixels.
            query = query.greaterThan("image.pixelCount", mPx);
            return this;
        }

        public RealmQuery<Group> getQuery() {
            return query;
        }

        public P setQuery(RealmQuery<Group> query) {
            this.query = query;
            return this;
        }

        public RealmResults<Group> sort(int sort) {
            RealmResults<Group> q;
            // The failure filter is written into the stored query itself, so later getQuery calls
            // include it as well.
            query = query.lessThan("image.failCount", ACCEPTABLE_FAIL_COUNT);
            switch (sort) {
                case RECENT:
                    // findAllAsync returns at once and loads the results in the background, so the
                    // calling thread needs a Looper to receive them.
                    q = query.sort("createdAt", Sort.DESCENDING).findAllAsync();
                    break;
                case OLDEST:
                    q = query.sort("createdAt", Sort.ASCENDING).findAllAsync();
                    break;
                default:
                    // Unknown codes return null without running the query, though the failure
                    // filter has already been added.
                    return null;
            }
            return q;
        }

    }

    public static P photos(Realm r) {
        // Each call returns a new builder with an unfiltered query over Group.
        return new P(r);
    }

    public static void databaseDump(final String name) {
        Realm r = get();
        try {
            // Built in the external storage root; for example name "test" with REVISION 8 gives
            // roll-v8-test.realm.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "roll-v"+REVISION+"-" + name + ".realm");

            if(file.exists()) file.delete();
            file.delete();
            // writeCopyTo fails when the target already exists, so the old file is removed first.
            r.writeCopyTo(file);
        } catch (Throwable t) {
            // Errors are only logged and the caller is not told about them.
            Log.d("roll", "failed copying database to external directory", t);
        } finally {
            if(r != null) r.close();
        }
    }
}
