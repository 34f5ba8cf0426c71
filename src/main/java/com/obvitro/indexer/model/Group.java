/*
 * Clusters images taken at about the same time whose tags overlap, and keeps the highest aesthetic
 * scorer as the group's image. from seeds a group from one image. isDoppelganger tests two groups
 * for intersecting time spans and a large enough share of common tags. merge pulls in the other
 * group's images, deletes that group and calls recalculate, which drops faulty images, picks the
 * best image and widens lower and upper. from and setBest set image, aestheticScore and
 * boostedScore together from one image.
 */
package com.obvitro.indexer.model;

import com.obvitro.indexer.utils.Timespan;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Group of similar images
 * {@link #image} is the image that scored the highest aesthetic score
 * */
public class Group extends RealmObject {

    public static final long DEFAULT_TIMESPAN_SEC = 1;
    /**
     * Minimum ratio of common tags to all distinct tags; for example, {a,b,c} against {b,c,d}
     * gives 2 / 4 = 0.5, which passes.
     */
    public static final float MIN_TAG_OVERLAP = 0.45f;
    /**
     * A concept's tag counts in the comparison only at or above this confidence.
     */
    public static final float MIN_TAG_CONFIDENCE = 0.45f;

    @PrimaryKey
    public String id;

    public Image image;
    public RealmList<Image> images;
    /**
     * lower and upper bound the member images' creation times. from sets both to the seed's
     * createdAt, and recalculate only ever widens them.
     */
    public long createdAt, lower, upper;
    public float boostedScore, aestheticScore;

    public boolean isScanned;

    /**
     * An image with no group id gets its own path as the id. If no group matches, a new one is
     * keyed by the image's group id. Any existing list is replaced by one holding only this image.
     */
    public static Group from(Image image, Realm realm) {
        if(image.getGroupId() == null) {
            image.setGroupId(image.getPath());
        }

        Group group = realm.where(Group.class).equalTo("id", image.getGroupId()).findFirst();
        if (group == null) {
            group = realm.createObject(Group.class, image.getGroupId());
        }
        long createdAt = image.getCreatedAt();

        group.createdAt = createdAt;
        group.upper = group.lower = createdAt;
        group.aestheticScore = image.getAestheticScore();
        group.boostedScore = image.getBoostedScore();
        group.image = image;

        group.images = new RealmList<>();
        group.images.add(image);

        return group;
    }

    private void setBest(Image image) {
        aestheticScore = image.getAestheticScore();
        boostedScore = image.getBoostedScore();
        this.image = image;
    }

    /**
     * Returns a point span when all three values are equal, the span lower..upper when createdAt
     * lies inside it, and null otherwise; for example, lower 10, createdAt 12, upper 15 gives
     * 10..15, while lower 10, createdAt 20, upper 15 gives null.
     */
    public Timespan getTimespan() {
        if(lower == createdAt && createdAt == upper) {
            // single point in time
            return new Timespan(createdAt, createdAt);
        }
        else if (lower <= createdAt && createdAt <= upper && lower < upper) {
            Timespan timespan = new Timespan(lower, upper);
            if(timespan.length() < DEFAULT_TIMESPAN_SEC) {
                return new Timespan(timespan.lower, timespan.upper);
            }
            return timespan;
        }
        return null;
    }

    public boolean isDoppelganger(Group other) {
        if(other == null || other.getTimespan() == null) return false;

        boolean isOverlaps = Timespan.intersect(getTimespan(), other.getTimespan());

        if(isOverlaps) {
            HashSet<String> mineTags = collectTags(image);
            HashSet<String> otherTags = collectTags(other.image);
            HashSet<String> unionTags = new HashSet<>();
            HashSet<String> intersectTags = new HashSet<>();

            unionTags.addAll(mineTags);
            unionTags.addAll(otherTags);
            intersectTags.addAll(intersectTags(mineTags, otherTags));

            // When neither side has a confident tag this is 0 / 0, which is NaN, and NaN >= 0.45
            // is false, so such groups never count as doppelgangers.
            float intersectPercent = percent(intersectTags.size(), unionTags.size());

            return intersectPercent >= MIN_TAG_OVERLAP;
        }
        else {
            return false;
        }
    }

    public boolean hasDoppelgangers() {
        return images.size() > 1;
    }

    /**
     * isValid is checked first because reading a deleted Realm object's fields throws. Returns
     * true as soon as one member is live, not faulty and present on disk.
     */
    public boolean hasAnyValidImages() {
        for(Image image: images) {
            if(image != null && image.isValid()) {
                if(!image.isFaulty() && image.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean missingImage() {
        // Order matters: the null and isValid checks short-circuit before exists and isFaulty read
        // any fields.
        return image == null || !image.isValid() || !image.exists() || image.isFaulty();
    }

    /**
     * Writes managed fields and marks images faulty, so on a stored group this must run inside a
     * Realm write transaction. Ties in aesthetic score keep the current best. If every image is
     * faulty, image keeps its old value while the list empties.
     */
    public void recalculate() {
        ArrayList<Image> toExpurge = new ArrayList();
        for(Image image1: images) {
            if(!image1.exists()) {
                //mark faulty so we won't have to check for .exists() again in the future
                image1.markFaulty();
            }

            if(image1.isFaulty()) {
                toExpurge.add(image1);
                continue;
            }

            if(image == null || image.isFaulty() || !image.exists()) {
                setBest(image1);
            }
            else {
                if (image1.getAestheticScore() > image.getAestheticScore()) {
                    setBest(image1);
                }
            }
            if(image1.getCreatedAt() < lower) {
                lower = image1.getCreatedAt();
            }
            if(image1.getCreatedAt() > upper) {
                upper = image1.getCreatedAt();
            }
        }
        // Removal waits until after the loop so the list is not changed while it is being
        // iterated.
        images.removeAll(toExpurge);
    }

    public void merge(Group other) {
        for(Image image1: other.images) {
            if(!images.contains(image1)) {
                images.add(image1);
                image1.setGroupId(id);
            }
        }

        // The images are copied over before other is deleted, because a deleted managed object can
        // no longer be read. After this call, other must not be used.
        if(other.isManaged()) {
            other.deleteFromRealm();
        }

        recalculate();
    }

    static private HashSet<String> collectTags(Image image) {
        if(image == null) return new HashSet<>();

        HashSet<String> tags = new HashSet<>();

        for(Concept c: image.getConcepts()) {
            if(c.getConfidence() >= MIN_TAG_CONFIDENCE) {
                tags.add(c.getTag().getText());
            }
        }

        return tags;
    }

    private static HashSet<String> intersectTags(HashSet<String> mineTags, HashSet<String> otherTags) {
        HashSet<String> intersect = new HashSet<>();

        Iterator<String> iterator = mineTags.iterator();
        while(iterator.hasNext()) {
            String tag = iterator.next();
            if(otherTags.contains(tag)) {
                intersect.add(tag);
            }
        }

        return intersect;
    }

    public void setScanned(boolean scanned) {
        isScanned = scanned;
    }

    private static float percent(int nominator, int denominator) {
        return (float) nominator / (float) denominator;
    }
}
