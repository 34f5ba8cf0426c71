/*
 * Blurs an image for Picasso with RenderScript's intrinsic blur. The source goes into an input
 * allocation, is blurred into an output allocation of the same type, and is copied into a new
 * bitmap. The RenderScript instance comes from RenderscriptCache and is shared.
 */
package com.cybetor.obvitro.plus.utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.obvitro.filters.RenderscriptCache;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs any {@link Bitmap} with RenderScript.
 * Returns the source unchanged when no RenderScript instance is available.
 */
public class BlurTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        RenderScript rs = RenderscriptCache.getInstance();
        if (rs == null) {
            return source;
        }
        // A copy of the source that serves only as the destination; output.copyTo overwrites its
        // pixels with the blurred result.
        Bitmap result = Bitmap.createBitmap(source);
        Allocation alloc = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(rs, alloc.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(alloc);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 10 is a medium blur.
        script.setRadius(10);
        script.forEach(output);
        output.copyTo(result);
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformed results apart in its cache, so every blur
        // shares the one key "blur".
        return "blur";
    }
}
