/*
 * Picasso transformation that runs a bitmap through one RenderScript filter kernel, chosen by
 * method index, at full intensity. It returns the source unchanged when the index is -1, when no
 * RenderScript context is available, when the output bitmap can't be allocated, or when the script
 * throws. On success it recycles the source and returns the new bitmap. The script object is
 * cached per RenderScript context.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.cybetor.obvitro.plus.ScriptC_EEFilters;
import com.obvitro.filters.RenderscriptCache;
import com.squareup.picasso.Transformation;

import java.util.WeakHashMap;

public class FilterTransformation implements Transformation {

    final int methodIndex;

    protected final Context context;
    /**
     * Weak keys keep the map from pinning an old context; getFilters clears it before adding, so
     * it holds at most one entry.
     */
    private static final WeakHashMap<RenderScript, ScriptC_EEFilters> cached = new WeakHashMap<RenderScript, ScriptC_EEFilters>(1);

    /**
     * Synchronized because Picasso runs transformations on its worker threads.
     */
    private static synchronized ScriptC_EEFilters getFilters(RenderScript rs) {
        ScriptC_EEFilters ret = cached.get(rs);
        if (ret == null) {
            cached.clear();
            cached.put(rs, ret = new ScriptC_EEFilters(rs));
        }

        return ret;
    }

    public FilterTransformation(int methodIndex, Context context) {
        this.methodIndex = methodIndex;
        // Keeps the application context, not the caller's.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (methodIndex == -1) {
            return source;
        }
        RenderScript renderScript;
        renderScript = RenderscriptCache.getInstance();

        if (renderScript == null) {
            return source;
        }

        Bitmap result;
        try {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        } catch (OutOfMemoryError error) {
            return source;
        }

        try {
            Allocation originalIn = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
            Allocation result2 = Allocation.createTyped(renderScript, originalIn.getType());
            ScriptC_EEFilters filters = getFilters(renderScript);

            filters.set_filter_index(methodIndex);
            // Intensity is fixed at 1, so previews always show the full effect.
            filters.set_intensity(1f);
            filters.forEach_root(originalIn, result2);

            // result was created with the source's width, height and config, so the output
            // allocation copies straight into it.
            result2.copyTo(result);
        } catch (Throwable t) {
            // Recycles the unused new bitmap and returns the untouched source.
            recycle(result, source);
            return source;
        }

        // Picasso's contract requires recycling the source when a different bitmap is returned.
        recycle(source, result);
        return result;
    }

    @Override
    public String key() {
        // Including the index gives each filter's preview its own cache entry.
        return "FilterTransformation"+methodIndex;
    }

    /**
     * Skips the bitmap being kept and any bitmap already recycled; errors during recycling are
     * ignored.
     */
    private static void recycle(Bitmap bitmap, Bitmap keep) {
        try {
            if(bitmap != keep && !bitmap.isRecycled()) bitmap.recycle();
        } catch (Throwable t) {}
    }
}
