package com.obvitro.traktor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class Traktor {

    public static Vector<Driver> drivers = new Vector<>();
    public static boolean THROW_ON_ERROR = false;
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();
    public static HashMap<String, List<Object>> ACCEPTED_VALUES = new HashMap<>();

    public interface Driver {
        boolean onEventUndefined(Traktor.Event e);

        boolean onMissingParam(Traktor.Event e, String paramName);

        boolean onAcceptedValuesUndefined(Traktor.Event e, String param);

        boolean onIllegalValue(Traktor.Event e, String param, Object value, List<Object> allowedValues);

        boolean onRedispatch(Traktor.Event e);

        void onDispatch(Traktor.Event e);
    }

    public static class Event {
        public final String id;
        public final String name;

        private HashMap<String, Object> params;

        private boolean isDefective;
        private boolean isDispatched;

        public Event(String id, String name) {
            this.id = id;
            this.name = name;
            this.params = new HashMap<>();
        }

        public Event param(String name, Object value) {
            params.put(name, value);
            return this;
        }

        public Object getParam(String name) {
            return params.get(name);
        }

        public final void markDefective() {
            isDefective = true;
        }

        public boolean isDispatched() {
            return isDispatched;
        }

        public boolean isDefective() {
            return isDefective;
        }

        public HashMap<String, Object> getParams() {
            HashMap<String, Object> clone = new HashMap<>();
            clone.putAll(params);
            return clone;
        }

        /**
         * Validates this event against REQUIRED_PARAMS and ACCEPTED_VALUES, then hands it to every
         * driver's onDispatch. Any driver callback that returns false stops the run early, and the
         * event is still marked dispatched without onDispatch having been called. With no drivers
         * registered, every check that fails throws IllegalStateException instead.
         */
        public Event dispatchUnsafe() {
            // Calling this a second time is allowed only if some driver's onRedispatch returns
            // true. Without that, it throws. When it is handled, the same params are validated and
            // dispatched again.
            if (isDispatched) {
                onRedispatch(this);
            }

            // check if the Event has all required Params
            List<String> mandatoryParams = REQUIRED_PARAMS.get(name);

            // REQUIRED_PARAMS is keyed by event name, not id. An empty list means the event is
            // defined but needs no params. A null list means the event is undefined, and a driver
            // has to return true for it to go on.
            if (mandatoryParams == null) {
                if (!onEventUndefined(this)) {
                    return dispatched();
                }
            } else {
                // what params are missing
                for (String key : mandatoryParams) {
                    // Checks run in REQUIRED_PARAMS order, so only the first missing param that no
                    // driver skips is reported. A key that is present with a null value counts as
                    // present here.
                    if (!params.containsKey(key) && !onMissingParam(key)) {
                        return dispatched();
                    }
                }
            }

            // validate accepted values
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys are built as "<event name>.<param name>", so the param "screen" on the
                // login event is looked up as "login.screen".
                String accessKey = name + "." + entry.getKey();
                List<Object> all = ACCEPTED_VALUES.get(accessKey);

                // A null entry means the param has no rule at all, which is different from an
                // empty list. Without a driver returning true, a param with no rule stops the
                // dispatch or throws.
                if (all == null) {
                    if (!onAcceptedValuesUndefined(entry.getKey())) {
                        return dispatched();
                    }
                } else if (all.size() > 0) {
                    // Membership uses equals(). Every value that ValueType sets is a String, so a
                    // value of another type only matches an entry of that same type and value.
                    if (!all.contains(entry.getValue())) {
                        if (!onIllegalValue(entry.getKey(), entry.getValue(), all)) {
                            return dispatched();
                        }
                    }
                }
            }

            // all good!
            onDispatch();
            return dispatched();
        }

        /**
         * Runtime failures, including the IllegalStateExceptions thrown when no driver is
         * registered, become a null return unless THROW_ON_ERROR is set. Callers must therefore
         * handle null.
         */
        public Event dispatch() {
            try {
                return dispatchUnsafe();
            } catch (RuntimeException e) {
                if (THROW_ON_ERROR) {
                    throw e;
                }
                return null;
            }
        }

        /**
         * Every path out of dispatchUnsafe that does not throw ends here. A later call therefore
         * goes through onRedispatch, even when this run ended early.
         */
        private Event dispatched() {
            isDispatched = true;
            return this;
        }

        /**
         * Each driver is asked in list order until one returns true. The || short-circuits, so
         * drivers after that one are not called. The result is true if any driver said to
         * continue. An empty drivers list throws.
         */
        private boolean onEventUndefined(Traktor.Event e) {
            if (drivers.size() > 0) {
                boolean value = false;
                for (Driver driver : drivers) {
                    value = value || driver.onEventUndefined(this);
                }
                return value;
            }

            throw new IllegalStateException("event " + name + ", id = " + id + " was not defined.");
        }

        /**
         * Same any-driver-returns-true rule as onEventUndefined. True means the illegal value is
         * let through and validation goes on.
         */
        private boolean onIllegalValue(String key, Object value, List<Object> all) {
            if (drivers.size() > 0) {
                boolean skip = false;
                for (Driver driver : drivers) {
                    skip = skip || driver.onIllegalValue(this, key, value, all);
                }
                return skip;
            }

            throw new IllegalStateException(name + "." + key + "=" + value + " is not permitted," +
                    "allowed types are: " + join("|", all));
        }

        /**
         * True means this missing param is ignored and the remaining required params are still
         * checked.
         */
        private boolean onMissingParam(String key) {
            if (drivers.size() > 0) {
                boolean skip = false;
                for (Driver driver : drivers) {
                    skip = skip || driver.onMissingParam(this, key);
                }
                return skip;
            }

            throw new IllegalStateException("event " + name + " is missing param " + key);
        }

        /**
         * Unlike the other hooks, this one also throws when drivers are present but none returns
         * true. It throws too when there are no drivers at all.
         */
        private void onRedispatch(Traktor.Event e) {
            boolean handled = false;
            if (drivers.size() > 0) {
                for (Driver driver : drivers) {
                    handled = handled || driver.onRedispatch(this);
                }
            }

            if (!handled)
                throw new IllegalStateException("event already dispatched");
        }

        /**
         * True lets a param with no accepted-values entry through unchecked.
         */
        private boolean onAcceptedValuesUndefined(String key) {
            if (drivers.size() > 0) {
                boolean value = false;
                for (Driver driver : drivers) {
                    value = value || driver.onAcceptedValuesUndefined(this, key);
                }
                return value;
            }

            throw new IllegalStateException("event " + name + "'s param " + key + " accepted values are not defined");
        }

        /**
         * Every driver gets onDispatch. Nothing here catches a driver's exception, so one that
         * throws stops the drivers after it and is handled by dispatch().
         */
        private void onDispatch() {
            if (drivers.size() > 0) {
                for (Driver driver : drivers) {
                    driver.onDispatch(this);
                }
            }
        }
    }

    /**
     * Fluent setter for one named param of parent. Calling value() writes the param straight into
     * the parent event and returns the parent, so calls can be chained, e.g.
     * login.with().screen().login().
     */
    public static abstract class ValueType<E extends Event> {
        protected E parent;
        protected String name;
        protected Object value;

        /**
         * The name is the param key used both in Event.params and in the "<event>.<param>" key of
         * ACCEPTED_VALUES.
         */
        public ValueType(E parent, final String name) {
            this.parent = parent;
            this.name = name;
        }

        public void apply(Event e) {
            e.param(name, value);
        }

        /**
         * Each call overwrites the earlier value for the same param name, because Event.param uses
         * put.
         */
        public E value(Object value) {
            this.value = value;
            apply(parent);
            return parent;
        }

        public static class button_status<E extends Event> extends ValueType<E> {
            /**
             * These per-type lists are never read by Event validation, which only looks at the
             * static Traktor.ACCEPTED_VALUES map. They only count if they are registered there
             * under "<event>.<param>".
             */
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "pending", "done");

            public button_status(E parent, String name) {
                super(parent, name);
            }

            public E pending() {
                return value("pending");
            }

            public E done() {
                return value("done");
            }
        }

        public static class discover_appearance<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "GRID", "TILES", "CAROUSEL", "ROW", "INFO");

            public discover_appearance(E parent, String name) {
                super(parent, name);
            }

            public E GRID() {
                return value("GRID");
            }

            public E TILES() {
                return value("TILES");
            }

            public E CAROUSEL() {
                return value("CAROUSEL");
            }

            public E ROW() {
                return value("ROW");
            }

            public E INFO() {
                return value("INFO");
            }
        }

        public static class element_type<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "MISSION", "PHOTO", "BLOG", "USER", "LIGHTBOX", "ALBUM");

            public element_type(E parent, String name) {
                super(parent, name);
            }

            public E MISSION() {
                return value("MISSION");
            }

            public E PHOTO() {
                return value("PHOTO");
            }

            public E BLOG() {
                return value("BLOG");
            }

            public E USER() {
                return value("USER");
            }

            public E LIGHTBOX() {
                return value("LIGHTBOX");
            }

            public E ALBUM() {
                return value("ALBUM");
            }
        }

        public static class notification_type<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "like", "follow", "mix", "comment_mention", "comment", "fbfriend", "twfriend", "tagged_person", "suggestion", "market");

            public notification_type(E parent, String name) {
                super(parent, name);
            }

            public E like() {
                return value("like");
            }

            public E follow() {
                return value("follow");
            }

            public E mix() {
                return value("mix");
            }

            public E comment_mention() {
                return value("comment_mention");
            }

            public E comment() {
                return value("comment");
            }

            public E fbfriend() {
                return value("fbfriend");
            }

            public E twfriend() {
                return value("twfriend");
            }

            public E tagged_person() {
                return value("tagged_person");
            }

            public E suggestion() {
                return value("suggestion");
            }

            public E market() {
                return value("market");
            }
        }

        public static class launch_type<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "launcher", "system_push", "manual_push", "share_extension", "external_link", "home_widget", "shortcut");

            public launch_type(E parent, String name) {
                super(parent, name);
            }

            public E launcher() {
                return value("launcher");
            }

            public E system_push() {
                return value("system_push");
            }

            public E manual_push() {
                return value("manual_push");
            }

            public E share_extension() {
                return value("share_extension");
            }

            public E external_link() {
                return value("external_link");
            }

            public E home_widget() {
                return value("home_widget");
            }

            public E shortcut() {
                return value("shortcut");
            }
        }

        public static class screen<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "camera",
                    "home_3d",
                    "discover",
                    "following",
                    "mission_details",
                    "mission_overview",
                    "news",
                    "own_profile",
                    "profile",
                    "own_profile_details",
                    "own_profile_edit",
                    "profile_details",
                    "own_profile_choose_cover",
                    "own_profile_liked_photos",
                    "own_profile_favorited_albums",
                    "own_profile_followings",
                    "own_profile_followers",
                    "profile_followings",
                    "profile_followers",
                    "find_friends",
                    "popular",
                    "nearby",
                    "album",
                    "album_contributors",
                    "photo_likers",
                    "photo_details",
                    "photo_fullscreen",
                    "photo_group",
                    "upload",
                    "mission_choose_photo",
                    "photo_choose_mission",
                    "search",
                    "search_suggestions",
                    "search_album",
                    "search_user",
                    "settings",
                    "settings_sharing",
                    "settings_notifications",
                    "settings_sensitive_content",
                    "settings_about",
                    "settings_facebook",
                    "settings_credentials",
                    "settings_libraries",
                    "settings_suggestions",
                    "upload_onboarding",
                    "onboarding_welcome",
                    "onboarding_improve",
                    "onboarding_exposure",
                    "onboarding_sell",
                    "signup",
                    "login",
                    "signup_login_email",
                    "signup_password",
                    "login_password",
                    "signup_name",
                    "market_info",
                    "market_signup_form",
                    "market_email_verify",
                    "market_change_email",
                    "market_tutorial",
                    "market_all",
                    "market_premium",
                    "market_optin",
                    "market_snackbar",
                    "releases_photos",
                    "market_photo_detail",
                    "release_requirement_edit",
                    "photo_market_info",
                    "market_photo_detail_extended",
                    "release_form",
                    "release_share_sheet",
                    "releases_tutorial",
                    "market_payout",
                    "blog",
                    "blog_overview",
                    "upload_edit",
                    "upload_photo_picker",
                    "upload_suggested",
                    "photo_credits",
                    "upload_compose",
                    "upload_multicompose",
                    "upload_compose_filters",
                    "upload_compose_location",
                    "upload_compose_tagging",
                    "push",
                    "home_page",
                    "lightbox",
                    "photo_picker_interceptor",
                    "upload_albums",
                    "metadata_grid",
                    "metadata_editor",
                    "metadata_keywords",
                    "metadata_new_keywords",
                    "metadata_location",
                    "metadata_caption",
                    "metadata_additional");

            public screen(E parent, String name) {
                super(parent, name);
            }

            public E camera() {
                return value("camera");
            }

            public E home_3d() {
                return value("home_3d");
            }

            public E discover() {
                return value("discover");
            }

            public E following() {
                return value("following");
            }

            public E mission_details() {
                return value("mission_details");
            }

            public E mission_overview() {
                return value("mission_overview");
            }

            public E news() {
                return value("news");
            }

            public E own_profile() {
                return value("own_profile");
            }

            public E profile() {
                return value("profile");
            }

            public E own_profile_details() {
                return value("own_profile_details");
            }

            public E own_profile_edit() {
                return value("own_profile_edit");
            }

            public E profile_details() {
                return value("profile_details");
            }

            public E own_profile_choose_cover() {
                return value("own_profile_choose_cover");
            }

            public E own_profile_liked_photos() {
                return value("own_profile_liked_photos");
            }

            public E own_profile_favorited_albums() {
                return value("own_profile_favorited_albums");
            }

            public E own_profile_followings() {
                return value("own_profile_followings");
            }

            public E own_profile_followers() {
                return value("own_profile_followers");
            }

            public E profile_followings() {
                return value("profile_followings");
            }

            public E profile_followers() {
                return value("profile_followers");
            }

            public E find_friends() {
                return value("find_friends");
            }

            public E popular() {
                return value("popular");
            }

            public E nearby() {
                return value("nearby");
            }

            public E album() {
                return value("album");
            }

            public E album_contributors() {
                return value("album_contributors");
            }

            public E photo_likers() {
                return value("photo_likers");
            }

            public E photo_details() {
                return value("photo_details");
            }

            public E photo_fullscreen() {
                return value("photo_fullscreen");
            }

            public E photo_group() {
                return value("photo_group");
            }

            public E upload() {
                return value("upload");
            }

            public E mission_choose_photo() {
                return value("mission_choose_photo");
            }

            public E photo_choose_mission() {
                return value("photo_choose_mission");
            }

            public E search() {
                return value("search");
            }

            public E search_suggestions() {
                return value("search_suggestions");
            }

            public E search_album() {
                return value("search_album");
            }

            public E search_user() {
                return value("search_user");
            }

            public E settings() {
                return value("settings");
            }

            public E settings_sharing() {
                return value("settings_sharing");
            }

            public E settings_notifications() {
                return value("settings_notifications");
            }

            public E settings_sensitive_content() {
                return value("settings_sensitive_content");
            }

            public E settings_about() {
                return value("settings_about");
            }

            public E settings_facebook() {
                return value("settings_facebook");
            }

            public E settings_credentials() {
                return value("settings_credentials");
            }

            public E settings_libraries() {
                return value("settings_libraries");
            }

            public E settings_suggestions() {
                return value("settings_suggestions");
            }

            public E upload_onboarding() {
                return value("upload_onboarding");
            }

            public E onboarding_welcome() {
                return value("onboarding_welcome");
            }

            public E onboarding_improve() {
                return value("onboarding_improve");
            }

            public E onboarding_exposure() {
                return value("onboarding_exposure");
            }

            public E onboarding_sell() {
                return value("onboarding_sell");
            }

            public E signup() {
                return value("signup");
            }

            public E login() {
                return value("login");
            }

            public E signup_login_email() {
                return value("signup_login_email");
            }

            public E signup_password() {
                return value("signup_password");
            }

            public E login_password() {
                return value("login_password");
            }

            public E signup_name() {
                return value("signup_name");
            }

            public E market_info() {
                return value("market_info");
            }

            public E market_signup_form() {
                return value("market_signup_form");
            }

            public E market_email_verify() {
                return value("market_email_verify");
            }

            public E market_change_email() {
                return value("market_change_email");
            }

            public E market_tutorial() {
                return value("market_tutorial");
            }

            public E market_all() {
                return value("market_all");
            }

            public E market_premium() {
                return value("market_premium");
            }

            public E market_optin() {
                return value("market_optin");
            }

            public E market_snackbar() {
                return value("market_snackbar");
            }

            public E releases_photos() {
                return value("releases_photos");
            }

            public E market_photo_detail() {
                return value("market_photo_detail");
            }

            public E release_requirement_edit() {
                return value("release_requirement_edit");
            }

            public E photo_market_info() {
                return value("photo_market_info");
            }

            public E market_photo_detail_extended() {
                return value("market_photo_detail_extended");
            }

            public E release_form() {
                return value("release_form");
            }

            public E release_share_sheet() {
                return value("release_share_sheet");
            }

            public E releases_tutorial() {
                return value("releases_tutorial");
            }

            public E market_payout() {
                return value("market_payout");
            }

            public E blog() {
                return value("blog");
            }

            public E blog_overview() {
                return value("blog_overview");
            }

            public E upload_edit() {
                return value("upload_edit");
            }

            public E upload_photo_picker() {
                return value("upload_photo_picker");
            }

            public E upload_suggested() {
                return value("upload_suggested");
            }

            public E photo_credits() {
                return value("photo_credits");
            }

            public E upload_compose() {
                return value("upload_compose");
            }

            public E upload_multicompose() {
                return value("upload_multicompose");
            }

            public E upload_compose_filters() {
                return value("upload_compose_filters");
            }

            public E upload_compose_location() {
                return value("upload_compose_location");
            }

            public E upload_compose_tagging() {
                return value("upload_compose_tagging");
            }

            public E push() {
                return value("push");
            }

            public E home_page() {
                return value("home_page");
            }

            public E lightbox() {
                return value("lightbox");
            }

            public E photo_picker_interceptor() {
                return value("photo_picker_interceptor");
            }

            public E upload_albums() {
                return value("upload_albums");
            }

            public E metadata_grid() {
                return value("metadata_grid");
            }

            public E metadata_editor() {
                return value("metadata_editor");
            }

            public E metadata_keywords() {
                return value("metadata_keywords");
            }

            public E metadata_new_keywords() {
                return value("metadata_new_keywords");
            }

            public E metadata_location() {
                return value("metadata_location");
            }

            public E metadata_caption() {
                return value("metadata_caption");
            }

            public E metadata_additional() {
                return value("metadata_additional");
            }
        }

        public static class photo_source<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "recent", "camera", "folder_suggestions", "gallery", "share", "home_widget", "mixed");

            public photo_source(E parent, String name) {
                super(parent, name);
            }

            public E recent() {
                return value("recent");
            }

            public E camera() {
                return value("camera");
            }

            public E folder_suggestions() {
                return value("folder_suggestions");
            }

            public E gallery() {
                return value("gallery");
            }

            public E share() {
                return value("share");
            }

            public E home_widget() {
                return value("home_widget");
            }

            public E mixed() {
                return value("mixed");
            }
        }

        public static class mission_type<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "market", "community");

            public mission_type(E parent, String name) {
                super(parent, name);
            }

            public E market() {
                return value("market");
            }

            public E community() {
                return value("community");
            }
        }

        public static class location_type<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "none", "city", "country", "venue");

            public location_type(E parent, String name) {
                super(parent, name);
            }

            public E none() {
                return value("none");
            }

            public E city() {
                return value("city");
            }

            public E country() {
                return value("country");
            }

            public E venue() {
                return value("venue");
            }
        }

        public static class is_own<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "yes", "no");

            public is_own(E parent, String name) {
                super(parent, name);
            }

            public E yes() {
                return value("yes");
            }

            public E no() {
                return value("no");
            }
        }

        public static class auth_method<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "gmail", "facebook", "email", "weibo", "apple");
            public auth_method(E parent, String name) {
                super(parent, name);
            }

            public E gmail() {
                return value("gmail");
            }

            public E facebook() {
                return value("facebook");
            }

            public E email() {
                return value("email");
            }

            public E weibo() {
                return value("weibo");
            }

            public E apple() {
                return value("apple");
            }
        }

        public static class action_gesture<E extends Event> extends ValueType<E> {
            public static final List<Object> ACCEPTED_VALUES = Arrays.asList((Object) "tap", "double_tap", "swipe", "loaded", "back");

            public action_gesture(E parent, String name) {
                super(parent, name);
            }

            public E tap() {
                return value("tap");
            }

            public E double_tap() {
                return value("double_tap");
            }

            public E swipe() {
                return value("swipe");
            }

            public E loaded() {
                return value("loaded");
            }

            public E back() {
                return value("back");
            }
        }
    }

    public static class login extends Event {
        /**
         * Event validation reads Traktor.REQUIRED_PARAMS by event name "login", not this field.
         * For the requirement to take effect, this list has to be put into that map.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "method");

        /**
         * The constructor is private, so instances come only from with(). Every login event
         * carries id "3" and name "login".
         */
        private login() {
            super("3", "login");
        }

        public static login with() {
            return new login();
        }

        public Traktor.ValueType.screen<login> screen() {
            return new Traktor.ValueType.screen<>(this, "screen");
        }

        public Traktor.ValueType.auth_method<login> method() {
            return new Traktor.ValueType.auth_method<>(this, "method");
        }

    }

}
