/*
 * Asks the media store, through FileUtils.findImages with a cutoff of zero, for image paths in the
 * given folders. For each non-empty path with no stored Image row, it creates one that is
 * unindexed, unmeasured, has no failures and has empty marker and concept lists. Rows already
 * stored are left untouched, so repeated runs only add newly found files.
 */
package com.obvitro.indexer.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FilesLookUpTransaction extends TimedTransaction{

  final String[] searchFolders;
  final Context context;

  public FilesLookUpTransaction(Context context, String[] searchFolders) {
    this.context = context.getApplicationContext();
    this.searchFolders = searchFolders;
  }

  @Override public void _execute(Realm realm){
    List<String> paths = new ArrayList<>();
    paths.addAll(FileUtils.findImages(context, 0, searchFolders));
    ArrayList<Image> images = new ArrayList<>();
    for(String p:paths) if(!TextUtils.isEmpty(p)){
      Image img = realm.where(Image.class).equalTo("path", p).findFirst();
      if(img == null){
        img = new Image();
        img.setMarkers(new RealmList<>());
        img.setConcepts(new RealmList<>());
        img.setPath(p);
        img.setIndexed(false);
        img.setMeasured(false);
        img.setFailCount(0);
        images.add(img);
      }
    }

    // New rows are collected during the lookups and written only after all lookups have finished.
    for(Image i:images){
      realm.copyToRealmOrUpdate(i);
    }
  }
}
