/*
 * Defines the "geocodedata.db" schema: one locations table keyed by text, with city, country code
 * and a timestamp. onCreate builds the table. Any version change drops and recreates it, which
 * discards every stored row.
 */
package com.cybetor.obvitro.plus.geo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbLocation extends SQLiteOpenHelper {
  public static final String TABLE_NAME = "locations";
  public static final String COL_KEY = "key";
  public static final String COL_CITY = "city";
  public static final String COL_COUNTRY_CODE = "countryCode";
  public static final String COL_TS = "timeStamp";
  /**
   * Leaves out timeStamp, so a projection built from this array does not return it.
   */
  public static final String COL_ALL[] = {COL_KEY, COL_CITY, COL_COUNTRY_CODE};

  /**
   * The text primary key is what lets inserts with CONFLICT_REPLACE overwrite an existing row for
   * the same key.
   */
  private static final String TABLE_CREATE =
    "CREATE TABLE " + TABLE_NAME + "("
    + COL_KEY + " TEXT PRIMARY KEY,"
    + COL_CITY + " TEXT, "
    + COL_COUNTRY_CODE + " TEXT, "
    + COL_TS + " INTEGER"
    + ")";

  private static final String DB_NAME = "geocodedata.db";
  private static final int DB_VERSION = 1;

  DbLocation(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(TABLE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }
}
