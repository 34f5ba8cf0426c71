/*
 * Draws an effect-processed bitmap onto a SurfaceView from its own HandlerThread, placed by three
 * animated values: a fit matrix that centers the visible area in the padded view, a transform
 * matrix from the transformation stack, and a clip rectangle. Callers install a processor,
 * transformations and adjustments with setProcessingStack. Transformation and padding changes run
 * computeMatrixTransformations, which feeds the animators; their update listeners copy each step
 * into the animated fields and call invalidate. The overridden invalidate queues one frame on the
 * background thread, where the processor runs and the result is drawn. Crop and grid requests made
 * before the view is ready are kept as pending flags and replayed when the stack or surface
 * arrives, and holding a press shows the unfiltered bitmap or the untransformed image depending on
 * the current fragment tag.
 */
package com.obvitro.filters.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.GestureDetectorCompat;

import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Track;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.filters.EffectProcessorService;
import com.obvitro.filters.MatrixTransformations;
import com.obvitro.filters.RS_Adjustments;
import com.obvitro.filters.RsEffectProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to the transformation stack so its changes re-run computeMatrixTransformations, and to
 * the crop overlay so user crop edits are written back into the stack.
 */
public class RsSurfaceView extends SurfaceView implements MatrixTransformations.OnTransformationChangedListener, CropOverlay.CropAreaChangedListener {
    /**
     * Values for setShouldAnimate; the setOrAnimate methods animate only when the flag equals
     * SHOULD_ANIMATE_ALL, and any other value snaps the animator straight to its target.
     */
    public static final int SHOULD_ANIMATE_NOTHING = 0;
    public static final int SHOULD_ANIMATE_ALL = 1;

    /**
     * Milliseconds: ANIM_DURATION is every animator's default, and ANIM_DURATION_FAST is swapped
     * in briefly while show-original toggles the transformation view.
     */
    public static final long ANIM_DURATION_FAST = 111;
    public static final long ANIM_DURATION = 275;

    /**
     * Called on the render thread around each frame that passes the readiness check, with the tag
     * given to renderWithTag, or null for frames queued by invalidate.
     */
    public interface RenderListener {
        void onRenderStart(Object tag);

        void onRenderComplete(Object tag);
    }

    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Only stored, never handed to the View; frames paint it onto the surface canvas themselves.
     */
    private Drawable background;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private RsEffectProcessor effectProcessor;
    private MatrixTransformations transformations;
    private RS_Adjustments rsAdjustments;
    private CropOverlay cropOverlay;
    private SurfaceHolder holder;

    private GestureDetectorCompat gestureDetector;

    /**
     * Reused each frame to receive the canvas clip bounds that the grain overlay is stretched
     * over.
     */
    private Rect overlayDst = new Rect();
    /**
     * Loaded on the first grain-enabled frame at the processor's dimensions and then kept;
     * grainPaint is likewise created once and only its alpha changes per frame.
     */
    private Bitmap grain = null;
    private Paint grainPaint = null;
    private Paint paint;

    /**
     * Written by the holder callbacks and read on the render thread before every canvas lock, so
     * it is atomic to make the change visible across threads.
     */
    private AtomicBoolean isSurfaceCreated = new AtomicBoolean(false);
    private int shouldAnimate = SHOULD_ANIMATE_ALL;

    /**
     * Created on first use by the setOrAnimate methods, which seed each with its initial value
     * instead of animating from an empty one.
     */
    private MatrixAnimator animatorFitMatrix;
    private MatrixAnimator animatorTransformMatrix;
    private RectFAnimator animatorClipRect;

    /**
     * Compared with fixed tag strings to choose which show-original mode, if any, applies.
     */
    private String currentFragTag = null;

    /**
     * fitMatrix is scratch space for the target fit; viewRect is the view bounds inset by padding,
     * the area the image is fitted into.
     */
    private Matrix fitMatrix = new Matrix();
    private RectF viewRect = new RectF();

    /**
     * analyticsTemp holds the start time of the frame being timed; averageProcessTime stays -1
     * until the first frame, and bmpWidth and bmpHeight keep the last output size, all for the
     * report sent when the surface is destroyed.
     */
    private long analyticsTemp;
    private long averageProcessTime = -1;
    private int bmpWidth = -1;
    private int bmpHeight = -1;

    private RenderListener renderListener;

    public RsSurfaceView(Context context) {
        super(context);
        init();
    }

    public RsSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RsSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor after the field initializers, so the animated values and
     * listeners already exist; starts the render thread and registers the callbacks that drive
     * readiness.
     */
    private void init() {
        backgroundThread = new HandlerThread("RsSurfaceView-Thread", 1);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        holder = getHolder();
        holder.addCallback(surfaceHolderCallback);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * Queues work on the thread that renders frames, so it runs between frames, never during one;
     * renderWithTag clears the whole queue, dropping anything posted here that has not started.
     */
    public void postOnRsSurfaceViewThread(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("RsSurfaceView-Thread", 1);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundThread != null) {
            // Quitting the looper discards frames still queued.
            backgroundThread.quit();
            backgroundThread = null;
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    @Override
    public void setBackground(Drawable background) {
        this.background = background;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (background != null) {
            background.setBounds(0, 0, w, h);
        }
        getViewRect().set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        computeMatrixTransformations();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        getViewRect().set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        computeMatrixTransformations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // available only in edit mode, because this is not accelerated
        if (isInEditMode()) {
            if (background != null) {
                background.draw(canvas);
            } else {
                // Opaque white stands in when no background is set.
                canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
            }
        }
    }

    /**
     * Frame rendering, matrix computation, crop, grid and show-original all require this; it is
     * false before setProcessingStack, after resetProcessingStack and while no surface exists.
     */
    public boolean isReady() {
        return isSurfaceCreated != null && isSurfaceCreated.get()
                && effectProcessor != null
                && transformations != null && transformations.isReady();
    }

    /**
     * Fields are assigned before dispatchPendingState so a replayed startCrop or startGrid passes
     * isReady; adjustments is dereferenced at once, so it must not be null.
     */
    public void setProcessingStack(RsEffectProcessor _effectProcessor,
                                          MatrixTransformations _transformations,
                                          RS_Adjustments adjustments) {

        effectProcessor = _effectProcessor;
        transformations = _transformations;
        rsAdjustments = adjustments;

        rsAdjustments.setPreviewMode(true);

        transformations.addListener(this);

        dispatchPendingState();
        computeMatrixTransformations();
        invalidate();
    }

    /**
     * Undoes setProcessingStack; the closing invalidate removes any queued untagged frame and,
     * since isReady is now false, posts none.
     */
    public void resetProcessingStack() {
        if (transformations != null) {
            transformations.removeListener(this);
        }

        if (rsAdjustments != null) {
            rsAdjustments.setPreviewMode(false);
        }

        effectProcessor = null;
        transformations = null;
        rsAdjustments = null;

        invalidate();
    }

    /**
     * May stay null, in which case computeMatrixTransformations treats crop as disabled.
     */
    public void setCropOverlay(CropOverlay cropOverlay) {
        this.cropOverlay = cropOverlay;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void invalidate() {
        // available only in edit mode, because this is not accelerated
        if (isInEditMode()) {
            super.invalidate();
        } else {
            rePost();
        }
    }

    public void setShouldAnimate(int shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    /**
     * Removing before posting keeps one pending untagged frame, so ten animator updates before the
     * thread runs yield one render; frames from renderWithTag are not removed here.
     */
    private void rePost() {
        if (backgroundHandler == null) {
            return;
        }

        backgroundHandler.removeCallbacks(process);
        if (isReady()) {
            backgroundHandler.post(process);
        }
    }

    /**
     * Clears every pending message, including untagged frames and work from
     * postOnRsSurfaceViewThread, then queues one frame carrying the tag for the RenderListener.
     */
    public void renderWithTag(Object tag) {
        if (backgroundHandler == null) {
            return;
        }

        backgroundHandler.removeCallbacksAndMessages(null);
        if (isReady()) {
            backgroundHandler.post(new FrameRunnable(tag));
        }
    }

    /**
     * Replays a deferred crop, or else a deferred grid, with animation off in both this view and
     * the overlay so the layout snaps into place, then turns animation back on; if both flags are
     * set only crop runs.
     */
    private UiRunnable dispatchPendingStateRunnable = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            // attemtping to set the state here, when the surface is already destroyed, will toss an NPE.
            try {
                setShouldAnimate(SHOULD_ANIMATE_NOTHING);
                cropOverlay.setShouldAnimate(false);

                if (pendingCrop) {
                    startCrop();
                } else if (pendingGrid) {
                    startGrid();
                }

                cropOverlay.setShouldAnimate(true);
                setShouldAnimate(SHOULD_ANIMATE_ALL);

            } catch (NullPointerException e) {}
        }
    });

    /**
     * Called from setProcessingStack and surfaceCreated, the events here that can make isReady
     * turn true.
     */
    private void dispatchPendingState(){
        dispatchPendingStateRunnable.run();
    }

    public class FrameRunnable implements Runnable {
        Object tag;

        FrameRunnable(Object tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            // Without a processing stack only the background is drawn, and nothing at all when
            // there is no background or surface.
            if(!isReady()){

                if(background != null && isSurfaceCreated.get()){
                    Canvas canvas =  holder.lockCanvas();
                    if(canvas != null) {
                        background.draw(canvas);
                        // Always posted so the holder's surface lock is released.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                return;
            }

            if (renderListener != null) {
                renderListener.onRenderStart(tag);
            }

            startProcessingAnalytics();

            // isFilterMode is false only while a show-original press is held in the filters or
            // adjustments fragment; the processor then runs disabled and grain is skipped.
            boolean isFilterMode = !(isShowOriginalBitmapEnabled() && gestureShowOriginal);
            boolean isGrainEnabled = rsAdjustments.isEnabled("grain") && isFilterMode;

            if (isGrainEnabled) {

                if (grain == null)
                    grain = RS_Adjustments.loadGrainOverlayBitmap(effectProcessor.getWidth(),
                            effectProcessor.getHeight());

                if (grainPaint == null) {
                    grainPaint = new Paint();
                    grainPaint.setAntiAlias(true);
                    grainPaint.setFilterBitmap(true);
                    grainPaint.setDither(false);
                    grainPaint.setAlpha(0);
                    grainPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                }

                // Grain strength maps linearly to alpha with truncation, so a value of 0.5 gives
                // 127.5, drawn as 127.
                grainPaint.setAlpha((int) (rsAdjustments.getValue("grain") * 255));
            }

            effectProcessor.setEnabled(isFilterMode);
            // Runs synchronously on this thread; the returned bitmap is timed and then drawn
            // below.
            Bitmap bitmap = effectProcessor.execute();

            stopProcessingAnalytics(bitmap);

            // only lock the canvas while the surface exists
            if (isSurfaceCreated.get()) {

                Canvas canvas = holder.lockCanvas();

                if (canvas != null) {

                    // draw background
                    if (background != null) {
                        background.draw(canvas);
                    }

                    // The fit matrix places the visible area in the view and the clip hides
                    // everything outside the animated clip rect; the transform matrix then
                    // positions the bitmap within that space.
                    canvas.save();
                    canvas.setMatrix(animatedFitMatrix);
                    canvas.clipRect(animatedClipRect);

                    // draw image
                    canvas.drawBitmap(bitmap, animatedTransformMatrix, paint);

                    // draw grain
                    if (isGrainEnabled && grain != null) {
                        // With the identity matrix, getClipBounds returns the clip in surface
                        // pixels, so the grain covers exactly the clipped on-screen image area,
                        // independent of the transform matrix.
                        canvas.setMatrix(null);
                        canvas.getClipBounds(overlayDst);
                        canvas.drawBitmap(grain, null, overlayDst, grainPaint);
                    }

                    canvas.restore();

                    // Always posted so the holder's surface lock is released.
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            if (renderListener != null) {
                renderListener.onRenderComplete(tag);
            }
        }
    }

    /**
     * Shared untagged frame, posted and removed by identity in rePost and surfaceDestroyed.
     */
    private Runnable process = new FrameRunnable(null);

    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isSurfaceCreated.set(true);
            computeMatrixTransformations();
            dispatchPendingState();
            invalidate();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Re-renders after a format or size change; refitting for layout changes happens in
            // onSizeChanged.
            invalidate();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared before the queue is emptied, so a frame not yet running skips locking the
            // canvas.
            isSurfaceCreated.set(false);
            backgroundHandler.removeCallbacks(process);
            // Reports once per surface lifetime, using the running average gathered so far.
            reportToAnalytics();
        }
    };

    @Override
    public void onTransformationChanged(MatrixTransformations matrix) {
        computeMatrixTransformations();
    }

    /**
     * Derives all three target values from the transformation stack and hands them to the
     * animators.
     */
    private void computeMatrixTransformations() {
        if (!isReady())
            return;

        // In the format fragment, show-original swaps the transform matrix for the identity so the
        // image appears untransformed; this only takes effect on a pass where the stack reports
        // itself dirty.
        boolean isShowOriginal = isShowOriginalTransformationEnabled() && gestureShowOriginal;
        // Overlay view states 1 and 2 count as crop-enabled; then the whole image area is shown
        // and clipped, otherwise only the crop area.
        boolean isCropEnabled = cropOverlay != null &&
                (cropOverlay.getViewState() == 1
                        || cropOverlay.getViewState() == 2);

        if (transformations.isDirty()) {

            transformations.processTransformations();

            if (isShowOriginal) {
                animatedTransformMatrix.reset();
                setOrAnimateTransformMatrix(animatedTransformMatrix);
            } else {
                setOrAnimateTransformMatrix(transformations.getTransformationMatrix());
            }
        }

        RectF imageArea = isCropEnabled ? transformations.getImageArea() : transformations.getCropArea();
        setOrAnimateClipRect(imageArea);
        // CENTER keeps the aspect ratio: a 2000x1000 area in a 1000x1000 view scales by 0.5 and
        // shifts down 250 to center the resulting 1000x500.
        fitMatrix.setRectToRect(imageArea, getViewRect(), Matrix.ScaleToFit.CENTER);
        setOrAnimateFitMatrix(fitMatrix);
    }

    private RectF getViewRect() {
        if (viewRect == null)
            viewRect = new RectF();
        return viewRect;
    }

    private void startProcessingAnalytics() {
        analyticsTemp = System.currentTimeMillis();
    }

    /**
     * Running average that halves the weight of history: first frame 40 sets 40, then 20 gives 30,
     * then 10 gives 20, and integer division truncates, so 21 and 20 give 20.
     */
    private void stopProcessingAnalytics(Bitmap bitmap) {
        long processingTime = System.currentTimeMillis() - analyticsTemp;
        Log.d(RsSurfaceView.class, "Processed in " + processingTime + " milliseconds");
        if (averageProcessTime == -1) {
            averageProcessTime = processingTime;
        } else {
            averageProcessTime = (averageProcessTime + processingTime) / 2;
        }

        bmpWidth = bitmap.getWidth();
        bmpHeight = bitmap.getHeight();
    }

    /**
     * Skipped when no frame was timed (average -1) or when the average truncated to 0.
     */
    private void reportToAnalytics() {
        if (averageProcessTime > 0) {
            Track.debug("rs_on_screen_process_completed")
                    .param("process time", bucket(averageProcessTime))
                    .param("image size", EffectProcessorService.imageSizeBucket(bmpWidth, bmpHeight))
                    .send();
        }
    }

    /**
     * The first call creates the animator and sets the value without animating; later calls
     * animate only under SHOULD_ANIMATE_ALL. The trailing invalidate queues a frame even when the
     * value snaps.
     */
    private void setOrAnimateFitMatrix(Matrix matrix) {
        if (animatorFitMatrix == null) {
            animatorFitMatrix = new MatrixAnimator();
            initAnimator(animatorFitMatrix, animatorFitMatrixListener, matrix);
        } else if (shouldAnimate == SHOULD_ANIMATE_ALL) {
            animatorFitMatrix.animate(matrix);
        } else {
            animatorFitMatrix.set(matrix);
        }
        invalidate();
    }

    /**
     * Same create, animate or snap rule as setOrAnimateFitMatrix, applied to the transform matrix.
     */
    private void setOrAnimateTransformMatrix(Matrix matrix) {
        if (animatorTransformMatrix == null) {
            animatorTransformMatrix = new MatrixAnimator();
            initAnimator(animatorTransformMatrix, animatorTransformMatrixListener, matrix);
        } else if (shouldAnimate == SHOULD_ANIMATE_ALL) {
            animatorTransformMatrix.animate(matrix);
        } else {
            animatorTransformMatrix.set(matrix);
        }
        invalidate();
    }

    /**
     * Same rule again for the clip rectangle.
     */
    private void setOrAnimateClipRect(RectF rect) {
        if (animatorClipRect == null) {
            animatorClipRect = new RectFAnimator();
            initAnimator(animatorClipRect, animatorClipRectListener, rect);
        } else if (shouldAnimate == SHOULD_ANIMATE_ALL) {
            animatorClipRect.animate(rect);
        } else {
            animatorClipRect.set(rect);
        }
        invalidate();
    }

    /**
     * Every animator starts with the default duration, which setShowOriginal shortens only
     * briefly.
     */
    private static void initAnimator(MultipleValueAnimator animator,
                                     MultipleValueAnimator.MultiAnimatorUpdateListener animatorUpdateListener, Object initialValue) {
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(INTERPOLATOR);
        animator.setListener(animatorUpdateListener);
        animator.set(initialValue);
    }

    /**
     * Current values read by every frame and written only by the animator listeners below.
     */
    private final Matrix animatedFitMatrix = new Matrix();
    private final Matrix animatedTransformMatrix = new Matrix();
    private final RectF animatedClipRect = new RectF();

    /**
     * Copies each animation step and queues a frame, so the surface follows the animation at
     * render-thread pace.
     */
    private final MultipleValueAnimator.MultiAnimatorUpdateListener<Matrix> animatorFitMatrixListener =
            new MultipleValueAnimator.MultiAnimatorUpdateListener<Matrix>() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation, Matrix matrix) {
                    animatedFitMatrix.set(matrix);
                    invalidate();
                }
            };

    private final MultipleValueAnimator.MultiAnimatorUpdateListener<Matrix> animatorTransformMatrixListener =
            new MultipleValueAnimator.MultiAnimatorUpdateListener<Matrix>() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation, Matrix matrix) {
                    animatedTransformMatrix.set(matrix);
                    invalidate();
                }
            };

    private final MultipleValueAnimator.MultiAnimatorUpdateListener<RectF> animatorClipRectListener =
            new MultipleValueAnimator.MultiAnimatorUpdateListener<RectF>() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation, RectF rectF) {
                    animatedClipRect.set(rectF);
                    invalidate();
                }
            };

    /**
     * Receives the detector's callbacks; addListener and removeListener register extra listeners
     * on it, and onTouchEvent adds showOriginalListener once.
     */
    private MultipleGestureListener gestureListener = new MultipleGestureListener();
    private boolean gestureShowOriginal = false;
    /**
     * onShowPress fires when a press is held briefly without moving, turning show-original on;
     * onTouchEvent turns it off on release or cancel.
     */
    private GestureDetector.SimpleOnGestureListener showOriginalListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onShowPress(MotionEvent e) {
            setShowOriginal(true);
        }
    };

    /**
     * Set by startCrop or startGrid when called too early, and cleared when they run or by
     * hideCropAndGrid.
     */
    private boolean pendingCrop = false;
    private boolean pendingGrid = false;

    /**
     * tag must not be null, since equals is called on it; show-original is cleared while the old
     * tag is still current, so setShowOriginal undoes the mode the old fragment enabled.
     */
    public void setCurrentFragTag(String tag) {
        // don't do anything if we're switching to the same tag
        if (tag.equals(currentFragTag)) {
            return;
        }

        setShowOriginal(false);
        currentFragTag = tag;
    }

    /**
     * When not ready, records the request for dispatchPendingState. Otherwise pads the view by the
     * overlay's crop padding, which refits the image, gives the overlay the image and crop areas,
     * and invalidates the stack.
     */
    public void startCrop() {
        if (!isReady()) {
            pendingCrop = true;
            return;
        }

        pendingCrop = false;

        setPadding(cropOverlay.getCropPadding());

        if (cropOverlay != null) {
            cropOverlay.startCrop(transformations.getImageArea(), transformations.getCropArea(), RsSurfaceView.this);
        }

        transformations.invalidate();
    }

    /**
     * Same deferral as startCrop, but with zero padding and the overlay showing a grid instead of
     * an editable crop.
     */
    public void startGrid() {
        if (!isReady()) {
            pendingGrid = true;
            return;
        }

        pendingGrid = false;

        setPadding(0);

        if (cropOverlay != null) {
            cropOverlay.showGrid(transformations.getImageArea(), transformations.getCropArea());
        }

        transformations.invalidate();
    }

    public void hideCropAndGrid() {
        try {
            // Flags are cleared first, so a deferred crop or grid is cancelled even when the
            // overlay or stack is missing.
            pendingCrop = false;
            pendingGrid = false;
            setPadding(0);

            cropOverlay.hide();
            transformations.invalidate();
        } catch (NullPointerException e) { }
    }

    @Override
    public void onCropAreaChanged(RectF realCrop) {
        transformations.setCropArea(realCrop);
    }

    public void addListener(GestureDetector.SimpleOnGestureListener gestureDetector) {
        gestureListener.addListener(gestureDetector);
    }

    public void removeListener(GestureDetector.SimpleOnGestureListener gestureDetector) {
        gestureListener.removeListener(gestureDetector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            gestureListener.addListener(showOriginalListener);
            gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        }

        if (isShowOriginalBitmapEnabled() || isShowOriginalTransformationEnabled()) {
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setShowOriginal(false);
            }
        }
        return true;
    }

    private boolean isShowOriginalBitmapEnabled() {
        return "com.obvitro.filters.ui.FiltersFragment.TAG".equals(currentFragTag)
            || "com.obvitro.filters.ui.AdjustmentsFragment.TAG".equals(currentFragTag);
    }

    private boolean isShowOriginalTransformationEnabled() {
        // Transformation mode applies only in the format fragment with the overlay in view state
        // 2.
        return "com.obvitro.filters.ui.FormatFragment.TAG".equals(currentFragTag) && cropOverlay != null
                && cropOverlay.getViewState() == 2;
    }

    private void setShowOriginal(boolean showOriginal) {
        if (!isReady())
            return;

        // Returning early on an unchanged value makes repeated presses or releases do nothing.
        if (gestureShowOriginal == showOriginal) {
            return;
        }

        gestureShowOriginal = showOriginal;

        if (isShowOriginalTransformationEnabled()) {

            // make the animation a bit faster

            animatorTransformMatrix.setDuration(ANIM_DURATION_FAST);
            animatorFitMatrix.setDuration(ANIM_DURATION_FAST);
            animatorClipRect.setDuration(ANIM_DURATION_FAST);
            // The fast durations cover only what the stack's invalidate triggers synchronously;
            // the defaults are restored right after.
            transformations.invalidate();
            animatorTransformMatrix.setDuration(ANIM_DURATION);
            animatorFitMatrix.setDuration(ANIM_DURATION);
            animatorClipRect.setDuration(ANIM_DURATION);

        } else if(isShowOriginalBitmapEnabled()){
            // Bitmap mode needs only a new frame, which reads gestureShowOriginal to disable the
            // processor.
            invalidate();
        }
    }

    private void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * The listener is called from the render thread, not the UI thread.
     */
    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * Lower bounds are inclusive: 5 gives "5-10ms", 12 gives "10-15ms" and 200 gives ">200ms".
     */
    private static String bucket(long time) {
        if(time < 5) return "0-5ms";
        if(time < 10) return "5-10ms";
        if(time < 15) return "10-15ms";
        if(time < 20) return "15-20ms";
        if(time < 35) return "20-35ms";
        if(time < 50) return "35-50ms";
        if(time < 100) return "50-100ms";
        if(time < 200) return "100-200ms";
        return ">200ms";
    }

}
