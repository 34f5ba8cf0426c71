/*
 * Finds image paths and decides which ones to index. findImages queries the external images media
 * store for paths modified after a cutoff, newest first, optionally limited to folders whose name
 * appears as a path segment. ok then filters a single path by its location relative to the
 * getObviTroFolder directory and the camera folder, by the two extension lists, and by an optional
 * regex.
 */
package com.obvitro.indexer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUtils {

private static final String folder = "/ObviTro/";
/**
 * Resolved once, when the class loads, from the external storage root.
 */
private static final File f = new File(Environment.getExternalStorageDirectory(), FileUtils.folder);

public static final List<String> RAW_EXT_LIST = Arrays.asList(".3fr", ".ari", ".arw", ".bay", ".crw", ".cr2",
                                   ".cap", ".data", ".dcs", ".dcr", ".dng", ".drf", ".eip", ".erf", ".fff", ".gpr",
                                   ".iiq", ".k25",  ".kdc", ".mdc", ".mef", ".mos", ".mrw", ".nef", ".nrw", ".obm",
                                   ".orf", ".pef", ".ptx", ".pxn", ".r3d", ".raf", ".raw", ".rwl", ".rw2", ".rwz",
                                   ".sr2", ".srf", ".srw", ".tif", ".x3f");

public static final List<String> UNSUPPORTED_EXT_LIST = Arrays.asList(".gif", ".png", ".tif");

public static List<String> findImages(Context context, long after, String[] folders) {
  ContentResolver cr = context.getContentResolver();
  Cursor cursor = null;
  try {
    String[] projection = new String[] {MediaStore.Images.Media.DATA};
    // One LIKE placeholder per folder is ORed into the selection. The cutoff is bound first and
    // the folder patterns after it, matching the placeholder order. Example: {"DCIM","Pictures"}
    // gives date_modified > ? AND (DATA LIKE ? OR DATA LIKE ?) with the arguments after, %/DCIM/%,
    // %/Pictures/%.
    if (folders!=null && folders.length>0) {
      cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        "date_modified NOT NULL AND date_modified > ? AND (" + getFolderSelectionQuery(folders) + ")",
                        concat(new String[]{String.valueOf(after)}, getIncludedFolders(folders)),
                        "date_modified DESC");
    } else {
      cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        "date_modified NOT NULL AND date_modified > ?",
                        new String[]{String.valueOf(after)},
                        "date_modified DESC");
    }

    // Both a null cursor and any exception give an empty list rather than null.
    if(cursor == null) return new ArrayList<>();

    ArrayList<String> ret = new ArrayList<>(cursor.getCount());

    if (cursor.moveToFirst()) {
      do {
        // A row whose DATA is null adds a null entry, which FilesLookUpTransaction skips with
        // TextUtils.isEmpty.
        ret.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
      } while(cursor.moveToNext());
    }

    return ret;

  } catch (Exception e) {
    return new ArrayList<>();
  } finally {
    if (cursor!=null) try {cursor.close();} catch (Throwable t) {}
  }
}

/**
 * Copies the arrays, in order, into one new array sized to their combined length.
 */
private static String[] concat(String[]... arrays) {
  int sum = 0;
  for (String[] s: arrays) {
    sum += s.length;
  }
  String[] out = new String[sum];
  sum = 0;
  for (String[] arr: arrays) {
    for (String s: arr) {
      out[sum++] = s;
    }
  }
  return out;
}

/**
 * Always yields at least one clause, so it lines up with getIncludedFolders only when folders is
 * non-empty, as findImages checks.
 */
public static String getFolderSelectionQuery(String[] folders) {
  String query = MediaStore.Images.Media.DATA + " LIKE ? ";
  if (folders.length > 1) {
    for (int i=1; i<folders.length; i++) {
      query += " OR " + MediaStore.Images.Media.DATA + " LIKE ? ";
    }
  }
  return query;
}

public static String[] getIncludedFolders(String[] folders) {
  String[] result = new String[folders.length];
  for (int i=0; i<folders.length; i++) {
    // %% is a literal percent sign, so Camera becomes %/Camera/%, which matches that name as a
    // whole directory segment anywhere in the path.
    result[i] = String.format("%%/%s/%%", folders[i]);
  }
  return result;
}

/**
 * True only when the file sits outside the ObviTro folder, is not directly in the camera folder, has
 * no raw or unsupported extension, and does not match the pattern. cameraFolderPath must not be
 * null.
 */
public static boolean ok(String filePath, String cameraFolderPath, Pattern pattern) {
  // The camera test compares the exact parent path string, so files in subfolders of the camera
  // folder pass. A missing file yields an empty dirPath, which matches only an empty
  // cameraFolderPath.
  return !isParent(filePath, getObviTroFolder()) && !cameraFolderPath.equals(dirPath(filePath)) &&
         !isExtFormat(filePath, FileUtils.UNSUPPORTED_EXT_LIST) &&
         !isExtFormat(filePath, FileUtils.RAW_EXT_LIST) &&
         // regex path exclusion
         !(pattern != null && pattern.matcher(filePath).find());
}

public static File getObviTroFolder() {
  return f;
}

/**
 * Checks every ancestor, so a file at any depth below the folder counts. Paths are compared with
 * File.equals as written, without canonicalising.
 */
private static boolean isParent(String path, File folder) {
  File f = new File(path);
  f = f.getParentFile();
  while(f != null) {
    if (folder.equals(f)) {
      return true;
    }
    f = f.getParentFile();
  }
  return false;
}

private static String dirPath(String filePath) {
  try {
    File f = new File(filePath);
    // A file that does not exist gets an empty string instead of its parent path.
    if (!f.exists()) return "";
    return f.getParent();
  } catch (Throwable t) {}
  return "";
}

public static boolean isExtFormat(String path, List<String> ignoreFormats) {
  if (path == null) {
    return false;
  }
  // Lower-casing with Locale.US makes the match ignore case, e.g. IMG.DNG ends with .dng. A null
  // path counts as not matching.
  path = path.toLowerCase(Locale.US);
  for (String s: ignoreFormats) {
    if (path.endsWith(s)) {
      return true;
    }
  }
  return false;
}
}
