/*
 * Turns UI tap events into navigation: each @Subscribe method receives one event type from an Otto
 * bus, switches on the event's integer action or type code, and then does one of four things. It
 * builds a route through the chained Navigate.from(activity)…go() builder, starts a platform
 * Intent, shows a dialog, or reposts a follow-up event for another subscriber. The Activity given
 * to the constructor is the state every handler shares: they start screens from it, read its
 * intent extras and finish it. The DeviceInfo read once at construction decides, on tablets,
 * whether photo and comment routes open as a slideshow. Several handlers funnel into
 * navigateToUser, handleBubbleEntity and the static helpers for the market mission dialog, alert
 * styling, encoding and query strings. Many handlers wrap their work in try/catch, so a failing
 * route or a missing decorator ends that one tap without reaching the bus.
 */
package com.cybetor.obvitro.plus.bus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.CopyToClipboardActivity;
import com.cybetor.obvitro.plus.FullscreenActivity;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.PhotoProcessStart;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.tasks.CantGetReleasesMaybe;
import com.cybetor.obvitro.plus.tasks.RemoveFromMarketMaybe;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.LinkData;
import com.cybetor.obvitro.plus.utils.RunnableAfterResume;
import com.cybetor.obvitro.plus.utils.ShareIntent;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.cybetor.obvitro.plus.widgets.AlbumOptions;
import com.cybetor.obvitro.plus.widgets.PhotoOptions;
import com.obvitro.activity.AvatarRevealDecorator;
import com.obvitro.activity.BaseActivity;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.activity.SelectCoverPhotoDecorator;
import com.obvitro.bus.BusService;
import com.obvitro.chips.Linkify;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.HomeElement;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.events.OnTapMission;
import com.obvitro.events.OnTapMissionDetails;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.events.OnTapUser;
import com.obvitro.events.OnTapUserInCarousel;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.extensions.XMissionKt;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.extensions.XStringBaseKt;
import com.obvitro.filters.ui.ColorKitActivity;
import com.obvitro.holders.CommentHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.BlockWrapper;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Lightbox;
import com.obvitro.sdk.MarketFab;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ModelUtils;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.sdk.Task;
import com.obvitro.sdk.User;
import com.obvitro.sub.SubNavBaseKt;
import com.obvitro.traktor.Traktor;
import com.obvitro.transition.GridListTransition;
import com.obvitro.transition.GridSlideShowTransition;
import com.obvitro.transition.SettingsEditProfileTransition;
import com.obvitro.transition.Slide2Transition;
import com.obvitro.ui.decorator.BootstrapDecorator;
import com.obvitro.ui.decorator.BottomSheetDecorator;
import com.obvitro.ui.decorator.BottomSheetShareDecorator;
import com.obvitro.ui.decorator.CopyrightDialogDecorator;
import com.obvitro.ui.decorator.DismissMissionFabDecorator;
import com.obvitro.ui.decorator.GridDecorator;
import com.obvitro.ui.decorator.MainSettingsDecorator;
import com.obvitro.ui.decorator.MarketItemDecorator;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.ScrollToIdDecorator;
import com.obvitro.ui.decorator.SellerStartDecorator;
import com.obvitro.ui.decorator.TaskProvider;
import com.obvitro.ui.util.MarketItemOptions;
import com.obvitro.ui.util.MarketStatus;
import com.obvitro.ui.util.NavigationTap;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.obvitro.upload.model.UDraftGroup;
import com.obvitro.util.FontCache;
import com.obvitro.utils.Threading;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mortar.MortarScope;

public class SubNav {
    /**
     * Log tag used by the two handlers that log the exceptions they catch, onTapPhoto and
     * onTapNews.
     */
    private static final String TAG = SubNav.class.getSimpleName();

    /**
     * Every Navigate.from call, startActivity and finish goes through this Activity. Only
     * onTapPhoto checks it for null, so the other handlers require it to be set.
     */
    Activity activity;
    /**
     * Its isTablet flag switches photo and comments routes into slideshow mode and chooses between
     * the list and slideshow transitions in onTapPhoto.
     */
    private final DeviceInfo deviceInfo;

    public SubNav(Activity activity) {
        this.activity = activity;

        // Cached once so that handlers read isTablet without looking up device information on each
        // tap.
        deviceInfo = DeviceInfo.get(activity);
    }

    /**
     * Dispatches a photo tap by tap.action. Action 1 opens the owner's profile and 2 opens
     * fullscreen or tablet comments. Actions 4, 6, 14 and 17 open comments with variations, 5
     * shows likers and 8 shows options. Action 12 opens the tapped grid item, 15 opens market
     * screens, 16 opens mission submission and 7 handles a bubble entity. Exceptions raised while
     * dispatching are logged under TAG rather than thrown back to the bus.
     */
    @Subscribe
    public void onTapPhoto(final OnTapPhoto tap) {
        // A null tap or a null activity ends the handler before any field is read.
        if(tap == null||activity==null)return;
        Photo photo = tap.getData();
        // A tap without a photo, or one on a photo that isBootstrapPhoto reports as bootstrapped,
        // is left unhandled here.
        if(photo==null||isBootstrapPhoto(tap))return;

        // Read up front but used only by action 8, where PhotoOptions receives it together with
        // the photo.
        String albumId = XBundleKt.optString(tap.getBundle(), "NavIntent.key.albumId");

        // Becomes true when the presenter's arguments carry the type string native_blog. If
        // finding the presenter or its arguments throws, the catch leaves it false. When true,
        // comment routes below open with back navigation.
        boolean isNativeBlog = false;
        try {
            isNativeBlog = "native_blog".equals(Tools.findPresenter(tap.getContext()).getArguments().getString("NavIntent.key.typeString"));
        } catch (Throwable t) {}

        try {
            switch (tap.action) {
                case 1:
                    //onTapAvatar
                    navigateToUser(photo, tap.transitions);
                    break;
                case 2:
                    // Action 2 acts only on the Fullscreen subtype, so a plain OnTapPhoto with
                    // action 2 does nothing.
                    if (tap instanceof OnTapPhoto.Fullscreen) {
                        // Tablets open the comments route as a slideshow that carries the photo.
                        // Phones run eyezoom, which expands the tapped image into
                        // FullscreenActivity.
                        if (deviceInfo.isTablet){
                            Navigate.from(activity)
                                    .to(RouterConstants.PATH_COMMENTS(photo.id))
                                    .add(photo)
                                    .slideshow(true)
                                    .withBackNavigation(isNativeBlog)
                                    .go()
                            ;
                        }else {
                            eyezoom((OnTapPhoto.Fullscreen) tap);
                        }
                    }
                    break;
                // On a tablet, action 14 opens the same slideshow comments route as action 2 and
                // breaks. On a phone it has no break and runs the shared comments branch below.
                case 14:
                    if (deviceInfo.isTablet) {
                        Navigate.from(activity)
                                .to(RouterConstants.PATH_COMMENTS(photo.id))
                                .add(photo)
                                .slideshow(true)
                                .withBackNavigation(isNativeBlog)
                                .go()
                        ;
                        break;
                    }
                    // on phones this opens the comments like the cases below
                case 4:
                case 17:
                case 6:
                    // Actions 4, 6, 17 and phone-side 14 need a signed-in account; without one the
                    // tap is dropped.
                    if (App.the().hasAccount() == false)
                        return;
                    // Action 4 appends showKeyboard=true, so a photo with id p1 opens the comments
                    // path for p1 followed by ?showKeyboard=true. The other actions use the bare
                    // path.
                    final String commentsPath = RouterConstants.PATH_COMMENTS(photo.id)
                            + (tap.action == 4 ? "?showKeyboard=true" : "");

                    // Action 6 asks the comments screen to scroll to the bottom, and action 17
                    // appends DismissMissionFabDecorator. Each Condition's then() edits the route
                    // bundle only when its flag is true.
                    final boolean scrollToBottom = tap.action == 6;
                    final boolean dismissBubble = tap.action == 17;

                    // Only action 17 on a tablet becomes a slideshow. Every other case opens a
                    // regular screen using the tap's shared-element transitions.
                    Navigate.from(activity)
                            .to( commentsPath )
                            .transitions(tap.transitions)
                            .when(new Navigate.Condition(scrollToBottom) { @Override public void then(Bundle bundle) { ScrollToIdDecorator.applyScrollToTheBottom(bundle); } })
                            .when(new Navigate.Condition(dismissBubble) { @Override public void then(Bundle bundle) { DecoratorsPlugin.append(bundle, DismissMissionFabDecorator.class); } })
                            .withBackNavigation(isNativeBlog)
                            .slideshow(deviceInfo.isTablet && dismissBubble)
                            .go()
                    ;
                    break;
                case 5:
                    // A photo with zero likes has no likers to show, so action 5 does nothing.
                    if (photo.totalLikes == 0) return;
                    Navigate.from(activity)
                            .add(photo)
                            .to(RouterConstants.PATH_PHOTOLIKERS(photo.id))
                            .go()
                    ;
                    break;
                case 8:
                    // Shows the options popup anchored to the tapped view, with the album id read
                    // above; false is passed as the last flag.
                    PhotoOptions.show(tap.view, photo, albumId, false);
                    break;
                case 12:
                    // Action 12 reuses the tap's own bundle as the destination route, so the
                    // target is described by whatever the tapped grid put into it.
                    Bundle bundle = tap.getBundle();

                    // On API 21 and above the toolbar gets a one-second AlphaAnimation from 1 to
                    // 1. This keeps it fully opaque while the animation is attached. A layout
                    // without a toolbar skips this.
                    if (Build.VERSION.SDK_INT >= 21) {
                        final View toolbar = activity.findViewById(R.id.toolbar);
                        if(toolbar!=null){
                            final Animation animation = new AlphaAnimation(1, 1);
                            animation.setDuration(1000);
                            toolbar.setAnimation(animation);
                        }
                    }

                    // Phones, and tablets showing the all or premium market dashboard, apply
                    // GridDecorator.cease to the bundle and open it from the tapped position with
                    // GridListTransition. Other tablet screens open it as a slideshow with
                    // GridSlideShowTransition.
                    if(!deviceInfo.isTablet||isSpecialMarketUnicorn(bundle))
                    {
                        GridDecorator.cease(bundle);
                        Navigate.from(activity)
                                .to(bundle)
                                .position(tap.getPosition())
                                .transitions(tap.transitions)
                                .transitionHandler(GridListTransition.class)
                                .go();
                        break;
                    }
                    else
                    {
                        Navigate.from(activity)
                                .to( bundle )
                                .position(tap.getPosition())
                                .slideshow(true)
                                .transitionHandler(GridSlideShowTransition.class)
                                .go();
                    }
                    break;
                case 15:
                    // MarketStatus.tell maps the photo to a status code. Code 1 leads to the
                    // native market inbox and codes 2 to 6 to the photo's market route. Any other
                    // value leaves action 15 without navigation.
                    switch (MarketStatus.tell(photo)) {
                        case 1:
                            Navigate.from(activity)
                                    .to("market/native/inbox")
                                    .go()
                            ;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            Navigate.from(activity)
                                    .to(RouterConstants.PATH_PHOTO_MARKET(photo.id))
                                    .go()
                            ;
                            break;
                    }

                    break;
                // Action 16 opens submission of this photo to a mission, with no transition.
                case 16:
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_PHOTO_SUBMIT_TO_MISSION(photo.id))
                            .noTransition()
                            .go()
                    ;
                    break;
                // Action 7 needs the Bubble subtype. The cast throws for any other OnTapPhoto, and
                // the catch below logs it.
                case 7:
                    handleBubbleEntity( ((OnTapPhoto.Bubble)tap).entity );
            }
        } catch (Exception e) {
            Log.e(TAG, "onTapPhoto", e);
        }
    }

    /**
     * True only for the two market dashboard type strings, all and premium; onTapPhoto uses it to
     * keep tablets on the list route for those grids. A bundle without the key yields null and
     * therefore false.
     */
    public static boolean isSpecialMarketUnicorn(final Bundle bundle) {
        final String typeString = bundle.getString("NavIntent.key.typeString");
        return "market_dashboard_all".equals(typeString) || "market_dashboard_premium".equals(typeString);
    }

    /**
     * Handles taps inside a news item; a tap whose holder or holder data is missing is ignored.
     * tap.arg has a different type per action, so each case casts it: a User or user id (1), an
     * Album (2), a Photo (4), a link String (5, 7) or a Mission (6). Action 3 uses the holder data
     * instead. Exceptions, including wrong casts, are logged under TAG.
     */
    @Subscribe
    public void onTapNews(OnTap.News tap) {
        if(tap == null||tap.holder==null||tap.holder.getData()==null)return;
        Object arg = tap.arg;
        try {
            switch (tap.action) {
                case 1:
                    // Action 1 accepts either a user id String or a User object. With a User, the
                    // object is also attached to the route. Any other arg leaves userId null, and
                    // that null is what normalizeUserId receives.
                    String userId;
                    User user = null;
                    if (arg instanceof String) {
                        userId = (String)arg;
                    } else
                    if (arg instanceof User) {
                        user = (User)arg;
                        userId = user.id;
                    } else {
                        userId = null;
                    }

                    Navigate.from(activity)
                            .to(RouterConstants.PATH_USERPHOTOS(normalizeUserId(userId)))
                            .add(user)
                            .transitions(tap.transitions)
                            .go()
                    ;
                    break;
                case 2:
                    // Actions 2, 4 and 6 cast arg directly, so an arg of another type throws and
                    // is logged.
                    Album album = (Album)arg;
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_ALBUMPHOTOS(album.id))
                            .add(album)
                            .go()
                    ;
                    break;
                case 3:
                    // A reply prefills the comment box with @nickname plus a space, URL-encoded.
                    // For a user named ann this gives replyTo=%40ann+ followed by
                    // &showKeyboard=true, opened as a slideshow on tablets.
                    News data = tap.getData();
                    final String replyPath = RouterConstants.PATH_COMMENTS(data.photo.id)
                            + "?replyTo=" + encode("@"+data.user.nickname+" ")
                            + "&showKeyboard=true";
                    Navigate.from(activity)
                            .to(replyPath)
                            .slideshow(deviceInfo.isTablet)
                            .go()
                    ;
                    break;
                case 4:
                    Photo photo = (Photo)arg;
                    Navigate.from(activity)
                            .slideshow(deviceInfo.isTablet)
                            .add(photo)
                            .to(RouterConstants.PATH_COMMENTS(photo.id))
                            .go()
                    ;
                    break;
                case 5:
                    // Action 5 wraps the link in LinkData and attaches, as extra data, a BlogPost
                    // built from the news item's title and body. The post's url is the link passed
                    // through setInAppFlag with true.
                    LinkData linkData = new LinkData((String)tap.arg);
                    BlogPost post = new BlogPost();
                    post.title = tap.holder.getData().title;
                    post.body = tap.holder.getData().body;
                    post.url = SubNavBaseKt.setInAppFlag((String)tap.arg, true);
                    linkData.extra = post;

                    // Links that LinkData treats as app content stay in the app. When the in-app
                    // url yields a blog slug, the native blog screen opens with the post;
                    // otherwise the LinkData itself is routed. All other links go to the system
                    // with ACTION_VIEW.
                    if (linkData.isAppContent()) {
                        final String slug = XNativeBlogKt.blogLinkToSlug(post.url);

                        if (TextUtils.isEmpty(slug)) {
                            Navigate.from(activity)
                                    .to(linkData)
                                    .go()
                                    ;
                        } else {
                            Navigate.from(activity)
                                    .to(RouterConstants.PATH_NATIVE_BLOG(slug))
                                    .add(post)
                                    .go()
                                    ;
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)tap.arg));
                        // The viewer starts in a new task. No ActivityNotFoundException handler is
                        // local here, so a device without a viewer ends in the outer catch and is
                        // logged.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    break;
                case 6:
                    Mission mission = (Mission)arg;
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_MISSION(mission.id))
                            .add(mission)
                            .go()
                    ;
                    break;
                case 7:
                    // Action 7 shows the link string in the in-app webview route.
                    String url = (String)tap.arg;
                    Navigate.from(activity)
                            .to("webview")
                            .addUrl(url)
                            .go()
                    ;
                    break;
                case 8:
                    // Action 8 simulates a tap on the camera button. If the layout has no
                    // camera_fab, the null view throws and the tap is logged.
                    activity.findViewById(R.id.camera_fab).performClick();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onTapNews", e);
        }
    }

    /**
     * Opens the route stored in task.action first. If the presenter has a TaskProvider decorator,
     * it then sets the task's new_ flag to 0 and saves it through the provider.
     */
    @Subscribe
    public void onTapTask(OnTap.Task tap) {
        // The presenter comes from the Mortar scope of the tapped view's context, so the view must
        // belong to a scope that offers PRESENTER_SERVICE.
        Presenter presenter = (Presenter) MortarScope.getScope(tap.view.getContext()).getService(Presenter.PRESENTER_SERVICE);

        // Without a TaskProvider only the navigation happens, and the task keeps its new_ value.
        TaskProvider provider = (TaskProvider)presenter.getDecorators().getFirstDecoratorOfType(TaskProvider.class);

        Task task = tap.getData();
        Navigate.from(activity)
                .to(task.action)
                .go()
        ;

        if(provider!=null){
            task.new_ = 0;
            provider.saveAndNotify(task);
        }
    }

    /**
     * Action 1 navigates from the event's data and action 4 from its t field. Both go through
     * navigateToUser, which accepts a User, a Photo or an id String; other actions are ignored.
     */
    @Subscribe
    public void onTapUser(OnTapUser tap) {
        switch (tap.action) {
            case 1:
                navigateToUser(tap.getData(), tap.transitions);
                break;
            case 4:
                navigateToUser(tap.t, tap.transitions);
                break;
        }
    }


    /**
     * Profile header taps. Actions 1 and 3 open profile settings, 4 shows the avatar fullscreen, 5
     * and 9 open seller start and the seller dashboard, and 6 handles a bubble entity. Actions 7
     * and 8 open followers and following, and 10 opens the details screen with a reveal. Any
     * Throwable is swallowed, so a failing tap produces neither navigation nor a log.
     */
    @Subscribe
    public void onTapUserHeader(OnTap.UserHeader tap) {
        try {
            switch (tap.action) {
                case 1:
                case 3:
                    Navigate.from(activity)
                            .to("settings/profile")
                            .go()
                    ;
                    break;
                case 4:
                    //onTapAvatarImage
                    View view = tap.view;
                    User me = tap.getData();
                    // A user without a thumbnail URL has nothing to show fullscreen, so the tap
                    // ends here.
                    if(TextUtils.isEmpty(me.thumbUrl))return;
                    Intent intent = FullscreenActivity.launchIntent(activity, me);
                    // Unlike eyezoom, this passes no real size and no window offset; both are
                    // null.
                    FullscreenActivity.startFromView(activity, view, intent, null, null, false);
                    break;
                case 5:
                    Navigate.from(activity).to("market/sell/start").go();
                    break;
                case 6:
                    handleBubbleEntity(tap.entity);
                    break;
                case 7:
                    // Followers and following use the normalized id of the header's user.
                    final String userId1 = normalizeUserId(tap.getData().id);
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_USERFOLLOWERS(userId1))
                            .go()
                    ;
                    break;
                case 8:
                    final String userId2 = normalizeUserId(tap.getData().id);
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_USERFOLLOWING(userId2))
                            .go()
                    ;
                    break;
                case 9:
                    Navigate.from(activity)
                            .to("market/sell/dashboard")
                            .go()
                    ;
                    break;
                case 10:
                    //Avatar
                    final String userId = normalizeUserId(tap.getData().id);
                    final String path;
                    // Tapping the signed-in user's own avatar opens ownprofile/details, while
                    // anyone else's opens their details route. The reveal starts at the tap's x
                    // and y and uses AvatarRevealDecorator.
                    if (App.isSelf(userId)) {
                        path = "ownprofile/details";
                    } else {
                        path = RouterConstants.PATH_USER_DETAILS(userId);
                    }
                    Navigate.from(activity)
                            .reveal(tap.x, tap.y, AvatarRevealDecorator.class)
                            .transitions(tap.transitions)
                            .to(path)
                            .go()
                    ;
                    break;
            }
        } catch (Throwable t) { }
    }

    /**
     * Only action 1 is handled. It opens the grid photo's comments without a transition, as a
     * slideshow on tablets. Failures, such as a missing photo, are swallowed.
     */
    @Subscribe
    public void onTapMissionGridPhoto(OnTap.MissionGridPhoto tap) {
        try {
            MissionDataCoordinator.MGrid photo = tap.getData();

            if (tap.action == 1) {
                Navigate.from(activity)
                        .slideshow(deviceInfo.isTablet)
                        .add(photo.photo)
                        .noTransition()
                        .to(RouterConstants.PATH_COMMENTS(photo.photo.id))
                        .go();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * The tap data must be a MissionDataCoordinator.MContender, and its photo drives both actions:
     * 1 opens the photo's comments and 2 its owner's photos. A failing cast or a null photo is
     * swallowed.
     */
    @Subscribe
    public void onTapMissionContender(OnTap.MissionContender tap) {
        try {
            Photo photo = ((MissionDataCoordinator.MContender) tap.getData()).photo;

            switch (tap.action) {
                case 1:
                    Navigate.from(activity)
                            .slideshow(deviceInfo.isTablet)
                            .add(photo)
                            .noTransition()
                            .to(RouterConstants.PATH_COMMENTS(photo.id))
                            .go();
                    break;
                case 2:
                    // Unlike the other user routes in this class, this uses photo.user.id without
                    // normalizeUserId.
                    Navigate.from(activity)
                            .add(photo)
                            .noTransition()
                            .to(RouterConstants.PATH_USERPHOTOS(photo.user.id))
                            .go();
                    break;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Static pass-through to SubNavBaseKt.normalizeUserId, so user routes in this class and in
     * callers elsewhere apply the same rule to ids.
     */
    public static String normalizeUserId(final String userId) {
        return SubNavBaseKt.normalizeUserId(userId);
    }

    /**
     * Action 1 opens the mission with a lite copy of it attached. Action 2 completes a submission
     * in whichever flow started the current activity. Action 3 closes any bottom sheet and then
     * shows the market mission dialog. Actions 2 and 3 swallow any Throwable.
     */
    @Subscribe
    public void onTapMission(OnTapMission tap) {
        switch (tap.action) {
            case 1:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_MISSION( tap.getData().id ))
                        .add(XMissionKt.liteCopy(tap.getData()))
                        .transitions(tap.transitions)
                        .go();
                break;
            case 2:
                try {
                    // The current intent's type string tells the two flows apart. For
                    // photo_submit_to_mission the market bottom sheet is dismissed; for
                    // mission_submit the tapped photo goes to the SubmitToMission decorator. Any
                    // other type does nothing.
                    boolean isPhotoSubmit = "photo_submit_to_mission".equals(activity.getIntent().getStringExtra("NavIntent.key.typeString"));
                    //regular mission after market pipeline
                    boolean isRegularMissionPhotoSubmit = "mission_submit".equals(activity.getIntent().getStringExtra("NavIntent.key.typeString"));

                    if(isPhotoSubmit){
                        // The presenter is fetched through getSystemService with
                        // PRESENTER_SERVICE, so the activity must expose it that way. A missing
                        // presenter or decorator throws and is swallowed.
                        Presenter marketPresenter = (Presenter) activity.getSystemService(Presenter.PRESENTER_SERVICE);
                        BottomSheetDecorator marketDecorator = (BottomSheetDecorator) marketPresenter.getDecorators().getFirstDecoratorOfType(BottomSheetDecorator.class);

                        marketDecorator.dismiss();
                    }else if(isRegularMissionPhotoSubmit){
                        SelectCoverPhotoDecorator.SubmitToMission submitToMissionDecorator = (SelectCoverPhotoDecorator.SubmitToMission) ((DecoratedActivity)activity).getDecorators().getFirstDecoratorOfType(SelectCoverPhotoDecorator.SubmitToMission.class);

                        submitToMissionDecorator.proceed(tap.photo);
                    }
                }catch (Throwable t){}
                break;
            case 3:
                try{
                    Presenter presenter = (Presenter) activity.getSystemService(Presenter.PRESENTER_SERVICE);
                    BottomSheetDecorator decorator = (BottomSheetDecorator) presenter.getDecorators().getFirstDecoratorOfType(BottomSheetDecorator.class);

                    // A missing bottom sheet is allowed; the dialog then uses this activity
                    // directly.
                    if (decorator != null)
                        decorator.dismiss();
                    // once the bottom sheet is dismissed the dialog is shown on the last presenter's activity
                    marketMissionDialog((BaseActivity) (decorator != null ? Tools.findLastPresenter(activity).activity() : activity), tap.getData(), tap.photo, tap.source);
                    break;
                }catch (Throwable t){
                    break;
                }
        }
    }

    /**
     * Leads anywhere only for events whose interaction is TAP and whose block content type is
     * PHOTO. The destination is the photos route for the card's photo ids, titled by the block,
     * with the event's photos as bootstrap data. When an element id is present, the grid is ceased
     * and the list scrolled to that element.
     */
    @Subscribe
    public void onTapHomeElement(HomeElement tap) {
        // Null events and interactions other than TAP are ignored.
        if(tap==null||!"TAP".equals(tap.getInteraction()))return;

        BlockWrapper blockWrapper = tap.getBlockWrapper();
        // The block's call-to-action URI reduced to a path. It survives only if it already starts
        // with the photos route and mentions toolbarTitle.
        String cta = XStringBaseKt.uriAsPath(blockWrapper.getBlockItem().cta);

        // Only the PHOTO content type is routed; any other block type does nothing.
        switch (tap.getBlockContent().type) {
            case "PHOTO":
                String cardId = tap.getCardId();
                List<String> photoIds = tap.photoIds();
                // Without photo ids there is no photos route to build, so the tap is dropped.
                if (photoIds.isEmpty()) {
                    return;
                }

                // For card c1 with photos a and b, this is a slash followed by PATH_PHOTOS(c1,
                // "a,b").
                String ctaTemplate = "/"+RouterConstants.PATH_PHOTOS(cardId, TextUtils.join(",", photoIds));;

                // There are three outcomes. A matching cta that mentions toolbarTitle is kept as
                // it is, when a title exists. Otherwise a non-empty title becomes ?toolbarTitle=
                // with the UTF-8 encoded title, falling back to the bare template if encoding
                // throws. With no title, the bare template is used even when the cta had a title.
                boolean hasToolbarTitle = !TextUtils.isEmpty(cta)&&cta.startsWith(ctaTemplate)&&cta.contains("toolbarTitle");

                String title = blockWrapper.getBlockItem().title;
                if(!TextUtils.isEmpty(title)){
                    if(!hasToolbarTitle){
                        try {
                            cta = ctaTemplate+"?toolbarTitle="+ URLEncoder.encode(title, "UTF-8");
                        } catch (Throwable t) {
                            cta = ctaTemplate;
                        }
                    }
                }else{
                    cta = ctaTemplate;
                }

                // The bootstrap photos are copied into a new ArrayList before being handed over.
                // When an element id is present, tablets open the route as a slideshow.
                Navigate.from(activity)
                        .to(cta)
                        .bootstrap(new ArrayList(tap.bootstrapPhotos()))
                        .when(new Navigate.Condition(tap.getElementId() != null) {
                            @Override
                            public void then(Bundle bundle) {
                                GridDecorator.cease(bundle);
                                ScrollToIdDecorator.apply(bundle, tap.getElementId());
                            }
                        })
                        .slideshow(tap.getElementId() != null && deviceInfo.isTablet)
                        .go();
                break;
        }
    }

    /**
     * Shows a dialog offering to put a photo into the market for a mission, titled with the
     * mission's name. The positive button reads add to market for sellers and join market
     * otherwise. Showing the dialog, confirming it and cancelling it are each reported through
     * SubTrack, as view, ok and cancel.
     */
    public static void marketMissionDialog(final BaseActivity activity, final Mission mission, final Photo photo, final String source) {
        // Seller status is read once, when the dialog is built. The button label and every
        // tracking call use this snapshot, even if the account changes while the dialog is open.
        final boolean isSeller = AccountUtils.account().sellerData!=null;

        TextView title = (TextView) activity.getLayoutInflater().inflate(R.layout.title_view, null);

        // The mission title is formatted into the market_mission_dialog string, which fills the
        // custom title view.
        title.setText(App.the().getResources().getString(R.string.market_mission_dialog, mission.title));

        AlertDialog alert = DialogUtil.getAlertDialogBuilder(activity)
                .setCustomTitle(title)
                .setPositiveButton(App.the().getResources().getString(isSeller?R.string.add_to_market:R.string.action_join_market), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SubTrack.trackMissionMarketDialog(photo, mission, source, isSeller, "ok");
                        try {
                            // With no photo there is nothing to submit. A market info view event
                            // for the current page is dispatched, then seller start opens with
                            // finish=true.
                            if (photo == null) {
                                ((Traktor.market_info_view)Traktor.market_info_view.with().screen().value(Track.currentPageFromContext(activity))).dispatch();
                                Navigate.from(activity).to("market/sell/start?finish=true").go();
                            } else {
                                // A non-seller with a photo is sent to sign up. The mission and
                                // photo are stored in the static field
                                // SellerStartDecorator.marketMissionIntent, and the source is
                                // added to the seller start query.
                                if (!isSeller) {
                                    //new signup
                                    SellerStartDecorator.marketMissionIntent = new Pair<>(mission, photo);
                                    ((Traktor.market_info_view)Traktor.market_info_view.with().screen().value(Track.currentPageFromContext(activity))).dispatch();
                                    Navigate.from(activity).to("market/sell/start?finish=true&source="+source).go();
                                } else {
                                    CopyrightDialogDecorator decorator = (CopyrightDialogDecorator) Tools.findPresenter(activity).getDecorators().getFirstDecoratorOfType(CopyrightDialogDecorator.class);
                                    decorator.ensureCopyrightMissionSubmit(mission, photo, source);
                                }
                            }
                        }catch (Throwable t){}
                    }

                })

                .setNegativeButton(App.the().getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    // Cancel uses dialog.cancel() rather than dismiss(). That fires the cancel
                    // listener below, so a tap on the negative button is tracked as cancel, the
                    // same as a back press.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        SubTrack.trackMissionMarketDialog(photo, mission, source, isSeller, "cancel");
                    }
                })
                .create()
        ;
        // The view event is tracked after show() returns, once per call of this method.
        showAndStyleAlert(activity, alert);
        SubTrack.trackMissionMarketDialog(photo, mission, source, isSeller, "view");
    }

    /**
     * Buttons exist only after show(), so show must run before getButton. The negative button gets
     * grey text and the positive one market green, both in the typeface from
     * FontCache.getSailecBold.
     */
    public static void showAndStyleAlert(Activity activity, AlertDialog alert) {
        alert.show();

        final Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.greytext));
        negativeButton.setTypeface(FontCache.Companion.getSailecBold());
        positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.market_green));
        positiveButton.setTypeface(FontCache.Companion.getSailecBold());
        positiveButton.getParent();
    }

    /**
     * Action 2 starts the camera through OttoFloatingActionButton with the extra data found on the
     * activity, which must be a BaseActivity. Action 3 opens the mission's submit route under
     * request code 2845.
     */
    @Subscribe
    public void onTapMissionDetails(OnTapMissionDetails tap) {
        switch (tap.action) {
            case 2:
                OttoFloatingActionButton.launchCamera(tap.view, (BaseActivity) activity, (Serializable) OttoFloatingActionButton.findExtraData(activity));
                break;
            case 3:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_MISSION_SUBMIT(tap.getData().id))
                        .requestCode(2845)
                        .go();
                break;
        }
    }

    /**
     * Missions without an album are ignored. Action 1 opens that album sorted by top, using the
     * transition class the tap supplies.
     */
    @Subscribe
    public void onTapMissionHeader(OnTap.MissionHeader tap) {
        Mission mission = tap.getData();

        if(mission==null||mission.album==null)return;

        if (tap.action == 1) {
            Navigate.from(activity)
                    .to(RouterConstants.PATH_ALBUMPHOTOS(mission.album.id)+"?sort=top")
                    .transitionHandler(tap.transitionClass)
                    .add(mission.album)
                    .go()
            ;
        }
    }

    /**
     * Action 1 opens the comment's author and 4 the user in tap.arg. Action 3 asks for
     * confirmation before a delete, and 5 follows a link in the comment. Other actions, including
     * 6, are not handled in this method.
     */
    @Subscribe
    public void onTapComment(final OnTap.Comment commentTap) {
        Intent intent;

        switch (commentTap.action) {
            case 1:
                Comment comment = commentTap.getData();
                navigateToUser(comment.user, commentTap.transitions);
                break;
            case 3:
                // Confirming does not delete anything here. It posts a new comment event with
                // action 6 and the same holder, view and arg on the holder's own bus, which
                // requires the holder to be a CommentHolder. Whichever subscriber handles action 6
                // acts on it.
                DialogUtil.getAlertDialogBuilder(activity)
                        .setTitle(App.the().getResources().getString(R.string.choose_delete_comment))
                        .setPositiveButton(App.the().getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                OnTap.Comment delete = new OnTap.Comment(commentTap.holder, commentTap.view, 6, commentTap.arg);
                                ((CommentHolder) commentTap.holder).bus.post(delete);
                            }
                        })

                        .setNegativeButton(App.the().getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case 4:
                navigateToUser(commentTap.arg, commentTap.transitions);
                break;
            case 5:
                // Action 5 expects a LinkData in arg. App content is routed inside the app;
                // anything else goes to ACTION_VIEW, and on a device with no matching app the tap
                // is ignored.
                LinkData link = (LinkData) commentTap.arg;
                if (link.isAppContent()) {
                    Navigate.from(activity).to(link).go();
                } else {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, link.data);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                break;
        }
    }

    /**
     * Action 1 takes the album from the event data and action 3 from its t field. Any other action
     * leaves album null, and nothing opens.
     */
    @Subscribe
    public void onTapAlbum(OnTap.Album tap) {
        Album album = null;
        switch (tap.action) {
            case 1:
                album = tap.getData();
                break;
            case 3:
                album = tap.t;
                break;
        }

        if (album != null) {
            Navigate.from(activity)
                    .to(RouterConstants.PATH_ALBUMPHOTOS(album.id))
                    .add(album)
                    .go()
            ;
        }
    }

    @Subscribe
    public void onTapAlbumHeader(OnTap.AlbumHeader tap) {
        switch (tap.action) {
            case 2:
                Album album = tap.getData();
                // Builds a geo URI that both centres on and queries the album's coordinates, then
                // opens it with any map app; with none installed the tap is ignored. For example,
                // latitude 48.1 and longitude 11.5 give geo:48.1,11.5?q=48.1,11.5.
                String uri = "geo:" + album.location.latitude + "," + album.location.longitude + "?q=" + album.location.latitude + "," + album.location.longitude;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case 3:
                // Action 3 opens the album's contributors list.
                Navigate.from(activity)
                        .to(RouterConstants.PATH_ALBUMCONTRIBUTORS(tap.getData().id))
                        .go()
                ;
                break;
        }
    }

    /**
     * Opens a user's photos from a carousel card. When a photo was tapped, tappedPath adds it and
     * the card's ids to the path, the grid is ceased, and the list is scrolled to that photo as a
     * slideshow on tablets. The card's photos are ordered by the card's id list and passed as
     * bootstrap data.
     */
    @Subscribe
    public void onTapUserInCarousel(OnTapUserInCarousel cardTap) {
        final String userId = normalizeUserId(cardTap.getUserId());
        String path = RouterConstants.PATH_USERPHOTOS(userId);

        if (cardTap.tappedPhotoId != null) {
            path = tappedPath(path, cardTap.tappedPhotoId, cardTap.cardPhotoIds);
        }

        Navigate.from(activity)
                .to(path)
                .add(cardTap.getUser())
                .bootstrap(Tools.orderByTappedPhotoIds(cardTap.getPhotos(), cardTap.cardPhotoIds))
                .transitions(cardTap.transitions)
                .when(new Navigate.Condition(cardTap.tappedPhotoId != null) {
                    @Override
                    public void then(Bundle bundle) {
                        GridDecorator.cease(bundle);
                        ScrollToIdDecorator.apply(bundle, cardTap.tappedPhotoId);
                    }
                })
                .slideshow(cardTap.tappedPhotoId != null && deviceInfo.isTablet)
                .withBackNavigation(cardTap.hasBackNavigation)
                .go()
        ;
    }

    /**
     * Dispatches menu actions: fixed screens, block and unblock confirmation, share choosers, and
     * market shortcuts. The whole switch sits inside a Throwable catch, and several cases add
     * their own, so a failing item does nothing and logs nothing.
     */
    @Subscribe
    public void onTapMenuItem(final OnTapMenuItem menuItemTap) {
        try {
            switch (menuItemTap.action) {
                case 1:
                    //User liked photos
                    Navigate.from(activity)
                            .to("user/me/likedPhotos")
                            .go()
                    ;
                    break;
                case 2:
                    //User favorite albums
                    Navigate.from(activity)
                            .to("favoriteAlbums")
                            .go()
                    ;
                    break;
                case 3:
                    // Blocking needs the UserAction subtype with a User in data. Title and message
                    // depend on whether that user is already blocked, so one dialog serves both
                    // block and unblock.
                    final OnTapMenuItem.UserAction blockUser = (OnTapMenuItem.UserAction) menuItemTap;
                    final User user1 = (User)blockUser.data;

                    Resources resources = App.the().getResources();

                    String title = !user1.blocked ? resources.getString(R.string.block_user) : resources.getString(R.string.unblock_user);
                    String message = !user1.blocked ? resources.getString(R.string.block_user_dialog_block_msg) : resources.getString(R.string.block_user_dialog_unblock_msg);
                    DialogUtil.getAlertDialogBuilder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(resources.getString(R.string.block_user_dialog_positive), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming reposts a UserAction with action 7 on the
                                    // activity's bus, carrying the same context, target, target
                                    // value and user. The actual block or unblock is left to
                                    // whichever subscriber handles 7.
                                    BusService.get(activity).post(new OnTapMenuItem.UserAction(menuItemTap.getContext(), blockUser.t, blockUser.targetValue, user1, 7));

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(resources.getString(R.string.block_user_dialog_negative), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case 4:
                    //Share user intent
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Each share case builds an ACTION_SEND intent through ShareIntent, wraps it
                    // in a chooser, and hands both to Tools.testIntent before starting. The album
                    // and lightbox shares return early when their data is null.
                    User u = (User)menuItemTap.extraData;
                    share = ShareIntent.shareUser(App.the(), share, u);

                    Intent chooser = Intent.createChooser(share, App.the().getResources().getString(R.string.action_share));
                    activity.startActivity(Tools.testIntent(chooser, share));
                    break;
                case 5:
                    //User settings
                    Navigate.from(activity)
                            .to("settings")
                            .go()
                    ;
                    break;
                case 6:
                    //User suggested
                    Navigate.from(activity)
                            .to("suggested")
                            .go()
                    ;
                    break;
                case 10:
                    //venue on foursquare
                    try {
                        final Album album = (Album) menuItemTap.extraData;
                        // Opens the venue page for the album's venue service id with ACTION_VIEW.
                        // A missing location or venue, or the lack of a viewer, throws and is
                        // ignored.
                        final String primaryUrl = String.format("http://foursquare.com/venue/%s?ref=YOUR_FOURSQUARE_CLIENT_ID", album.location.venueService.id);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(primaryUrl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    //Album share
                    Intent share1 = new Intent(Intent.ACTION_SEND);
                    Album a = (Album)menuItemTap.extraData;

                    if(a==null)return;

                    share1 = ShareIntent.shareAlbum(App.the(), share1, a);

                    Intent chooser11 = Intent.createChooser(share1, App.the().getResources().getString(R.string.action_share));
                    activity.startActivity(Tools.testIntent(chooser11, share1));
                    break;
                case 23:
                    //mission share
                    Intent shareMission = new Intent(Intent.ACTION_SEND);
                    Mission mission = (Mission) menuItemTap.extraData;

                    shareMission = ShareIntent.shareMission(shareMission, mission);

                    Intent chooserMission = Intent.createChooser(shareMission, App.the().getResources().getString(R.string.action_share));
                    activity.startActivity(Tools.testIntent(chooserMission, shareMission));
                    break;
                case 24:
                    //blog post
                    final String shareBlogPost = "https://www.snapfolio.example/blog/"+menuItemTap.extraData.toString();

                    String shareTitle2 = activity.getResources().getString(R.string.action_share);
                    Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                    shareIntent2.setType("text/plain");
                    shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    shareIntent2.putExtra(Intent.EXTRA_SUBJECT, shareTitle2);
                    shareIntent2.putExtra(Intent.EXTRA_TEXT, shareBlogPost);

                    Intent chooser2 = Intent.createChooser(shareIntent2, shareTitle2);
                    activity.startActivity(Tools.testIntent(chooser2, shareIntent2));
                    break;
                case 25:
                    //lightbox share
                    Intent intent12 = new Intent(Intent.ACTION_SEND);
                    Lightbox l = (Lightbox)menuItemTap.extraData;

                    if(l==null)return;

                    intent12 = ShareIntent.shareCollection(intent12, l);

                    Intent chooser12 = Intent.createChooser(intent12, App.the().getResources().getString(R.string.action_share));
                    activity.startActivity(Tools.testIntent(chooser12, intent12));
                    break;
                case 15:
                    //GOTO Payout
                    try {
                        Navigate.from(activity)
                                .to("market/sell/payout")
                                .go();
                    } catch (Exception e) {
                    }
                    break;
                case 16:
                    //GOTO FAQ
                    try {
                        Navigate.from(activity)
                                .to("market/sell/faq")
                                .go();
                    } catch (Exception e) {
                    }
                    break;
                case 17:
                    //Support feedback
                    try {
                        // Opens the feedback form with a fixed subject line; failures are ignored.
                        MainSettingsDecorator.showSendFeedback(activity, "Support on Snapfolio for Market");
                    } catch (Exception e) {}
                    break;
                case 18:
                    //TOS
                    try {
                        // The terms page opens externally in a new task; failures are ignored.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.TOS_PATH()));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent1);
                    } catch (Exception e) {}
                    break;
                case 19:
                    //EDIT_RELEASE
                    try {
                        // Release editing expects a Photo in extraData and opens its release edit
                        // route without a transition.
                        final Photo edit = (Photo) menuItemTap.extraData;
                        Navigate.from(activity)
                                .to(RouterConstants.PATH_PHOTO_RELEASES_EDIT(edit.id))
                                .noTransition()
                                .go()
                        ;
                    } catch (Exception e) {
                    }
                    break;
                case 20:
                    //REMOVE_FROM_MARKET
                    try {
                        final Photo removeFromMarket = (Photo) menuItemTap.extraData;
                        // Premium market photos are not removed. The user only sees an explanatory
                        // dialog with an OK button that dismisses it.
                        if (MarketStatus.isPremium(removeFromMarket)) {
                            DialogUtil.getAlertDialogBuilder(activity)
                                    .setMessage(App.the().getResources().getString(R.string.dialog_remove_premium))
                                    .setPositiveButton(App.the().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show()
                            ;
                        } else {
                            //when shown over the photo market screen, remove through the activity below and close this one
                            BaseActivity activity = null;

                            // Inside this branch a local BaseActivity shadows the field, so
                            // SubNav.this.activity refers to the current screen. When the current
                            // MainActivity was opened as photo_market, removal runs on the last
                            // presenter's activity; otherwise it runs on the current activity.
                            try {
                                Bundle extras = ((MainActivity)SubNav.this.activity).getExtras();
                                if ("photo_market".equals(extras.getString("NavIntent.key.typeString")))
                                    activity = (BaseActivity) Tools.findLastPresenter(SubNav.this.activity).activity();
                            } catch (Throwable t) { }

                            if (activity != null) {
                                removeFromMarket(activity, removeFromMarket);

                                // The photo market screen closes once the removal request has been
                                // handed to the activity below it.
                                SubNav.this.activity.finish();
                            } else {
                                removeFromMarket((BaseActivity)SubNav.this.activity, removeFromMarket);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 21:
                case 22:
                    //market seller dashboard tutorial
                    try {
                        // Action 22 opens the dashboard tutorial with setAuto(true), and action 21
                        // opens it with false; both have no transition.
                        Navigate.from(activity)
                                .to("market/sell/dashboard/tutorial")
                                .setAuto(menuItemTap.action == 22)
                                .noTransition()
                                .go();
                    } catch (Exception e) {
                    }
                    break;
                case 26:
                    //market keyword backlog
                    try {
                        Navigate.from(activity)
                                .to("market/keywordbacklog")
                                .go()
                        ;
                    } catch (Exception e) {
                    }
                    break;
            }
        } catch (final Throwable t) { }
    }

    /**
     * Action 2 starts the camera with a new MarketFab as extra data. Action 3 opens market
     * submission with skippable=false.
     */
    @Subscribe
    public void onTapMarketDetails(OnTap.MarketDetails tap) {
        switch (tap.action) {
            case 2:
                OttoFloatingActionButton.launchCamera(tap.view, (BaseActivity) activity, new MarketFab());
                break;
            case 3:
                Navigate.from(activity)
                        .to("market/submit?skippable=false")
                        .go()
                ;
                break;
        }
    }

    /**
     * Opens the photo picker for a camera button tap through RunnableAfterResume, whose
     * runOnResume is handed the activity. The tap event is held only weakly, so if nothing else
     * still references it, the picker does not open.
     */
    static class CameraFABRunnable extends RunnableAfterResume {
        WeakReference<OttoFloatingActionButton.OnTapEvent> _onTapEvent;

        public CameraFABRunnable(BaseActivity activity, OttoFloatingActionButton.OnTapEvent onTapEvent) {
            super(activity);
            _onTapEvent = new WeakReference<>(onTapEvent);
        }

        @Override
        public void runOnResume(BaseActivity activity) {
            final OttoFloatingActionButton.OnTapEvent tap = _onTapEvent.get();
            // A cleared reference means there is no tap left to act on.
            if (tap == null) return;
            // The picker route always uses the event's own request code.
            Navigate.Builder builder = Navigate
                    .from(activity)
                    .to("photopicker/multi")
                    .requestCode(tap.requestCode);
            // Request code 3 marks a profile picture. onTapPhotoPopup uses the same 3 for profile
            // photos, so both paths must agree on it.
            final boolean isProfilePic = tap.requestCode == 3;
            // The tap position, extra data, profile flag and transition class configure the picker
            // before go() runs.
            builder.photopicker(tap.x, tap.y, tap.extraData, isProfilePic, tap.transitionClass);
            builder.go();
        }
    }

    /**
     * The runnable receives this activity, which must be a BaseActivity or the cast throws.
     */
    @Subscribe
    public void onCameraFAB(OttoFloatingActionButton.OnTapEvent tap) {
        new CameraFABRunnable((BaseActivity) activity, tap)
                .run();
    }

    /**
     * Posts a RemoveFromMarketMaybe event for the photo on the app-wide bus, through a
     * RunnableAfterResume bound to the given activity. The removal itself is left to whichever
     * subscriber takes that event.
     */
    static void removeFromMarket(final BaseActivity activity, final Photo photo){
        new RunnableAfterResume(activity) {
            @Override
            public void runOnResume(BaseActivity activity) {
                App.the().getGlobalBus().post(new RemoveFromMarketMaybe(photo));
            }
        }.run();
    }

    /**
     * Same pattern as removeFromMarket, but posts CantGetReleasesMaybe for the photo.
     */
    static void cantGetReleases(final BaseActivity activity, final Photo photo){
        new RunnableAfterResume(activity) {
            @Override
            public void runOnResume(BaseActivity activity) {
                App.the().getGlobalBus().post(new CantGetReleasesMaybe(photo));
            }
        }.run();
    }

    /**
     * Empty-state buttons. Type 0 opens suggested users, 1 opens the camera with no extra data, 2
     * opens the album route for a fixed id, and 3 opens the market learn-how page.
     */
    @Subscribe
    public void onEmptyStateTap(OnTap.EmptyState tap) {
        switch (tap.type) {
            case 0: //suggested users
                Navigate.from(activity)
                        .to("suggested")
                        .go()
                ;
                break;
            case 1: //camera
                OttoFloatingActionButton.launchCamera(tap.view, (BaseActivity) activity, null);
                break;
            case 2:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_ALBUMPHOTOS("12853871"))
                        .go()
                ;
                break;
            case 3:
                Navigate.from(activity)
                        .to("market/info/learn_how")
                        .go()
                ;
                break;
        }
    }

    /**
     * Forwards a NavigationTap event's target straight to the router, with no extra options.
     */
    @Subscribe
    public void onNavigationTapEvent(NavigationTap.Event event) {
        Navigate.from(activity)
                .to(event.target)
                .go()
        ;
    }

    /**
     * Market entry steps. Action 0 opens the native form with the source, and 1 opens the same
     * form with finish=true under request code 43420. Actions 2 to 4 restart at home with fresh(),
     * and 6 does the same while queuing two routes to open. Action 5 finishes with RESULT_OK, and
     * 7 finishes without setting a result.
     */
    @Subscribe
    public void onEnterMarketEvent(OnTap.EnterMarket tap) {
        switch (tap.action) {
            case 0:
                Navigate.from(activity)
                        .to("market/native/form?source=" + tap.source)
                        .go()
                ;
                break;
            case 1:
                Navigate.from(activity)
                        .requestCode(43420)
                        .to("market/native/form?finish=true&source=" + tap.source)
                        .go()
                ;
                break;
            case 2:
            case 3:
            case 4:
                Navigate.from(activity)
                        .to("home")
                        .fresh()
                        .go()
                ;
                break;
            case 5:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case 6:
                // A mutable, ordered list: openOnEnter receives the seller dashboard first and
                // submission second.
                ArrayList<String> open = new ArrayList<>(Arrays.asList("market/sell/dashboard", "market/submit"));
                Navigate.from(activity)
                        .to("home")
                        .openOnEnter(open)
                        .fresh()
                        .go()
                ;
                break;
            case 7:
                activity.finish();
                break;
        }
    }

    /**
     * Convenience overload that opens the profile without back navigation.
     */
    private void navigateToUser(Object object, HashSet<androidx.core.util.Pair<View, String>> transitions) {
        navigateToUser(object, transitions, false);
    }

    /**
     * Accepts a User, a Photo (using its owner) or a plain id String; any other type, or an empty
     * id, opens nothing. The id goes through normalizeUserId, and the User object is attached to
     * the route when known.
     */
    private void navigateToUser(Object object, HashSet<androidx.core.util.Pair<View, String>> transitions, boolean hasBackNavigation) {
        User user = null;
        String id = null;
        if (object instanceof User) {
            user = (User)object;
            id = user.id;
        } else
        if (object instanceof Photo) {
            user = ((Photo)object).user;
            id = user.id;
        } else
        if (object instanceof String) {
            id = (String)object;
        }
        if(TextUtils.isEmpty(id))return;
        Navigate.from(activity)
                .to( RouterConstants.PATH_USERPHOTOS(normalizeUserId(id)) )
                .add(user)
                .withBackNavigation(hasBackNavigation)
                .transitions(transitions)
                .go()
        ;
    }

    /**
     * A link that yields a blog slug opens the native blog screen, unless its text contains
     * fallback=1, which forces the handling below. Otherwise, actions 1 to 3 route the LinkData
     * inside the app. Action 4 loads it, with the in-app flag, into the tapped WebView, and 5
     * opens it externally, ignoring any failure.
     */
    @Subscribe
    public void onTapBrowserLink(OnTap.BrowserLink browserTap) {
        final String blogSlug = XNativeBlogKt.blogLinkToSlug(browserTap.getData().data.toString());

        if (!TextUtils.isEmpty(blogSlug) && !browserTap.getData().data.toString().contains("fallback=1")) {
            Navigate.from(activity)
                    .to(RouterConstants.PATH_NATIVE_BLOG(blogSlug))
                    .go()
                    ;
            return;
        }

        Intent intent;
        switch (browserTap.action) {
            case 1:
            case 2:
            case 3:
                Navigate.from(activity)
                        .to(browserTap.getData())
                        .go()
                ;
                break;
            case 4:
                // The tapped view must be a WebView for this action.
                String link = SubNavBaseKt.setInAppFlag(browserTap.getData().data.toString(), true);
                ((WebView)browserTap.view).loadUrl(link);
                break;
            case 5:
                intent = new Intent(Intent.ACTION_VIEW, browserTap.getData().data);
                try {
                    browserTap.view.getContext().startActivity(intent);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Action 1 opens the feed item's album and 3 opens its photo group. Both carry the item and
     * bootstrap data; when a photo was tapped, the grid is ceased, the list scrolled to it, and
     * tablets get a slideshow. Action 2 shows album options and 4 opens the item's user.
     */
    @Subscribe
    public void onTapFeedItem(final OnTap.FeedItem feedItemTap) {
        switch (feedItemTap.action) {
            case 1:
                final FeedItem feedItem = feedItemTap.getData();
                // The album is read from the feed item and must be present, because its id builds
                // the route.
                final Album album = feedItemTap.getData().album;
                final String albumPath = RouterConstants.PATH_ALBUMPHOTOS(album.id);

                Navigate.from(activity)
                        .to(albumPath)
                        .add(feedItem)
                        .add(album)
                        .bootstrap(feedItemTap.getBootstrap())
                        .transitions(feedItemTap.transitions)
                        .when(new Navigate.Condition(feedItemTap.tappedPhotoId != null) {
                            @Override
                            public void then(Bundle bundle) {
                                GridDecorator.cease(bundle);
                                ScrollToIdDecorator.apply(bundle, feedItemTap.tappedPhotoId);
                            }
                        })
                        .slideshow(feedItemTap.tappedPhotoId != null && deviceInfo.isTablet)
                        .go()
                ;
                break;
            case 2:
                AlbumOptions.show(feedItemTap.getData().album, feedItemTap.view);
                break;
            case 3:
                FeedItem data = feedItemTap.getData();
                // For feed item f1 with photo ids x and y, this is PATH_PHOTOS(f1, "x,y"), the
                // same shape that home elements build.
                String path = RouterConstants.PATH_PHOTOS(data.id, TextUtils.join(",", data.photoGroup.photoIds));

                Navigate.from(activity)
                        .to(path)
                        .add(data)
                        .bootstrap(feedItemTap.getBootstrap())
                        .transitions(feedItemTap.transitions)
                        .when(new Navigate.Condition(feedItemTap.tappedPhotoId != null) {
                            @Override
                            public void then(Bundle bundle) {
                                GridDecorator.cease(bundle);
                                ScrollToIdDecorator.apply(bundle, feedItemTap.tappedPhotoId);
                            }
                        })
                        .slideshow(feedItemTap.tappedPhotoId != null && deviceInfo.isTablet)
                        .go()
                ;
                break;
            case 4:
                navigateToUser(feedItemTap.user, feedItemTap.transitions);
                break;
        }
    }

    /**
     * Actions 1 and 3 open the find-friends route for two networks by name. Action 5 sends an
     * invite mail through a chooser.
     */
    @Subscribe
    public void onFindFriends(OnTap.FindFriends tap) {
        switch (tap.action) {
            case 1:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_FINDFRIENDS("facebook"))
                        .go()
                ;
                break;
            case 3:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_FINDFRIENDS("twitter"))
                        .go()
                ;
                break;
            case 5:
                Intent mailer = new Intent(Intent.ACTION_SEND);
                mailer.setType("plain/text");
                mailer.putExtra(Intent.EXTRA_SUBJECT, App.the().getString(R.string.invite_friends_app_mail_subject));

                String email_subject = App.the().getResources().getString(R.string.invite_friends_app_mail);

                // The signed-in user's id is formatted into the invite text, so an account must
                // exist when this runs.
                mailer.putExtra(Intent.EXTRA_TEXT, String.format(email_subject, App.the().account().user.id));

                Intent mailerChooser = Intent.createChooser(mailer, App.the().getString(R.string.send_email));
                activity.startActivity(Tools.testIntent(mailerChooser, mailer));
                break;
        }
    }

    /**
     * Only action 1 is handled. It shares the post URL, passed through setInAppFlag with false, as
     * plain text through a chooser in a new task.
     */
    @Subscribe
    public void onTapBlogPost(OnTap.BlogPost tap) {
        switch (tap.action) {
            case 1:
                final String postUrl = SubNavBaseKt.setInAppFlag(tap.getData(), false);

                String shareTitle = activity.getResources().getString(R.string.action_share);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, postUrl);

                Intent chooser = Intent.createChooser(shareIntent, shareTitle);
                activity.startActivity(Tools.testIntent(chooser, shareIntent));
                break;
        }
    }

    /**
     * Starts photo processing for a choice made in a picker popup, forwarding any
     * Navigate.KEY_EXTRA_DATA value from the current intent. Type 10 starts the multi-photo flow,
     * and Integer.MIN_VALUE is ignored. Type 6 may be debounced. Suggested taps are converted to
     * type 7.
     */
    @Subscribe
    public void onTapPhotoPopup(OnTap.PhotoPopup tap) {
        Serializable data;
        try {
            // Any failure reading the extra leaves data null, and processing continues without it.
            data = activity.getIntent().getSerializableExtra("Navigate.KEY_EXTRA_DATA");
        } catch (Throwable t) {
            data = null;
        }
        int requestCode;
        Intent intent;

        if(tap.type == 10){
            // The multi-photo flow uses only the context, data and photo list, and always request
            // code 66.
            intent = PhotoProcessStart.Companion.getMultiPhoto(tap.context, data, tap.photoList);
            requestCode = 66;
            activity.startActivityForResult(intent, requestCode);
            return;
        }

        if(tap.type==Integer.MIN_VALUE)return;

        // When Debounce.d reports true for ColorKitActivity's key with a 10000 ms window, the type
        // 6 tap is dropped.
        if(tap.type == 6 && Debounce.d(ColorKitActivity.DEBOUNCE_KEY, 10000L)){
            return;
        }

        int type = tap.isSuggested?7: tap.type;


        intent = PhotoProcessStart.Companion.getPhoto(activity, tap.trackPageName, type,  data, tap.file, tap.isProfile, tap.isMultiPicker);
        // Profile picks use request code 3 and every other pick uses 66, matching the multi-photo
        // branch above.
        requestCode = tap.isProfile ? 3 : 66;

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only action 2 on the sell-photo snackbar opens seller start.
     */
    @Subscribe
    public void onTapSnackBarMarket(OnTap.SellPhotoSnackbar tap) {
        if(2==tap.action){
            Navigate.from(activity).to("market/sell/start").go();
        }
    }

    /**
     * Collapses the view with animation when it is an AppBarLayout. It then scrolls the
     * RecyclerView in tap.t to the first item after any header rows.
     */
    @Subscribe
    public void onTapSeePhotos(final OnTap.SeePhotos tap){
        final View v = tap.view;

        if(v instanceof AppBarLayout){
            ((AppBarLayout) v).setExpanded(false, true);
        }
        int scrollTo = 0;

        RecyclerView.Adapter adapterFromTap = tap.t.getAdapter();
        if(adapterFromTap instanceof WrapAdapter){
            // A WrapAdapter with 2 headers gives position 2; any other adapter scrolls to 0.
            scrollTo = ((WrapAdapter) adapterFromTap).getHeaderCount();
        }

        // Plain LinearLayoutManagers jump with zero offset, so the item sits at the top.
        // Fixed.GridLayoutManager is excluded and, like any other manager, scrolls smoothly.
        if(tap.t.getLayoutManager() instanceof LinearLayoutManager && !(tap.t.getLayoutManager() instanceof Fixed.GridLayoutManager)){
            ((LinearLayoutManager)tap.t.getLayoutManager()).scrollToPositionWithOffset(scrollTo, 0);
        }else {
            tap.t.smoothScrollToPosition(scrollTo);
        }
    }

    /**
     * Maps settings rows 0 to 5, 8 and 9 to their screens. Only the profile row, 0, carries the
     * tap's transitions and transition handler; other values do nothing.
     */
    @Subscribe
    public void onTapSettings(OnTap.Settings tap){
        switch(tap.action){
            case 0:
                Navigate.from(activity).to("settings/profile").transitions(tap.transitions).transitionHandler(tap.transitionClass).go();
                break;
            case 1:
                Navigate.from(activity).to("settings/sharing").go();
                break;
            case 2:
                Navigate.from(activity).to("settings/notifications").go();
                break;
            case 3:
                Navigate.from(activity).to("settings/contentType").go();
                break;
            case 4:
                Navigate.from(activity).to("settings/credentials").go();
                break;
            case 5:
                Navigate.from(activity).to("settings/about").go();
                break;
            case 8:
                Navigate.from(activity).to("settings/libraries").go();
                break;
            case 9:
                Navigate.from(activity).to("credits").go();
                break;

        }
    }

    /**
     * Action 0 opens the native market inbox under request code 62540. Action 1 opens the seller
     * email change screen with Slide2Transition under request code 3321.
     */
    @Subscribe
    public void onVerifyEmail(OnTap.SellerEmail tap) {
        switch(tap.action) {
            case 0:
                Navigate.from(activity)
                        .requestCode(62540)
                        .to("market/native/inbox")
                        .go();
                break;
            case 1:
                Navigate.from(activity)
                        .transitionHandler(Slide2Transition.class)
                        .requestCode(3321)
                        .to("market/native/changeSellerEmail")
                        .go()
                ;
                break;
        }
    }

    /**
     * Actions 0, 1 and 9 open a share sheet for the release link, and 2, 3, 4 and 6 edit the
     * market item through MarketItemDecorator. Action 7 views the release URL, and 5 and 8 open
     * the releases tutorial, 8 in auto mode. All failures are swallowed.
     */
    @Subscribe
    public void onTapRelease(final OnTap.Release tap){
        try{
            switch(tap.action){
                case 0:
                case 1:
                case 9:
                    // The sheet always starts with a copy-link entry. Model releases add its-me
                    // and my-child sign entries, and property releases add a mine entry. Action 9
                    // suppresses the sign entries, leaving copy link alone.
                    final boolean hideReleaseOptions = 9==tap.action;
                    final ArrayList<Intent> intentsListExtras = new ArrayList<>(3);
                    final Release release = tap.getData();
                    // Entries are Intents that carry Navigate.KEY_* extras. The copy-link entry
                    // targets CopyToClipboardActivity with the link as data; the sign entries have
                    // no target and carry a route in NavIntent.key.path.
                    Intent i = new Intent(activity, CopyToClipboardActivity.class);
                    intentsListExtras.add(i);
                    i.putExtra("Navigate.KEY_NAME", activity.getString(R.string.copy_link));
                    i.putExtra("Navigate.KEY_VC_ICON", R.drawable.vc_icon_content_copy);
                    i.setData(Uri.parse(ModelUtils.releaseLink(tap.photoId, tap.getData())));
                    i.putExtra("Navigate.KEY_TRACK_METHOD", "copy_link");

                    if("MODEL".equals(release.releaseType)&&!hideReleaseOptions){
                        i = new Intent();
                        intentsListExtras.add(i);
                        // For release r1 this is the sign-release route for r1 with
                        // ?modelIdentity=SELF; the child entry uses MY_KID instead.
                        i.putExtra("NavIntent.key.path", RouterConstants.PATH_SIGN_RELEASE(release.id)+"?modelIdentity=SELF");
                        i.putExtra("Navigate.KEY_NAME", activity.getString(R.string.model_release_request_its_me));
                        i.putExtra("Navigate.KEY_VC_ICON", R.drawable.vc_icon_me);
                        i.putExtra("Navigate.KEY_TRACK_METHOD", "self");

                        i = new Intent();
                        intentsListExtras.add(i);
                        i.putExtra("NavIntent.key.path", RouterConstants.PATH_SIGN_RELEASE(release.id)+"?modelIdentity=MY_KID");
                        i.putExtra("Navigate.KEY_NAME", activity.getString(R.string.model_release_request_its_my_child));
                        i.putExtra("Navigate.KEY_VC_ICON", R.drawable.vc_icon_child);
                        i.putExtra("Navigate.KEY_TRACK_METHOD", "my_kid");
                    }
                    if("PROPERTY".equals(release.releaseType)&&!hideReleaseOptions){
                        i = new Intent();
                        intentsListExtras.add(i);
                        i.putExtra("NavIntent.key.path", RouterConstants.PATH_SIGN_RELEASE(release.id)+"?modelIdentity=MINE");
                        i.putExtra("Navigate.KEY_NAME", activity.getString(R.string.model_release_request_its_mine));
                        i.putExtra("Navigate.KEY_VC_ICON", R.drawable.vc_icon_me);
                        i.putExtra("Navigate.KEY_TRACK_METHOD", "mine");
                    }

                    // The route includes the lowercased release type and the tap's origin, so type
                    // MODEL becomes releaseType=model. Priority and blacklist come from
                    // BottomSheetShareDecorator, and the route is opened under request code 21.
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_PHOTO_RELEASES_SHARE(tap.photoId, release.id)+
                                    "?releaseType="+release.releaseType.toLowerCase() +
                                    "&origin="+tap.origin())
                            .addUrl(ModelUtils.releaseLink(tap.photoId, tap.getData()))
                            .setPriorityList(BottomSheetShareDecorator.getPriorityList())
                            .setBlacklist(BottomSheetShareDecorator.getBlackList())
                            .setInitialIntent(intentsListExtras)
                            .noTransition()
                            .requestCode(21)
                            .go()
                    ;
                    break;
                case 2:
                    // Each edit action gets the decorator through
                    // MarketItemDecorator.obtainInstance for this activity, then removes this
                    // release, adds a MODEL or PROPERTY release, or saves.
                    MarketItemDecorator.obtainInstance(activity).removeRelease(tap.getData().id);
                    break;
                case 3:
                    MarketItemDecorator.obtainInstance(activity).addRelease("MODEL");
                    break;
                case 4:
                    MarketItemDecorator.obtainInstance(activity).save();
                    break;
                case 6:
                    MarketItemDecorator.obtainInstance(activity).addRelease("PROPERTY");
                    break;
                case 7:
                    Release data = tap.getData();
                    // Opens the release URL with ACTION_VIEW; a missing viewer or a null URL is
                    // swallowed by the outer catch.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.releaseUrl)));
                    break;
                case 5:
                case 8:
                    Navigate.from(activity)
                            .to("market/sell/releases/tutorial")
                            .setAuto(tap.action == 8)
                            .noTransition()
                            .go();
                    break;
            }
        }catch(final Throwable t){
        }
    }

    /**
     * Action 2 shows item options and 0 posts the cant-get-releases request for the photo. Action
     * 1 opens the photo's releases, 5 goes to the path MarketStatus.info gives for the item, 3
     * explains rejection and 4 opens the photo's market info. Failures are swallowed.
     */
    @Subscribe
    public void onMarketItemTap(OnTap.MarketItem tap) {
        try {
            switch(tap.action) {
                case 2:
                    MarketItemOptions.show(tap.view, tap.getData());
                    break;
                case 0:
                    cantGetReleases((BaseActivity)activity, tap.getData());
                    break;
                case 1:
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_PHOTO_RELEASES((tap.getData().id)))
                            .noTransition()
                            .go();
                    break;
                case 5:
                    // MarketStatus.info chooses the destination path from the item's market state.
                    MarketStatus.Info info = MarketStatus.info(tap.getData());
                    Navigate.from(activity)
                            .to(info.path)
                            .go()
                    ;
                    break;
                case 3:
                    Navigate.from(activity)
                            .to("market/info/rejected")
                            .go()
                    ;
                    break;
                case 4:
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_PHOTO_MARKET_INFO(((Photo)tap.getData()).id))
                            .go()
                    ;
                    break;
            }
        } catch (final Throwable t) { }
    }

    /**
     * Upload flow steps. Actions 3 and 14 open tagging, and 1 opens tag creation. Actions 5 and 12
     * open the location screen. Actions 2 and 17 leave the flow once the upload is done.
     */
    @Subscribe
    public void onUploadTap(OnTap.Upload tap) {
        switch (tap.action) {
            case 3:
                // While a photo is being edited, action 3 only closes the screen.
                if(tap.isPhotoEdit){
                    activity.finish();
                    return;
                }
                Navigate.from(activity)
                        .to(RouterConstants.PATH_UPLOAD_TAG(tap.uploadId) )
                        .go()
                ;
                break;
            case 1:
                Navigate.from(activity)
                        .to(RouterConstants.PATH_UPLOAD_TAG_CREATE(tap.uploadId))
                        .go()
                ;
                break;
            case 2:
            case 17:
                // Editing just closes the screen. Without a mission, the app restarts fresh at the
                // delegate's post-upload screen. With one, it restarts at missions and opens
                // mission/ plus the id on entry, so id m7 gives mission/m7.
                if (tap.isPhotoEdit) {
                    activity.finish();
                } else if (TextUtils.isEmpty(tap.missionId)) {
                    String path = com.obvitro.base.App.delegate().getPost_upload_screen();

                    Navigate.from(activity)
                            .fresh()
                            ._to(path)
                            .go()
                    ;
                } else {
                    ArrayList<String> open = new ArrayList<>();
                    open.add("mission/"+tap.missionId);

                    Navigate.from(activity)
                            .fresh()
                            ._to("missions")
                            .openOnEnter(open)
                            .go()
                    ;
                }

                break;
            case 5:
            case 12:
                // The location route is posted to the UI thread rather than opened inline. The
                // edit-location route is used while editing, otherwise the upload-location route.
                Threading.UI.post(() -> {
                    boolean prefill = tap.action == 12;
                    String path = tap.isPhotoEdit?
                            RouterConstants.PATH_PHOTO_EDIT_LOCATION(tap.uploadId):
                            RouterConstants.PATH_UPLOAD_LOCATION(tap.uploadId);
                    // Action 12 adds prefill=true and first asks UDraftGroup to try auto-tagging
                    // the location for this upload and draft group.
                    if(prefill) {
                        path = path + "?prefill=true";
                        UDraftGroup.Companion.tryAutoTagLocation(tap.uploadId, tap.draftGroupId);
                    }

                    Navigate.from(activity)
                            .to(path)
                            .go()
                    ;
                });
                break;
            case 14:
                // While editing, the photo-edit tag route opens and the handler returns; otherwise
                // the upload tag route opens.
                if(tap.isPhotoEdit){
                    Navigate.from(activity)
                            .to(RouterConstants.PATH_PHOTO_EDIT_TAG(tap.uploadId))
                            .go()
                    ;
                    return;
                }
                Navigate.from(activity)
                        .to(RouterConstants.PATH_UPLOAD_TAG(tap.uploadId))
                        .go()
                ;
                break;
        }
    }

    /**
     * Opens FullscreenActivity from the tapped view with the cached URL and the photo. The tap's
     * pointF is passed as the real image size, and the view's window position supplies only the
     * vertical offset.
     */
    private void eyezoom(final OnTapPhoto.Fullscreen fullscreenTap) {
        final Intent intent = FullscreenActivity.launchIntent(activity, fullscreenTap.cachedUrl, fullscreenTap.getData());
        final View tappedView = fullscreenTap.view;

        final PointF realSize = fullscreenTap.pointF;
        final PointF offsets = new PointF();
        int[] location = new int[2];

        // getLocationInWindow fills the array with the view's x and y in window coordinates, and
        // only y is kept. A view at (20, 300) gives offsets (0, 300).
        tappedView.getLocationInWindow(location);
        offsets.y = location[1];
        FullscreenActivity.startFromView(activity, tappedView, intent, realSize, offsets, false);
    }

    /**
     * True only when the tapped holder's item view sits directly in a RecyclerView whose presenter
     * has a BootstrapDecorator reporting bootstrapped. A missing parent, presenter or decorator
     * yields false, so onTapPhoto keeps handling the tap.
     */
    public static boolean isBootstrapPhoto(final OnTapPhoto tap){
        try {
            final ViewParent parent = tap.holder.itemView.getParent();
            if (parent instanceof RecyclerView) {
                final RecyclerView parentRecycler = (RecyclerView)parent;

                BootstrapDecorator decorator = (BootstrapDecorator) Tools.findPresenter(parentRecycler.getContext()).
                        getDecorators().
                        getFirstDecoratorOfType(BootstrapDecorator.class)
                ;

                return decorator.isBootstrapped();
            }
        }catch (Throwable t){}

        return false;
    }

    public static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Routes a Linkify entity; this method is also a bus subscriber. Type 0 opens a mail chooser
     * and types 3 to 6 open album routes tagged tag, venue, city or country. Types 1 and 7 open
     * the user's photos, and 2 handles a link.
     */
    @Subscribe
    public void handleBubbleEntity(Linkify.Entity entity) {
        boolean isNativeBlog = false;
        try {
            // Computed before the entity check; only app-content links in type 2 use it, for back
            // navigation.
            isNativeBlog = "native_blog".equals(Tools.findPresenter(activity).getArguments().getString("NavIntent.key.typeString"));
        } catch (Throwable t) {}

        // An entity with a null, empty or whitespace-only id is dropped.
        if(entity==null || entity.id == null || TextUtils.isEmpty(entity.id.trim()))return;
        String path = null;
        String albumType = null;

        switch (entity.type) {
            case 0:
                Intent mailer = new Intent(Intent.ACTION_SEND);
                mailer.setType("plain/text");
                // The entity id becomes the only recipient of the mail.
                mailer.putExtra(Intent.EXTRA_EMAIL, new String[] { entity.id });
                Intent mailerChooser = Intent.createChooser(mailer, App.the().getString(R.string.send_email));
                activity.startActivity(Tools.testIntent(mailerChooser, mailer));

                return;
            case 3:
                albumType = "tag";
                path = RouterConstants.PATH_ALBUMPHOTOS(entity.id);
                break;
            case 4:
                albumType = "venue";
                path = RouterConstants.PATH_ALBUMPHOTOS(entity.id);
                break;
            case 5:
                albumType = "city";
                path = RouterConstants.PATH_ALBUMPHOTOS(entity.id);
                break;
            case 6:
                albumType = "country";
                path = RouterConstants.PATH_ALBUMPHOTOS(entity.id);
                break;
            case 1:
            case 7:
                path = RouterConstants.PATH_USERPHOTOS(normalizeUserId(entity.id));
                break;
            case 2:
                LinkData data = new LinkData(entity.id);

                // Links for which isZenDesk is true open in the in-app webview. App-content links
                // route by their URI path, using SettingsEditProfileTransition when the current
                // screen is a mission. Any other link goes to an external viewer, and a missing
                // viewer is ignored.
                if (data.isZenDesk()) {
                    Navigate.from(activity)
                            .to("webview")
                            .addUrl(data.data.toString())
                            .go()
                    ;
                    return;
                } else
                if (data.isAppContent()) {
                    boolean isMission = false;

                    try {
                        isMission = "mission".equals(activity.getIntent().getStringExtra("NavIntent.key.typeString"));
                    } catch (Throwable t) {}

                    Navigate.from(activity)
                            .to( data.data.getPath() )
                            .withBackNavigation(isNativeBlog)
                            .transitionHandler(isMission ? SettingsEditProfileTransition.class:null)
                            .go()
                    ;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, data.data);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return;
        }

        // Reached only from the album and user types. An unhandled type leaves path null, so
        // nothing opens.
        if(TextUtils.isEmpty(path))return;

        Navigate.from(activity)
                .to(path)
                .albumType(albumType)
                .go()
        ;
    }

    /**
     * Appends the tapped photo and the card's photo ids as a query. Path P with tapped t2 and ids
     * t1 and t2 gives P?tappedPhotoId=t2&cardPhotoIds=t1,t2. If either argument is null, the path
     * is returned unchanged.
     */
    private static String tappedPath(String path, String tappedPhotoId, ArrayList<String> cardPhotoIds) {
        if (tappedPhotoId != null && cardPhotoIds != null) {
            StringBuilder builder = new StringBuilder();
            String enc;
            builder.append(path).append("?");
            enc = "tappedPhotoId=";
            builder.append(enc).append(tappedPhotoId).append("&");
            enc = "cardPhotoIds=";
            builder.append(enc).append(TextUtils.join(",", cardPhotoIds));
            path = builder.toString();
        }
        return path;
    }
}
