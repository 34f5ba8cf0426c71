package com.obvitro.indexer.blind;

import com.obvitro.indexer.bg.AbstractIndexer;
import com.obvitro.indexer.transaction.MeasureTransaction;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a single threaded indexer
 * uses {@link #INITIAL_INTERVAL} and then {@link #TARGET_INTERVAL} as batch size for committing
 *
 * {@link #isAvailable()} method always returns {@code true}
 *
 * */
public class SingleThreadIndexer extends AbstractIndexer {

    public static final String TAG = "SingleThreadIndexer";

    public final static int INITIAL_INTERVAL = 15;
    public final static int TARGET_INTERVAL = 100;

    long start;
    AtomicInteger count = new AtomicInteger(0);

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void measure(List<String> paths, final CopyOnWriteArraySet<String> index) throws Throwable {
        int counter = 0, interval = INITIAL_INTERVAL;
        ArrayList<String> carrier = new ArrayList<>();

        for (String path: paths) {
            carrier.add(path);

            // Flush when the list ends or the batch reaches interval - 1 paths: with 15 the first
            // batch holds 14 paths, later ones 99.
            if (++counter < paths.size() && carrier.size() + 1 < interval) {
                // keep collecting until the batch is one short of the interval or the list ends
                continue;
            }

            // Only the first batch uses the small interval, so early results reach the index
            // sooner; every later batch uses TARGET_INTERVAL.
            if (interval == INITIAL_INTERVAL) {
                interval = TARGET_INTERVAL;
            }

            // The transaction gets a copy because carrier is cleared and reused for the next
            // batch.
            MeasureTransaction transaction = new MeasureTransaction(new ArrayList<>(carrier), pattern, externalDir);
            carrier.clear();

            // A failed transaction is logged and skipped, so the loop goes on with the next batch
            // and measure does not throw for it.
            safeExecuteTransaction(realm, transaction);

            // {@code transaction.measuredPaths} contains the measured paths
            index.addAll(transaction.measuredPaths);

            // {@code transaction.missing} counts the missing images, drop them from the total
            totalImages.addAndGet(-transaction.missing.get());
        }
    }

    /**
     * Swallows every Throwable from the transaction and only prints its stack trace; callers
     * cannot tell that it failed.
     */
    static public void safeExecuteTransaction(Realm realm, Realm.Transaction transaction) {
        try {
            realm.executeTransaction(transaction);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
