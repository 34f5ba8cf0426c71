/*
 * Routes content URIs to registered SQLite tables. Three parallel lists, indexed by match code,
 * hold the database helper, the table name and the conflict rule, and addDb must be called for a
 * path before any URI on it can match. Each operation matches the URI, checks the index and runs
 * one SQLite call. An unknown URI gives null or -1; when the SQLite call throws, query and insert
 * give null and delete and update give 0.
 */
package com.cybetor.obvitro.plus.geo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cybetor.obvitro.plus.utils.Log;

import java.util.ArrayList;

class ContentProviderHelper {
  /**
   * With NO_MATCH as the root code, unknown paths match to -1, which the range checks reject.
   */
  private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  private ArrayList<SQLiteOpenHelper> dbList = new ArrayList<>();
  private ArrayList<String> tableNameList = new ArrayList<>();
  private ArrayList<Integer> conflictList = new ArrayList<>();
  private final String authority;

  public ContentProviderHelper(String auth) {
    authority = auth;
  }

  public void addDb(SQLiteOpenHelper db, String tableName, String path, int conflictAlgorithm){
    // The current list size becomes the match code, so the new entry sits at that same index in
    // all three lists; e.g. the second path added gets code 1.
    uriMatcher.addURI(authority, path, dbList.size());

    dbList.add(db);
    tableNameList.add(tableName);
    conflictList.add(conflictAlgorithm);
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder, ContentResolver contentResolver) {
    int matchValue = uriMatcher.match(uri);
    if(matchValue >= 0 && matchValue < dbList.size()) {
      try {
        Log.v(this, uri.getPath() + " query");
        SQLiteDatabase db = dbList.get(matchValue).getReadableDatabase();
        Cursor cursor = db.query(tableNameList.get(matchValue), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so a notifyChange on it tells observers to re-query.
        cursor.setNotificationUri(contentResolver, uri);
        return cursor;
      } catch (Exception e) {

      }
    } else {
      Log.w(this, "Can't find " + uri.getPath() + " to query");
      // Not found
    }
    return null;
  }

  public Uri insert(Uri uri, ContentValues values, ContentResolver contentResolver) {
    int matchValue = uriMatcher.match(uri);
    if(matchValue >= 0 && matchValue < dbList.size()) {
      try {
        Log.v(this, uri.getPath() + " insert");
        SQLiteDatabase db = dbList.get(matchValue).getWritableDatabase();
        // The row id returned by SQLite is ignored; the incoming URI itself is returned to signal
        // success.
        db.insertWithOnConflict(tableNameList.get(matchValue), null, values, conflictList.get(matchValue));
        // Sent only after a successful insert; delete and update here send no change notice.
        contentResolver.notifyChange(uri, null);
        return uri;
      } catch (Exception e) {

      }
    } else {
      Log.w(this, "Can't find " + uri.getPath() + " to insert");
    }
    return null;
  }

  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int matchValue = uriMatcher.match(uri);
    if(matchValue >= 0 && matchValue < dbList.size()) {
      try {
        Log.v(this, uri.getPath() + " delete");
        SQLiteDatabase db = dbList.get(matchValue).getWritableDatabase();
        return db.delete(tableNameList.get(matchValue), selection, selectionArgs);
      } catch (Exception e) {

      }
      // 0 marks a matched table whose delete threw, as distinct from -1 for an unknown URI.
      return 0;
    }
    Log.w(this, "Can't find " + uri.getPath() + " to delete");
    return -1;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int matchValue = uriMatcher.match(uri);
    if(matchValue >= 0 && matchValue < dbList.size()) {
      try {
        Log.v(this, uri.getPath() + " update");
        SQLiteDatabase db = dbList.get(matchValue).getWritableDatabase();
        // Updates use the same conflict rule that was registered for inserts.
        return db.updateWithOnConflict(tableNameList.get(matchValue), values, selection, selectionArgs, conflictList.get(matchValue));
      } catch (Exception e) {

      }
      return 0;
    }
    Log.w(this, "Can't find " + uri.getPath() + " to update");
    return -1;
  }
}
