/*
 * Shows suggested photo groups in a transient bottom bar with a horizontal list. make inflates the
 * layout and builds the banner, and the caller must then call setupRecycler with the container
 * width before syncUI, which does nothing until the list exists. The first syncUI builds an
 * adapter with the tile size registered as the "side" service, and later calls replace its data.
 * Dismissal posts SuggestedPhotosSnackbarDismiss on the bus, and the exit animation is handed to
 * the presenter's SuggestedPhotosBannerDecorator. dropView releases the references and listeners.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Reflection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holdem.realm.GenericRealmResolver;
import com.obvitro.holders.SuggestedPhotoHolder;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.obvitro.ui.decorator.SuggestedPhotosBannerDecorator;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.ref.WeakReference;
import java.util.List;

public final class SuggestedPhotosBanner extends BaseTransientBottomBar<SuggestedPhotosBanner> {

    private GenericListAdapter genericListAdapter;
    private RecyclerView rv;
    private View triangle;
    private View btn_cancel;

    private BaseCallback<SuggestedPhotosBanner> baseCallback;

    int containerWidth;
    /**
     * The default of 4 is always overwritten by the constructor argument.
     */
    int itemsPerPage = 4;
    /**
     * Tile edge in pixels, set by setupRecycler and read once when the adapter is created.
     */
    int side;

    protected SuggestedPhotosBanner(@NonNull ViewGroup parent, @NonNull View content, int itemsPerPage) {
        super(parent, content, new ContentViewCallback(content.getContext()));

        this.itemsPerPage = itemsPerPage;

        // Clears the bar's padding and background, so only the inflated layout is visible.
        content.setPadding(0, 0, 0, 0);
        content.setBackgroundColor(content.getResources().getColor(android.R.color.transparent));

        btn_cancel = content.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(view -> dismiss());

        // The field is still null during construction, so a fresh callback is always created here;
        // dropView later removes it.
        if(baseCallback == null) {
            baseCallback = createCallback();
        }
        addCallback(baseCallback);
    }

    /**
     * Duration goes straight to setDuration, so it takes the BaseTransientBottomBar length values.
     */
    public static SuggestedPhotosBanner make(
            @NonNull ViewGroup parent, int duration, int itemsPerPage) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View content = inflater.inflate(R.layout.suggested_photos_bottom_banner, parent, false);
        SuggestedPhotosBanner banner = new SuggestedPhotosBanner(parent, content, itemsPerPage);
        banner.setDuration(duration);
        return banner;
    }

    public static class CustomLayoutManager extends LinearLayoutManager {
        public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Refusing horizontal scrolling keeps the row fixed, so the user cannot swipe through
         * items.
         */
        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    public void setupRecycler(int containerWidth) {
        this.containerWidth = containerWidth;
        int padding = getView().getResources().getDimensionPixelSize(R.dimen.smartpicker_external_padding);
        int spacing = getView().getResources().getDimensionPixelSize(R.dimen.smartpicker_internal_padding);
        // Example: a 1080px container with 32px outer padding, 8px spacing and 4 items gives (1080
        // - 64 - 24) / 4 = 248, and then 248 + 1 = 249px per tile.
        side = Math.round(((float)(containerWidth - padding*2 - spacing*(itemsPerPage - 1))) / itemsPerPage) + 1;

        rv = getView().findViewById(R.id.recycler);
        rv.setLayoutManager(new CustomLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false));

        triangle = getView().findViewById(R.id.triangle);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangle.getLayoutParams();
        int fbaSize = Tools.dp2px(56);
        int offset = App.the().getResources().getDimensionPixelSize(R.dimen.row_padding);
        int triangleWidth = Tools.dp2px(16);
        // The right margin is half of 56dp plus row_padding, minus half the 16dp triangle. At one
        // pixel per dp with a 16px row_padding, that is 28 + 16 - 8 = 36px.
        params.rightMargin = (fbaSize / 2) + offset - (triangleWidth / 2);
    }

    public void syncUI(List<SuggestedPhotos.QGroup> groups) {
        // Returns early before setupRecycler and after dropView.
        if(rv == null) return;

        if(genericListAdapter == null) {
            // side is registered only when the adapter is created, so a later setupRecycler with a
            // new width does not resize the tiles of an existing adapter.
            GenericContextFactory contextFactory = new GenericContextFactory().registerService("side", side);
            GenericResolver resolver = new GenericRealmResolver(contextFactory).registerHolder(SuggestedPhotoHolder.class);
            genericListAdapter = new GenericListAdapter(resolver, groups, new SuggestedPhotos.ImageID());
            rv.setAdapter(genericListAdapter);
        }
        else {
            // Later calls reuse the adapter and swap in the new groups.
            genericListAdapter.replace(groups);
        }
    }

    /** Callback required for Watching the lifecycle events of this snackbar. */
    private static class ContentViewCallback
            implements BaseTransientBottomBar.ContentViewCallback {
        /**
         * Held weakly so the bar's callback does not keep the context alive; a cleared reference
         * ends in the catch below.
         */
        WeakReference<Context> context;

        public ContentViewCallback(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void animateContentIn(int delay, int duration) {
        }

        /**
         * Errors such as a missing presenter or decorator are ignored, so dismissal still goes
         * ahead.
         */
        @Override
        public void animateContentOut(int delay, int duration) {
            // tell the child presenter and let it do its thing
            try {
                SuggestedPhotosBannerDecorator decorator = (SuggestedPhotosBannerDecorator) Tools.findPresenter(context.get()).getDecorators().getFirstDecoratorOfType(SuggestedPhotosBannerDecorator.class);
                decorator.animateContentOut();
            }
            catch (Throwable e) {}
        }
    }

    static BaseTransientBottomBar.BaseCallback<SuggestedPhotosBanner> createCallback() {
        return new BaseTransientBottomBar.BaseCallback<SuggestedPhotosBanner>() {
            @Override
            public void onDismissed(SuggestedPhotosBanner transientBottomBar, int event) {
                // Posts for every dismiss event type, whether timeout, swipe, button or a
                // programmatic dismiss.
                BusService.get(transientBottomBar.getContext()).post(new OnTap.SuggestedPhotosSnackbarDismiss());
            }
        };
    }

    /**
     * Each step checks for null, so a second call is harmless. After this, syncUI is a no-op, and
     * a later dismissal no longer posts on the bus.
     */
    public void dropView() {
        rv = null;
        triangle = null;
        containerWidth = 0;
        if(genericListAdapter != null) {
            genericListAdapter.tearDown();
            genericListAdapter = null;
        }
        if(btn_cancel != null) {
            btn_cancel.setOnClickListener(null);
            btn_cancel = null;
        }
        if(baseCallback != null) {
            removeCallback(baseCallback);
            baseCallback = null;
        }
        // unregister the touch exploration listener the library keeps on the view
        try {
            // Reads the listener and accessibility manager from the view's fields by name and
            // unregisters the listener; any failure is ignored.
            View view = getView();
            AccessibilityManagerCompat.TouchExplorationStateChangeListener touchExplorationStateChangeListener =
                    (AccessibilityManagerCompat.TouchExplorationStateChangeListener) Reflection.getField(view, "touchExplorationStateChangeListener");
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) Reflection.getField(view, "accessibilityManager");
            AccessibilityManagerCompat.removeTouchExplorationStateChangeListener(accessibilityManager, touchExplorationStateChangeListener);
        }
        catch (Throwable e) {}
    }
}
