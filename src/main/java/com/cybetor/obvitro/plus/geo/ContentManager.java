/*
 * Serves two SQLite databases through one content provider. onCreate registers the "locations"
 * table under path "location" and the "people" table under path "person", both replacing rows on
 * key conflict. Every query, insert, delete and update is passed to ContentProviderHelper, which
 * picks the database and table by matching the URI; getType reports no MIME type.
 */
package com.cybetor.obvitro.plus.geo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cybetor.obvitro.plus.storage.PersonStorage;

public class ContentManager extends ContentProvider {

  private ContentProviderHelper helper;

  @Override
  public boolean onCreate() {
    helper = new ContentProviderHelper(UriManager.getAuthority(getContext()));
    // Registration order fixes the match codes: "location" gets 0 and "person" gets 1.
    helper.addDb(new DbLocation(getContext()), "locations", "location", SQLiteDatabase.CONFLICT_REPLACE);
    helper.addDb(new PersonStorage(getContext()), "people", "person", SQLiteDatabase.CONFLICT_REPLACE);
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    // The resolver is passed so the returned cursor is watched for changes to this URI.
    return helper.query(uri, projection, selection, selectionArgs, sortOrder,
                          getContext().getContentResolver());
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return helper.insert(uri, values, getContext().getContentResolver());
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return helper.delete(uri, selection, selectionArgs);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return helper.update(uri, values, selection, selectionArgs);
  }
}
