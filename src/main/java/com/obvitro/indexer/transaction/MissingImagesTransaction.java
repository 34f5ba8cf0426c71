/*
 * Marks stored images as faulty and missing when their file no longer exists. It checks either one
 * path or, with no path, every indexed image with fewer than three failures. beforeCount records
 * how many rows were checked and deletedCount how many were newly marked; no row is actually
 * deleted.
 */
package com.obvitro.indexer.transaction;

import android.text.TextUtils;

import com.obvitro.indexer.model.Image;

import io.realm.Realm;
import io.realm.RealmResults;

public class MissingImagesTransaction extends TimedTransaction {

final String path;
public int beforeCount = 0;
public int deletedCount = 0;

public MissingImagesTransaction() {
  this(null);
}

public MissingImagesTransaction(String path) {
  this.path = path;
}

@Override public void _execute(Realm realm) {
  System.currentTimeMillis();
  RealmResults<Image> images;
  if (TextUtils.isEmpty(path)) {
    images = realm.where(Image.class).equalTo("isIndexed", true).lessThan("failCount", 3).findAll();
  } else {
    images = realm.where(Image.class).equalTo("path", path).findAll();
  }

  beforeCount = images.size();
  for (int i=images.size() - 1; i>=0; i--) {
    Image img = images.get(i);
    // check if missing
    if (!img.exists() && !img.isFaulty()) {
      img.markFaulty();
      img.setMissing(true);
      deletedCount++;
    }
  }
}
}
