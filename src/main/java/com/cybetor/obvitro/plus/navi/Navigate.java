/*
 * Describes one navigation request: a route bundle plus shared-element transitions, a transition
 * handler class, request code, intent flags and a slideshow flag. Callers chain Builder calls to
 * set either a path or a ready route bundle and collect extras. build() then resolves the path
 * through the Router, merges the extras and runs the queued conditions on the result, and go()
 * also posts the finished object on the event bus. route() returns either the stored bundle or,
 * for slideshows, a copy whose presenter builder the app delegate has rewritten.
 */
package com.cybetor.obvitro.plus.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Pair;

import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.LinkData;
import com.obvitro.activity.ActivityDeco;
import com.obvitro.base.App;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.router.Router;
import com.obvitro.router.RouterConstants;
import com.obvitro.router.plugin.DecoratorsPlugin;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.MarketFab;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.sub.SubNavBaseKt;
import com.obvitro.transition.AbstractTransition;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.XDecoKt;
import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mortar.MortarScope;

@SuppressWarnings("ALL")
public class Navigate {

    /**
     * Only KEY_REVEAL_DECORATOR uses this prefix; the other keys start with "Navigate.".
     */
    private static final String KEY_PREFIX = "navigate.key.";

    public static final String KEY_REVEAL_DECORATOR = KEY_PREFIX + "revealDecorator";
    public static final String KEY_X = "Navigate.KEY_X";
    public static final String KEY_Y = "Navigate.KEY_Y";
    public static final String KEY_WIDTH = "Navigate.KEY_WIDTH";
    public static final String KEY_HEIGHT = "Navigate.KEY_HEIGHT";
    public static final String KEY_IS_PROFILE = "Navigate.KEY_IS_PROFILE";
    public static final String KEY_EXTRA_DATA = "Navigate.KEY_EXTRA_DATA";
    public static final String KEY_OPEN_ON_ENTER_PATHS = "Navigate.KEY_OPEN_ON_ENTER_PATHS";
    public static final String KEY_PRIORITY_LIST = "Navigate.KEY_PRIORITY_LIST";
    public static final String KEY_BLACKLIST = "Navigate.KEY_BLACKLIST";
    public static final String KEY_IS_AUTO = "Navigate.KEY_IS_AUTO";

    private final Bundle route;
    /**
     * Stays null when no transition was added, because the builder creates its list lazily.
     */
    public final ArrayList<Pair<View, String>> transitions;
    public final Class<? extends AbstractTransition> transitionClass;
    /**
     * build() fills these through the private fluent setters after construction.
     */
    public int requestCode, flags;
    public boolean noTransition = false;
    /**
     * Read only by route() to choose between the stored bundle and a rewritten copy.
     */
    private boolean isSlideshow;

    private Navigate(String path, Bundle extras,
             ArrayList<Pair<View, String>> transitions, ArrayList<Condition> conditions,
             boolean isSlideshow, Class<? extends AbstractTransition> transitionClass,
             boolean noTransition) {
        // The path is resolved into a route bundle with the extras passed along, and the
        // conditions then run on that resolved bundle.
        this.route = Router.from(App.the()).outputFor(path, extras);
        evalConditions(route, conditions);
        this.transitions = transitions;
        this.isSlideshow = isSlideshow;
        this.transitionClass = transitionClass;
        this.noTransition = noTransition;
    }

    private Navigate(Bundle route, Bundle extras,
             ArrayList<Pair<View, String>> transitions, ArrayList<Condition> conditions,
             boolean isSlideshow, Class<? extends AbstractTransition> transitionClass,
             boolean noTransition) {
        this.route = route;
        // Extras are merged into the given bundle object itself, so the caller's bundle gains them
        // too, and a key present in both ends up with the extras value.
        if (extras != null) this.route.putAll(extras);
        evalConditions(this.route, conditions);
        this.transitions = transitions;
        this.isSlideshow = isSlideshow;
        this.transitionClass = transitionClass;
        this.noTransition = noTransition;
    }

    private Navigate requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    private Navigate flags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Conditions run in the order they were added, and each edits the route only when its flag was
     * true at construction.
     */
    private static void evalConditions(Bundle route, ArrayList<Condition> conditions) {
        if (conditions == null) return;
        for (Condition c : conditions) {
            c.eval(route);
        }
    }

    public static Builder from(Context context) {
        return new Builder(context);
    }

    /**
     * A builder made this way has no bus or scope, so calling go() on it posts nothing; build()
     * still works.
     */
    public static Builder to(String path) {
        return new Builder().to(path);
    }

    /**
     * Non-slideshow requests get the stored bundle itself. For slideshows, the current presenter
     * builder is read from the route, the delegate fills a fresh one while editing a copy, and
     * only the copy receives the new builder.
     */
    public Bundle route() {
        if (isSlideshow) {
            final Presenter.Builder presenterBuilder = DecoratorsPlugin.getPresenterBuilder(route);
            final Bundle copy = new Bundle(route);
            final Presenter.Builder newPresenterBuilder = new Presenter.Builder();
            App.delegate().onSlideshowNavigation(route, copy, presenterBuilder, newPresenterBuilder);
            DecoratorsPlugin.setPresenterBuilder(copy, newPresenterBuilder);
            return copy;
        } else {
            return route;
        }
    }

    public static class Builder {
        private String url;
        private Bundle route;
        private Bundle extras;
        private String scopeName;
        private Bus bus;
        private boolean isSlideshow;
        private int requestCode, flags;
        private boolean noTransition = false;
        private ArrayList<Pair<View, String>> transitions;
        private Class<? extends AbstractTransition> transitionClass;
        /**
         * Created eagerly, unlike extras and transitions, so when() can add to it without a null
         * check.
         */
        private ArrayList<Condition> conditions = new ArrayList<Condition>();

        private Builder() {
        }

        private Builder(Context context) {
            // Scope name and bus come from the context; a context without a Mortar scope leaves
            // scopeName null, which build() still writes as lastScope.
            MortarScope scope = MortarScope.getScope(context);
            if (scope != null) scopeName = scope.getName();
            bus = BusService.get(context);
        }

        /**
         * Provide a scope name to be used as parent scope. It is automatically set when using {@link #from(Context)} method
         */
        public Builder withScope(String scopeName) {
            this.scopeName = scopeName;
            return this;
        }

        public Builder to(String path) {
            url = path;
            return this;
        }

        public Builder _to(String path) {
            return to(path);
        }

        public Builder to(Bundle bundle) {
            // When set, build() uses this bundle and ignores any path given to to(String).
            route = bundle;
            return this;
        }

        /**
         * Maps a link's action code to a path; a null link or an unlisted code leaves the builder
         * unchanged. Example: action 3 opens the comments for the id and turns slideshow on only
         * on tablets.
         */
        public Builder to(LinkData l) {
            if (l == null) return this;
            int kind = l.action;
            String id = l.id;
            switch (kind) {
                case 1:
                    to(RouterConstants.PATH_ALBUMPHOTOS(id));
                    break;
                case 2:
                    // The user id is normalized before the path is built from it.
                    id = SubNavBaseKt.normalizeUserId(id);
                    to(RouterConstants.PATH_USERPHOTOS(id));
                    break;
                case 3:
                    to(RouterConstants.PATH_COMMENTS(id))
                        .slideshow(DeviceInfo.get(App.the()).isTablet);
                    break;
                case 4:
                    BlogPost blogPost = l.extra instanceof BlogPost ? (BlogPost) l.extra : new BlogPost();
                    String url = SubNavBaseKt.setInAppFlag(l.data.toString(), true);
                    String slug = XNativeBlogKt.blogLinkToSlug(url);
                    blogPost.url = url;

                    // If no slug can be taken from the link's URL, no path is set for this link.
                    if (!TextUtils.isEmpty(slug))
                        to(RouterConstants.PATH_NATIVE_BLOG(slug));
                    break;
                case 6:
                    // open in app webview
                    to("webview")
                        .addUrl(l.data.toString());
                    break;
                default:
                    break;
            }
            return this;
        }

        public Builder add(Object object) {
            if (object == null) return this;

            // Any Serializable object is stored through the router helper; the checks below add a
            // second, type-specific key for some model types, and null input is ignored.
            if (object instanceof Serializable) {
                XDecoKt.putRouterSerializable(getExtras(), (Serializable) object);
            }

            if (object instanceof Album) {
                getExtras().putSerializable("NavIntent.key.album", (Album) object);
            } else if (object instanceof User) {
                getExtras().putSerializable("NavIntent.key.user", (User) object);
            } else if (object instanceof Mission) {
                getExtras().putSerializable("NavIntent.key.mission", (Mission) object);
            } else if (object instanceof Photo) {
                getExtras().putSerializable("NavIntent.key.photo", (Photo) object);
            } else if (object instanceof BlogPost) {
                // nothing
            } else if (object instanceof FeedItem) {
                getExtras().putSerializable("NavIntent.key.feedItem", (FeedItem) object);
            }

            return this;
        }

        public Builder openOnEnter(ArrayList<String> text) {
            getExtras().putStringArrayList(KEY_OPEN_ON_ENTER_PATHS, text);
            return this;
        }

        public Builder addUrl(String link) {
            getExtras().putString("NavigationIntent.key.url", link);
            return this;
        }

        public Builder addTrackBundle(Bundle bundle) {
            getExtras().putBundle("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle", bundle);
            return this;
        }

        public Builder putSerializable(String key, Serializable s) {
            getExtras().putSerializable(key, s);
            return this;
        }

        public Builder albumType(String albumType) {
            getExtras().putString("NavIntent.key.albumType", albumType);
            return this;
        }

        public Builder slideshow(boolean is) {
            this.isSlideshow = is;
            return this;
        }

        public Builder transitionHandler(Class<? extends AbstractTransition> tc) {
            this.transitionClass = tc;
            return this;
        }

        public Builder position(int position) {
            getExtras().putInt("NavIntent.key.position", position);
            return this;
        }

        public Builder bootstrap(ArrayList<Photo> photos) {
            getExtras().putSerializable("NavIntent.key.bootstrap", photos);
            return this;
        }

        /**
         * Stores the touch point and the profile flag; data is kept only when it is a Mission,
         * Album or MarketFab, and any other object is dropped.
         */
        public Builder photopicker(int x, int y, Object data, boolean isProfile, Class<? extends AbstractTransition> tc) {
            getExtras().putInt(KEY_X, x);
            getExtras().putInt(KEY_Y, y);
            getExtras().putBoolean(KEY_IS_PROFILE, isProfile);
            if (data != null) {
                if (data instanceof Mission || data instanceof Album || data instanceof MarketFab) {
                    getExtras().putSerializable(KEY_EXTRA_DATA, (Serializable)data);
                }
            }
            // Returns through transitionHandler, so tc replaces any handler set earlier.
            return transitionHandler(tc);
        }

        public Builder reveal(int x, int y, Class<? extends ActivityDeco> revealDeco) {
            getExtras().putInt(KEY_X, x);
            getExtras().putInt(KEY_Y, y);
            getExtras().putSerializable(KEY_REVEAL_DECORATOR, revealDeco);
            return this;
        }

        /**
         * Writes the size first, then the point and decorator through the three-argument overload.
         */
        public Builder reveal(int x, int y, int width, int height, Class<? extends ActivityDeco> revealDeco) {
            getExtras().putInt(KEY_WIDTH, width);
            getExtras().putInt(KEY_HEIGHT, height);
            return reveal(x, y, revealDeco);
        }


        public Builder transition(View viewToTransition, String transitionName) {
            // Shared-element pairs are collected only on API 21 or newer and are ignored on older
            // devices. Unlike transition(Pair), this overload does not check the view or the name.
            if (Build.VERSION.SDK_INT >= 21) getTransitions().add(new Pair<View, String>(viewToTransition, transitionName));
            return this;
        }

        public Builder transitions(HashSet<Pair<View, String>> viewToTransition) {
            if (viewToTransition == null) return this;
            for (Pair<View, String> p : viewToTransition) transition(p);
            return this;
        }

        public Builder transition(Pair<View, String> p) {
            if (p == null) return this;
            // Pairs with a null view or an empty name are skipped.
            if (Build.VERSION.SDK_INT >= 21 && p != null &&
                p.first != null && !TextUtils.isEmpty(p.second)) {
                getTransitions().add(p);
            }
            return this;
        }

        public Builder when(Condition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder fresh() {
            // NEW_TASK together with CLEAR_TASK makes the target the root of a new task and clears
            // the existing back stack; the transition is disabled as well.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            noTransition = true;
            return this;
        }

        public Builder noTransition() {
            noTransition = true;
            return this;
        }

        public Builder withBackNavigation(boolean up) {
            // Adds a condition built by the helper, which runs on the route during construction
            // like any other.
            return when(SubNavBaseKt.backNavigation(up));
        }

        public Builder setPriorityList(List<String> priorityPackages) {
            // Bundle stores only ArrayList<String>, so any other list type is copied into one
            // first.
            if (!(priorityPackages instanceof ArrayList)) {
                priorityPackages = new ArrayList<String>(priorityPackages);
            }
            getExtras().putStringArrayList(KEY_PRIORITY_LIST, (ArrayList<String>) priorityPackages);
            return this;
        }

        public Builder setInitialIntent(List<Intent> initialIntents) {
            // Stored as an array under the platform's chooser extra for initial intents.
            getExtras().putParcelableArray(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[initialIntents.size()]));
            return this;
        }

        public Builder setBlacklist(List<String> blacklistPackages) {
            if (!(blacklistPackages instanceof ArrayList)) {
                blacklistPackages = new ArrayList<>(blacklistPackages);
            }
            getExtras().putStringArrayList(KEY_BLACKLIST, (ArrayList<String>) blacklistPackages);
            return this;
        }

        public Builder setAuto(boolean isAuto) {
            getExtras().putBoolean(KEY_IS_AUTO, isAuto);
            return this;
        }

        /**
         * Shortcut method for {@link #build()} and post-ing on {@link Bus}
         */
        public void go() {
            // With neither a path nor a route, navigation defaults to the "home" path.
            if (TextUtils.isEmpty(url) && route == null) url = "home";

            // dedup
            if (bus != null && !Debounce.d("navigate", 333L)) {
                // Posts only when a bus exists and Debounce.d returns false for the "navigate" key
                // with a 333 ms window; otherwise build() is never called.
                bus.post(build());
            }
        }

        /**
         * Each call creates a new Navigate and runs the conditions again; when a route bundle was
         * set, that same bundle is edited each time.
         */
        public Navigate build() {
            // Extras always exist at this point, so lastScope is recorded even when nothing else
            // was added.
            if (extras == null) extras = new Bundle();
            extras.putString("NavIntent.key.lastScope", scopeName);

            // A route bundle takes priority over a path; requestCode and flags are copied onto the
            // result in both branches.
            if (route == null) {
                return new Navigate(url, extras,
                    transitions, conditions, isSlideshow, transitionClass, noTransition)
                    .requestCode(requestCode)
                    .flags(flags);
            } else {
                return new Navigate(route, extras,
                    transitions, conditions, isSlideshow, transitionClass, noTransition)
                    .requestCode(requestCode)
                    .flags(flags);
            }
        }

        private Bundle getExtras() {
            if (this.extras == null) this.extras = new Bundle();
            return extras;
        }

        private ArrayList<Pair<View, String>> getTransitions() {
            if (this.transitions == null) this.transitions = new ArrayList<>();
            return this.transitions;
        }
    }

    /**
     * A deferred edit of the route: the boolean is fixed at creation, and then() receives the
     * route bundle only if it was true.
     */
    public static abstract class Condition {
        private boolean condition;

        public Condition(boolean condition) {
            this.condition = condition;
        }

        private void eval(Bundle data) {
            if (condition) then(data);
        }

        public abstract void then(Bundle data);
    }
}
