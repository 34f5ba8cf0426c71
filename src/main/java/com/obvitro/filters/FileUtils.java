package com.obvitro.filters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Where new photos go (the app's own folder on the shared storage, or its private storage), and
 * small helpers for reading and writing them.
 */
public class FileUtils {

    /** The app's folder on the shared storage; the gallery lists leave it out. */
    private static final String FOLDER = "ObviTro";

    private static File publicFolder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER);
    }

    /**
     * A new file in the app's folder on the shared storage, named after the current time, e.g.
     * ObviTro_20240131_142501.jpg (edited: ObviTro_20240131_142501_edit.jpg). The folder is made
     * if needed; the file itself is not created.
     */
    public static File getNewPhotoPublicFolder(boolean edited) {
        File folder = publicFolder();
        // The result is not checked: an existing folder also gives false.
        folder.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = "ObviTro_" + stamp + (edited ? "_edit" : "");
        File file = new File(folder, name + ".jpg");
        // two photos in the same second get a counter
        for (int i = 1; file.exists(); i++) {
            // The counter gives name_1.jpg, name_2.jpg and so on, up to the first free name.
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }

    /**
     * A new file with a unique name in the app's private storage (photos/). The folder is made if
     * needed; the file itself is not created.
     */
    public static File getNewPhotoInternalFolder(Context context) {
        File folder = new File(context.getFilesDir(), "photos");
        folder.mkdirs();
        // A random UUID name, so there is no check for an existing file.
        return new File(folder, UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * The paths of the newest count images on the device, newest first, leaving out those in the
     * app's own folder. Empty when the media store can't be read.
     */
    public static List<String> getLastPhotosExcludeObviTroFolder(int count, Context context) {
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // The trailing separator keeps a sibling folder whose name starts with the same letters
        // from being left out.
        String own = publicFolder().getAbsolutePath() + File.separator;
        Cursor cursor = null;
        try {
            // LIKE with own + "%" leaves out every path under the folder, subfolders included.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.DATA + " NOT LIKE ?",
                    new String[]{own + "%"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) return paths;
            // Stops at count, so a count of 0 or less gives an empty list.
            while (paths.size() < count && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped and don't count toward count.
                if (path != null) paths.add(path);
            }
        } catch (Throwable t) {
            // no access to the media store: no photos
        } finally {
            if (cursor != null) cursor.close();
        }
        return paths;
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100). False when it couldn't be written.
     */
    public static boolean save(Bitmap bitmap, String path, int quality) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            // compress gives false when it can't encode. A failed open or a throw also gives
            // false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Throwable t) {
            return false;
        } finally {
            // close flushes the buffered bytes. An error there is ignored, so the result rests on
            // compress alone.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * How far the camera turned the photo, from its EXIF orientation: 0, 90, 180 or 270 degrees
     * (0 when unknown).
     */
    public static int getFileExifRotation(Uri uri) throws IOException {
        // The file is read at the uri's path, so this serves file uris.
        ExifInterface exif = new ExifInterface(uri.getPath());
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            // Mirrored orientations map to their rotation, and the mirror is dropped. A plain
            // horizontal flip gives 0.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * An alpha (64-255) that is always the same for the same string, so that placeholders get
     * steady, different shades.
     */
    public static int stringToAlpha(String s) {
        int hash = s == null ? 0 : s.hashCode();
        // Clearing the sign bit keeps the remainder at 0-191, even for Integer.MIN_VALUE. For
        // example, a hash of -1 gives 2147483647 % 192 = 127, so the alpha is 191. A null string
        // gives 64.
        return 64 + ((hash & 0x7fffffff) % 192);
    }
}
