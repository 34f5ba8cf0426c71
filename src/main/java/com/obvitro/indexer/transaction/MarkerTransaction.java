/*
 * Adds or removes one marker on the stored Image with the given path. A marker is identified by
 * its note together with its combined reason and owner. Adding a marker that already exists
 * throws, and removing one that is absent does nothing. A missing Image throws in both modes.
 */
package com.obvitro.indexer.transaction;

import android.text.TextUtils;

import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.model.Marker;

import io.realm.Realm;
import io.realm.RealmList;

public class MarkerTransaction extends TimedTransaction {

public static final String REASON_DISMISS = "dismiss";
public static final String REASON_UPLOADED = "uploaded";

private final String filePath;
private final String reason;
private final boolean remove;
private final String owner;
private final String note;

public MarkerTransaction(String filePath, String reason, String owner, String note) {
  this(filePath, reason, owner, note, false);
}

public MarkerTransaction(String filePath, String reason, String owner, String note, boolean remove) {
  this.filePath = filePath;
  this.reason = reason;
  this.owner = owner;
  this.note = note;
  this.remove = remove;
}

@Override public void _execute(Realm realm) {
  Image img = realm.where(Image.class).equalTo("path", filePath).findFirst();
  if (img == null) throw new IllegalStateException("image must exist at this point and be measured");

  // A row with no marker list gets an empty one, so the scan and the add below have a list to work
  // on.
  if (img.getMarkers() == null) {
    img.setMarkers(new RealmList<Marker>());
  }

  // The new marker is built first only to compare against existing ones, and it is attached only
  // in add mode.
  final Marker m = new Marker();
  m.setNote(note);
  m.setReasonOwner(reason, owner);

  Marker removed = null;
  for (Marker marker: img.getMarkers()) {
    if (same(m, marker)) {
      if (remove) {
        removed = marker;
        break;
      } else {
        throw new IllegalStateException("the image already has this marker");
      }
    }
  }

  if (removed != null) {
    // In remove mode the matched marker is unlinked from the image and then deleted from Realm
    // itself.
    img.getMarkers().remove(removed);
    removed.deleteFromRealm();
  } else if (!remove) {
    img.getMarkers().add(m);
  }
}

/**
 * Returns true when both are null, or when both the notes and the reason-owner values match under
 * TextUtils.equals, which treats two nulls as equal.
 */
public static boolean same(Marker m1, Marker m2) {
  if (m1 == null && m2 == null) return true;
  if (m1 == null) return false;
  if (m2 == null) return false;

  if (!TextUtils.equals(m1.getNote(), m2.getNote())) return false;
  if (!TextUtils.equals(m1.getReasonOwner(), m2.getReasonOwner())) return false;

  return true;
}
}
