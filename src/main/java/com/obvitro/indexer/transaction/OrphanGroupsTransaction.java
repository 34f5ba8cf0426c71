/*
 * Finds groups, either all of them or only the one with the given id, that report a missing image.
 * Each is recalculated, then written back if it still has images or deleted otherwise.
 */
package com.obvitro.indexer.transaction;

import android.text.TextUtils;

import com.obvitro.indexer.model.Group;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class OrphanGroupsTransaction extends TimedTransaction {

final String groupId;

public OrphanGroupsTransaction() {
  this(null);
}

public OrphanGroupsTransaction(String groupId) {
  this.groupId = groupId;
}

@Override public void _execute(Realm realm) {
  RealmResults<Group> groups;
  RealmQuery<Group> query = realm.where(Group.class);
  if (!TextUtils.isEmpty(groupId)) query.equalTo("id", groupId);
  groups = query.findAll();

  // Walking from the end keeps the remaining indexes valid when a deletion shrinks the results.
  for (int i=groups.size()-1; i>=0; i--) {
    Group g = groups.get(i);
    if (!g.missingImage()) continue;

    g.recalculate();
    if (g.images.size() > 0) {
      realm.copyToRealmOrUpdate(g);
    } else {
      g.deleteFromRealm();
    }

  }
}
}
