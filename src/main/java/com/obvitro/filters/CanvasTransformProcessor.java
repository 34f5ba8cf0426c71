package com.obvitro.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;

/**
 *
 * Using some kind of configuration makes on-line image processing possible.
 * Possible to apply all the configuration to the given image in any time.(Rotation, Crop).
 * All of the image modifications are applied using matrix.
 *
 * Note: all of the rotation,crop positioning etc matrix are modified via external configuration and
 * no algorithm for calculating crop area for given rotation mechanism is implemented here.
 */
public class CanvasTransformProcessor {
    private MatrixTransformations transformations;

    /**
     * Constructs processing object for given transformation.
     * @param transformations
     */
    public CanvasTransformProcessor(MatrixTransformations transformations) {
        this.transformations = transformations;
    }

    /**
     * Applies transformations to the given image and returns it. Note that an additional copy must be made
     * to complete this opreation.
     *
     * @param upstreamCopy bitmap to prcess
     * @return processed bitmap(A copy)
     * @throws IOException
     */
    public Bitmap process(Bitmap upstreamCopy) throws IOException {
        // Nothing to preview
        if (transformations.isEmpty()) return upstreamCopy;

        // The image size must be set before processTransformations, since both the matrix and the
        // crop area are worked out for it.
        transformations.setImageArea(upstreamCopy.getWidth(), upstreamCopy.getHeight());
        transformations.processTransformations();
        Matrix queue = transformations.getTransformationMatrix();
        RectF area = transformations.getCropArea();
        // Shifts the crop's top-left corner to the origin; with a crop left of 100 and top of 50,
        // that pixel lands at (0,0) of the new bitmap.
        queue.postTranslate(-area.left, -area.top);
        // The crop size is truncated to whole pixels, so a width of 99.7 gives 99 columns.
        Bitmap newMap = Bitmap.createBitmap((int) area.width(), (int) area.height(), Bitmap.Config.ARGB_8888);
        new Canvas(newMap).drawBitmap(upstreamCopy, queue, getBitmapPaint());
        return newMap;
    }


    private Paint paint;

    /**
     * Built once and reused; filtering smooths scaled or rotated drawing.
     */
    private Paint getBitmapPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
        return paint;
    }
}
