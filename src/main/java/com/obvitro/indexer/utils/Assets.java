/*
 * Reads a text file from the app's assets into one string, joining its lines with single newlines.
 * Returns null if opening or reading fails.
 */
package com.obvitro.indexer.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Assets {

public static String from(Context context, String filePath) {
  BufferedReader in = null;
  try {
    StringBuilder buf = new StringBuilder();
    InputStream is = context.getAssets().open(filePath);
    in = new BufferedReader(new InputStreamReader(is));

    String str;
    boolean isFirst = true;
    while ( (str = in.readLine()) != null ) {
      // A newline goes before every line except the first, so line endings come out as plain \n
      // and there is no trailing newline.
      if (isFirst) isFirst = false;
      else buf.append('\n');
      buf.append(str);
    }
    return buf.toString();
  } catch (IOException e) {
  } finally {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }
  return null;
}
}
