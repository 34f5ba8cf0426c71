/*
 * A snapshot of indexing progress: a state code, the counts of indexed and total images, an
 * estimate of the time left, and the moment the snapshot was made.
 */
package com.obvitro.indexer.utils;

public class IndexProgress extends Progress {

public static final int STATE_IDLE = 0;
public static final int STATE_SCANNING = 2;
public static final int STATE_COMPLETE = 3;
public static final int STATE_BROKEN = 4;
public static final int STATE_PAUSED = 5;

public int state;
public int imagesIndexed = 0;
public int totalImages = 0;
public Long timeLeftMs;
public final long createdAt;

public IndexProgress(int state) {
  this.state = state;
  timeLeftMs = 0L;
  createdAt = System.currentTimeMillis();
}

public IndexProgress(int imagesIndexed, long avgTimeInMs, int totalImages, int state) {
  this.imagesIndexed = imagesIndexed;
  this.totalImages = totalImages;
  this.state = state;
  // The time left is the number of remaining images times the average time per image, e.g. (100 −
  // 40) × 250 ms = 15,000 ms, computed in long arithmetic.
  this.timeLeftMs = (totalImages - imagesIndexed) * avgTimeInMs;
  this.createdAt = System.currentTimeMillis();
}
}
