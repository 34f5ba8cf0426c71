/*
 * Fills a profile header with the user's name, avatar, counts, follow or market button and cover
 * backdrop, and keeps them current by listening to an ObservableUser. The expected order is
 * onEnterScope (bus, user id, observable), then onHeaderCreated and onTakeView, then
 * setupRecycler, with onDropView and onExitScope releasing the same pieces. It works in two modes:
 * normally the header views are bound from the decorated view in onTakeView, while for an F4
 * profile UserHeaderFactory inflates the header as a recycler header and binds this object's view
 * fields there. Taps and refreshes travel over the scope's Otto bus as posted events.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.obvitro.bus.BusService;
import com.obvitro.chips.BubbleStyle;
import com.obvitro.chips.Utils;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.OnTapUser;
import com.obvitro.extensions.XMarketTotalsKt;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.User;
import com.obvitro.transition.CrossAlphaTransition;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.CollapsibleButton;
import com.obvitro.ui.view.FallbackTextView;
import com.obvitro.util.FontCache;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import mortar.MortarScope;

public class UserHeaderInstigator extends Deco
                                  implements ViewTreeObserver.OnGlobalLayoutListener,
                                             Toolbar.OnMenuItemClickListener,
                                             AbstractObservableData.ObservableDataListener<User>,
                                             Deco.HeaderInstigator {

    /**
     * Makes the own-profile forced refresh in onTakeView run only once for this instance, even
     * when views are taken again.
     */
    boolean forceRefreshed;

    private Bus bus;

    RecyclerView recycler;

    Unbinder unbinder;

    private String userId;

    /**
     * Calls onGlobalLayout after layout passes so the backdrop is reapplied; replaced on each
     * onTakeView and released in onDropView.
     */
    SafeViewTreeObserver viewTreeObserver;

    AppBarLayout appBarLayout;

    /**
     * Created only for F4 profiles; its bound flag tells onDataUpdate whether the view fields
     * below are usable yet.
     */
    UserHeaderFactory userHeaderFactory;



    @Nullable @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.header_page_1)
    LinearLayout headerPage1;

    @BindView(R.id.title_subtitle_container)
    FrameLayout titleSubtitleContainer;

    /**
     * Nullable because some header layouts do not contain it; every use checks for null first.
     */
    @Nullable @BindView(R.id.profile_toolbar)
    Toolbar profileToolbar;

    @BindView(R.id.backdrop)
    AdvImageView backdrop;

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.txt_title)
    TextView txtTitle;

    @BindView(R.id.txt_photos)
    TextView txtPhotos;

    @BindView(R.id.txt_followers)
    TextView txtFollowers;

    @BindView(R.id.txt_following)
    TextView txtFollowing;

    @BindView(R.id.txt_circle_separator)
    TextView txtCircle;

    @BindView(R.id.txt_follows_you)
    FallbackTextView txtFollowsYou;

    @BindView(R.id.btn_follow)
    View btnFollow;



    private ObservableUser observableUser;
    /**
     * Built once when the class loads, from application resources. Text is 12sp converted to
     * pixels, and the vertical offset is 5% of that size, e.g. 24 px gives round(1.2) = 1.
     */
    private static BubbleStyle headerBubbleStyle;
    static {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        Resources res = App.the().getResources();
        int greyFont = res.getColor(R.color.greytext);
        paint.setTextSize( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, res.getDisplayMetrics()) );
        paint.setColor(greyFont);
        int ty = Math.round(paint.getTextSize()*0.05f);
        headerBubbleStyle = new BubbleStyle(
                res.getDrawable(com.obvitro.sdk.R.drawable.greybubble_background),
                res.getDrawable(com.obvitro.sdk.R.drawable.greybubble_background_pressed),
                (int)paint.getTextSize(), greyFont, greyFont, ty,
                FontCache.Companion.getSailecLight());
    }

    private boolean isF4Profile() {
        return getDecorated().getArguments().getBoolean("FantasticFourDecorator.isF4", false);
    }

    /**
     * Grows the backdrop by the status bar height so it extends under the status bar. It then
     * fills the button stub with the layout for own or other profiles and keeps the app bar for
     * later tap events.
     */
    @Override public void onHeaderCreated(View parent, AppBarLayout appBarLayout) {
        int statusBar = DeviceInfo.get(parent).statusBarHeight;
        View backdrop = parent.findViewById(R.id.backdrop);
        ViewGroup.LayoutParams params = backdrop.getLayoutParams();
        params.height += statusBar;
        ViewStub profileButtonsStub = parent.findViewById(R.id.header_buttons);
        profileButtonsStub.setLayoutResource(buttonsLayout());
        profileButtonsStub.inflate();
        this.appBarLayout = appBarLayout;
    }

    /**
     * Must run before onTakeView, which uses observableUser without a null check; the bus lookup
     * may yield null, so registration is conditional.
     */
    @Override
    protected void onEnterScope(MortarScope scope) {
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
        if (bus != null) {
            bus.register(this);
        }
        userId = getDecorated().getArguments().getString("NavIntent.key.userId");
        observableUser = ObservableUser.get(userId);
    }

    /**
     * Own profile gets the own-buttons layout, any other user the standard one; the choice depends
     * only on the user id argument.
     */
    private int buttonsLayout() {
        return (App.isSelf(getDecorated().getArguments().getString("NavIntent.key.userId"))) ?
                R.layout.view_header_buttons_own :
                R.layout.view_header_buttons;
    }

    @Override
    public void onTakeView(View view, Bundle arguments) {

        // In F4 mode the fields are bound later by UserHeaderFactory.create against the recycler
        // header instead of this view.
        if (!isF4Profile()) {
            unbinder = ButterKnife.bind(this, view);
        }

        observableUser.addListener(this);

        // Drops any observer from an earlier take so repeated takes do not stack global layout
        // listeners.
        if (viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        viewTreeObserver = new SafeViewTreeObserver(view, this);
        viewTreeObserver.register();

        if (profileToolbar != null) {
            getDecorators().onTakeOptionsMenu(profileToolbar.getMenu());
        }

        // The own-profile refresh flag can stay set across retakes; forceRefreshed limits it to a
        // single refresh.
        if (getDecorated().getArguments().getBoolean(FantasticFourDecorator.KEY_REFRESH_OWNPROFILE, false)) {
            if (!forceRefreshed) {
                // refresh the user only once
                forceRefreshed = true;
                observableUser.refresh();
            }
        }
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        this.recycler = recycler;
        // One dimension serves both modes: top padding of the list normally, or a spacer header in
        // F4 mode.
        bottomDividerHeight = recycler.getResources().getDimensionPixelSize(R.dimen.user_album_list_divider_height);

        if (!isF4Profile()) {
            // adding top spacing represented by recycler's padding
            this.recycler.setPadding(0, bottomDividerHeight, 0, 0);
            // Lets list content scroll up through the top padding instead of being clipped at it.
            this.recycler.setClipToPadding(false);
        } else {
            // Must follow the recycler assignment above, because the factory's create reads
            // instigator.recycler for resources.
            userHeaderFactory = new UserHeaderFactory(this);
            wrapAdapter.addHeaderFactory(userHeaderFactory);
            // spacing below the user header
            bottomDivider = new SpaceFactory(bottomDividerHeight);
            wrapAdapter.addHeaderFactory(bottomDivider);
        }
    }

    private SpaceFactory bottomDivider;
    private int bottomDividerHeight;

    /**
     * Unbinding comes last, because the earlier steps still read the bound profileToolbar.
     */
    @Override
    public void onDropView(View view) {
        if (profileToolbar != null) {
            getDecorators().onDropOptionsMenu(profileToolbar.getMenu());
            profileToolbar.setOnMenuItemClickListener(null);
        }

        if (observableUser != null) {
            observableUser.removeListener(this);
        }

        if (viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        if (userHeaderFactory != null) {
            // Unbinds the header's views and clears the factory's weak reference, so an adapter
            // that keeps the factory no longer reaches this instance.
            userHeaderFactory.tearDown();
            userHeaderFactory = null;
        }

        recycler = null;
        appBarLayout = null;
        bottomDivider = null;

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        return getDecorators().onOptionsItemSelected(item);
    }

    /**
     * Nulling observableUser makes the null checks in onDropView, onGlobalLayout and onRefresh
     * skip work after the scope ends.
     */
    @Override
    protected void onExitScope() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }

        if (observableUser != null) {
            observableUser.removeListener(this);
            observableUser = null;
        }
    }

    @Override
    public void onDataUpdate(final User user) {
        // Updates can arrive while no view exists; the view fields are not usable then.
        if (getDecorated().view() == null) {
            return;
        }

        UserHeaderFactory f;
        // For F4 profiles the fields stay unbound until the header factory creates its view;
        // create pushes the current data itself once bound.
        if ( isF4Profile() && ((f = userHeaderFactory) == null || !f.bound) ) {
            // not bound yet!
            return;
        }

        txtTitle.setText(user.fullname);

        // Requests a thumbnail sized to the avatar's layout width, with the error drawable shown
        // if loading fails.
        int w = avatar.getLayoutParams().width;
        CirclePlaceholder placeholder = new CirclePlaceholder().setAlpha(user.thumbUrl);
        Picasso.get().load(user.thumbUrl(w)).tag(App.PICASSO_TAG)
                .placeholder(placeholder)
                .error(R.drawable.signup_defaultuser)
                .noFade()
                .into(avatar);


        // For blocked or restricted users only the title and avatar are filled; counts,
        // follows-you label and button stay hidden, and the method returns before the backdrop is
        // set.
        boolean hasData = !user.blocked && !user.restricted;
        int visibility = hasData ? View.VISIBLE : View.GONE;

        txtPhotos.setVisibility(visibility);
        txtFollowers.setVisibility(visibility);
        txtCircle.setVisibility(visibility);
        txtFollowing.setVisibility(visibility);
        txtFollowsYou.setVisibility(visibility);
        btnFollow.setVisibility(visibility);
        if (visibility == View.GONE) {
            return;
        }

        Resources res = txtTitle.getResources();

        // Zero or negative totals read "0" with the plural label, exactly 1 uses the singular
        // label, and anything larger goes through formatLongNumber with the plural.
        if (user.totalPhotos <= 0) {
            txtPhotos.setText("0 " + res.getString(R.string.label_photos));
        } else if (user.totalPhotos == 1) {
            txtPhotos.setText("1 " + res.getString(R.string.label_photo));
        } else {
            txtPhotos.setText(FormatUtils.formatLongNumber(user.totalPhotos)+" "+
                    res.getString(R.string.label_photos));
        }

        // With no followers only the label is shown, without a number; the separator is made
        // visible in both branches.
        if (user.totalFollowers > 0) {
            txtFollowers.setText(FormatUtils.formatLongNumber(user.totalFollowers)+" "+
                    res.getString(R.string.label_followers));
            txtCircle.setVisibility(View.VISIBLE);
        } else {
            txtFollowers.setText(res.getString(R.string.label_followers));
            txtCircle.setVisibility(View.VISIBLE);
        }

        if (user.totalFriends > 0) {
            txtFollowing.setText(FormatUtils.formatLongNumber(user.totalFriends)+" "+
                    res.getString(R.string.label_friends));
        } else {
            txtFollowing.setText(R.string.label_friends);
        }

        // The follows-you label starts hidden on every update and is shown again only for another
        // user who follows the viewer.
        boolean isSelf = App.isSelf(user);
        txtFollowsYou.setVisibility(View.GONE);
        if (isSelf) {
            if (App.the().account().settings.account_market_seller) {
                // Market total is all photos plus editorial, with negative editorial counted as
                // zero: 40 photos and 3 editorial give "43 " plus the market label.
                int total = 0;
                if (user.marketTotals != null) {
                    total += XMarketTotalsKt.getAllPhotos(user.marketTotals);
                    total += (user.marketTotals.editorial > 0 ? user.marketTotals.editorial : 0);
                }
                // The button's view type depends on which buttons layout was inflated; a cast that
                // does not fit is swallowed and the text is left unchanged.
                try {
                    ((TextView) btnFollow).setText(total + " " + res.getString(R.string.label_market));
                } catch (Throwable ex) {

                }
            } else {
                try {
                    ((TextView) btnFollow).setText(R.string.action_join_market);
                } catch (Throwable ex) {

                }
            }
        } else {
            // For another user the follow state is pushed onto the collapsible button; if the view
            // is another type, the failure is ignored.
            try {
                ((CollapsibleButton) btnFollow).setState(user.following);
            } catch (Throwable ex) {

            }
            if (user.follower) {
                txtFollowsYou.setVisibility(View.VISIBLE);
                txtFollowsYou.setText(res.getString(R.string.label_follows_you));
            }
        }
        // Shows the button again, since it may have been hidden by an earlier blocked or
        // restricted update.
        btnFollow.setVisibility(View.VISIBLE);
        AlbumHeaderInstigator.setBackdrop(backdrop, user.coverPhoto, isSelf);
    }

    /**
     * Reapplies the backdrop from the cached user after layout, so it is also set when no data
     * update follows.
     */
    @Override
    public void onGlobalLayout() {
        if (observableUser != null) {
            User user = observableUser.getData();
            if (user != null) {
                AlbumHeaderInstigator.setBackdrop(backdrop, user.coverPhoto, App.isSelf(user));
            }
        }
    }

    /**
     * Several recyclers may share the bus, so only the refresh for the recycler this header is
     * attached to triggers a reload.
     */
    @Subscribe public void onRefresh(OnRefreshEvent event) {
        if (observableUser == null || recycler != event.recyclerView) {
            return;
        }

        observableUser.refresh();
    }

    /**
     * Turns the whole text into one bubble span in the shared header style, using the screen width
     * as the available width.
     */
    private static Spannable bubble(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Utils.bubblify(builder, text, 0, text.length(), DeviceInfo.get(App.the()).widthPixels,
                headerBubbleStyle, null, null);
        return builder;
    }

    @OnClick({R.id.txt_photos,R.id.btn_follow,R.id.txt_followers,R.id.txt_following})
    public void onButtonClicks(View view) {
        switch (view.getId()) {
            case R.id.txt_photos:
                bus.post(new OnTap.SeePhotos(recycler, appBarLayout, 1, userId));
                break;
            case R.id.txt_followers:
                if (observableUser != null && observableUser.getData() != null)
                bus.post(new OnTap.UserHeader(observableUser.getData(), view, 7));
                break;
            case R.id.txt_following:
                bus.post(new OnTap.UserHeader(observableUser.getData(), view, 8));
                break;
            case R.id.btn_follow:
                // On the own profile, the market button posts code 9 when verification is required
                // or seller data exists, and code 5 otherwise. On another profile it posts a
                // follow event that asks for the opposite of the current following state.
                if (observableUser != null && observableUser.getData() != null) {
                    if (App.isSelf(observableUser.getData())) {
                        if (TaskProvider.shouldVerify()) {
                            bus.post(new OnTap.UserHeader(observableUser.getData(), view, 9));
                        } else if (App.the().account().sellerData == null) {
                            bus.post(new OnTap.UserHeader(observableUser.getData(), view, 5));
                        } else {
                            bus.post(new OnTap.UserHeader(observableUser.getData(), view, 9));
                        }
                    } else {
                        bus.post(new OnTapUser.Follow(observableUser.getData(), view, !observableUser.getData().following));
                    }
                }
                break;
        }
    }

    @OnClick({R.id.avatar, R.id.backdrop})
    public void onAvatarTap(View view) {
        if (avatar != null) {
            int loc[] = {0,0};
            avatar.getLocationInWindow(loc);
            bus.post( new OnTap.UserHeader(observableUser.getData(), view, 10)
                    .xy(loc[0]+avatar.getWidth()/2, loc[1]+avatar.getHeight()/2)
                    .addTransition(avatar));
        }
    }

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_header_user_album;
    }

    /**
     * A recycler header that inflates the own-profile header and binds the instigator's view
     * fields to it. It holds the instigator weakly so the adapter does not keep it alive.
     */
    static final class UserHeaderFactory extends WrapAdapter.ViewFactory {

        final WeakReference<UserHeaderInstigator> weakInstigator;

        Unbinder unbinder;

        boolean bound = false;

        UserHeaderFactory(UserHeaderInstigator instigator) {
            weakInstigator = new WeakReference<>(instigator);
        }

        /**
         * Clears any earlier binding first, because the adapter may call create again. The
         * instigator must still be alive with recycler set, since both are dereferenced without
         * checks.
         */
        @Override
        protected @NonNull View create(ViewGroup parent) {
            clear();

            final UserHeaderInstigator instigator = weakInstigator.get();
            final Context context = parent.getContext();

            FrameLayout root = new FrameLayout(context);
            root.setClipChildren(false);

            LayoutInflater inflater = LayoutInflater.from(root.getContext());
            inflater.inflate(R.layout.view_header_own_profile, root, true);
            // essentially inject this into the header
            ViewStub profileButtonsStub = root.findViewById(R.id.header_buttons);
            profileButtonsStub.setLayoutResource(instigator.buttonsLayout());
            profileButtonsStub.inflate();
            unbinder = ButterKnife.bind(instigator, root);
            // Set right after binding, so that onDataUpdate and the adjustments below see bound
            // fields.
            bound = true;

            // modify downstream views
            instigator.titleSubtitleContainer.setFitsSystemWindows(false);
            ((ViewGroup.MarginLayoutParams)instigator.headerPage1.getLayoutParams()).topMargin = instigator.recycler.getResources().getDimensionPixelOffset(R.dimen.toolbar_size);
            instigator.profileToolbar.setBackgroundColor(Color.TRANSPARENT);
            instigator.profileToolbar.setNavigationOnClickListener( new EditProfileClickListener(instigator) );
            instigator.profileToolbar.setNavigationIcon(R.drawable.vc_edit);

            // setup the menu
            instigator.profileToolbar.setOnMenuItemClickListener(instigator);
            instigator.getDecorators().onCreateOptionsMenu(instigator.profileToolbar);
            instigator.getDecorators().onTakeOptionsMenu(instigator.profileToolbar.getMenu());

            // Pushes the already cached user at once, because updates before binding were skipped
            // by onDataUpdate.
            User user = instigator.observableUser.getData();
            if (user != null) {
                instigator.onDataUpdate(user);
            }
            return root;
        }

        /**
         * Unbinds the fields bound in create and resets bound, so onDataUpdate stops touching the
         * released views.
         */
        void clear() {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            bound = false;
        }

        void tearDown() {
            clear();
            weakInstigator.clear();
        }
    }

    /**
     * Header producing an empty full-width view of a fixed height, used as spacing below the user
     * header.
     */
    static final class SpaceFactory extends WrapAdapter.ViewFactory {

        final int bottomDividerHeight;

        SpaceFactory(int height) {
            bottomDividerHeight = height;
        }

        @Override
        protected @NonNull View create(ViewGroup parent) {
            Space space = new Space(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, bottomDividerHeight);
            space.setLayoutParams(params);
            return space;
        }
    }

    /**
     * Opens settings from the toolbar's navigation icon, holding the instigator weakly so the
     * toolbar listener does not keep it alive.
     */
    private static class EditProfileClickListener implements View.OnClickListener {
        WeakReference<UserHeaderInstigator> weakInstigator;

        public EditProfileClickListener(UserHeaderInstigator instigator) {
            weakInstigator = new WeakReference<>(instigator);
        }

        @Override
        public void onClick(View v) {
            // With no bus or no live instigator the click does nothing.
            Bus bus = BusService.get(v.getContext());
            if (bus == null) {
                return;
            }
            UserHeaderInstigator instigator = weakInstigator.get();
            if (instigator == null) {
                return;
            }

            try {

                // cache bitmaps for the transitions
                Resources res = v.getResources();
                String avatarTransition = res.getString(R.string.transition_avatar);
                String photoTransition = res.getString(R.string.transition_photo);
                BitmapCache.get().put(instigator.avatar, avatarTransition);
                BitmapCache.get().put(instigator.backdrop, photoTransition);

                OnTap event = new OnTap.Settings(0)
                        .addTransition(weakInstigator.get().backdrop, res.getString(R.string.transition_photo))
                        .addTransition(weakInstigator.get().avatar, res.getString(R.string.transition_avatar));
                event.transitionClass = CrossAlphaTransition.class;
                bus.post(event);
            } catch (Exception ex) {

            }
        }
    }
}
