/*
 * Helpers that format a byte count in binary units and delete the plain files of one directory,
 * logging how many files and bytes were removed.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.utils.Log;

import java.io.File;
import java.text.DecimalFormat;

public class ClearCacheTask {

    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the base-1024 exponent: 1536 gives about 1.06, so 1, and the result is
        // "1.5 KB"; 1023 gives 0 and a result in B.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private static void rmDir(File dir) {
        File[] files = dir.listFiles();
        int count = 0;
        long bytes = 0;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file == null) continue;
                // Only plain files are counted and deleted; subdirectories are not descended into.
                if (file.isFile()) {
                    count++;
                    bytes += file.length();
                    file.delete();
                }
            }
        }
        dir.delete();
        Log.i(ClearCacheTask.class, String.format("%1$d files %2$s deleted", count, readableFileSize(bytes)));
    }
}
