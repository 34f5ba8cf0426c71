package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one nested Event subclass per event name. Each has a private constructor, so the static
 * with() factory is the only way to get an instance, and each setter returns the same instance so
 * calls can be chained.
 */
public final class Traktor {
    /**
     * This map is public, static and mutable, and nothing in this class puts entries into it. Each
     * event class also declares its own REQUIRED_PARAMS list, which is separate from this map.
     */
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<String, List<String>>();

    /**
     * The string setters store free-form values. The mission_type() and screen() calls return
     * ValueType helpers bound to this event and to the key they will write.
     */
    public static class upload_start extends Event {
        /**
         * These ACCEPTED_VALUES lists are the immutable empty list, so adding to them throws
         * UnsupportedOperationException.
         */
        public final static List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();

        /**
         * Arrays.asList gives a fixed-size list, so adding or removing names at runtime throws.
         * The strings must match the keys passed to param() or to the ValueType helpers exactly,
         * here "screen".
         */
        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private upload_start() {
            // The second argument matches the class name. Several events in this class pass the
            // same first argument, for example "15" here and in photo_picker_view, so it does not
            // tell events apart.
            super("15", "upload_start");
        }

        public static upload_start with() {
            return new upload_start();
        }

        /**
         * The value goes to param() as given, null included. Whatever param() does with null or a
         * repeated key applies here.
         */
        public upload_start mission_name(String mission_name) {
            param("mission_name", mission_name);
            return this;
        }

        public upload_start mission_status(String mission_status) {
            param("mission_status", mission_status);
            return this;
        }

        public upload_start mission_id(String mission_id) {
            param("mission_id", mission_id);
            return this;
        }

        /**
         * "mission_type" is not in REQUIRED_PARAMS, so it is optional under that list. Calling
         * this returns a helper object and does not set the value by itself.
         */
        public ValueType.mission_type<upload_start> mission_type() {
            return new ValueType.mission_type<upload_start>(this, "mission_type");
        }

        /**
         * Returns a helper typed to upload_start, so the value chosen through it writes under the
         * "screen" key of this event.
         */
        public ValueType.screen<upload_start> screen() {
            return new ValueType.screen<upload_start>(this, "screen");
        }

    }

    /**
     * This event has no own setters. Its only parameter is "screen", which REQUIRED_PARAMS lists,
     * so callers are expected to go through screen().
     */
    public static class photos_selection_limit_info extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private photos_selection_limit_info() {
            super("680", "photos_selection_limit_info");
        }

        public static photos_selection_limit_info with() {
            return new photos_selection_limit_info();
        }


        /**
         * This is the only way to supply the required "screen" key for this event.
         */
        public ValueType.screen<photos_selection_limit_info> screen() {
            return new ValueType.screen<photos_selection_limit_info>(this, "screen");
        }

    }

    /**
     * REQUIRED_PARAMS is empty here, so unlike most events in this class, "screen" is not listed
     * as required.
     */
    public static class suggested_view extends Event {
        public final static List<Object> ACCEPTED_VALUES_images_suggested = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();

        /**
         * Empty and immutable. Nothing is listed as required for this event, including "screen".
         */
        public final static List<String> REQUIRED_PARAMS = Collections.emptyList();

        private suggested_view() {
            super("6", "suggested_view");
        }

        public static suggested_view with() {
            return new suggested_view();
        }

        /**
         * The parameter is a boxed Integer, so null can be passed and is forwarded unchanged.
         */
        public suggested_view images_suggested(Integer images_suggested) {
            param("images_suggested", images_suggested);
            return this;
        }

        public suggested_view total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }


        public ValueType.screen<suggested_view> screen() {
            return new ValueType.screen<suggested_view>(this, "screen");
        }

    }

    /**
     * Requires three keys: "total_images", "images_suggested" and "screen". The scan and status
     * keys are optional.
     */
    public static class photo_picker_view extends Event {
        public final static List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        /**
         * This is the only list in this class with entries. It names the four strings meant for
         * scan_status(). The setter itself takes any String and does not check against this list.
         */
        public final static List<Object> ACCEPTED_VALUES_scan_status = Arrays.asList(new Object[]{
            "completed",
            "running",
            "not_supported",
            "deactivated",
        });
        public final static List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_images_suggested = Collections.emptyList();

        /**
         * The order here is only the order of the names. The values can be set in any order before
         * use.
         */
        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "total_images",
            "images_suggested",
            "screen",
        });

        private photo_picker_view() {
            super("15", "photo_picker_view");
        }

        public static photo_picker_view with() {
            return new photo_picker_view();
        }

        /**
         * Required by REQUIRED_PARAMS, but the Integer may be null, and the setter forwards it
         * without a check.
         */
        public photo_picker_view total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }

        /**
         * Accepts any String. Use one of ACCEPTED_VALUES_scan_status to stay within the listed
         * set.
         */
        public photo_picker_view scan_status(String scan_status) {
            param("scan_status", scan_status);
            return this;
        }

        public photo_picker_view images_scanned(Integer images_scanned) {
            param("images_scanned", images_scanned);
            return this;
        }

        /**
         * Required by REQUIRED_PARAMS. As with total_images, null is passed through unchanged.
         */
        public photo_picker_view images_suggested(Integer images_suggested) {
            param("images_suggested", images_suggested);
            return this;
        }


        public ValueType.screen<photo_picker_view> screen() {
            return new ValueType.screen<photo_picker_view>(this, "screen");
        }

    }

    public static class market_interceptor_overlay_cancel extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_interceptor_overlay_cancel() {
            super("11", "market_interceptor_overlay_cancel");
        }

        public static market_interceptor_overlay_cancel with() {
            return new market_interceptor_overlay_cancel();
        }


        public ValueType.screen<market_interceptor_overlay_cancel> screen() {
            return new ValueType.screen<market_interceptor_overlay_cancel>(this, "screen");
        }

    }

    public static class market_interceptor_overlay_continue extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_interceptor_overlay_continue() {
            super("11", "market_interceptor_overlay_continue");
        }

        public static market_interceptor_overlay_continue with() {
            return new market_interceptor_overlay_continue();
        }


        public ValueType.screen<market_interceptor_overlay_continue> screen() {
            return new ValueType.screen<market_interceptor_overlay_continue>(this, "screen");
        }

    }

    /**
     * Only "screen" is required. error_code is an optional free-form string.
     */
    public static class market_signup_error extends Event {
        public final static List<Object> ACCEPTED_VALUES_error_code = Collections.emptyList();

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_signup_error() {
            super("11", "market_signup_error");
        }

        public static market_signup_error with() {
            return new market_signup_error();
        }

        public market_signup_error error_code(String error_code) {
            param("error_code", error_code);
            return this;
        }


        public ValueType.screen<market_signup_error> screen() {
            return new ValueType.screen<market_signup_error>(this, "screen");
        }

    }

    public static class market_signup_confirm extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_signup_confirm() {
            super("10", "market_signup_confirm");
        }

        public static market_signup_confirm with() {
            return new market_signup_confirm();
        }


        public ValueType.screen<market_signup_confirm> screen() {
            return new ValueType.screen<market_signup_confirm>(this, "screen");
        }

    }

    public static class market_signup_skip extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_signup_skip() {
            super("9", "market_signup_skip");
        }

        public static market_signup_skip with() {
            return new market_signup_skip();
        }


        public ValueType.screen<market_signup_skip> screen() {
            return new ValueType.screen<market_signup_skip>(this, "screen");
        }

    }

    public static class market_signup_next extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_signup_next() {
            super("8", "market_signup_next");
        }

        public static market_signup_next with() {
            return new market_signup_next();
        }


        public ValueType.screen<market_signup_next> screen() {
            return new ValueType.screen<market_signup_next>(this, "screen");
        }

    }

    public static class market_info_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private market_info_view() {
            super("7", "market_info_view");
        }

        public static market_info_view with() {
            return new market_info_view();
        }


        public ValueType.screen<market_info_view> screen() {
            return new ValueType.screen<market_info_view>(this, "screen");
        }

    }

    /**
     * Requires both "screen" and "method". The method value comes through the auth_method helper,
     * not a string setter.
     */
    public static class signup_error extends Event {
        public final static List<Object> ACCEPTED_VALUES_error_code = Collections.emptyList();

        /**
         * "method" must match the key used in method() below.
         */
        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private signup_error() {
            super("6", "signup_error");
        }

        public static signup_error with() {
            return new signup_error();
        }

        public signup_error error_code(String error_code) {
            param("error_code", error_code);
            return this;
        }


        public ValueType.screen<signup_error> screen() {
            return new ValueType.screen<signup_error>(this, "screen");
        }
        /**
         * The Java method is called method(), but the type is ValueType.auth_method and the key
         * written is "method".
         */
        public ValueType.auth_method<signup_error> method() {
            return new ValueType.auth_method<signup_error>(this, "method");
        }

    }

    /**
     * Requires "screen" and "method". It has no setters of its own, only the two ValueType
     * helpers.
     */
    public static class login_confirm extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private login_confirm() {
            super("5", "login_confirm");
        }

        public static login_confirm with() {
            return new login_confirm();
        }


        public ValueType.screen<login_confirm> screen() {
            return new ValueType.screen<login_confirm>(this, "screen");
        }
        public ValueType.auth_method<login_confirm> method() {
            return new ValueType.auth_method<login_confirm>(this, "method");
        }

    }

    /**
     * Same shape as login_confirm: both "screen" and "method" are required, and both first
     * arguments are "5".
     */
    public static class signup_confirm extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private signup_confirm() {
            super("5", "signup_confirm");
        }

        public static signup_confirm with() {
            return new signup_confirm();
        }


        public ValueType.screen<signup_confirm> screen() {
            return new ValueType.screen<signup_confirm>(this, "screen");
        }
        public ValueType.auth_method<signup_confirm> method() {
            return new ValueType.auth_method<signup_confirm>(this, "method");
        }

    }

    public static class signup_name_next extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_name_next() {
            super("2", "signup_name_next");
        }

        public static signup_name_next with() {
            return new signup_name_next();
        }


        public ValueType.screen<signup_name_next> screen() {
            return new ValueType.screen<signup_name_next>(this, "screen");
        }

    }

    public static class signup_pwd_next extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_pwd_next() {
            super("2", "signup_pwd_next");
        }

        public static signup_pwd_next with() {
            return new signup_pwd_next();
        }


        public ValueType.screen<signup_pwd_next> screen() {
            return new ValueType.screen<signup_pwd_next>(this, "screen");
        }

    }

    /**
     * error_code is optional. "screen" and "method" are required.
     */
    public static class login_error extends Event {
        public final static List<Object> ACCEPTED_VALUES_error_code = Collections.emptyList();

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private login_error() {
            super("4", "login_error");
        }

        public static login_error with() {
            return new login_error();
        }

        public login_error error_code(String error_code) {
            param("error_code", error_code);
            return this;
        }


        public ValueType.screen<login_error> screen() {
            return new ValueType.screen<login_error>(this, "screen");
        }
        public ValueType.auth_method<login_error> method() {
            return new ValueType.auth_method<login_error>(this, "method");
        }

    }

    /**
     * Requires "screen" and "method", both set through ValueType helpers.
     */
    public static class login extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private login() {
            super("3", "login");
        }

        public static login with() {
            return new login();
        }


        public ValueType.screen<login> screen() {
            return new ValueType.screen<login>(this, "screen");
        }
        public ValueType.auth_method<login> method() {
            return new ValueType.auth_method<login>(this, "method");
        }

    }

    public static class login_pwd_next extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private login_pwd_next() {
            super("2", "login_pwd_next");
        }

        public static login_pwd_next with() {
            return new login_pwd_next();
        }


        public ValueType.screen<login_pwd_next> screen() {
            return new ValueType.screen<login_pwd_next>(this, "screen");
        }

    }

    public static class authenticate_facebook extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private authenticate_facebook() {
            super("2", "authenticate_facebook");
        }

        public static authenticate_facebook with() {
            return new authenticate_facebook();
        }


        public ValueType.screen<authenticate_facebook> screen() {
            return new ValueType.screen<authenticate_facebook>(this, "screen");
        }

    }

    public static class signup_login_email_error extends Event {
        public final static List<Object> ACCEPTED_VALUES_error_code = Collections.emptyList();

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_login_email_error() {
            super("2", "signup_login_email_error");
        }

        public static signup_login_email_error with() {
            return new signup_login_email_error();
        }

        public signup_login_email_error error_code(String error_code) {
            param("error_code", error_code);
            return this;
        }


        public ValueType.screen<signup_login_email_error> screen() {
            return new ValueType.screen<signup_login_email_error>(this, "screen");
        }

    }

    public static class signup_login_email_next extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_login_email_next() {
            super("2", "signup_login_email_next");
        }

        public static signup_login_email_next with() {
            return new signup_login_email_next();
        }


        public ValueType.screen<signup_login_email_next> screen() {
            return new ValueType.screen<signup_login_email_next>(this, "screen");
        }

    }

    /**
     * Requires "method" as well as "screen", unlike the other signup_login_* events.
     */
    public static class signup_login_start extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
            "method",
        });

        private signup_login_start() {
            super("2", "signup_login_start");
        }

        public static signup_login_start with() {
            return new signup_login_start();
        }


        public ValueType.screen<signup_login_start> screen() {
            return new ValueType.screen<signup_login_start>(this, "screen");
        }
        public ValueType.auth_method<signup_login_start> method() {
            return new ValueType.auth_method<signup_login_start>(this, "method");
        }

    }

    /**
     * action_gesture() is offered, but "action_gesture" is not in REQUIRED_PARAMS, so only
     * "screen" is listed as required.
     */
    public static class signup_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_view() {
            super("70", "signup_view");
        }

        public static signup_view with() {
            return new signup_view();
        }


        public ValueType.screen<signup_view> screen() {
            return new ValueType.screen<signup_view>(this, "screen");
        }
        /**
         * Optional under REQUIRED_PARAMS. It writes under the key "action_gesture".
         */
        public ValueType.action_gesture<signup_view> action_gesture() {
            return new ValueType.action_gesture<signup_view>(this, "action_gesture");
        }

    }

    /**
     * Same shape as signup_view: "screen" is required and action_gesture is optional.
     */
    public static class login_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private login_view() {
            super("71", "login_view");
        }

        public static login_view with() {
            return new login_view();
        }


        public ValueType.screen<login_view> screen() {
            return new ValueType.screen<login_view>(this, "screen");
        }
        public ValueType.action_gesture<login_view> action_gesture() {
            return new ValueType.action_gesture<login_view>(this, "action_gesture");
        }

    }

    public static class photo_picker_interceptor_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private photo_picker_interceptor_view() {
            super("10", "photo_picker_interceptor_view");
        }

        public static photo_picker_interceptor_view with() {
            return new photo_picker_interceptor_view();
        }


        public ValueType.screen<photo_picker_interceptor_view> screen() {
            return new ValueType.screen<photo_picker_interceptor_view>(this, "screen");
        }

    }

    public static class photo_picker_interceptor_cancel extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private photo_picker_interceptor_cancel() {
            super("9", "photo_picker_interceptor_cancel");
        }

        public static photo_picker_interceptor_cancel with() {
            return new photo_picker_interceptor_cancel();
        }


        public ValueType.screen<photo_picker_interceptor_cancel> screen() {
            return new ValueType.screen<photo_picker_interceptor_cancel>(this, "screen");
        }

    }

    public static class photo_picker_interceptor_continue extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private photo_picker_interceptor_continue() {
            super("8", "photo_picker_interceptor_continue");
        }

        public static photo_picker_interceptor_continue with() {
            return new photo_picker_interceptor_continue();
        }


        public ValueType.screen<photo_picker_interceptor_continue> screen() {
            return new ValueType.screen<photo_picker_interceptor_continue>(this, "screen");
        }

    }

    public static class onboarding_completed extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private onboarding_completed() {
            super("7", "onboarding_completed");
        }

        public static onboarding_completed with() {
            return new onboarding_completed();
        }


        public ValueType.screen<onboarding_completed> screen() {
            return new ValueType.screen<onboarding_completed>(this, "screen");
        }

    }

    /**
     * action_gesture is declared before screen here. Declaration order has no effect on the
     * required list, which holds only "screen".
     */
    public static class onboarding_sell_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private onboarding_sell_view() {
            super("3", "onboarding_sell_view");
        }

        public static onboarding_sell_view with() {
            return new onboarding_sell_view();
        }


        public ValueType.action_gesture<onboarding_sell_view> action_gesture() {
            return new ValueType.action_gesture<onboarding_sell_view>(this, "action_gesture");
        }
        public ValueType.screen<onboarding_sell_view> screen() {
            return new ValueType.screen<onboarding_sell_view>(this, "screen");
        }

    }

    public static class onboarding_exposure_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private onboarding_exposure_view() {
            super("2", "onboarding_exposure_view");
        }

        public static onboarding_exposure_view with() {
            return new onboarding_exposure_view();
        }


        public ValueType.action_gesture<onboarding_exposure_view> action_gesture() {
            return new ValueType.action_gesture<onboarding_exposure_view>(this, "action_gesture");
        }
        public ValueType.screen<onboarding_exposure_view> screen() {
            return new ValueType.screen<onboarding_exposure_view>(this, "screen");
        }

    }

    public static class onboarding_improve_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private onboarding_improve_view() {
            super("1", "onboarding_improve_view");
        }

        public static onboarding_improve_view with() {
            return new onboarding_improve_view();
        }


        public ValueType.action_gesture<onboarding_improve_view> action_gesture() {
            return new ValueType.action_gesture<onboarding_improve_view>(this, "action_gesture");
        }
        public ValueType.screen<onboarding_improve_view> screen() {
            return new ValueType.screen<onboarding_improve_view>(this, "screen");
        }

    }

    public static class signup_email_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_email_view() {
            super("1", "signup_email_view");
        }

        public static signup_email_view with() {
            return new signup_email_view();
        }


        public ValueType.screen<signup_email_view> screen() {
            return new ValueType.screen<signup_email_view>(this, "screen");
        }

    }

    public static class signup_google_start extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_google_start() {
            super("1", "signup_google_start");
        }

        public static signup_google_start with() {
            return new signup_google_start();
        }


        public ValueType.screen<signup_google_start> screen() {
            return new ValueType.screen<signup_google_start>(this, "screen");
        }

    }

    public static class signup_facebook_start extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private signup_facebook_start() {
            super("1", "signup_facebook_start");
        }

        public static signup_facebook_start with() {
            return new signup_facebook_start();
        }


        public ValueType.screen<signup_facebook_start> screen() {
            return new ValueType.screen<signup_facebook_start>(this, "screen");
        }

    }

    public static class onboarding_welcome_view extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private onboarding_welcome_view() {
            super("1", "onboarding_welcome_view");
        }

        public static onboarding_welcome_view with() {
            return new onboarding_welcome_view();
        }


        public ValueType.action_gesture<onboarding_welcome_view> action_gesture() {
            return new ValueType.action_gesture<onboarding_welcome_view>(this, "action_gesture");
        }
        public ValueType.screen<onboarding_welcome_view> screen() {
            return new ValueType.screen<onboarding_welcome_view>(this, "screen");
        }

    }

    public static class logout_confirm extends Event {

        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private logout_confirm() {
            super("2", "logout_confirm");
        }

        public static logout_confirm with() {
            return new logout_confirm();
        }


        public ValueType.screen<logout_confirm> screen() {
            return new ValueType.screen<logout_confirm>(this, "screen");
        }

    }

    /**
     * Unlike every other event in this class, this one does not list "screen" as required. It
     * requires "entry_screen" and "launch_type".
     */
    public static class app_launch extends Event {
        public final static List<Object> ACCEPTED_VALUES_notification_position = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_campaign = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_medium = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_source = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_content = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mins_last_launch = Collections.emptyList();

        /**
         * Both names must match the keys used by entry_screen() and launch_type() below.
         */
        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "entry_screen",
            "launch_type",
        });

        private app_launch() {
            super("1", "app_launch");
        }

        public static app_launch with() {
            return new app_launch();
        }

        /**
         * Optional boxed Integer. Null is forwarded as given.
         */
        public app_launch notification_position(Integer notification_position) {
            param("notification_position", notification_position);
            return this;
        }

        /**
         * The utm_* setters each write a separate optional key with any String value. None of them
         * is listed as required.
         */
        public app_launch utm_campaign(String utm_campaign) {
            param("utm_campaign", utm_campaign);
            return this;
        }

        public app_launch utm_medium(String utm_medium) {
            param("utm_medium", utm_medium);
            return this;
        }

        public app_launch utm_source(String utm_source) {
            param("utm_source", utm_source);
            return this;
        }

        public app_launch utm_content(String utm_content) {
            param("utm_content", utm_content);
            return this;
        }

        /**
         * Optional Integer under "mins_last_launch". The setter applies no range check, so
         * negative values pass through.
         */
        public app_launch mins_last_launch(Integer mins_last_launch) {
            param("mins_last_launch", mins_last_launch);
            return this;
        }

        /**
         * Reuses the ValueType.screen helper but binds it to the key "entry_screen", not "screen".
         * The chosen value therefore fills the required entry_screen parameter.
         */
        public ValueType.screen<app_launch> entry_screen() {
            return new ValueType.screen<app_launch>(this, "entry_screen");
        }
        /**
         * Supplies the second required key, "launch_type".
         */
        public ValueType.launch_type<app_launch> launch_type() {
            return new ValueType.launch_type<app_launch>(this, "launch_type");
        }
        /**
         * Optional. "notification_type" is not in REQUIRED_PARAMS, and its value is chosen through
         * the notification_type helper.
         */
        public ValueType.notification_type<app_launch> notification_type() {
            return new ValueType.notification_type<app_launch>(this, "notification_type");
        }

    }
}
