/*
 * Hosts the geometry tools for the parent ColorKitFragment's image. Tapping the rotate item turns
 * the image clockwise at once. The other items open a control: a list of crop ratios for crop, or
 * a scrolling seek bar for straighten and the two perspective axes. Opening a control snapshots
 * the shared MatrixTransformations so that cancel can roll back to it, while confirm keeps the
 * changes. The image view and transformation object are borrowed from the parent in onViewCreated
 * and released in onDestroyView, so the tool methods rely on running between those two calls. The
 * open tool, the snapshot and the crop choices are saved to the Bundle and reapplied when the
 * fragment is recreated.
 */
package com.obvitro.filters.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.filters.MatrixTransformations;

import java.text.DecimalFormat;

public class FormatFragment extends BaseFragment
        implements CropAdapter.CropAspectRatioSelectedListener, FormatAdapter.OnItemClickListener, ScrollingSeekBar.ScrollingSeekBarChangeListener {
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String KEY_CURRENT_SELECTED =
            "com.obvitro.filters.ui.FormatFragment.key.currentSelected";
    private static final String KEY_PREV_TRANSFORMATION =
            "com.obvitro.filters.ui.FormatFragment.key.previousTransformation";
    private static final String KEY_CROP_SELECTED =
            "com.obvitro.filters.ui.FormatFragment.key.cropSelected";
    private static final String KEY_CROP_LAST_SELECTED =
            "com.obvitro.filters.ui.FormatFragment.key.cropLastSelected";

    /**
     * Tool indices equal the adapter positions passed to onItemClick and also index the text array
     * for the title, so they must follow the item order of FormatAdapter and ck_format_items.
     */
    private static final int ROTATE = 0;
    private static final int CROP = 1;
    private static final int STRAIGHTEN = 2;
    private static final int PERSPECTIVE_V = 3;
    private static final int PERSPECTIVE_H = 4;
    /**
     * Means no tool control is open. Integer.MIN_VALUE can never be an adapter position.
     */
    private static final int NO_SELECTION = Integer.MIN_VALUE;

    public static final String TAG = "com.obvitro.filters.ui.FormatFragment.TAG";

    /**
     * Formats the seek bar value with one decimal place, so 2.36 is shown as 2.4.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.0");
    /**
     * Tool names, loaded once in onAttach and indexed by tool position.
     */
    private String[] text = null;

    /**
     * Set in onSetupRecyclerView and reused for the crop list in onViewCreated, so setup must run
     * before the view is created; formatAdapter has the same dependency.
     */
    private int lmOrientation;
    private LetterSpacingTextView title;
    private ScrollingSeekBar scrollingSeekBar;
    private RecyclerView cropList;
    /**
     * Crop ratio position selected when the crop tool opened; cancel puts the crop list back to
     * it.
     */
    private int cropLastSelected = 0;
    private RsSurfaceView image;
    private MatrixTransformations matrixTransformations;
    private FormatAdapter formatAdapter;
    private ScrollingSeekBar.Configuration configuration;
    private CropOverlay cropOverlay;
    /**
     * Rotate never becomes the current selection, because it acts immediately and opens no
     * control.
     */
    private int currentSelected = NO_SELECTION;
    private Parcelable previousTransformation = null;

    /**
     * Cleared and refilled on each title update instead of building a new string per seek bar
     * change.
     */
    private StringBuilder titleStringBuilder = new StringBuilder();

    @Override
    protected void onInflateMainToolBar(LayoutInflater inflater, @Nullable FrameLayout parent, @Nullable Bundle savedInstanceState) {
        if (isPortrait()) {
            inflater.inflate(R.layout.colorkit_format_toolbar_title, parent, true);
        } else {
            inflater.inflate(R.layout.colorkit_format_toolbar_use_landscape, parent, true);
        }
    }

    @Override
    protected boolean onInflateSecondToolBar(LayoutInflater inflater, @Nullable FrameLayout parent, @Nullable Bundle savedInstanceState) {
        inflater.inflate(R.layout.colorkit_format_toolbar, parent, true);
        return true;
    }

    @Override
    protected void onInflateExtras(LayoutInflater inflater, @Nullable FrameLayout parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.colorkit_format_crop_view, parent, true);
        cropOverlay = (CropOverlay) view.findViewById(R.id.ck_format_crop_overlay);
    }

    @Override
    protected void onConfirmAction() {
        // Confirm leaves the transformation as edited and only closes the controls.
        onCloseControls();
    }

    @Override
    protected void onCancelAction() {
        // Null until some tool has been opened, in which case there is nothing to roll back.
        if (previousTransformation != null) {
            matrixTransformations.restoreFromParcelable(previousTransformation);
        }
        // Only the crop tool changes the crop list selection, so only it needs the list reset to
        // the ratio remembered when it opened.
        if (currentSelected == CROP) {
            ((CropAdapter) cropList.getAdapter()).setCurrentSelected(cropLastSelected);
        }
        onCloseControls();
    }

    private void onCloseControls() {
        image.hideCropAndGrid();
        currentSelected = NO_SELECTION;
        formatAdapter.removeSelectedStates();
    }

    @Override
    protected void onSetupRecyclerView(RecyclerView recyclerView, boolean vertical, @Nullable Bundle savedInstanceState) {
        lmOrientation = vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL;
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.ck_divider_size);
        // The tool list and its item sizes are built here; onViewCreated later registers
        // formatAdapter as a transformation listener, so it must already exist.
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity(), lmOrientation, false);
        DividerItemDecoration divider =
                new DividerItemDecoration(lmOrientation, dividerSize, new ColorDrawable(0));
        // The item width and height returned by stretchItemsIfNecessary, based on the base item
        // size, item count and divider size, are handed to FormatAdapter.
        Point point = stretchItemsIfNecessary(getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_width),
                getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_height),
                FormatAdapter.DRAWABLES.length, dividerSize, divider);
        recyclerView.setLayoutManager(linearLayoutManager);
        formatAdapter = new FormatAdapter(point.x, point.y, this);
        recyclerView.setAdapter(formatAdapter);
        recyclerView.addItemDecoration(divider);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guard loads the names only once, so later attaches keep the first array.
        if(text == null){
            text = activity.getResources().getStringArray(R.array.ck_format_items);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (LetterSpacingTextView) findViewById(R.id.ck_format_title);
        scrollingSeekBar = (ScrollingSeekBar) findViewById(R.id.ck_format_seekBar);
        cropList = (RecyclerView) findViewById(R.id.ck_format_crop_list);

        title.setLetterSpacing(0.025f);

        // The landscape title starts dimmed to half alpha and is raised to full only while the
        // seek bar is dragged.
        if (isLandscape()) {
            title.setAlpha(0.5f);
        }

        scrollingSeekBar.setScrollingSeekBarChangeListener(this);
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.ck_crop_divider_size);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity(), lmOrientation, false);
        DividerItemDecoration divider =
                new DividerItemDecoration(lmOrientation, dividerSize, new ColorDrawable(0),
                        isPortrait());
        cropList.setLayoutManager(linearLayoutManager);
        cropList.setAdapter(new CropAdapter(this));
        cropList.addItemDecoration(divider);

        // The total is one divider before, between and after the items, plus each item width
        // converted from dp. The compound += truncates each product to int.
        if (isPortrait()) {
            int widthPixels = getDeviceInfo().widthPixels;
            int sum = dividerSize * (CropAdapter.SIZES.length + 1);
            float density = getResources().getDisplayMetrics().density;
            for (Point point : CropAdapter.SIZES) {
                sum += point.x * density;
            }
            // center the crop items when they don't fill the screen width
            int remainingSpace = widthPixels - sum;
            if (remainingSpace > 0) {
                // Odd leftovers go to the right: for example, a width of 1080 and a sum of 497
                // leave 583, giving left 291 and right 292.
                int left = remainingSpace / 2;
                int right = remainingSpace - left;
                divider.setEmptyPixelsLeftRight(left, right);
            }
        }

        if (getDeviceInfo().isTablet && isPortrait()) {
            PercentageMargin.setPercentWidth(scrollingSeekBar, getPercentSize());
        }

        // The parent must be a ColorKitFragment; its image and transformation objects are shared,
        // not owned.
        image = ((ColorKitFragment) getParentFragment()).image;
        matrixTransformations = ((ColorKitFragment) getParentFragment()).matrixTransformations;
        // formatAdapter is notified of transformation changes until onDestroyView removes it.
        matrixTransformations.addListener(formatAdapter);
        image.setCropOverlay(cropOverlay);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CROP_SELECTED)) {
                ((CropAdapter) cropList.getAdapter()).setCurrentSelected(
                        savedInstanceState.getInt(KEY_CROP_SELECTED));
            }
            if (savedInstanceState.containsKey(KEY_CROP_LAST_SELECTED)) {
                cropLastSelected = savedInstanceState.getInt(KEY_CROP_LAST_SELECTED);
            }
            // The key is only written while a tool is open, so the default yields NO_SELECTION
            // otherwise.
            int currentSelected =
                    savedInstanceState.getInt(KEY_CURRENT_SELECTED, NO_SELECTION);
            if (currentSelected != NO_SELECTION) {
                Parcelable previousTransformation =
                        savedInstanceState.getParcelable(KEY_PREV_TRANSFORMATION);
                // startFormatTool overwrites previousTransformation with a fresh snapshot and
                // cropLastSelected with the list's current position. Keeping the saved values and
                // writing them back afterwards lets cancel still roll back to the state from
                // before recreation.
                int cropLastSelected = this.cropLastSelected;
                formatAdapter.setCurrentSelected(currentSelected);
                startFormatTool(currentSelected);
                this.previousTransformation = previousTransformation;
                this.cropLastSelected = cropLastSelected;
                // Once the transformation next changes, the seek bar and title are synced to it,
                // and the listener then removes itself.
                matrixTransformations.addListener(restoreUiTransformationListener);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop list selection is saved even when no tool is open, so the chosen ratio survives
        // recreation.
        outState.putInt(KEY_CROP_SELECTED, ((CropAdapter) cropList.getAdapter()).getCurrentSelected());
        outState.putInt(KEY_CROP_LAST_SELECTED, cropLastSelected);
        if (previousTransformation != null) {
            outState.putParcelable(KEY_PREV_TRANSFORMATION, previousTransformation);
        }
        if (currentSelected != NO_SELECTION) {
            outState.putInt(KEY_CURRENT_SELECTED, currentSelected);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the overlay and listener before dropping the borrowed references. The pending
        // restore runnable checks matrixTransformations for null because of this.
        image.setCropOverlay(null);
        matrixTransformations.removeListener(formatAdapter);
        matrixTransformations = null;
        image = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks before the image is ready are dropped, and the item highlight the click set is
        // cleared again.
        if (!image.isReady()) {
            formatAdapter.removeSelectedStates();
            return;
        }
        // Tapping the open tool confirms it and hides the toolbar. Tapping a different tool
        // confirms the current one first and then opens the new one.
        if (currentSelected != NO_SELECTION) {
            boolean sameIndex = currentSelected == position;
            onConfirmAction();
            if (sameIndex) {
                hideToolBar();
                return;
            }
        }
        startFormatTool(position);
    }

    private void startFormatTool(int position) {
        // Animation is switched off only around the rotation, so the turn is applied without
        // animating. No selection is kept, because rotate has no control.
        if (position == ROTATE) {
            image.setShouldAnimate(RsSurfaceView.SHOULD_ANIMATE_NOTHING);
            matrixTransformations.rotateClockWise();
            formatAdapter.removeSelectedStates();
            image.setShouldAnimate(RsSurfaceView.SHOULD_ANIMATE_ALL);
        } else {
            currentSelected = position;
            formatAdapter.setCurrentSelected(currentSelected);
            if (currentSelected == CROP) {
                scrollingSeekBar.setVisibility(View.GONE);
                cropList.setVisibility(View.VISIBLE);
            } else {
                scrollingSeekBar.setVisibility(View.VISIBLE);
                cropList.setVisibility(View.GONE);
                scrollingSeekBar.setConfiguration(getConfiguration());
            }
            showToolBar();
            // A snapshot is taken every time a tool opens, so cancel undoes only the changes made
            // since that opening.
            previousTransformation = matrixTransformations.toParcelable();

            switch (currentSelected) {
                case CROP:
                    // Records the ratio in effect at opening, so cancel can return the crop list
                    // to it.
                    cropLastSelected = ((CropAdapter) cropList.getAdapter()).getCurrentSelected();
                    cropList.scrollToPosition(cropLastSelected);
                    image.startCrop();
                    break;
                case STRAIGHTEN:
                    // Straighten and the perspective tools start the seek bar at the
                    // transformation's current value, so the first drag continues from there.
                    scrollingSeekBar.setValue(matrixTransformations.getRotateAngle());
                    image.startGrid();
                    break;
                case PERSPECTIVE_V:
                    scrollingSeekBar.setValue(matrixTransformations.getSkewY());
                    image.startGrid();
                    break;
                case PERSPECTIVE_H:
                    scrollingSeekBar.setValue(matrixTransformations.getSkewX());
                    image.startGrid();
                    break;
            }
            // For crop, the value is ignored and the title shows only the tool name.
            updateTitle(scrollingSeekBar.getValue());
        }
    }

    @Override public void onCropAspectRatioSelected(int position, float widthRatio,
                                                     float heightRatio) {
        if (!image.isReady()) {
            return;
        }

        // Position 0 uses the image area's own proportions; for example, an area of 4000 by 3000
        // gives ratio 4000:3000.
        if (position == 0) {
            RectF imageArea = matrixTransformations.getImageArea();
            widthRatio = imageArea.width();
            heightRatio = imageArea.height();
        }
        cropOverlay.changeRatio(widthRatio, heightRatio);
    }

    /**
     * In portrait the result reads "name: +2.5" (with a degree sign for straighten), and in
     * landscape only "+2.5". Only positive values get a plus sign, so 0 shows as "0.0".
     */
    private void updateTitle(float value) {
        if (currentSelected == NO_SELECTION) {
            return;
        }
        if (currentSelected == CROP) {
            if (!isLandscape()) {
                title.setText(text[currentSelected]);
            } else {
                // In landscape, crop hides the title, and the else branch makes it visible again
                // for the other tools.
                title.setVisibility(View.GONE);
            }
        } else {
            title.setVisibility(View.VISIBLE);
            titleStringBuilder.setLength(0);
            if (!isLandscape()) {
                titleStringBuilder.append(text[currentSelected]);
                titleStringBuilder.append(": ");
            }
            if (value > 0f) {
                titleStringBuilder.append("+");
            }
            titleStringBuilder.append(FORMAT.format(value));
            if (currentSelected == STRAIGHTEN) {
                titleStringBuilder.append('\u00B0');
            }
            title.setText(titleStringBuilder);
        }
    }

    private ScrollingSeekBar.Configuration getConfiguration() {
        // Built lazily and cached, so the tick drawables are loaded from resources only once.
        if (configuration == null) {
            configuration = new ScrollingSeekBar.Configuration() {
                private Drawable thin =
                        getResources().getDrawable(R.drawable.ck_xml_seekbar_line_thin);
                private Drawable thick =
                        getResources().getDrawable(R.drawable.ck_xml_seekbar_line_thick);
                private Drawable zero =
                        getResources().getDrawable(R.drawable.ck_xml_seekbar_line_zero);
                private Drawable center =
                        getResources().getDrawable(R.drawable.ck_xml_seekbar_triangle);

                @Override
                public Drawable getDrawableAt(int position) {
                    // Position 0 gets the zero mark, multiples of 5 get the thick mark, and every
                    // other position gets the thin one.
                    if (position == 0) {
                        return zero;
                    } else if (position % 5 == 0) {
                        return thick;
                    } else {
                        return thin;
                    }
                }

                @Override
                public Drawable getCenterMarker() {
                    return center;
                }

                @Override
                public float getCentralMarkerThreshold() {
                    return getResources().getDimension(R.dimen.ck_format_center_marker_threshold);
                }

                @Override public float getMarkersDistance() {
                    return getResources().getDimension(R.dimen.ck_format_seekbar_marker_distance);
                }

                @Override
                public float getMarkerValue() {
                    return 0.1f;
                }

                // The seek bar range is -15 to +15, the same for straighten and both perspective
                // axes.
                @Override
                public float getMaximumValue() {
                    return 15f;
                }

                @Override
                public float getMinimumValue() {
                    return -15f;
                }
            };
        }

        return configuration;
    }

    @Override
    public void onStartTrackingTouch(ScrollingSeekBar scrollingSeekBar) {
        if (isLandscape()) {
            // In landscape the dimmed title fades to full alpha over 333 ms while dragging, and
            // fades back to 0.5 on release.
            title.animate().setDuration(333).alpha(1f);
        }
    }

    @Override
    public void onStopTrackingTouch(ScrollingSeekBar scrollingSeekBar) {
        if (isLandscape()) {
            title.animate().setDuration(333).alpha(0.5f);
        }
    }

    @Override
    public void onValueChanged(ScrollingSeekBar scrollingSeekBar, float value, float delta) {
        // Straighten passes the absolute value to rotate, while perspective passes only the delta
        // to the increase methods. Animation is off only during the update, so the drag is applied
        // directly.
        updateTitle(value);
        image.setShouldAnimate(RsSurfaceView.SHOULD_ANIMATE_NOTHING);
        switch (currentSelected) {
            case STRAIGHTEN:
                matrixTransformations.rotate(value);
                break;

            case PERSPECTIVE_H:
                matrixTransformations.increaseSkewX(delta);
                break;

            case PERSPECTIVE_V:
                matrixTransformations.increaseSkewY(delta);
                break;
        }
        image.setShouldAnimate(RsSurfaceView.SHOULD_ANIMATE_ALL);
    }

    /**
     * One-shot listener added after restoring a tool. It pulls the restored angle or skew back
     * into the seek bar and title on the first change, then unregisters.
     */
    private MatrixTransformations.OnTransformationChangedListener restoreUiTransformationListener =
            new MatrixTransformations.OnTransformationChangedListener() {
                private UiRunnable transformationChangedRunnable = new UiRunnable(new Runnable() {
                    @Override public void run() {
                        // Null after onDestroyView, when the borrowed objects have been released.
                        if (matrixTransformations == null){
                            return;
                        }

                        switch (currentSelected) {
                            case STRAIGHTEN:
                                scrollingSeekBar.setValue(matrixTransformations.getRotateAngle());
                                updateTitle(scrollingSeekBar.getValue());
                                break;

                            case PERSPECTIVE_H:
                                scrollingSeekBar.setValue(matrixTransformations.getSkewX());
                                updateTitle(scrollingSeekBar.getValue());
                                break;

                            case PERSPECTIVE_V:
                                scrollingSeekBar.setValue(matrixTransformations.getSkewY());
                                updateTitle(scrollingSeekBar.getValue());
                                break;
                        }
                    }
                });

                @Override public void onTransformationChanged(MatrixTransformations mt) {
                    transformationChangedRunnable.run();
                    mt.removeListener(this);
                }
            };
}
