/*
 * Drives the edit-profile header by sizing its backdrop to match the screen underneath and then
 * filling the avatar and cover backdrop for the current user. Filling runs through syncUI on each
 * user data update and on the first global layout that finds data. syncUI loads the avatar and
 * passes the cover to loadCoverPhoto. Images picked in the EditProfileSettingsDecorator override
 * the server's images, and a bitmap cached under a transition key overrides both. onTakeView
 * registers the user listener and layout observer, and onDropView and onExitScope undo them. An
 * AvatarLoader holds the in-flight cover request so it can be cancelled.
 */
package com.obvitro.ui.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.bus.SubNav;
import com.cybetor.obvitro.plus.drawables.LoHiResDrawable;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.sdk.Utils;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.util.TouchArea;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Locale;

import mortar.MortarScope;

/**
 * Receives global layouts of the taken view, toolbar menu clicks and changes to the observable
 * user, alongside the header callbacks.
 */
public class EditProfileHeaderInstigator extends BindableDeco implements
        ViewTreeObserver.OnGlobalLayoutListener, Toolbar.OnMenuItemClickListener,
        AbstractObservableData.ObservableDataListener<User>, Deco.HeaderInstigator {

    @BindView(R.id.backdrop)
    AdvImageView backdrop;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.cover_photo_ic)
    View coverPhotoIcon;
    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Grey oval built once in onHeaderCreated and shared by every avatar load, with its alpha
     * overwritten before each use.
     */
    Drawable placeholder;

    private String userId;
    private ObservableUser observableUser;
    /**
     * Replaced on every onTakeView, and unregistered on drop or once a layout finds user data.
     */
    SafeViewTreeObserver viewTreeObserver;
    AppBarLayout appBarLayout;
    RecyclerView recycler;
    private FrameLayout headerRoot;

    @Override
    public void onHeaderCreated(View headerRoot, AppBarLayout parent) {

        // The status bar height is used only by the fallback in the catch block.
        DeviceInfo deviceInfo = DeviceInfo.get(headerRoot);
        int status = deviceInfo.statusBarHeight;

        // match the backdrop height of the screen underneath, fall back to adding the status bar height
        try {
            // Any failure in this chain throws and falls to the catch, for example when no
            // MainActivity is found, the pager or adapter is missing, or the primary page has no
            // backdrop.
            final MainActivity activity = (MainActivity) Tools.findLastPresenter(MainActivity.findActivity(headerRoot.getContext())).activity();
            // On the home screen the backdrop sits in the pager's primary page, so its parent's
            // height is matched; elsewhere the activity's own backdrop is used.
            final View coverView = activity.isHome()
                    ? (View) ((ScreenPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter())
                        .getPrimary().itemView.findViewById(R.id.backdrop).getParent()
                    : activity.findViewById(R.id.backdrop);
            headerRoot.findViewById(R.id.backdrop)
                    .getLayoutParams()
                    .height = coverView.getHeight();
        } catch (Exception ignore) {
            // Fallback grows the layout height by the status bar height, so 200px with a 24px
            // status bar becomes 224px.
            headerRoot.findViewById(R.id.backdrop)
                    .getLayoutParams()
                    .height += status;
        }

        appBarLayout = parent;
        if (headerRoot instanceof CollapsingToolbarLayout) {
            ((CollapsingToolbarLayout) headerRoot).setTitleEnabled(false);
        }

        placeholder = new ShapeDrawable(new OvalShape());
        ((ShapeDrawable) placeholder).getPaint().setColor(App.the().getResources().getColor(R.color.txt_greyed));
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // Always the profile resolved from the literal "me", so this header edits only that user.
        userId = SubNav.normalizeUserId("me");
        observableUser = ObservableUser.get(userId);
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.avatar_detail_close);

        observableUser.addListener(this);
        // Any observer left over from an earlier take is dropped first, so only the latest view
        // triggers onGlobalLayout.
        if(viewTreeObserver!=null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }
        viewTreeObserver = new SafeViewTreeObserver(view, this);
        viewTreeObserver.register();

        // Some layouts have no camera FAB, hence the null check; where one exists, clearing its
        // coordinator behavior detaches it from that layout's behavior handling.
        OttoFloatingActionButton button = (OttoFloatingActionButton) view.findViewById(R.id.camera_fab);
        if (button != null) {
            CoordinatorLayout.LayoutParams lp = ((CoordinatorLayout.LayoutParams) button.getLayoutParams());
            lp.setBehavior(null);
            button.setVisibility(View.GONE);
            button.turnOff();
        }

        // Widens the small cover icon's tap area by 40dp on the top and left and by 16dp on the
        // right and bottom.
        TouchArea.of(coverPhotoIcon)
                .top(Tools.dp2px(40))
                .left(Tools.dp2px(40))
                .right(Tools.dp2px(16))
                .bottom(Tools.dp2px(16))
                .apply();
    }

    @Override
    public void onDropView(View view) {
        // Reverses onTakeView and drops view references; clearing currentPhoto makes the next sync
        // reload the cover even when its id has not changed.
        if(observableUser!=null) observableUser.removeListener(this);
        if(viewTreeObserver!=null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }
        if(coverPhotoLoader!=null) {
            coverPhotoLoader.cancel();
            coverPhotoLoader = null;
        }
        if(backdrop!=null) backdrop.setImageDrawable(null);
        headerRoot = null;
        recycler = null;
        appBarLayout = null;
        currentPhoto = null;

        super.onDropView(view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu clicks are offered to every decorator rather than handled here.
        return getDecorators().onOptionsItemSelected(item);
    }

    @Override
    protected void onExitScope() {
        // Nulling bus and observableUser makes a repeated exit do nothing.
        if(bus!=null) {
            bus.unregister(this);
            bus = null;
        }
        if(observableUser!=null) {
            observableUser.removeListener(this);
            observableUser = null;
        }
    }

    @Override
    public void onDataUpdate(User data) {
        // Skips updates while the decorated screen has no view.
        if(getDecorated().view() == null) return;

        User user = data;
        // Before layout the backdrop measures 0x0, so syncUI returns early and onGlobalLayout
        // fills the header in later.
        syncUI(backdrop.getWidth(), backdrop.getHeight(), backdrop, user);
    }

    @Override
    public void onGlobalLayout() {
        if(observableUser == null || backdrop==null) return;

        final User data = observableUser.getData();
        if(data!=null) {
            syncUI(backdrop.getWidth(), backdrop.getHeight(), backdrop, data);
            // The observer is unregistered only once data has been applied; layouts before the
            // user loads keep it registered.
            if(viewTreeObserver!=null) viewTreeObserver.unregister();
        }
    }

    @Subscribe
    public void onRefresh(OnRefreshEvent event) {
        if(observableUser == null) return;

        observableUser.refresh();
    }

    void syncUI(int width, int height, ImageView backdrop, User user) {
        // A non-positive size means the backdrop is not laid out yet, so both the avatar and the
        // cover wait.
        if(width <= 0 || height <= 0) return;

        // avatar
        loadAvatar(user);

        if(backdrop == null) return;

        // The cover is loaded whenever it differs from the one already shown. A cover the user has just
        // picked in the settings decorator takes priority over the server's cover.
        if(user.coverPhoto != null) {
            Photo currentCoverPhoto = user.coverPhoto;
            EditProfileSettingsDecorator settings = getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
            if(settings!=null && settings.newCoverPhoto!=null) {
                currentCoverPhoto = settings.newCoverPhoto;
            }

            loadCoverPhoto(currentCoverPhoto);
        }
    }

    /**
     * Cover last handed to a loader, compared by id so the same cover is not requested twice.
     */
    Photo currentPhoto;

    void loadCoverPhoto(Photo coverPhoto) {
        if(coverPhoto == null) return;
        // TextUtils.equals also treats two null ids as equal, so that case skips the reload too.
        if(currentPhoto !=null && TextUtils.equals(coverPhoto.id, currentPhoto.id)) return;

        // A bitmap cached under the transition_photo string is shown directly; currentPhoto stays
        // unset, so each later sync returns here while the cache holds that bitmap.
        Bitmap bmp = BitmapCache.get().get(backdrop.getResources().getString(R.string.transition_photo));
        if(bmp!=null) {
            backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backdrop.setImageBitmap(bmp);
            return;
        }

        currentPhoto = coverPhoto;

        // Both URLs are sized from the backdrop width, which is positive because syncUI ran with a
        // laid-out backdrop.
        int w = backdrop.getWidth();
        int h = backdrop.getHeight();
        String loResUrl = Tools.getThumbnailPathByWidth(w, coverPhoto);
        String hiResUrl = Tools.getThumbnailPathByWidth(w, coverPhoto);

        // The earlier request is cancelled before a new loader replaces it.
        if(coverPhotoLoader!=null) {
            coverPhotoLoader.cancel();
            coverPhotoLoader = null;
        }

        coverPhotoLoader = new AvatarLoader(hiResUrl, loResUrl, w, h);
        // The drawable is shown empty at first and fills in when Picasso delivers the bitmap to
        // the loader's target.
        backdrop.setImageDrawable(coverPhotoLoader.drawable);
        coverPhotoLoader.load();
    }

    /**
     * Owns the in-flight cover request and is cancelled and nulled when replaced or when the view
     * is dropped.
     */
    AvatarLoader coverPhotoLoader;

    /**
     * With no user, only a file picked in settings or a cached transition bitmap can set the
     * avatar.
     */
    void loadAvatar(){
        loadAvatar(null);
    }

    void loadAvatar(User user) {
        // The layout width serves both as the thumbnail size (through dp2px) and as the square
        // resize for local files.
        int avatarWidth = avatar.getLayoutParams().width;
        Object toBind = null;

        if (user != null) {
            toBind = user.thumbUrl(Tools.dp2px(avatarWidth));
        }

        // A file just picked in settings overrides the server thumbnail.
        EditProfileSettingsDecorator settings = getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
        if(settings!=null && settings.newAvatarFile!=null) {
            toBind = settings.newAvatarFile;
        }

        // A cached transition bitmap wins over both the URL and the picked file.
        Bitmap bmp = BitmapCache.get().get(avatar.getResources().getString(R.string.transition_avatar));
        if(bmp!=null) {
            avatar.setImageBitmap(bmp);
            return;
        }

        // Chooses the loader by source type; a null toBind matches no branch and leaves the avatar
        // unchanged.
        if (toBind instanceof String) {
            // The placeholder's alpha is derived from the URL, so each source string gets its own
            // shade while loading.
            placeholder.setAlpha(Tools.stringToAlpha(toBind.toString()));
            Picasso.get()
                    .load((String) toBind)
                    .tag(App.PICASSO_TAG)
                    .noFade()
                    .placeholder(placeholder)
                    .into(avatar);
        } else if (toBind instanceof File) {
            // Local files are resized to an avatarWidth square and center-cropped; URL loads are
            // not resized here.
            File file = (File) toBind;
            placeholder.setAlpha(Tools.stringToAlpha(file.getAbsolutePath()));
            Picasso.get().load(file).tag(App.PICASSO_TAG).noFade()
                    .resize(avatarWidth, avatarWidth)
                    .centerCrop().placeholder(placeholder).into(avatar);
        } else if (toBind instanceof Integer) {
            placeholder.setAlpha((Integer) toBind);
            avatar.setImageDrawable(placeholder);
        }
    }

    public static String getAvatarThumbnail(int imageDimension, String avatarUrl, String userName) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return "http://cdn.photoapp.example/thumb/placeholder.jpg/sq/" + imageDimension;
        } else if (avatarUrl.startsWith("file://")) {
            return avatarUrl;
        } else if (avatarUrl.startsWith("https://graph.facebook.com") ||
                avatarUrl.startsWith("http://graph.facebook.com")) {
            // Locale.US keeps the digits ASCII, so a dimension of 100 appends
            // "&width=100&height=100".
            return avatarUrl + String.format(Locale.US, "&width=%d&height=%d", imageDimension, imageDimension);
        } else if (avatarUrl.contains("pbs.twimg.com/profile_images/")) {
            // Removes every "_normal" occurrence from the URL.
            return avatarUrl.replace("_normal", "");
        }
        if (avatarUrl.contains("obvitro")) {
            // An empty user name falls back to the placeholder file name in the rebuilt path.
            if (TextUtils.isEmpty(userName)) {
                userName = "placeholder.jpg";
            }
            return Utils.PHOTO_PATH + Utils.THUMB_BASE + userName + "/w/" + imageDimension;
        } else {
            return avatarUrl;
        }
    }

    @OnClick(R.id.avatar_frame)
    public void onTapAvatar(View v) {
        // Both taps hand off to the settings decorator, and with none attached the tap does
        // nothing.
        EditProfileSettingsDecorator settings = getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
        if(settings!=null) {
            settings.changeProfilePhoto();
        }
    }

    @OnClick(R.id.cover_photo_ic)
    public void onTapCoverPhoto(View v) {
        EditProfileSettingsDecorator settings = getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
        if(settings!=null) {
            settings.changeCoverPhoto();
        }
    }

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_header_edit_profile;
    }

    /**
     * Pairs a LoHiResDrawable, with its size and center crop fixed at construction, with Picasso
     * targets that fill it. The targets are held as fields because Picasso keeps only weak
     * references to targets and matches them when cancelling.
     */
    public static class AvatarLoader {
        private Target loResTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                drawable.setLowResBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        private Target hiResTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                float widthRatio = (float) bitmap.getWidth() / intrinsicWidth;
                float heightRatio = (float) bitmap.getHeight() / intrinsicHeight;

                // The bitmap goes to the high-res slot, which the drawable draws center-cropped at
                // the size set in the constructor.
                drawable.setHighResBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        private LoHiResDrawable drawable;
        String loresUrl;
        String hiresUrl;

        public AvatarLoader(String loresUrl, String hiresUrl, int w, int h) {
            this.loresUrl = loresUrl;
            this.hiresUrl = hiresUrl;
            drawable = new LoHiResDrawable().setSize(w, h).setCenterCrop(true);
        }

        /**
         * Seeds the low-res slot with a bitmap already in hand and returns this for chaining.
         */
        AvatarLoader placeholder(Bitmap placeholderBitmap){
            drawable.setLowResBitmap(placeholderBitmap);
            return this;
        }


        void load() {
            // Requests hiresUrl only, delivered to hiResTarget.
            Picasso.get()
                    .load(hiresUrl)
                    .into(hiResTarget);
        }

        void cancel() {
            // Both targets are cancelled, so neither can write into the drawable after this call.
            Picasso.get().cancelRequest(hiResTarget);
            Picasso.get().cancelRequest(loResTarget);
        }
    }
}
