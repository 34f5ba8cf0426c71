/*
 * Closed time range between two longs, checked at construction so lower never exceeds upper;
 * contains, length and the overlap test all treat both ends as inclusive.
 */
package com.obvitro.indexer.utils;

public class Timespan {
    public final long lower;
    public final long upper;

    public Timespan(long lower, long upper) {
        if(lower > upper) {
            throw new IllegalStateException("lower must be lower than or equal to upper");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public boolean contains(long datetime) {
        return lower <= datetime && datetime <= upper;
    }

    public long length() {
        return upper - lower;
    }

    @SuppressWarnings("RedundantIfStatement")
    public static boolean intersect(Timespan a, Timespan b) {
        // Spans overlap when either one has an endpoint inside the other; e.g. [0,10] and [10,20]
        // intersect because 10 lies in both.
        if(a.contains(b.lower) || a.contains(b.upper) || b.contains(a.lower) || b.contains(a.upper)) {
            return true;
        }
        return false;
    }
}
