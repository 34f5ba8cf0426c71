/*
 * Drives the collapsing header of an album screen. When the header is created it inflates the
 * button row, grows the backdrop and adjusts margins. On entering its scope it resolves the album
 * id from the screen arguments to a shared observable album. While the view is taken it listens
 * both to that album and to global layout passes. Each album update fills the title, the photo and
 * contributor counts, the follow button state and the backdrop. Layout passes reload the backdrop
 * because its image size depends on the measured view, and taps on header views become bus events.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.CollapsibleButton;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import mortar.MortarScope;

public class AlbumHeaderInstigator extends BindableDeco
    implements ViewTreeObserver.OnGlobalLayoutListener, AbstractObservableData.ObservableDataListener<Album>, Deco.HeaderInstigator {

    /**
     * These bound fields are filled by AlbumHeaderInstigator_ViewBinding and set back to null by
     * its unbind.
     */
    @BindView(R.id.backdrop) AdvImageView backdrop;
    @BindView(R.id.avatar) ImageView avatar;

    @BindView(R.id.txt_title) TextView txtTitle;
    @BindView(R.id.txt_followers) TextView txtFollowers;
    @BindView(R.id.txt_circle_separator) TextView txtCircle;
    @BindView(R.id.txt_following) TextView txtFollowing;
    @BindView(R.id.header_page_1) LinearLayout headerPage1;
    @BindView(R.id.title_subtitle_container) FrameLayout titleSubtitleContainer;

    @BindView(R.id.txt_photos) TextView txtPhotos;
    @BindView(R.id.btn_follow) CollapsibleButton btnFollow;

    /**
     * Set in onEnterScope, which must run before onTakeView, since onTakeView dereferences
     * observableAlbum without a null check.
     */
    String albumId;
    private ObservableAlbum observableAlbum;
    SafeViewTreeObserver viewTreeObserver;

    /**
     * recycler and appBarLayout are held only from setupRecycler and onHeaderCreated until
     * onDropView, and are passed along with the photos tap event.
     */
    RecyclerView recycler;
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;


    @Override
    public void onHeaderCreated(View header, AppBarLayout appBarLayout) {
        // The stub is given the buttons layout and inflated, replacing itself in the header
        // hierarchy.
        View stub = header.findViewById(R.id.header_buttons);
        ((ViewStub)stub).setLayoutResource(R.layout.view_header_buttons);
        ((ViewStub)stub).inflate();

        this.appBarLayout = appBarLayout;

        // Views are looked up directly on the header rather than through the bound fields of the
        // same names.
        LinearLayout headerPage1 = header.findViewById(R.id.header_page_1);
        ImageView backdrop = header.findViewById(R.id.backdrop);
        TextView txtFollowing = header.findViewById(R.id.txt_following);
        ImageView avatar = header.findViewById(R.id.avatar);
        FrameLayout titleSubtitleContainer = header.findViewById(R.id.title_subtitle_container);

        int insetTop = DeviceInfo.get(header).statusBarHeight;
        // Adds the status bar height to the backdrop's layout height; for example, 250 px plus a
        // 24 px inset gives 274 px.
        backdrop.getLayoutParams().height += insetTop;

        // On phones the first header page gets no top margin and centered content; otherwise it
        // sits 96 dp plus the status bar inset from the top.
        if (DeviceInfo.get(header).isPhone) {
            ((ViewGroup.MarginLayoutParams) headerPage1.getLayoutParams()).topMargin = 0;
            headerPage1.setGravity(Gravity.CENTER);
        } else {
            ((ViewGroup.MarginLayoutParams) headerPage1.getLayoutParams()).topMargin = Tools.dp2px(96) + insetTop;
        }

        txtFollowing.setVisibility(View.GONE);
        avatar.setVisibility(View.GONE);

        ((FrameLayout.LayoutParams) titleSubtitleContainer.getLayoutParams()).bottomMargin = 0;
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrap, GenericAdapter adapter) {
        this.recycler = recycler;
        // Top padding equals the divider dimension, and with clip-to-padding off, items scroll
        // through that padded strip instead of being cut at it.
        this.recycler.setPadding(0, recycler.getResources().getDimensionPixelSize(R.dimen.user_album_list_divider_height), 0, 0);
        this.recycler.setClipToPadding(false);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        albumId = getDecorated().getArguments().getString("NavIntent.key.albumId");
        observableAlbum = ObservableAlbum.get(albumId);
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // A leftover observer is unregistered first so a repeated take does not leave two layout
        // listeners attached.
        if (viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        viewTreeObserver = new SafeViewTreeObserver(view, this);
        viewTreeObserver.register();

        // Registered here and removed in onDropView, so album updates arrive only while a view is
        // attached.
        observableAlbum.addListener(this);
    }

    @Override
    public void onDropView(View view) {
        if (viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        if (observableAlbum != null) {
            observableAlbum.removeListener(this);
        }

        recycler = null;
        appBarLayout = null;

        // The base class drops the view only after this class has detached its own listeners.
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        observableAlbum = null;
    }

    @Override
    public void onDataUpdate(com.obvitro.sdk.Album data) {
        // Updates can arrive with no data or after the view is gone; returning early keeps the
        // views from being touched then.
        if (data == null || getDecorated().view() == null)
            return;

        final Resources resources = txtTitle.getResources();
        txtTitle.setText(data.name);
        // A negative count shows only the label; for example, totalPhotos 1500 gives the formatted
        // number, a space, then the photos label.
        if (data.totalPhotos >= 0)
            txtPhotos.setText(FormatUtils.formatLongNumber(data.totalPhotos) + " " + resources.getString(R.string.label_photos));
        else
            txtPhotos.setText(R.string.label_photos);

        if (data.totalContributors >= 0)
            txtFollowers.setText(FormatUtils.formatLongNumber(data.totalContributors) + " " + resources.getString(R.string.label_contributors));
        else
            txtFollowers.setText(R.string.label_contributors);

        btnFollow.setVisibility(View.VISIBLE);
        btnFollow.setState(data.favorited);
        // NSFW is not overridden here, so an unsafe cover falls back to the plain color.
        setBackdrop(backdrop, data.coverPhoto, false);
    }

    @Subscribe public void onRefresh(OnRefreshEvent ev)  {
        if(observableAlbum != null)
            observableAlbum.refresh();
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass, reloading the backdrop at its current measured size.
        com.obvitro.sdk.Album data = observableAlbum.getData();
        if (data != null)
            setBackdrop(backdrop, data.coverPhoto, false);
    }

    /**
     * Loads a photo into an image view, cropped to the view's current size, or falls back to the
     * primary color. A width or height of zero (not yet measured), a null photo, or a photo
     * NSFW.isSafe rejects without override all give the plain color. For example, a 1080×600 view
     * asks for the thumbnail path for those dimensions and resizes the result to 1080×600.
     */
    public static void setBackdrop(ImageView backdrop, Photo photo, boolean overrideNsfw) {
        if(backdrop == null)
            return;

        int width = backdrop.getWidth();
        int height = backdrop.getHeight();
        if (photo != null && (NSFW.isSafe(photo) || overrideNsfw) && width > 0 && height > 0) {
            String path = Tools.getThumbnailPathByDimensions(width, height, photo);
            // Tagging with the app-wide Picasso tag groups this request with every other request
            // carrying that tag.
            Picasso.get()
                    .load(path)
                    .tag(App.PICASSO_TAG)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(R.color.colorPrimary)
                    .error(R.color.colorPrimary)
                    .into(backdrop);
        } else
            backdrop.setImageResource(R.color.colorPrimary);
    }

    /**
     * One handler serves four header views; the binding class attaches debounced click listeners
     * that call it.
     */
    @OnClick({R.id.btn_follow, R.id.txt_followers,
        R.id.txt_following, R.id.txt_photos})
    public void onButtonClicks(View button) {
        switch(button.getId()) {
            case R.id.btn_follow:
                if (observableAlbum != null && observableAlbum.getData() != null) {
                    // The target value is the inverse of the current favorited flag, so the event
                    // asks for a toggle.
                    bus.post(new OnTap.AlbumHeader(observableAlbum.getData(), button, 1)
                        .targetValue(!observableAlbum.getData().favorited));
                }
                break;
            case R.id.txt_followers:
                if (observableAlbum == null || observableAlbum.getData() == null)
                    break;
                bus.post(new OnTap.AlbumHeader(observableAlbum.getData(), button, 3));
                break;
            case R.id.txt_following:
                // No action; this view is set to GONE in onHeaderCreated.
                break;
            case R.id.txt_photos:
                // Unlike the other cases this one does not wait for loaded data, and recycler and
                // appBarLayout are null after onDropView.
                bus.post(new OnTap.SeePhotos(recycler, appBarLayout, 2, albumId));
                break;
        }
    }

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_header_user_album;
    }
}
