/*
 * Runs a photo editing screen for an upload draft. It decodes a downscaled preview of the draft's
 * photo and builds an effect processor from a filter stage and an adjustment stage. It attaches
 * that processor to a surface view. Four child fragments are added once, and afterwards one of the
 * filters, adjustments or format panels is shown by tag. Edit choices live in a serializable State
 * plus a separately parcelled MatrixTransformations, and syncStateObject copies them out of the
 * live stages before saving, going back or finishing. If the draft carries earlier edit
 * transformations, a render listener replays them one per completed render and then shows a done
 * badge.
 */
package com.obvitro.filters.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.filters.EffectProcessorService;
import com.obvitro.filters.FileUtils;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.filters.MatrixTransformations;
import com.obvitro.filters.RS_Adjustments;
import com.obvitro.filters.RS_EEFilter;
import com.obvitro.filters.RsEffectProcessor;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Transformation;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.upload.SpectrumImageCodec;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back presses arrive here through ColorKitActivity.BackPressedListener, and child fragments that
 * implement the same interface get the first chance to consume them.
 */
public class ColorKitFragment extends Fragment implements ColorKitActivity.BackPressedListener {

    public static final String TAG = "com.obvitro.filters.ui.ColorKitFragment.TAG";

    // Stuff that needs to be persisted across orientation change
    public static final String KEY_STATE = "com.obvitro.filters.ui.ColorKitFragment.KEY_STATE";
    /**
     * Geometry is kept outside State and saved as a parcelable from toParcelable, then rebuilt
     * with buildFromParcelable in onCreate.
     */
    public static final String KEY_MATRIX_TRANSFORMATIONS = "com.obvitro.filters.ui.ColorKitFragment.KEY_MATRIX_TRANSFORMATIONS";
    /**
     * Set in onCreate, either freshly built or read back from the saved bundle; onCreateView,
     * onStart, the image loader and the render listener all read it afterwards.
     */
    private State state;
    MatrixTransformations matrixTransformations;

    /**
     * Written into the version field of every OpenEdit built by next().
     */
    public static final String VERSION = "1";

    /**
     * Scales the screen size to get the preview decode size, and each OutOfMemoryError during
     * processor creation multiplies it by 0.9. For example, a 1080x1920 screen at 0.75 decodes at
     * 810x1440, and after one retry at 0.675 it decodes at 729x1296.
     */
    float previewQuality = Build.VERSION.SDK_INT >= 22 ? 1f : 0.75f;

    View root;
    RsSurfaceView image;
    FiltersFragment filtersFragment;
    AdjustmentsFragment adjustmentsFragment;
    NavigationFragment navigationFragment;
    FormatFragment formatFragment;
    TextView toastTextView;
    View allDoneToast;
    Handler uiHandler;
    /**
     * Pixel size of the display, read once in onCreate and multiplied by previewQuality for each
     * decode.
     */
    Point screenSize;

    /**
     * Animation times in milliseconds. Both toasts fade in over 100, hold for their duration (1000
     * for the done badge), then fade out over 300.
     */
    public static final int FADE_IN_DURATION = 100;
    public static final int FADE_OUT_DURATION = 300;
    public static final int TOAST_DURATION = 1000;
    /**
     * True while a toast fade-in is running. During that time a new toast call only changes the
     * text and margin.
     */
    public boolean animIn;

    /**
     * executeEffects schedules processor creation only while this and rsEffectProcessor are both
     * null; createNewFxRunnable sets it back to null once the processor is attached.
     */
    Thread createFxThread;
    /**
     * The filter and adjustment stages exist only after createNewFxRunnable succeeds, so
     * syncStateObject skips either one while it is still null.
     */
    RS_EEFilter filters;
    RS_Adjustments adjustments;
    RsEffectProcessor rsEffectProcessor;
    /**
     * Opened in onCreate and closed in onDestroy; the draft is read through it.
     */
    Realm uRealm;
    UDraft draft;

    /**
     * The most recently decoded preview. It is recycled and set to null when processor creation
     * fails, and executeEffects and createNewFxRunnable both stop while it is null.
     */
    Bitmap currentImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uRealm = UploadRealm.INSTANCE.get();
        draft = UDraft.Companion.from(getArguments(), uRealm);

        // A Handler built with no arguments binds to the looper of the thread running onCreate. It
        // carries the delayed replay steps and the done badge, and its queue is emptied in
        // onSaveInstanceState, onDestroyView and onDestroy.
        uiHandler = new Handler();
        screenSize = new Point(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        if (savedInstanceState == null) {
            state = new State();

            try {
                state.uploadSpec = new UploadSpec();
                state.uploadSpec.originalFilename = draft.getOriginalFilename();
                // The exif rotation is read from the URI form of the path that filepath builds,
                // with the file scheme added to a bare path.
                state.exifRotation = FileUtils.getFileExifRotation(Uri.parse(filepath(state.uploadSpec)));

                OpenEdit openEdit = draft.getTryEdit();
                // A copy is made only when the draft has earlier transformations; onStart installs
                // the replay listener only if this list exists and is non-empty.
                if (openEdit != null && openEdit.transformations != null) {
                    // Copy-on-write because the render listener removes entries while other code
                    // reads the same list.
                    state.tryEditTransformations = new CopyOnWriteArrayList<Transformation>();
                    state.tryEditTransformations.addAll(openEdit.transformations);
                }

            } catch (Exception e) {
            }

            // A fresh geometry object; its image area is set later, once the preview bitmap size
            // is known.
            matrixTransformations = new MatrixTransformations();

        } else {
            // After recreation, State and geometry come back from the bundle written in
            // onSaveInstanceState, including any replay entries that had not yet completed.
            state = (State) savedInstanceState.getSerializable(KEY_STATE);
            matrixTransformations = MatrixTransformations.buildFromParcelable(savedInstanceState.getParcelable(KEY_MATRIX_TRANSFORMATIONS));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // silence the fx listener if still around
        image.setRenderListener(null);
        uiHandler.removeCallbacksAndMessages(null);

        // Pulls the live filter and adjustment choices into State so the serialized bundle holds
        // what the user currently sees.
        syncStateObject();

        outState.putSerializable(KEY_STATE, state);
        outState.putParcelable(KEY_MATRIX_TRANSFORMATIONS, matrixTransformations.toParcelable());
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the current transformations out of the effect stages into State. When a stage has not
     * been built yet, the value already in State is kept.
     */
    private void syncStateObject() {
        if (filters != null) {
            state.filterTransformation = filters.getTransformation();
        }

        if (adjustments != null) {
            state.adjustmentTransformations = adjustments.getTransformations();
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.colorkit_fragment, container, false);
        toastTextView = (TextView) root.findViewById(R.id.ck_toast_text_view);
        allDoneToast = root.findViewById(R.id.ck_toast_done);

        // The layout depends on state.navigationOnTop, so State must already exist, which onCreate
        // guarantees.
        adjustNavigationBarPosition();

        image = (RsSurfaceView) root.findViewById(R.id.ck_rs_image);
        // A centered loading drawable is the surface background until rendering takes over.
        CenteredDrawable progressImage = new CenteredDrawable(getResources().getDrawable(R.drawable.photoview_photo_loading));
        image.setBackgroundDrawable(progressImage);
        // On first creation the four children are added by tag. After recreation the child
        // FragmentManager restores them itself, so they are only looked up, and adding them again
        // would create duplicates.
        if (savedInstanceState == null) {
            filtersFragment = new FiltersFragment();
            adjustmentsFragment = new AdjustmentsFragment();
            navigationFragment = new NavigationFragment();
            Bundle arguments = new Bundle();
            // The navigation child gets false for its sign-up button key.
            arguments.putBoolean("com.obvitro.filters.ui.NavigationFragment.KEY_SIGN_UP_BUTTON", false);
            navigationFragment.setArguments(arguments);
            formatFragment = new FormatFragment();

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, filtersFragment, "com.obvitro.filters.ui.FiltersFragment.TAG");
            fragmentTransaction.add(R.id.content_frame, adjustmentsFragment, "com.obvitro.filters.ui.AdjustmentsFragment.TAG");
            fragmentTransaction.add(R.id.content_frame, formatFragment, "com.obvitro.filters.ui.FormatFragment.TAG");
            fragmentTransaction.add(R.id.navigation_frame, navigationFragment, "com.obvitro.filters.ui.NavigationFragment.TAG");
            fragmentTransaction.commit();
        } else {
            filtersFragment = (FiltersFragment) getChildFragmentManager().findFragmentByTag("com.obvitro.filters.ui.FiltersFragment.TAG");
            adjustmentsFragment = (AdjustmentsFragment) getChildFragmentManager().findFragmentByTag("com.obvitro.filters.ui.AdjustmentsFragment.TAG");
            formatFragment = (FormatFragment) getChildFragmentManager().findFragmentByTag("com.obvitro.filters.ui.FormatFragment.TAG");
            navigationFragment = (NavigationFragment) getChildFragmentManager().findFragmentByTag("com.obvitro.filters.ui.NavigationFragment.TAG");
        }
        // Shows the panel stored in State, which defaults to the filters tag, and hides the
        // others.
        selectFragment(state.selectedFragmentTag);
        return root;
    }

    /**
     * Installs the replay listener only when earlier transformations are waiting. The image is
     * loaded on every start.
     */
    @Override public void onStart() {
        super.onStart();
        if(state.tryEditTransformations != null && state.tryEditTransformations.size() > 0) {
            image.setRenderListener(renderListener);
        }
        loadTheImage();
    }

    private void loadTheImage() {
        // Calls run() on the wrapper directly, in the caller's thread.
        loadTheImageRunnable.run();
    }

    private UiRunnable loadTheImageRunnable = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            try {
                // The target size is the screen scaled by previewQuality and truncated to int, and
                // the decoded bitmap is delivered to target. Errors are logged through Log.crash
                // rather than thrown.
                SpectrumImageCodec.INSTANCE.load(new File(state.uploadSpec.originalFilename), (int) (screenSize.x * previewQuality), (int) (screenSize.y * previewQuality), target);
            } catch (Throwable e) {
                Log.crash("ColorKitFragment.loadTheImageRunnable", e);
            }
        }
    });

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // For example, a 4000x3000 bitmap gives 3000/4000 = 0.75, while a 3000x6000 bitmap
                // gives 2.0, which is capped to 1.5. The ratio goes to the filters panel together
                // with the file URI, and then effects run on the new bitmap.
                currentImage = bitmap;
                float ratio = Math.min(1.5f, bitmap.getHeight()/(float)bitmap.getWidth()); // cap the aspect ratio at 1.5
                filtersFragment.setImage(filepath(state.uploadSpec), ratio);
                executeEffects();
            } catch (Throwable e) {
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            try {
                // The surface view's processing stack is reset when a load fails and when a new
                // load begins.
                image.resetProcessingStack();
            } catch (Throwable ex) {
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            try {
                image.resetProcessingStack();
            } catch (Throwable e) {
            }
        }
    };

    /**
     * Does nothing until a preview exists. On the first call it posts processor creation to the
     * surface view's own thread; once a processor exists it only invalidates the view so it
     * renders again.
     */
    void executeEffects() {

        if (currentImage == null) return;

        try {
            if(rsEffectProcessor == null && createFxThread == null) {
                image.postOnRsSurfaceViewThread(createNewFxRunnable);
            } else {
                image.invalidate();
            }

        } catch (Throwable t) {
        }

    }

    /**
     * Runs on the surface view's thread. It builds the processor from currentImage, wires in the
     * stages, attaches everything to the view and reapplies the transformations saved in State.
     */
    private Runnable createNewFxRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops if the fragment is detached or the preview was dropped before this ran.
            if (getActivity() == null)
                return;
            if(currentImage == null) return;

            try {
                rsEffectProcessor = new RsEffectProcessor(currentImage);
            }
            catch (OutOfMemoryError e) {
                // retry with a smaller preview
                if(!currentImage.isRecycled()) {
                    currentImage.recycle();
                    currentImage = null;
                }
                previewQuality *= 0.9f;
                loadTheImage();
                return;
            }
            catch (Throwable e) {
                // Any other failure releases the bitmap and logs it, with no retry. With
                // currentImage null, later executeEffects calls return at once.
                if(!currentImage.isRecycled()) {
                    currentImage.recycle();
                    currentImage = null;
                }
                Log.crash("createNewFxRunnable: Failed to create RsEffectProcessor", e);
                return;
            }
            // The processor gets the filter stage before the adjustment stage, and addEffect
            // returns the processor so the calls chain.
            filters = new RS_EEFilter();
            adjustments = new RS_Adjustments();
            rsEffectProcessor.addEffect(filters)
                             .addEffect(adjustments);

            // Geometry is measured in preview bitmap pixels, so the area is set from this bitmap's
            // width and height.
            matrixTransformations.setImageArea(currentImage.getWidth(), currentImage.getHeight())
                                 .clearParcelableData();

            // onDestroyView may set the image field to null on the UI thread while this runs
            // elsewhere, so the field is read once into a local and checked.
            final RsSurfaceView imageView = image;
            if (imageView == null) return;

            imageView.setProcessingStack(rsEffectProcessor, matrixTransformations, adjustments);
            createFxThread = null;

            // Puts back the choices held in State, which are null on a fresh start and restored
            // values after recreation.
            filters.setTransformation(state.filterTransformation);
            adjustments.setTransformations(state.adjustmentTransformations);

            // postInvalidate is used because this code is not on the UI thread.
            imageView.postInvalidate();
        }
    };

    /**
     * The navigation bar takes the ck_nav_bar_height dimension and is pinned to the top or bottom;
     * the content frame fills the rest, below or above it.
     */
    private void adjustNavigationBarPosition() {
        RelativeLayout.LayoutParams navigationBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.ck_nav_bar_height));
        RelativeLayout.LayoutParams contentFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (state.navigationOnTop) {
            navigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentFrameParams.addRule(RelativeLayout.BELOW, R.id.navigation_frame);
        } else {
            navigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentFrameParams.addRule(RelativeLayout.ABOVE, R.id.navigation_frame);
        }
        ((View) root.findViewById(R.id.navigation_frame)).setLayoutParams(navigationBarParams);
        ((View) root.findViewById(R.id.content_frame)).setLayoutParams(contentFrameParams);
    }

    /**
     * The flipped flag lives in State, so the chosen side survives recreation.
     */
    void swapNavigationBar() {
        state.navigationOnTop = !state.navigationOnTop;
        adjustNavigationBarPosition();
        root.requestLayout();
    }

    @Override // ColorKitActivity.BackPressedListener 
    public boolean onBackPressed() {

        // The first child that reports true consumes the back press, and nothing further happens.
        for (Fragment fragment : getChildFragmentManager().getFragments())
            if (fragment instanceof ColorKitActivity.BackPressedListener)
                if (((ColorKitActivity.BackPressedListener) fragment).onBackPressed()) return true;

        syncStateObject();

        // The discard prompt appears only for users with an account and only when an adjustment, a
        // crop, a right-angle rotation, or a free rotation or skew beyond the 0.05 tolerance is
        // present. A filter choice alone does not trigger it.
        if (App.the().hasAccount() &&
                ((state != null && state.adjustmentTransformations != null && state.adjustmentTransformations.size() > 0)
                        || matrixTransformations.haveCrop() || matrixTransformations.getRightAngleRotation() != 0
                        // you rarely stay at precisely 0 so a small tolerance is used
                        || GeometryUtils.changed(matrixTransformations.getRotateAngle(), 0, .05f) || GeometryUtils.changed(matrixTransformations.getSkewY(), 0, .05f)
                        || GeometryUtils.changed(matrixTransformations.getSkewX(), 0, .05f))) {
            // The positive button finishes the activity without saving, and the negative button
            // only closes the dialog. Either way true is returned, so the activity does not act on
            // this back press.
            DialogUtil.getAlertDialogBuilder(getActivity())
                      .setTitle(getString(R.string.ck_confim_popup_title))
                      .setMessage(getString(R.string.ck_confirm_popup_message))
                      .setPositiveButton(getString(R.string.ck_confirm_popup_positive_action),
                              new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.cancel();
                                      getActivity().finish();
                                  }
                              })
                      .setNegativeButton(getString(R.string.ck_confirm_popup_cancel_action),
                              new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.cancel();
                                  }
                              })
                      .setCancelable(true).show();
            return true;
        }

        // False lets the activity handle back normally.
        return false;
    }

    /**
     * Shows the child whose tag matches and hides the other two; an unknown tag hides all three.
     * The filters gesture listener is attached to the surface only while filters are shown.
     * commitAllowingStateLoss lets this run even after state has been saved.
     */
    public void selectFragment(String frag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if ("com.obvitro.filters.ui.FiltersFragment.TAG".equals(frag)) {
            transaction.show(filtersFragment);
            image.addListener(filtersFragment.gestureListener);
        }
        else {
            image.removeListener(filtersFragment.gestureListener);
            transaction.hide(filtersFragment);
        }
        if ("com.obvitro.filters.ui.AdjustmentsFragment.TAG".equals(frag)) {
            transaction.show(adjustmentsFragment);
        }
        else {
            transaction.hide(adjustmentsFragment);
        }
        if ("com.obvitro.filters.ui.FormatFragment.TAG".equals(frag)) {
            transaction.show(formatFragment);
        }
        else {
            transaction.hide(formatFragment);
        }
        transaction.commitAllowingStateLoss();
        // The surface view and State both record the tag, and State keeps it so onCreateView can
        // restore it.
        image.setCurrentFragTag(frag);
        state.selectedFragmentTag = frag;
    }

    public void next() {
        // Syncs first, so the transformations gathered below match the live stages.
        syncStateObject();
        
        // Only the visible panel's toolbar is hidden. The format panel also confirms its pending
        // action first.
        if (formatFragment.isVisible()) {
            formatFragment.onConfirmAction();
            formatFragment.hideToolBar();
        }
        else if (filtersFragment.isVisible())
            filtersFragment.hideToolBar();
        else if (adjustmentsFragment.isVisible())
            adjustmentsFragment.hideToolBar();

        OpenEdit openEdit = new OpenEdit();
        openEdit.version = VERSION;
        UploadSpec uploadSpec = state.uploadSpec;
        // By default the output goes to a new path in the public photo folder, and that path is
        // replaced below when nothing needs processing.
        uploadSpec.filteredFilename = FileUtils.getNewPhotoPublicFolder(true).getAbsolutePath();

        // Prepare transformations
        ArrayList<Transformation> transformations = new ArrayList<Transformation>();
        if (state.filterTransformation != null)
            transformations.add(state.filterTransformation);
        if (state.adjustmentTransformations != null)
            transformations.addAll(state.adjustmentTransformations);

        openEdit.cropped = matrixTransformations.haveCrop();
        openEdit.rotated = (matrixTransformations.getRightAngleRotation() != 0) || GeometryUtils.changed(matrixTransformations.getRotateAngle(), 0, .05f);
        // True when either skew differs from 0 by more than the tolerance; this is the double
        // negation resolved by De Morgan.
        openEdit.perspective = !(!GeometryUtils.changed(matrixTransformations.getSkewY(), 0, .05f)
                && !GeometryUtils.changed(matrixTransformations.getSkewX(), 0, .05f));
        openEdit.transformations = transformations;
        uploadSpec.openEdit = openEdit;

        // With no filters and no format transformations, the original file is used as the result
        // and no service starts. Otherwise EffectProcessorService receives both paths, the
        // geometry and the OpenEdit.
        if (!OpenEditUtils.hasFilters(openEdit) && !OpenEditUtils.hasFormatTransformations(openEdit)) {
            uploadSpec.filteredFilename = uploadSpec.originalFilename;
        } else {
            Intent processorService = EffectProcessorService
                    .getIntent(getActivity(), uploadSpec.originalFilename, uploadSpec.filteredFilename, matrixTransformations, openEdit);
            getActivity().startService(processorService);
        }
        // The reference to the preview processor is cleared here.
        rsEffectProcessor = null;
        // Width over height of the crop area; for example, a 1200x800 crop gives 1.5. This is the
        // inverse of the height-over-width ratio used when the bitmap loads.
        float ratio = matrixTransformations.getCropArea().width() / matrixTransformations.getCropArea().height();
        ((ColorKitActivity) getActivity()).onComplete(uploadSpec, ratio);

    }

    /**
     * Queued replay steps and badge runnables touch views, so the handler is emptied before the
     * view references are cleared. onCreateView finds or creates the child fragments again.
     */
    @Override public void onDestroyView() {
        // prevent from running some queued runnables after we die
        uiHandler.removeCallbacksAndMessages(null);

        root = null;
        toastTextView = null;
        allDoneToast = null;
        image = null;
        filtersFragment = null;
        adjustmentsFragment = null;
        formatFragment = null;
        navigationFragment = null;

        super.onDestroyView();
    }

    /**
     * Closes the Realm instance opened in onCreate and clears any render listener and queued
     * callbacks still present.
     */
    @Override public void onDestroy() {
        if (image != null) {
            image.setRenderListener(null);
            image = null;
        }

        // prevent from running some queued runnables after we die
        uiHandler.removeCallbacksAndMessages(null);

        if (uRealm != null) {
            uRealm.close();
            uRealm = null;
        }

        super.onDestroy();
    }

    /**
     * Fades the text in over 100 ms, waits duration ms, then fades it out over 300 ms. A hidden
     * (GONE) view starts at alpha 0 before it is made visible.
     */
    public void toast(String message, int bottomMargin, final int duration) {
        FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) toastTextView.getLayoutParams();
        relativeParams.bottomMargin = bottomMargin;

        toastTextView.setText(message);
        if (toastTextView.getVisibility() == View.GONE) {
            toastTextView.setAlpha(0);
            toastTextView.setVisibility(View.VISIBLE);
        }
        if (animIn) {

        }
        else {
            // If a fade-in is already running, this is skipped; the running chain schedules its
            // fade-out with the duration from the call that started it.
            animIn = true;
            toastTextView.animate()
                         .setStartDelay(0)
                         .setDuration(FADE_IN_DURATION)
                         .alpha(1f)
                         .setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 // Clearing the flag lets the next call start a new fade-in.
                                 // Setting the listener to null on the fade-out keeps its end from
                                 // firing this callback again.
                                 animIn = false;
                                 toastTextView.animate()
                                              .alpha(0f)
                                              .setStartDelay(duration)
                                              .setDuration(FADE_OUT_DURATION)
                                              .setListener(null);
                             }
                         });
        }
    }

    /**
     * Applies the transformation to the matching fragment and renders it tagged with it.
     */
    private void applyTransformation(Transformation transformation) {
        // Only "filter" and "adjustment" types reach a child fragment, while other non-null types
        // are only rendered. The tag handed to renderWithTag is what arrives later as the object
        // in onRenderComplete.
        if (transformation == null) return;

        try {
            Log.d(this, transformation.type + "/" + transformation.name);
        } catch (Exception e) {
        }

        try {
            if ("filter".equals(transformation.type)) {
                filtersFragment.applyTransformation(transformation);
            }

            if ("adjustment".equals(transformation.type)) {
                adjustmentsFragment.applyTransformation(transformation);
            }
        } catch (Exception e) {
            Log.e(this, "applyTransformation", e);
        }

        if (image != null) image.renderWithTag(transformation);
    }

    /**
     * Stored whole with putSerializable, so every field type has to be serializable. The defaults
     * open on the filters panel with navigation on top.
     */
    private static final class State implements Serializable {
        UploadSpec uploadSpec;
        String selectedFragmentTag = "com.obvitro.filters.ui.FiltersFragment.TAG";
        int exifRotation;
        boolean navigationOnTop = true;
        Transformation filterTransformation;
        ArrayList<Transformation> adjustmentTransformations;
        /**
         * The replay queue: the head is the next entry to apply, and each entry is removed when
         * its tagged render completes.
         */
        CopyOnWriteArrayList<Transformation> tryEditTransformations;
    }

    /**
     * Replays earlier transformations one at a time: each completed render queues the next entry
     * 500 ms later. For a queue [A, B], the first untagged completion posts A; A's completion
     * removes A and posts B; B's completion empties the list, detaches this listener and shows the
     * done badge.
     */
    RsSurfaceView.RenderListener renderListener = new RsSurfaceView.RenderListener() {
        Transformation ongoingTransformation;
        Vector<Transformation> executedTransformations = new Vector<>();
        boolean initialized = false;

        @Override
        public void onRenderStart(Object object) {
        }

        @Override
        public synchronized void onRenderComplete(Object object)
        {
            // once initialized, completions without a tag are ignored
            if(initialized && object == null) return;

            initialized = true;

            if(object instanceof Transformation)
            {
                state.tryEditTransformations.remove(object);
            }

            // Once the list is empty, nextTransformation stays null and ongoingTransformation is
            // reset, so the check below posts nothing.
            int size = state.tryEditTransformations.size();
            Transformation nextTransformation = null;
            if(size > 0)
            {
                nextTransformation = state.tryEditTransformations.get(0);
            }
            else
            {
                ongoingTransformation = null;
                image.setRenderListener(null);
                popAllDone();
            }

            // if its not executed and either current == null and next != null or current transformation is not equal to next
            if(!executedTransformations.contains(nextTransformation) &&
                    ((ongoingTransformation == null && nextTransformation != null)
                            || (ongoingTransformation != null && !ongoingTransformation.equals(nextTransformation))))
            {
                executedTransformations.add(nextTransformation);
                ongoingTransformation = nextTransformation;
                // Posted through uiHandler so that pending steps are dropped when state is saved
                // or the view is destroyed.
                uiHandler.postDelayed(new NextEffectRunnable(nextTransformation), 500);
            }
        }
    };

    /**
     * Carries one transformation to applyTransformation when the delayed post fires.
     */
    class NextEffectRunnable implements Runnable {
        Transformation effect;

        NextEffectRunnable(Transformation effect) {
            this.effect = effect;
        }

        @Override public void run() {
            applyTransformation(effect);
        }
    }

    /**
     * Runs through uiHandler. Each badge margin is half the matching surface margin dimension, and
     * the badge fades in over 100 ms, holds 1000 ms and fades out over 300 ms. It then stays
     * VISIBLE at alpha 0.
     */
    void popAllDone() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) allDoneToast.getLayoutParams();
                    relativeParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ck_surface_bottom_margin) / 2;
                    relativeParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.ck_surface_left_margin) / 2;
                    relativeParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.ck_surface_right_margin) / 2;
                    relativeParams.topMargin = getResources().getDimensionPixelSize(R.dimen.ck_surface_top_margin) / 2;

                    allDoneToast.setAlpha(0);
                    allDoneToast.setVisibility(View.VISIBLE);
                    allDoneToast.animate()
                            .setStartDelay(0)
                            .setDuration(FADE_IN_DURATION)
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    try {
                                                        allDoneToast.animate()
                                                                .alpha(0f)
                                                                .setStartDelay(TOAST_DURATION)
                                                                .setDuration(FADE_OUT_DURATION)
                                                                .setListener(null);
                                                    } catch (Throwable e) {
                                                    }
                                                }
                                            }
                            );
                } catch (Throwable th) {
                }
            }
        });
    }

    /**
     * Returns "" for a null spec or an empty name and returns names that already have a scheme
     * unchanged; a bare path gets the file scheme, so a path starting with a slash ends up with
     * three slashes after the colon.
     */
    public static String filepath(UploadSpec spec) {

        if (spec == null || TextUtils.isEmpty(spec.originalFilename))
            return "";

        if (spec.originalFilename.contains("://"))
            return spec.originalFilename;
        return "file://" + spec.originalFilename;
    }

}
