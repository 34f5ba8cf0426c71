/*
 * Runs the collapsing user-bio header: it sizes the backdrop, loads the user's picture into it and
 * locks swipe-away unless the app bar is fully expanded. onHeaderCreated works out the header
 * height and keeps the AppBarLayout for setupRecycler. onEnterScope finds the ObservableUser.
 * onTakeView adds the data listener and a layout observer, hides the camera button and sets the
 * backdrop's transition name. Both data updates and layout passes call setBackdrop, which starts
 * at most one AvatarLoader per view once the backdrop has a size. onDropView cancels that loader
 * and releases views, and onExitScope releases the bus and the observable.
 */
package com.obvitro.ui.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.drawables.LoHiResDrawable;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.SwipeAwayFromTopDecorator;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.util.ScrollCheck;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

import mortar.MortarScope;

public class UserBioHeaderInstigator extends BindableDeco implements ViewTreeObserver.OnGlobalLayoutListener, Toolbar.OnMenuItemClickListener, AbstractObservableData.ObservableDataListener<User>, Deco.HeaderInstigator {

    @BindView(R.id.backdrop_overlay)
    View backdropOverlay;

    @BindView(R.id.backdrop)
    AdvImageView backdrop;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    AppBarLayout appBarLayout;
    AvatarLoader avatarLoader;
    SafeViewTreeObserver viewTreeObserver;
    RecyclerView recycler;

    private FrameLayout headerRoot;

    /**
     * Header height in pixels: header_user_album_height plus toolbar_size plus the status bar
     * height. With values of 200, 56 and 24 it comes to 280.
     */
    int headerHeight;

    private ObservableUser observableUser;
    private String userId;

    @Override
    public void onHeaderCreated(View root, AppBarLayout appBarLayout) {
        headerHeight = App.the().getResources().getDimensionPixelSize(R.dimen.header_user_album_height);
        headerHeight += App.the().getResources().getDimensionPixelOffset(R.dimen.toolbar_size);
        headerHeight += DeviceInfo.get(root).statusBarHeight;

        View backdrop = root.findViewById(R.id.backdrop);
        ViewGroup.LayoutParams lp = backdrop.getLayoutParams();
        // The backdrop is stretched to the full header height so it also covers the toolbar and
        // status bar area.
        lp.height = headerHeight;
        ((ViewGroup) root).setClipChildren(false);
        // On stack screens running Lollipop or later, the toolbar is pushed down by the status bar
        // height. This uses the parameter, not the field, because the field is assigned only
        // afterwards.
        if (StackDecorator.isStack(getDecorated().getArguments()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.view.ViewGroup.LayoutParams appBarParams = ((CollapsingToolbarLayout.LayoutParams) appBarLayout.findViewById(R.id.toolbar).getLayoutParams());
            ((CollapsingToolbarLayout.LayoutParams) appBarParams).topMargin = DeviceInfo.get(root).statusBarHeight;
        }
        // Must be set before setupRecycler, which passes it to ScrollCheck.
        this.appBarLayout = appBarLayout;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        Bundle args = getDecorated().getArguments();
        userId = args.getString("NavIntent.key.userId");
        observableUser = ObservableUser.get(userId);
    }

    @Override
    public void onTakeView(View view, Bundle savedState) {
        super.onTakeView(view, savedState);

        observableUser.addListener(this);

        // An observer left over from an earlier view is unregistered first, so only one layout
        // listener is ever active.
        if(viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }
        viewTreeObserver = new SafeViewTreeObserver(view, this);
        viewTreeObserver.register();

        OttoFloatingActionButton fab = (OttoFloatingActionButton) view.findViewById(R.id.camera_fab);
        if (fab != null) {
            ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(null);
            fab.setVisibility(View.GONE);
            fab.turnOff();
        }

        // The cast expects the toolbar's second child to be its ActionMenuView.
        if (toolbar.getChildCount() > 1) { // horizontal padding of 8dp on the action menu view
            ActionMenuView menuView = ((ActionMenuView) toolbar.getChildAt(1));
            menuView.setPadding(Tools.dp2px(8), 0, Tools.dp2px(8), 0);
        }

        // The name comes from BitmapCache's id for this user's avatar key, so a shared-element
        // transition can match the backdrop with the avatar image.
        ViewCompat.setTransitionName(backdrop, BitmapCache.get().id(BitmapCache.AVATAR_PREFIX + userId));
    }


    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        recycler = recyclerView;
        // The check is queued on the view's message queue rather than run at once. It is given the
        // listener that decides swipe locking.
        recycler.post(new ScrollCheck(recyclerView,
                appBarLayout,
                getDecorated().view(),
                new SlidrOffsetChangedListener(this)));
    }

    /**
     * Holds the instigator only weakly, so the app bar listener does not keep it alive. An offset
     * of 0, meaning fully expanded, unlocks the slidr swipe, and any other offset locks it. Any
     * failure leaves the lock state as it was: a cleared reference, a host that is not a
     * MainActivity, or a missing SwipeAwayFromTopDecorator.
     */
    private static class SlidrOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        WeakReference<UserBioHeaderInstigator> instigatorRef;

        public SlidrOffsetChangedListener(UserBioHeaderInstigator instigator) {
            instigatorRef = new WeakReference<>(instigator);
        }

        @Override
        public void onOffsetChanged(AppBarLayout abl, int offset) {
            try {
                MainActivity activity = (MainActivity) instigatorRef.get().getDecorated().activity();
                SwipeAwayFromTopDecorator decorator = activity.getDecorators().getFirstDecoratorOfType(SwipeAwayFromTopDecorator.class);
                if (offset == 0) decorator.slidrInterface.unlock();
                else decorator.slidrInterface.lock();
            } catch (Exception ignore) { }
        }
    }

    @Override
    public void onDropView(View view) {
        if(observableUser != null) observableUser.removeListener(this);

        if(viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        if(avatarLoader != null) {
            avatarLoader.cancel();
            avatarLoader = null;
        }

        // Detaches the drawable of the cancelled loader from the backdrop.
        if(backdrop != null) backdrop.setImageDrawable(null);

        headerRoot = null;
        recycler = null;
        appBarLayout = null;
        super.onDropView(view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return getDecorators().onOptionsItemSelected(item);
    }

    @Override
    protected void onExitScope() {
        if(bus != null) {
            bus.unregister(this);
            bus = null;
        }

        if(observableUser != null) {
            observableUser.removeListener(this);
            observableUser = null;
        }
    }

    @Override
    public void onDataUpdate(User user) {
        // Updates are ignored while no view is attached.
        if(decorated.view() == null) return;
        setBackdrop(backdrop.getWidth(), backdrop.getHeight(), backdrop, user);
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass. Once a loader exists, setBackdrop turns these repeated calls
        // into no-ops.
        if(observableUser == null || backdrop == null) return;

        User data = observableUser.getData();
        if(data == null) return;

        setBackdrop(backdrop.getWidth(), backdrop.getHeight(), backdrop, data);
    }

    @Subscribe
    public void onRefresh(OnRefreshEvent ev) {
        // A refresh event asks the observed user to reload its data.
        if(observableUser != null) observableUser.refresh();
    }

    /**
     * Loading starts only when both sizes are positive and no loader exists yet. Calls made before
     * layout (0 x 0) therefore do nothing, the first sized call wins, and later user updates do
     * not reload. The large URL is sized to the backdrop width and the small one to 64dp.
     */
    void setBackdrop(final int width, final int height, ImageView backdrop, User user) {
        if(backdrop == null) return;

        // must not do it before layout has finished
        if (width > 0 && height > 0 && avatarLoader == null) {
            String big = user.thumbUrl(width);
            int small = Tools.dp2px(64);
            String swipebox = user.thumbUrl(small);
            // load header
            avatarLoader = new AvatarLoader(swipebox, big, width, height);
            // The drawable is shown straight away and filled in later, first with the cached user
            // bitmap as a placeholder and then with the hi-res image.
            backdrop.setImageDrawable(avatarLoader.drawable);
            avatarLoader.placeholder(BitmapCache.ofUser().get(user))
                    .load();
        }
    }

    /**
     * Owns a square, center-cropped LoHiResDrawable sized to the backdrop and feeds it bitmaps
     * from Picasso targets. The targets are fields, so they stay referenced while the loader
     * lives, and cancel works on the same instances.
     */
    public static class AvatarLoader {
        String loresUrl;
        String hiresUrl;
        private LoHiResDrawable drawable;

        public AvatarLoader(String loresUrl, String hiresUrl, int width, int height) {
            this.loresUrl = loresUrl;
            this.hiresUrl = hiresUrl;
            drawable = new LoHiResDrawable().setSize(width, height)
                    .setCenterCrop(true)
                    .setDrawSquare(true);
        }

        AvatarLoader placeholder(Bitmap bitmap) {
            drawable.setLowResBitmap(bitmap);
            return this;
        }

        private Target loResTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                drawable.setLowResBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        private Target hiResTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                float deltaX = (float) bitmap.getWidth() / intrinsicWidth;
                float deltaY = (float) bitmap.getHeight() / intrinsicHeight;
                boolean good = deltaX >= 0.7 || deltaY >= 0.7;
                drawable.setHighResBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        /**
         * Only the hi-res URL is requested here; the low-res bitmap comes from placeholder().
         */
        void load() {
            Picasso.get()
                    .load(hiresUrl)
                    .into(hiResTarget);
        }

        /**
         * Cancels pending requests for both targets, so no bitmap reaches the drawable after the
         * view is dropped.
         */
        void cancel() {
            Picasso.get().cancelRequest(hiResTarget);
            Picasso.get().cancelRequest(loResTarget);
        }
    }

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_header_user_bio;
    }
}
