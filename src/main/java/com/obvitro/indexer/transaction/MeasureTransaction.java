/*
 * Reads each file's size, EXIF orientation and capture time, then writes them into the matching
 * Image rows. The constructor does all file reading up front, one InternalExecution per path, so
 * _execute inside the Realm transaction only copies results. Each path is counted as missing,
 * skipped or successful, marked faulty, or has its fail count raised. measuredPaths lists the
 * successes in input order.
 */
package com.obvitro.indexer.transaction;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class MeasureTransaction extends TimedTransaction {

private final List<String> filePaths;
private final Pattern pattern;
private final String cameraFolderPath;

// measured files paths
public List<String> measuredPaths;

//  stuff found during measuring
public AtomicInteger missing = new AtomicInteger(0);
public AtomicInteger skipped = new AtomicInteger(0);
public AtomicInteger successful = new AtomicInteger(0);

// internal executions
private ArrayList<InternalExecution> internalExecutions;

public MeasureTransaction(List<String> filePaths, Pattern pattern, String cameraFolderPath) {
  this.filePaths = filePaths;
  this.pattern = pattern;
  this.cameraFolderPath = cameraFolderPath;
  this.measuredPaths = new ArrayList<>(filePaths.size());
  this.internalExecutions = new ArrayList<>(filePaths.size());

  // perform IO operations outside of a Realm.Transaction
  for(String path:filePaths){
    internalExecutions.add(new InternalExecution(path, cameraFolderPath, pattern));
  }
}

@Override public void _execute(Realm realm) {
  boolean measured;
  // A Throwable from one path is swallowed so the remaining paths still run, and that path is left
  // out of measuredPaths.
  for(InternalExecution execution:internalExecutions){
    try{
      measured = internalExecute(realm, execution);
      if(measured) measuredPaths.add(execution.filePath);
    }catch(Throwable t){/*catch everything*/}
  }
}

private boolean internalExecute(Realm realm, InternalExecution stats){
  if(stats == null) return false;

  Image img = realm.where(Image.class).equalTo("path", stats.filePath).findFirst();
  if(img == null){
    missing.incrementAndGet();
    return false;
  }

  // The checks run in this order, and the first one that matches decides the outcome, so a
  // vanished file is never counted as skipped.
  if(!stats.exists){
    img.markFaulty();
    img.setMissing(true);
    missing.incrementAndGet();
    return false;
  }

  if(stats.skipped){
    skipped.incrementAndGet();
    img.markFaulty();
    return false;
  }

  if(stats.width == -1 || stats.height == -1) {
    img.markFaulty();
    return false;
  }

  // A decoding exception only raises the fail count, unlike the cases above, which mark the row
  // faulty.
  if(stats.failedToMeasure){
    img.incrementFailCount();
    return false;
  }

  img.setHeight(stats.height);
  img.setWidth(stats.width);
  img.setPixelCount(stats.pixelCount);
  // unknown yet
  int fgColor = -1;
  img.setColorText(fgColor);
  int titleColor = -1;
  img.setColorTitle(titleColor);
  img.setColorBg(0xFF777777); // default BG color
  img.setMeasured(true);
  img.setRotated(stats.rotated);
  img.setCreatedAt(stats.createdAt);

  Group.from(img, realm);

  successful.incrementAndGet();
  return true;
}

/**
 * Tries the colon-separated EXIF layout first, then day/month/year. The first parse that gives a
 * time after the epoch is returned in whole seconds. Parsing uses the device's default time zone
 * and locale. Returns null when neither format works.
 */
public static Long figureOutDate(String dateString){
  SimpleDateFormat[] dfs = new SimpleDateFormat[]{
    new SimpleDateFormat("yyyy:MM:dd HH:mm:ss"),
    new SimpleDateFormat("dd/MM/yyyy HH:mm")
  };

  for(SimpleDateFormat df:dfs){
    try{
      Date date = df.parse(dateString);
      if(date.getTime() > 0) return new Long(date.getTime()/1000);
    }catch(ParseException pe){
      // issue parsing this
    }
  }
  return null;
}

/**
 * Holds what was read from one file. Any field the constructor returns before setting stays at its
 * default, which is why internalExecute checks exists, skipped, the -1 size and failedToMeasure in
 * that order.
 */
private static class InternalExecution{
  String filePath;

  boolean exists;
  boolean skipped;
  boolean failedToMeasure;

  int width;
  int height;
  int pixelCount;
  long createdAt;
  int orientation;
  boolean rotated;

  public InternalExecution(String filePath, String cameraFolderPath, Pattern pattern){
    this.filePath = filePath;

    File file = new File(filePath);
    exists = !TextUtils.isEmpty(filePath) && file.exists();

    if(!exists) return;

    if (!FileUtils.ok(filePath, cameraFolderPath, pattern)) {
      skipped = true;
      return;
    }

    // prepare the image
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Only the header is decoded, so no pixels are loaded. The dimensions arrive in outWidth and
      // outHeight, which are -1 when the file cannot be read.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);

      if(options.outWidth == -1 || options.outHeight == -1){
        width = -1;
        height = -1;
        return;
      }

      // save the image dims
      height = options.outHeight;
      width = options.outWidth;
      pixelCount = width * height;
    } catch (Throwable t) {
      failedToMeasure = true;
      return;
    }

    // initialize with file last modification time as a backup
    createdAt = file.lastModified() / 1000;
    try {
      ExifInterface exif = new ExifInterface(filePath);
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      // EXIF orientations 6 and 8 are the quarter turns, so width and height are swapped to
      // describe the upright picture, e.g. 4000 × 3000 becomes 3000 × 4000, while the pixel count
      // is unchanged.
      if(orientation == 6 || orientation == 8){
        int tmp = height;
        height = width;
        width = tmp;
        rotated = true;
      }

      String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
      if(!TextUtils.isEmpty(date)){
        Long d = figureOutDate(date);
        if(d != null){
          createdAt = d.longValue();
        }
      }
    } catch (Throwable t) {
      Log.e("indexer", "ExifInterface error: " + filePath, t);
    }
  }
}
}
