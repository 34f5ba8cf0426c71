/*
 * Reads text from an app asset or a file into one String, and copies an asset's bytes to a file.
 * The readers decode with the platform default charset, join lines with '\n' and add no trailing
 * newline, so an empty source gives an empty string. On an IOException they log and return null,
 * while copyAsset prints any failure and returns.
 */
package com.obvitro.filters;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Assets {
    public static final String TAG = "Assets";

    public static String loadAssetTextAsString(Context context, String name){
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            // readLine strips \n, \r or \r\n, so any line ending comes back as \n; for example
            // "a\r\nb\n" yields "a\nb".
            while ( (str = in.readLine()) != null ) {
                    if ( isFirst )
                        isFirst = false;
                    else
                        buf.append('\n');
                    buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error opening asset " + name);
        } finally {
            // in is null if opening failed, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing asset " + name);
                }
            }
        }

        // Reached only after an IOException, since the try block returns on success.
        return null;
    }

    public static String loadAssetFromFile(File filepath){
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = new FileInputStream(filepath);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ( (str = in.readLine()) != null ) {
                if ( isFirst )
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error opening asset " + filepath.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing asset " + filepath.toString());
                }
            }
        }

        return null;
    }

    public static void copyAsset(Context ctx, String filename, File merged) {
        try {
            InputStream input = ctx.getAssets().open(filename);
            OutputStream output = new FileOutputStream(merged);
            byte data[] = new byte[1024];
            int count;
            // read returns -1 at the end of the stream. Each pass writes only the count bytes just
            // read, so the last partial chunk is not padded.
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
            input.close();
            output.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
