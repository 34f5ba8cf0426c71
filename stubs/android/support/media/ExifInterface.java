// Stand-in for the support library's ExifInterface, which no registry serves here: Picasso
// (built against the support library, with no jetifier in this build) reads a file's EXIF
// orientation through it when loading a File. It reads the attribute with AndroidX's
// ExifInterface, the class the support one became.
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    private final androidx.exifinterface.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new androidx.exifinterface.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
