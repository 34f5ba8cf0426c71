/*
 * Holds a Picasso request handler that serves one rectangle of a local image file.
 * BitmapRegionDecoder reads just that region, so the full image is never decoded.
 */
package com.obvitro.ui.decorator;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Background images of screens.
 */
public class BackgroundImageDecorator extends Deco {

    /**
     * Picasso handler for a region of a local image:
     * {@code crop://<left>,<top>,<right>,<bottom>/<absolute file path>}.
     */
    public static class Crop extends RequestHandler {
        public static final String SCHEME = "crop";

        @Override
        public boolean canHandleRequest(Request data) {
            return data.uri != null && SCHEME.equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            String[] bounds = request.uri.getAuthority().split(",");
            Rect region = new Rect(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]),
                    Integer.parseInt(bounds[2]), Integer.parseInt(bounds[3]));
            String path = request.uri.getPath();
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            try {
                Bitmap bitmap = decoder.decodeRegion(region, null);
                if (bitmap == null) throw new IOException("could not decode " + path);
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            } finally {
                // Runs whether decoding succeeds or throws, freeing the decoder; the returned
                // bitmap does not depend on it.
                decoder.recycle();
            }
        }
    }
}
