package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one nested class per tracked event. Each class builds its parameters through chained
 * setters and publishes its own static REQUIRED_PARAMS and ACCEPTED_VALUES_* lists, which nothing
 * in this class checks against.
 */
public final class Traktor {

    /**
     * This map starts empty, and nothing here fills it. Each nested class declares its own static
     * REQUIRED_PARAMS, which hides this field inside that class. Code there that writes
     * REQUIRED_PARAMS gets the class's list, not this map. It is a plain mutable HashMap with no
     * synchronization.
     */
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

    public static class mission_dialog_market_join_ok extends Event {

        /**
         * The constructor is private, so events are created only through with(). That keeps the id
         * and name passed to super fixed per class.
         */
        private mission_dialog_market_join_ok() {
            // The first argument is not unique across events: "24" is shared by the three market
            // join dialog events, and "25" by mission_submit_photo and mission_share. Only the
            // second argument tells those events apart.
            super("24", "mission_dialog_market_join_ok");
        }

        public static mission_dialog_market_join_ok with() {
            return new mission_dialog_market_join_ok();
        }

        public mission_dialog_market_join_ok mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_join_ok mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_join_ok mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_join_ok source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_join_ok photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        /**
         * Passes the key "screen". It must match the "screen" entry in REQUIRED_PARAMS below
         * character for character, or the list names a key this class never sets.
         */
        public ValueType.screen<mission_dialog_market_join_ok> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * Collections.emptyList() is immutable, so adding accepted values at runtime throws
         * UnsupportedOperationException. To list accepted values, replace the initializer, as
         * task_open does.
         */
        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        /**
         * These are keys, not setter names, and the order carries no meaning. "screen" is set only
         * through the ValueType wrapper above. source and photo_id are absent, so they are
         * optional here. Arrays.asList gives a fixed-size list: set() writes through, but add()
         * and remove() throw UnsupportedOperationException.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_status", "screen"});

    }

    public static class mission_dialog_market_join_cancel extends Event {

        private mission_dialog_market_join_cancel() {
            // Same id "24" as the ok and view variants; only the name differs.
            super("24", "mission_dialog_market_join_cancel");
        }

        public static mission_dialog_market_join_cancel with() {
            return new mission_dialog_market_join_cancel();
        }

        public mission_dialog_market_join_cancel mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_join_cancel mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_join_cancel mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_join_cancel source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_join_cancel photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_dialog_market_join_cancel> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        /**
         * Identical to the ok and view variants. Keep the three in step if one dialog gains or
         * drops a required key.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_status", "screen"});

    }

    public static class mission_dialog_market_join_view extends Event {

        private mission_dialog_market_join_view() {
            super("24", "mission_dialog_market_join_view");
        }

        public static mission_dialog_market_join_view with() {
            return new mission_dialog_market_join_view();
        }

        public mission_dialog_market_join_view mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_join_view mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_join_view mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_join_view source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_join_view photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_dialog_market_join_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_status", "screen"});

    }

    public static class mission_submit_photo extends Event {

        private mission_submit_photo() {
            // Shares id "25" with mission_share.
            super("25", "mission_submit_photo");
        }

        public static mission_submit_photo with() {
            return new mission_submit_photo();
        }

        public mission_submit_photo photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_submit_photo> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        /**
         * photo_id is required here, unlike the dialog events, where it is optional.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

    }

    public static class mission_add_photo_completed extends Event {

        private mission_add_photo_completed() {
            super("23", "mission_add_photo_completed");
        }

        public static mission_add_photo_completed with() {
            return new mission_add_photo_completed();
        }

        public mission_add_photo_completed mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_add_photo_completed mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_add_photo_completed mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_add_photo_completed source(String value) {
            param("source", value);
            return this;
        }

        public mission_add_photo_completed photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        /**
         * This is an Integer, so a boxed null can be passed. What param does with it is up to
         * Event.
         */
        public mission_add_photo_completed photos_added(Integer value) {
            param("photos_added", value);
            return this;
        }

        public ValueType.screen<mission_add_photo_completed> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * mission_type, like screen, is set only through a ValueType wrapper. Both keys appear in
         * REQUIRED_PARAMS, so callers must call mission_type() and finish the wrapper's chain, not
         * only the plain setters.
         */
        public ValueType.mission_type<mission_add_photo_completed> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_added = Collections.emptyList();
        /**
         * mission_status has a setter but is not required here. source is required here but
         * optional in the dialog events. Check this list before reusing one event's call site for
         * another.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "screen", "source"});

    }

    public static class mission_add_photo_profile extends Event {

        private mission_add_photo_profile() {
            super("22", "mission_add_photo_profile");
        }

        public static mission_add_photo_profile with() {
            return new mission_add_photo_profile();
        }

        public mission_add_photo_profile mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_add_photo_profile mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_add_photo_profile mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public ValueType.screen<mission_add_photo_profile> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.mission_type<mission_add_photo_profile> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        /**
         * mission_status is optional here. In mission_share and mission_details_view it is
         * required.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "screen"});

    }

    public static class mission_add_photo_start extends Event {

        private mission_add_photo_start() {
            super("21", "mission_add_photo_start");
        }

        public static mission_add_photo_start with() {
            return new mission_add_photo_start();
        }

        public mission_add_photo_start mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_add_photo_start mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_add_photo_start mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public ValueType.screen<mission_add_photo_start> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.mission_type<mission_add_photo_start> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "screen"});

    }

    public static class mission_share extends Event {

        private mission_share() {
            // Shares id "25" with mission_submit_photo.
            super("25", "mission_share");
        }

        public static mission_share with() {
            return new mission_share();
        }

        public mission_share mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_share mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_share mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public ValueType.screen<mission_share> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.mission_type<mission_share> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        /**
         * Requires all of mission_name, mission_id, mission_type, mission_status and screen. The
         * same set applies to mission_details_view.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "mission_status", "screen"});

    }

    public static class mission_details_view extends Event {

        private mission_details_view() {
            super("20", "mission_details_view");
        }

        public static mission_details_view with() {
            return new mission_details_view();
        }

        public mission_details_view mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_details_view mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_details_view mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public ValueType.screen<mission_details_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.mission_type<mission_details_view> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "mission_status", "screen"});

    }

    public static class mission_overview_view extends Event {

        private mission_overview_view() {
            super("102", "mission_overview_view");
        }

        public static mission_overview_view with() {
            return new mission_overview_view();
        }

        /**
         * action_gesture is accepted but not required; only "screen" is listed below.
         */
        public ValueType.action_gesture<mission_overview_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<mission_overview_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class search_view extends Event {

        private search_view() {
            super("95", "search_view");
        }

        public static search_view with() {
            return new search_view();
        }

        public ValueType.screen<search_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class task_open extends Event {

        private task_open() {
            super("29", "task_open");
        }

        public static task_open with() {
            return new task_open();
        }

        /**
         * The setter takes any String. The allowed set is listed only in ACCEPTED_VALUES_type
         * below, and this method does not check against it.
         */
        public task_open type(String value) {
            param("type", value);
            return this;
        }

        public ValueType.screen<task_open> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * Values are compared as Objects, so they must be these exact strings. A caller passing a
         * different spelling or case still compiles.
         */
        public static final List<Object> ACCEPTED_VALUES_type = Arrays.asList(new Object[]{"upload_first_photo", "verify_email", "photo_permission_needed", "payout_pending"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "type"});

    }

    public static class news_view extends Event {

        private news_view() {
            super("103", "news_view");
        }

        public static news_view with() {
            return new news_view();
        }

        /**
         * Each of these counters is an Integer. Most of the matching ACCEPTED_VALUES lists below
         * allow only 0 or 1.
         */
        public news_view new_task_first_photo(Integer value) {
            param("new_task_first_photo", value);
            return this;
        }

        public news_view new_task_payout_pending(Integer value) {
            param("new_task_payout_pending", value);
            return this;
        }

        public news_view new_task_permission_needed(Integer value) {
            param("new_task_permission_needed", value);
            return this;
        }

        public news_view new_task_verify_email(Integer value) {
            param("new_task_verify_email", value);
            return this;
        }

        public news_view open_task_first_photo(Integer value) {
            param("open_task_first_photo", value);
            return this;
        }

        public news_view open_task_payout_pending(Integer value) {
            param("open_task_payout_pending", value);
            return this;
        }

        public news_view open_task_permission_needed(Integer value) {
            param("open_task_permission_needed", value);
            return this;
        }

        public news_view open_task_verify_email(Integer value) {
            param("open_task_verify_email", value);
            return this;
        }

        public ValueType.action_gesture<news_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<news_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * The elements autobox to Integer, so equals() matches Integer 0 or 1 but not Long 0L or
         * the String "0".
         */
        public static final List<Object> ACCEPTED_VALUES_new_task_first_photo = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_new_task_payout_pending = Arrays.asList(new Object[]{0, 1});
        /**
         * This list is empty, while the neighbouring new_task_* and open_task_* lists hold {0, 1}.
         */
        public static final List<Object> ACCEPTED_VALUES_new_task_permission_needed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_new_task_verify_email = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_first_photo = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_payout_pending = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_permission_needed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_open_task_verify_email = Arrays.asList(new Object[]{0, 1});
        /**
         * Only "screen" is required. All eight counters and action_gesture are optional.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class user_unfollow extends Event {

        private user_unfollow() {
            super("34", "user_unfollow");
        }

        public static user_unfollow with() {
            return new user_unfollow();
        }

        public user_unfollow user_id(String value) {
            param("user_id", value);
            return this;
        }

        public ValueType.screen<user_unfollow> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_user_id = Collections.emptyList();
        /**
         * The follow and unfollow events for users and albums each require their id plus screen.
         * Their ids are 33 to 36, one per event.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"user_id", "screen"});

    }

    public static class album_unfollow extends Event {

        private album_unfollow() {
            super("36", "album_unfollow");
        }

        public static album_unfollow with() {
            return new album_unfollow();
        }

        public album_unfollow album_id(String value) {
            param("album_id", value);
            return this;
        }

        public ValueType.screen<album_unfollow> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_album_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"album_id", "screen"});

    }

    public static class album_follow extends Event {

        private album_follow() {
            super("35", "album_follow");
        }

        public static album_follow with() {
            return new album_follow();
        }

        public album_follow album_id(String value) {
            param("album_id", value);
            return this;
        }

        public ValueType.screen<album_follow> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_album_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"album_id", "screen"});

    }

    public static class user_follow extends Event {

        private user_follow() {
            super("33", "user_follow");
        }

        public static user_follow with() {
            return new user_follow();
        }

        public user_follow user_id(String value) {
            param("user_id", value);
            return this;
        }

        public ValueType.screen<user_follow> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_user_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"user_id", "screen"});

    }

    public static class blogpost_share extends Event {

        private blogpost_share() {
            super("38", "blogpost_share");
        }

        public static blogpost_share with() {
            return new blogpost_share();
        }

        public blogpost_share title(String value) {
            param("title", value);
            return this;
        }

        public ValueType.screen<blogpost_share> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_title = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "title"});

    }

    public static class photo_share extends Event {

        private photo_share() {
            super("39", "photo_share");
        }

        public static photo_share with() {
            return new photo_share();
        }

        public photo_share photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        /**
         * is_own has no plain setter and is set only through its ValueType wrapper. It is required
         * below.
         */
        public ValueType.is_own<photo_share> is_own() {
            return new ValueType.is_own<>(this, "is_own");
        }

        public ValueType.screen<photo_share> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        /**
         * photo_share is the only event here that requires is_own.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"is_own", "screen", "photo_id"});

    }

    public static class copyright_popup_learn_more extends Event {

        private copyright_popup_learn_more() {
            super("101", "copyright_popup_learn_more");
        }

        public static copyright_popup_learn_more with() {
            return new copyright_popup_learn_more();
        }

        public ValueType.screen<copyright_popup_learn_more> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class copyright_popup_cancel extends Event {

        private copyright_popup_cancel() {
            super("100", "copyright_popup_cancel");
        }

        public static copyright_popup_cancel with() {
            return new copyright_popup_cancel();
        }

        public ValueType.screen<copyright_popup_cancel> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class copyright_popup_ok extends Event {

        private copyright_popup_ok() {
            super("99", "copyright_popup_ok");
        }

        public static copyright_popup_ok with() {
            return new copyright_popup_ok();
        }

        public ValueType.screen<copyright_popup_ok> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    public static class copyright_popup_view extends Event {

        private copyright_popup_view() {
            super("98", "copyright_popup_view");
        }

        public static copyright_popup_view with() {
            return new copyright_popup_view();
        }

        public ValueType.screen<copyright_popup_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }
}
