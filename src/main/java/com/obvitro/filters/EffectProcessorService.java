package com.obvitro.filters;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Parcelable;

import com.cybetor.obvitro.plus.upload.DeferredFileWatcher;
import com.cybetor.obvitro.plus.upload.UploadTask;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Transformation;
import com.obvitro.upload.transaction.ImageRenderedTransaction;

import java.util.ArrayList;

/**
 * Renders an edit of a photo at full size in the background: the filter, then the adjustments,
 * then crop, rotation and perspective, and writes the result as a JPEG to the given path; the
 * draft's image of that path is then marked rendered and ACTION_RENDERED is broadcast.
 */
public class EffectProcessorService extends IntentService {
    private static final String EXTRA_ORIGINAL = "EffectProcessorService.original";
    private static final String EXTRA_FILTERED = "EffectProcessorService.filtered";
    private static final String EXTRA_MATRIX = "EffectProcessorService.matrix";
    private static final String EXTRA_OPEN_EDIT = "EffectProcessorService.openEdit";
    /**
     * The key of the rendered file's path in the ACTION_RENDERED broadcast.
     */
    private static final String KEY_OUTPUT_FILE_PATH = "com.obvitro.filters.key.outputFilePath";
    private static final int JPEG_QUALITY = 95;

    public EffectProcessorService() {
        // IntentService handles intents one at a time on a worker thread of this name.
        super("EffectProcessorService");
    }

    /**
     * The intent that renders originalFilename with the given edit into filteredFilename.
     */
    public static Intent getIntent(Context context, String originalFilename, String filteredFilename,
                                   MatrixTransformations transformations, OpenEdit openEdit) {
        Intent intent = new Intent(context, EffectProcessorService.class);
        intent.putExtra(EXTRA_ORIGINAL, originalFilename);
        intent.putExtra(EXTRA_FILTERED, filteredFilename);
        intent.putExtra(EXTRA_MATRIX, transformations.toParcelable());
        intent.putExtra(EXTRA_OPEN_EDIT, openEdit);
        return intent;
    }

    /**
     * The image's size in megapixels, in coarse steps for tracking: "<1MP", "1-2MP", "2-4MP",
     * "4-8MP", "8-12MP", "12-16MP", "16-24MP" or ">24MP".
     */
    public static String imageSizeBucket(int width, int height) {
        // The cast comes before the multiplication, so large sizes don't overflow int. For
        // example, 4000x3000 is 12.0 MP, which lands in "12-16MP", since each lower bound is
        // included.
        double megapixels = (double) width * height / 1000000d;
        if (megapixels < 1) return "<1MP";
        if (megapixels < 2) return "1-2MP";
        if (megapixels < 4) return "2-4MP";
        if (megapixels < 8) return "4-8MP";
        if (megapixels < 12) return "8-12MP";
        if (megapixels < 16) return "12-16MP";
        if (megapixels < 24) return "16-24MP";
        return ">24MP";
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String original = intent.getStringExtra(EXTRA_ORIGINAL);
        String filtered = intent.getStringExtra(EXTRA_FILTERED);
        Parcelable matrix = intent.getParcelableExtra(EXTRA_MATRIX);
        OpenEdit openEdit = (OpenEdit) intent.getSerializableExtra(EXTRA_OPEN_EDIT);
        // Missing extras render nothing and broadcast nothing.
        if (original == null || filtered == null || openEdit == null) return;

        Bitmap source = decode(original);
        // An unreadable source gives no output, so no broadcast is sent and those waiting are not
        // told.
        if (source == null) return;

        Bitmap result = source;
        // Declared outside the try, so finally can tear it down even when execute throws.
        RsEffectProcessor processor = null;
        try {
            if (OpenEditUtils.hasFilters(openEdit)) {
                processor = new RsEffectProcessor(source);
                RS_EEFilter filter = new RS_EEFilter();
                RS_Adjustments adjustments = new RS_Adjustments();
                // same order as on screen: the filter first, then the adjustments
                processor.addEffect(filter).addEffect(adjustments);

                Transformation filterTransformation = null;
                ArrayList<Transformation> adjustmentTransformations = new ArrayList<>();
                // Only one filter is used. With several, the last one counts; with none, the
                // filter gets null.
                for (Transformation t : openEdit.transformations) {
                    if ("filter".equals(t.type)) {
                        filterTransformation = t;
                    } else {
                        adjustmentTransformations.add(t);
                    }
                }
                filter.setTransformation(filterTransformation);
                adjustments.setTransformations(adjustmentTransformations);
                result = processor.execute();
            }

            // Crop, rotation and perspective are applied only when the edit has them and the
            // intent carried a matrix.
            if (OpenEditUtils.hasFormatTransformations(openEdit) && matrix != null) {
                result = new CanvasTransformProcessor(MatrixTransformations.buildFromParcelable(matrix)).process(result);
            }

            // Only a file that was written is scanned, marked rendered and broadcast. A failed
            // save sends nothing.
            if (FileUtils.save(result, filtered, JPEG_QUALITY)) {
                MediaScannerConnection.scanFile(this, new String[]{filtered}, null, null);
                // the draft's image of this file is rendered now; then tell those waiting for it
                UploadTask.executeTransaction(new ImageRenderedTransaction(filtered));
                sendBroadcast(new Intent(DeferredFileWatcher.ACTION_RENDERED).putExtra(KEY_OUTPUT_FILE_PATH, filtered));
            }
        } catch (Throwable t) {
            // Any failure, out of memory included, is logged. The service then goes on with the
            // next intent.
            Log.crash("EffectProcessorService.onHandleIntent", t);
        } finally {
            // Runs on success and on failure alike.
            if (processor != null) processor.tearDown();
        }
    }

    /**
     * The photo at full size, or halved until it fits in memory; null when it can't be read.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // Sample sizes 1, 2, 4, 8 and 16 are tried, each halving width and height. Past 16 the
        // method gives null. An unreadable file gives null from decodeFile at once.
        while (options.inSampleSize <= 16) {
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            }
        }
        return null;
    }
}
