// In-memory stand-in for Realm: what changed in an ordered collection at a commit, as index ranges.
// Deletions refer to the old collection, insertions and changes to the new one.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class OrderedCollectionChangeSet {

    public static final class Range {
        public final int startIndex;
        public final int length;

        Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        @Override
        public String toString() {
            return "[" + startIndex + ", " + length + "]";
        }
    }

    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    private OrderedCollectionChangeSet(Range[] deletions, Range[] insertions, Range[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public Range[] getDeletionRanges() {
        return deletions.clone();
    }

    public Range[] getInsertionRanges() {
        return insertions.clone();
    }

    public Range[] getChangeRanges() {
        return changes.clone();
    }

    /**
     * Compares two states of a collection (elements matched by identity, each with its field
     * fingerprint); null when nothing changed. Elements that kept their relative order are reported
     * as kept (or changed); if the order of the kept elements moved, or an element appears twice,
     * everything is reported as removed and inserted again.
     */
    static OrderedCollectionChangeSet between(List<?> before, List<Object[]> beforePrints, List<?> after, List<Object[]> afterPrints) {
        Map<Object, Integer> beforeIndex = indexOf(before);
        Map<Object, Integer> afterIndex = indexOf(after);
        List<Integer> deleted = new ArrayList<>();
        List<Integer> inserted = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        boolean ordered = beforeIndex.size() == before.size() && afterIndex.size() == after.size();
        int last = -1;
        for (int i = 0; i < before.size() && ordered; i++) {
            Integer j = afterIndex.get(before.get(i));
            if (j == null) {
                deleted.add(i);
            } else if (j < last) {
                ordered = false;
            } else {
                last = j;
            }
        }
        if (ordered) {
            for (int j = 0; j < after.size(); j++) {
                Integer i = beforeIndex.get(after.get(j));
                if (i == null) {
                    inserted.add(j);
                } else if (!Arrays.equals(beforePrints.get(i), afterPrints.get(j))) {
                    changed.add(j);
                }
            }
        } else {
            // Here every element counts as deleted and inserted; Realm reports only the moved
            // elements that way.
            deleted.clear();
            for (int i = 0; i < before.size(); i++) deleted.add(i);
            for (int j = 0; j < after.size(); j++) inserted.add(j);
        }
        if (deleted.isEmpty() && inserted.isEmpty() && changed.isEmpty()) {
            return null;
        }
        return new OrderedCollectionChangeSet(ranges(deleted), ranges(inserted), ranges(changed));
    }

    private static Map<Object, Integer> indexOf(List<?> items) {
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (int i = 0; i < items.size(); i++) index.put(items.get(i), i);
        return index;
    }

    /** Ascending indices to ranges of consecutive ones, e.g. 0,1,5 gives [0,2] and [5,1]. */
    private static Range[] ranges(List<Integer> indices) {
        List<Range> out = new ArrayList<>();
        int i = 0;
        while (i < indices.size()) {
            int start = indices.get(i);
            int length = 1;
            while (i + length < indices.size() && indices.get(i + length) == start + length) length++;
            out.add(new Range(start, length));
            i += length;
        }
        return out.toArray(new Range[0]);
    }
}
