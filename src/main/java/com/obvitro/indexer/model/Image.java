/*
 * Realm record for one image file, keyed by its file system path. It holds the image's size,
 * creation time, colours, stage timings, tag concepts, markers, scores and the id of the Group it
 * belongs to. Failures are tracked as a count, and three or more make the image faulty, which
 * Group uses to drop it. exists checks the disk on every call, so Group.recalculate records a
 * missing file by marking the image faulty.
 */
package com.obvitro.indexer.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class Image extends RealmObject {

    public static final int CUSTOM_SCORE_CAPACITY = 1;

    /**
     * Primary key; exists treats it as a file path, so it must name the file on disk.
     */
    @PrimaryKey private String path;
    private int width, height;
    private long createdAt;
    private boolean rotated;
    private int colorBg, colorText, colorTitle;
    // time it took to load image from disk
    private long timeLoad;
    // time it took the palette to generate
    private long timePalette;
    // time it took the vision to generate
    private long timeVision;
    // measure step
    private boolean isMeasured;
    private long pixelCount;
    // image added to index and can be queried
    private boolean isIndexed;

    /**
     * Reaches the faulty threshold of 3 either through three calls to incrementFailCount or at
     * once through markFaulty.
     */
    private int failCount;

    /**
     * Read by Group.collectTags, which keeps only tags whose confidence is at least its threshold.
     */
    private RealmList<Concept> concepts;
    private RealmList<Concept> misconcepts;
    private RealmList<Marker> markers;
    /**
     * Group picks its best image by aestheticScore alone, and only a strictly greater score wins;
     * boostedScore is copied along with it.
     */
    private float aestheticScore, boostedScore;
    private boolean isMissing;

    // allows you to add local score calculation
    private float customScore0;

    /**
     * Id of the owning Group. Group.from fills it with the path when it is null, and Group.merge
     * rewrites it to the surviving group's id.
     */
    private String groupId;

    /**
     * Reads path and hits the file system on every call, so it needs a valid object and is not
     * cheap.
     */
    public boolean exists() {
        return new File(getPath()).exists();
    }

    public RealmList<Concept> getConcepts() {
        return concepts;
    }

    public void setConcepts(RealmList<Concept> concepts) {
        this.concepts = concepts;
    }

    public RealmList<Concept> getMisconcepts() {
        return misconcepts;
    }

    public void setMisconcepts(RealmList<Concept> misconcepts) {
        this.misconcepts = misconcepts;
    }

    public RealmList<Marker> getMarkers() {
        return markers;
    }

    public void setMarkers(RealmList<Marker> markers) {
        this.markers = markers;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public float getAestheticScore() {
        return aestheticScore;
    }

    public void setAestheticScore(float aestheticScore) {
        this.aestheticScore = aestheticScore;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public int getColorBg() {
        return colorBg;
    }

    public void setColorBg(int colorBg) {
        this.colorBg = colorBg;
    }

    public int getColorTitle() {
        return colorTitle;
    }

    public void setColorTitle(int colorTitle) {
        this.colorTitle = colorTitle;
    }

    public int getColorText() {
        return colorText;
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
    }

    public long getTimeLoad() {
        return timeLoad;
    }

    public void setTimeLoad(long timeLoad) {
        this.timeLoad = timeLoad;
    }

    public long getTimePalette() {
        return timePalette;
    }

    public void setTimePalette(long timePalette) {
        this.timePalette = timePalette;
    }

    public long getTimeVision() {
        return timeVision;
    }

    public void setTimeVision(long timeVision) {
        this.timeVision = timeVision;
    }

    public boolean isMeasured() {
        return isMeasured;
    }

    public void setMeasured(boolean measured) {
        isMeasured = measured;
    }

    public boolean isIndexed() {
        return isIndexed;
    }

    public void setIndexed(boolean indexed) {
        isIndexed = indexed;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void incrementFailCount() {
        setFailCount(getFailCount()+1);
    }

    /**
     * Overwrites the count with the faulty threshold whatever its current value, so isFaulty is
     * true afterwards.
     */
    public void markFaulty() {
        setFailCount(3);
    }

    public float getBoostedScore() {
        return boostedScore;
    }

    public void setBoostedScore(float boostedScore) {
        this.boostedScore = boostedScore;
    }

    public long getPixelCount() {
        return pixelCount;
    }

    public void setPixelCount(long pixelCount) {
        this.pixelCount = pixelCount;
    }

    /**
     * Uses the same threshold, 3, that markFaulty writes.
     */
    public boolean isFaulty() {
        return getFailCount() >= 3;
    }

    public boolean isMissing() {
        return isMissing;
    }

    public void setMissing(boolean missing) {
        isMissing = missing;
    }

    /**
     * Height over width; for example, 1080 by 1920 gives 0.5625. A zero width gives Infinity, or
     * NaN when the height is also zero, because float division does not throw.
     */
    public float getRatio() {
        try {
            return (float) getHeight() / (float) getWidth();
        }
        catch (Throwable t) {
            // reading the fields of an invalid object may throw
            return Float.NaN;
        }
    }

    public float getCustomScore0() {
        return customScore0;
    }

    public void setCustomScore0(float customScore0) {
        this.customScore0 = customScore0;
    }
}
