/*
 * Checks named events with key/value parameters against two static registries, then hands them to
 * pluggable drivers. ignite() fills REQUIRED_PARAMS, which maps an event name to its mandatory
 * keys, and ACCEPTED_VALUES, which maps "event.param" to allowed values. Both are built from lists
 * declared on the event subclasses and ValueType helpers. Callers build an event through a
 * subclass's with() factory, chain setters that fill its parameter map, then call dispatch().
 * Validation runs the redispatch check, required keys, allowed values, then each Driver's
 * onDispatch; drivers decide whether a failure stops it, and with none installed a failure throws,
 * so ignite() and install() must come first.
 */
package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final public class Traktor {
    /**
     * Process-wide driver list, read by every Event on each validation hook in insertion order.
     * Order matters because the boolean hooks combine answers with a short-circuiting OR: once an
     * earlier driver returns true, the later ones are not asked. The field is public, so entries
     * added to it directly skip the duplicate check in install().
     */
    public static Vector<Driver> drivers = new Vector<>();

    /**
     * Receives the outcomes of every dispatch. For the boolean hooks, true means carry on as if
     * the problem were absent. When every consulted driver returns false the dispatch stops: the
     * event is marked dispatched and onDispatch is not called.
     */
    public interface Driver {
        /**
         * Called on every installed driver, with no short-circuit, and only after all checks
         * passed or were waved through. It returns nothing, so it cannot veto delivery.
         */
        abstract public void onDispatch(Event event);
        /**
         * Asked when dispatch runs on an event already marked dispatched. True from any driver
         * lets the full validation and onDispatch run again with the current parameters. If no
         * driver returns true, or none is installed, IllegalStateException is thrown.
         */
        abstract public boolean onRedispatch(Event event);
        /**
         * Asked once per absent key, in the order of the event's REQUIRED_PARAMS list. True moves
         * on to the next required key; false ends the dispatch at this key, so later missing keys
         * are never reported.
         */
        abstract public boolean onMissingParam(Event event, String key);
        /**
         * Asked when the event's name has no REQUIRED_PARAMS entry. True skips the required-key
         * check entirely and goes on to value validation, where each parameter is still looked up
         * under name.key.
         */
        abstract public boolean onEventUndefined(Event event);
        /**
         * Asked when a parameter's value equals no entry of a non-empty accepted list. accepted is
         * the registry's own list object, shared by every key mapped to it, so changes made here
         * would reach other events too.
         */
        abstract public boolean onIllegalValue(Event event, String key, Object invalid, List<Object> accepted);
        /**
         * Asked when ACCEPTED_VALUES has no entry at all for name.key. This differs from an empty
         * list: an empty list means any value passes, and then this hook is never called.
         */
        abstract public boolean onAcceptedValuesUndefined(Event event, String key);
    }

    /**
     * Builds a bare Event whose id is api and whose registry lookups use key. If key does not
     * match a name registered by ignite(), dispatching the event goes through onEventUndefined.
     * Each of its parameters then goes through onAcceptedValuesUndefined unless name.param happens
     * to be registered.
     */
    public static Event event(String api, String key) {
        return new Event(api, key);
    }

    /**
     * contains() compares with equals, so installing the same driver twice has no effect. A new
     * driver goes to the end of the list and is consulted after the drivers installed before it.
     */
    public static void install(Driver drv) {
        if (!drivers.contains(drv)) drivers.add(drv);
    }

    /**
     * Removes the first equal entry; removing a driver that was never installed does nothing. Once
     * the list is empty, every validation failure and every redispatch throws instead of being
     * offered to a driver.
     */
    public static void uninstall(Driver drv) {
        drivers.remove(drv);
    }

    // =============================================================================================

    public static int VERSION = 5;

    /**
     * Read only in dispatch(). When false, dispatch() swallows RuntimeExceptions from validation
     * or from drivers and returns null; when true, it rethrows them to the caller.
     * dispatchUnsafe() ignores this flag.
     */
    public static boolean THROW_ON_ERROR = false;

    /**
     * Maps an event name to its mandatory parameter keys. A missing entry means the event is
     * undefined; an empty list means the event is defined with nothing mandatory. ignite() fills
     * it and each dispatch reads it.
     */
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

    /**
     * Keyed by "eventName.paramKey". A non-empty list restricts values by equals, so an Integer 1
     * and a Long 1 differ; an empty list accepts anything; a missing key routes to
     * onAcceptedValuesUndefined. Many keys share one list object, for example the screen list.
     */
    public static HashMap<String, List<Object>> ACCEPTED_VALUES = new HashMap<>();

    // =============================================================================================

    public static void ignite() {
        // This pattern repeats throughout: one REQUIRED_PARAMS entry under the event name, then
        // one ACCEPTED_VALUES entry per settable key, named with the event name, a dot and the
        // key. A parameter set on the event without its own entry here fails through
        // onAcceptedValuesUndefined.
        REQUIRED_PARAMS.put("app_launch", app_launch.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("app_launch.notification_position", app_launch.ACCEPTED_VALUES_notification_position);
        ACCEPTED_VALUES.put("app_launch.utm_campaign", app_launch.ACCEPTED_VALUES_utm_campaign);
        ACCEPTED_VALUES.put("app_launch.utm_medium", app_launch.ACCEPTED_VALUES_utm_medium);
        ACCEPTED_VALUES.put("app_launch.utm_source", app_launch.ACCEPTED_VALUES_utm_source);
        ACCEPTED_VALUES.put("app_launch.utm_content", app_launch.ACCEPTED_VALUES_utm_content);
        ACCEPTED_VALUES.put("app_launch.mins_last_launch", app_launch.ACCEPTED_VALUES_mins_last_launch);
        // entry_screen is written by app_launch's entry_screen() helper, which is the screen
        // ValueType bound to a different key, so it gets the same shared screen list as the plain
        // screen keys.
        ACCEPTED_VALUES.put("app_launch.entry_screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("app_launch.launch_type", ValueType.launch_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("app_launch.notification_type", ValueType.notification_type.ACCEPTED_VALUES);
        // An event whose only parameter is screen needs just these two lines: its required list
        // and the shared screen list.
        REQUIRED_PARAMS.put("logout_confirm", logout_confirm.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("logout_confirm.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("onboarding_welcome_view", onboarding_welcome_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("onboarding_welcome_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("onboarding_welcome_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_facebook_start", signup_facebook_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_facebook_start.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_google_start", signup_google_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_google_start.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_email_view", signup_email_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_email_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("onboarding_improve_view", onboarding_improve_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("onboarding_improve_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("onboarding_improve_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("onboarding_exposure_view", onboarding_exposure_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("onboarding_exposure_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("onboarding_exposure_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("onboarding_sell_view", onboarding_sell_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("onboarding_sell_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("onboarding_sell_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("onboarding_completed", onboarding_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("onboarding_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_picker_interceptor_continue", photo_picker_interceptor_continue.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_picker_interceptor_continue.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_picker_interceptor_cancel", photo_picker_interceptor_cancel.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_picker_interceptor_cancel.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_picker_interceptor_view", photo_picker_interceptor_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_picker_interceptor_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("login_view", login_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("login_view.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("login_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_view", signup_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_view.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("signup_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_login_start", signup_login_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_login_start.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("signup_login_start.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_login_email_next", signup_login_email_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_login_email_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_login_email_error", signup_login_email_error.REQUIRED_PARAMS);
        // error_code lists are empty, so any error string passes value validation; only the
        // entry's presence in the map matters, because its absence would call
        // onAcceptedValuesUndefined.
        ACCEPTED_VALUES.put("signup_login_email_error.error_code", signup_login_email_error.ACCEPTED_VALUES_error_code);
        ACCEPTED_VALUES.put("signup_login_email_error.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("authenticate_facebook", authenticate_facebook.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("authenticate_facebook.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("login_pwd_next", login_pwd_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("login_pwd_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("login", login.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("login.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("login.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("login_error", login_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("login_error.error_code", login_error.ACCEPTED_VALUES_error_code);
        ACCEPTED_VALUES.put("login_error.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("login_error.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_pwd_next", signup_pwd_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_pwd_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_name_next", signup_name_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_name_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_confirm", signup_confirm.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_confirm.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("signup_confirm.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("login_confirm", login_confirm.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("login_confirm.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("login_confirm.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("signup_error", signup_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("signup_error.error_code", signup_error.ACCEPTED_VALUES_error_code);
        ACCEPTED_VALUES.put("signup_error.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("signup_error.method", ValueType.auth_method.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_info_view", market_info_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_info_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_signup_next", market_signup_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_signup_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_signup_skip", market_signup_skip.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_signup_skip.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_signup_confirm", market_signup_confirm.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_signup_confirm.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_signup_error", market_signup_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_signup_error.error_code", market_signup_error.ACCEPTED_VALUES_error_code);
        ACCEPTED_VALUES.put("market_signup_error.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_interceptor_overlay_continue", market_interceptor_overlay_continue.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_interceptor_overlay_continue.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_interceptor_overlay_cancel", market_interceptor_overlay_cancel.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_interceptor_overlay_cancel.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_picker_view", photo_picker_view.REQUIRED_PARAMS);
        // The picker's count keys are Integers with empty lists, so any count, including zero or a
        // negative number, passes; only scan_status on this event is restricted.
        ACCEPTED_VALUES.put("photo_picker_view.total_images", photo_picker_view.ACCEPTED_VALUES_total_images);
        ACCEPTED_VALUES.put("photo_picker_view.scan_status", photo_picker_view.ACCEPTED_VALUES_scan_status);
        ACCEPTED_VALUES.put("photo_picker_view.images_scanned", photo_picker_view.ACCEPTED_VALUES_images_scanned);
        ACCEPTED_VALUES.put("photo_picker_view.images_suggested", photo_picker_view.ACCEPTED_VALUES_images_suggested);
        ACCEPTED_VALUES.put("photo_picker_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("suggested_view", suggested_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("suggested_view.images_suggested", suggested_view.ACCEPTED_VALUES_images_suggested);
        ACCEPTED_VALUES.put("suggested_view.total_images", suggested_view.ACCEPTED_VALUES_total_images);
        ACCEPTED_VALUES.put("suggested_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photos_selection_limit_info", photos_selection_limit_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photos_selection_limit_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_start", upload_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_start.mission_name", upload_start.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("upload_start.mission_status", upload_start.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("upload_start.mission_id", upload_start.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("upload_start.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_start.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_photo_select", upload_photo_select.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_photo_select.photos_selected_to_upload", upload_photo_select.ACCEPTED_VALUES_photos_selected_to_upload);
        ACCEPTED_VALUES.put("upload_photo_select.photos_selected_recent", upload_photo_select.ACCEPTED_VALUES_photos_selected_recent);
        ACCEPTED_VALUES.put("upload_photo_select.photos_selected_suggested", upload_photo_select.ACCEPTED_VALUES_photos_selected_suggested);
        ACCEPTED_VALUES.put("upload_photo_select.photos_selected_albums", upload_photo_select.ACCEPTED_VALUES_photos_selected_albums);
        ACCEPTED_VALUES.put("upload_photo_select.source", ValueType.photo_source.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_photo_select.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_edit_next", upload_edit_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_edit_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_compose_next", upload_compose_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_compose_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_completed", upload_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_completed.caption_added", upload_completed.ACCEPTED_VALUES_caption_added);
        ACCEPTED_VALUES.put("upload_completed.tags_total", upload_completed.ACCEPTED_VALUES_tags_total);
        ACCEPTED_VALUES.put("upload_completed.tag_preadded", upload_completed.ACCEPTED_VALUES_tag_preadded);
        ACCEPTED_VALUES.put("upload_completed.tag_obvitro_vision", upload_completed.ACCEPTED_VALUES_tag_obvitro_vision);
        ACCEPTED_VALUES.put("upload_completed.tag_recent", upload_completed.ACCEPTED_VALUES_tag_recent);
        ACCEPTED_VALUES.put("upload_completed.tag_manual", upload_completed.ACCEPTED_VALUES_tag_manual);
        ACCEPTED_VALUES.put("upload_completed.mission_name", upload_completed.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("upload_completed.mission_status", upload_completed.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("upload_completed.mission_id", upload_completed.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("upload_completed.tag_obvitro_vision_all", upload_completed.ACCEPTED_VALUES_tag_obvitro_vision_all);
        ACCEPTED_VALUES.put("upload_completed.edited", upload_completed.ACCEPTED_VALUES_edited);
        ACCEPTED_VALUES.put("upload_completed.added_to_market", upload_completed.ACCEPTED_VALUES_added_to_market);
        ACCEPTED_VALUES.put("upload_completed.location_added", upload_completed.ACCEPTED_VALUES_location_added);
        ACCEPTED_VALUES.put("upload_completed.location_type", upload_completed.ACCEPTED_VALUES_location_type);
        ACCEPTED_VALUES.put("upload_completed.is_downscaled", upload_completed.ACCEPTED_VALUES_is_downscaled);
        ACCEPTED_VALUES.put("upload_completed.resolution_pre_downscale", upload_completed.ACCEPTED_VALUES_resolution_pre_downscale);
        ACCEPTED_VALUES.put("upload_completed.photos_selected_to_upload", upload_completed.ACCEPTED_VALUES_photos_selected_to_upload);
        // mission_type reuses the ValueType list, so only the two strings its setters write will
        // pass, and this holds for every event that registers this key.
        ACCEPTED_VALUES.put("upload_completed.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_completed.source", ValueType.photo_source.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        // screen_origin is a second screen-typed key on upload_completed and is validated against
        // the same 96-entry screen list as screen.
        ACCEPTED_VALUES.put("upload_completed.screen_origin", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_edit_completed", photo_edit_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_edit_completed.location_edited", photo_edit_completed.ACCEPTED_VALUES_location_edited);
        ACCEPTED_VALUES.put("photo_edit_completed.tags_added", photo_edit_completed.ACCEPTED_VALUES_tags_added);
        ACCEPTED_VALUES.put("photo_edit_completed.tags_removed", photo_edit_completed.ACCEPTED_VALUES_tags_removed);
        ACCEPTED_VALUES.put("photo_edit_completed.caption_edited", photo_edit_completed.ACCEPTED_VALUES_caption_edited);
        REQUIRED_PARAMS.put("upload_error", upload_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_error.error", upload_error.ACCEPTED_VALUES_error);
        ACCEPTED_VALUES.put("upload_error.filesize", upload_error.ACCEPTED_VALUES_filesize);
        ACCEPTED_VALUES.put("upload_error.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("share_extension_loaded", share_extension_loaded.REQUIRED_PARAMS);
        // share_extension_loaded registers no screen key, so a screen parameter added to it
        // through param() would fail as undefined.
        ACCEPTED_VALUES.put("share_extension_loaded.size", share_extension_loaded.ACCEPTED_VALUES_size);
        ACCEPTED_VALUES.put("share_extension_loaded.photos_selected_to_upload", share_extension_loaded.ACCEPTED_VALUES_photos_selected_to_upload);
        REQUIRED_PARAMS.put("upload_image_processing_ios_error", upload_image_processing_ios_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_image_processing_ios_error.edited", upload_image_processing_ios_error.ACCEPTED_VALUES_edited);
        ACCEPTED_VALUES.put("upload_image_processing_ios_error.file_size", upload_image_processing_ios_error.ACCEPTED_VALUES_file_size);
        ACCEPTED_VALUES.put("upload_image_processing_ios_error.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_edit_error", photo_edit_error.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_edit_error.error", photo_edit_error.ACCEPTED_VALUES_error);
        ACCEPTED_VALUES.put("photo_edit_error.filesize", photo_edit_error.ACCEPTED_VALUES_filesize);
        ACCEPTED_VALUES.put("photo_edit_error.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_delete", photo_delete.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_delete.photo_id", photo_delete.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_delete.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_selection_swipe_end", upload_selection_swipe_end.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_selection_swipe_end.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_selection_remove_photo", upload_selection_remove_photo.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_selection_remove_photo.screen_index", upload_selection_remove_photo.ACCEPTED_VALUES_screen_index);
        ACCEPTED_VALUES.put("upload_selection_remove_photo.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_selection_edit_photo", upload_selection_edit_photo.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_selection_edit_photo.screen_index", upload_selection_edit_photo.ACCEPTED_VALUES_screen_index);
        ACCEPTED_VALUES.put("upload_selection_edit_photo.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_limit_snackbar", upload_limit_snackbar.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_limit_snackbar.photos_selected_before_limit", upload_limit_snackbar.ACCEPTED_VALUES_photos_selected_before_limit);
        ACCEPTED_VALUES.put("upload_limit_snackbar.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("upload_compose_post", upload_compose_post.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("upload_compose_post.photos_selected_to_upload", upload_compose_post.ACCEPTED_VALUES_photos_selected_to_upload);
        ACCEPTED_VALUES.put("upload_compose_post.screen_index", upload_compose_post.ACCEPTED_VALUES_screen_index);
        ACCEPTED_VALUES.put("upload_compose_post.photos_skipped", upload_compose_post.ACCEPTED_VALUES_photos_skipped);
        ACCEPTED_VALUES.put("upload_compose_post.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_compose_post.source", ValueType.photo_source.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("suggestions_remove_photo", suggestions_remove_photo.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("suggestions_remove_photo.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("suggestions_swipe", suggestions_swipe.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("suggestions_swipe.direction", suggestions_swipe.ACCEPTED_VALUES_direction);
        ACCEPTED_VALUES.put("suggestions_swipe.screen_index", suggestions_swipe.ACCEPTED_VALUES_screen_index);
        ACCEPTED_VALUES.put("suggestions_swipe.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("gallery_scan_start", gallery_scan_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("gallery_scan_start.total_images", gallery_scan_start.ACCEPTED_VALUES_total_images);
        ACCEPTED_VALUES.put("gallery_scan_start.images_scanned", gallery_scan_start.ACCEPTED_VALUES_images_scanned);
        ACCEPTED_VALUES.put("gallery_scan_start.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("gallery_scan_end", gallery_scan_end.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("gallery_scan_end.total_images", gallery_scan_end.ACCEPTED_VALUES_total_images);
        ACCEPTED_VALUES.put("gallery_scan_end.images_scanned", gallery_scan_end.ACCEPTED_VALUES_images_scanned);
        ACCEPTED_VALUES.put("gallery_scan_end.images_suggested", gallery_scan_end.ACCEPTED_VALUES_images_suggested);
        ACCEPTED_VALUES.put("gallery_scan_end.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("gallery_scan_update", gallery_scan_update.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("gallery_scan_update.total_images", gallery_scan_update.ACCEPTED_VALUES_total_images);
        ACCEPTED_VALUES.put("gallery_scan_update.images_scanned", gallery_scan_update.ACCEPTED_VALUES_images_scanned);
        ACCEPTED_VALUES.put("gallery_scan_update.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_view", discover_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("following_view", following_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("following_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("following_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("own_profile_view", own_profile_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("own_profile_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("own_profile_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("own_profile_followings_view", own_profile_followings_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("own_profile_followings_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("own_profile_followers_view", own_profile_followers_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("own_profile_followers_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("find_people_view", find_people_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("find_people_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("favorited_albums_view", favorited_albums_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("favorited_albums_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("liked_photos_view", liked_photos_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("liked_photos_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_details_view", photo_details_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_details_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_fullscreen_view", photo_fullscreen_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_fullscreen_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_likers_view", photo_likers_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_likers_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("profile_view", profile_view.REQUIRED_PARAMS);
        // profile_view.source uses the class's own list of six strings, unlike the source keys of
        // the upload events, which reuse ValueType.photo_source.
        ACCEPTED_VALUES.put("profile_view.source", profile_view.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("profile_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("profile_followings_view", profile_followings_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("profile_followings_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("profile_followers_view", profile_followers_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("profile_followers_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("album_view", album_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("album_view.source", album_view.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("album_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("album_contributors_view", album_contributors_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("album_contributors_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blog_view", blog_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blog_view.article_id", blog_view.ACCEPTED_VALUES_article_id);
        ACCEPTED_VALUES.put("blog_view.article_category", blog_view.ACCEPTED_VALUES_article_category);
        ACCEPTED_VALUES.put("blog_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blog_loaded", blog_loaded.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blog_loaded.article_id", blog_loaded.ACCEPTED_VALUES_article_id);
        ACCEPTED_VALUES.put("blog_loaded.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blog_fail", blog_fail.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blog_fail.article_id", blog_fail.ACCEPTED_VALUES_article_id);
        ACCEPTED_VALUES.put("blog_fail.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blog_read", blog_read.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blog_read.article_id", blog_read.ACCEPTED_VALUES_article_id);
        ACCEPTED_VALUES.put("blog_read.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blog_impression", blog_impression.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blog_impression.article_id", blog_impression.ACCEPTED_VALUES_article_id);
        ACCEPTED_VALUES.put("blog_impression.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_impression", discover_impression.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_impression.page_id", discover_impression.ACCEPTED_VALUES_page_id);
        ACCEPTED_VALUES.put("discover_impression.card_id", discover_impression.ACCEPTED_VALUES_card_id);
        ACCEPTED_VALUES.put("discover_impression.card_position", discover_impression.ACCEPTED_VALUES_card_position);
        ACCEPTED_VALUES.put("discover_impression.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_impression.appearance", ValueType.discover_appearance.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_element_impression", discover_element_impression.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_element_impression.page_id", discover_element_impression.ACCEPTED_VALUES_page_id);
        ACCEPTED_VALUES.put("discover_element_impression.card_id", discover_element_impression.ACCEPTED_VALUES_card_id);
        ACCEPTED_VALUES.put("discover_element_impression.card_position", discover_element_impression.ACCEPTED_VALUES_card_position);
        ACCEPTED_VALUES.put("discover_element_impression.element_id", discover_element_impression.ACCEPTED_VALUES_element_id);
        ACCEPTED_VALUES.put("discover_element_impression.element_position", discover_element_impression.ACCEPTED_VALUES_element_position);
        ACCEPTED_VALUES.put("discover_element_impression.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_element_impression.element_type", ValueType.element_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_element_impression.appearance", ValueType.discover_appearance.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_element_interaction", discover_element_interaction.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_element_interaction.page_id", discover_element_interaction.ACCEPTED_VALUES_page_id);
        ACCEPTED_VALUES.put("discover_element_interaction.card_id", discover_element_interaction.ACCEPTED_VALUES_card_id);
        ACCEPTED_VALUES.put("discover_element_interaction.card_position", discover_element_interaction.ACCEPTED_VALUES_card_position);
        ACCEPTED_VALUES.put("discover_element_interaction.element_id", discover_element_interaction.ACCEPTED_VALUES_element_id);
        ACCEPTED_VALUES.put("discover_element_interaction.element_position", discover_element_interaction.ACCEPTED_VALUES_element_position);
        ACCEPTED_VALUES.put("discover_element_interaction.double_tap", discover_element_interaction.ACCEPTED_VALUES_double_tap);
        ACCEPTED_VALUES.put("discover_element_interaction.interaction_type", discover_element_interaction.ACCEPTED_VALUES_interaction_type);
        ACCEPTED_VALUES.put("discover_element_interaction.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_element_interaction.element_type", ValueType.element_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_element_interaction.appearance", ValueType.discover_appearance.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_cta_tap", discover_cta_tap.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_cta_tap.page_id", discover_cta_tap.ACCEPTED_VALUES_page_id);
        ACCEPTED_VALUES.put("discover_cta_tap.card_id", discover_cta_tap.ACCEPTED_VALUES_card_id);
        ACCEPTED_VALUES.put("discover_cta_tap.card_position", discover_cta_tap.ACCEPTED_VALUES_card_position);
        ACCEPTED_VALUES.put("discover_cta_tap.cta_link", discover_cta_tap.ACCEPTED_VALUES_cta_link);
        ACCEPTED_VALUES.put("discover_cta_tap.cta_name", discover_cta_tap.ACCEPTED_VALUES_cta_name);
        ACCEPTED_VALUES.put("discover_cta_tap.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_cta_tap.appearance", ValueType.discover_appearance.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("discover_dismiss", discover_dismiss.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("discover_dismiss.page_id", discover_dismiss.ACCEPTED_VALUES_page_id);
        ACCEPTED_VALUES.put("discover_dismiss.card_id", discover_dismiss.ACCEPTED_VALUES_card_id);
        ACCEPTED_VALUES.put("discover_dismiss.card_position", discover_dismiss.ACCEPTED_VALUES_card_position);
        ACCEPTED_VALUES.put("discover_dismiss.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("discover_dismiss.appearance", ValueType.discover_appearance.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_like", photo_like.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_like.photo_id", photo_like.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_like.lightbox_id", photo_like.ACCEPTED_VALUES_lightbox_id);
        ACCEPTED_VALUES.put("photo_like.photo_group_id", photo_like.ACCEPTED_VALUES_photo_group_id);
        ACCEPTED_VALUES.put("photo_like.timestamp", photo_like.ACCEPTED_VALUES_timestamp);
        ACCEPTED_VALUES.put("photo_like.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("photo_like.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_unlike", photo_unlike.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_unlike.photo_id", photo_unlike.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_unlike.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_comment_submit", photo_comment_submit.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_comment_submit.photo_id", photo_comment_submit.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_comment_submit.mention_added", photo_comment_submit.ACCEPTED_VALUES_mention_added);
        ACCEPTED_VALUES.put("photo_comment_submit.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("profile_share", profile_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("profile_share.user_id", profile_share.ACCEPTED_VALUES_user_id);
        // The is_own list comes from the ValueType, so only "yes" and "no" pass, whichever share
        // event carries it.
        ACCEPTED_VALUES.put("profile_share.is_own", ValueType.is_own.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("profile_share.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("album_share", album_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("album_share.album_id", album_share.ACCEPTED_VALUES_album_id);
        ACCEPTED_VALUES.put("album_share.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("lightbox_share", lightbox_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("lightbox_share.lightbox_id", lightbox_share.ACCEPTED_VALUES_lightbox_id);
        ACCEPTED_VALUES.put("lightbox_share.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("copyright_popup_view", copyright_popup_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("copyright_popup_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("copyright_popup_ok", copyright_popup_ok.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("copyright_popup_ok.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("copyright_popup_cancel", copyright_popup_cancel.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("copyright_popup_cancel.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("copyright_popup_learn_more", copyright_popup_learn_more.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("copyright_popup_learn_more.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_share", photo_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_share.photo_id", photo_share.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_share.is_own", ValueType.is_own.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("photo_share.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("blogpost_share", blogpost_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("blogpost_share.title", blogpost_share.ACCEPTED_VALUES_title);
        ACCEPTED_VALUES.put("blogpost_share.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("user_follow", user_follow.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("user_follow.user_id", user_follow.ACCEPTED_VALUES_user_id);
        ACCEPTED_VALUES.put("user_follow.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("album_follow", album_follow.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("album_follow.album_id", album_follow.ACCEPTED_VALUES_album_id);
        ACCEPTED_VALUES.put("album_follow.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("album_unfollow", album_unfollow.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("album_unfollow.album_id", album_unfollow.ACCEPTED_VALUES_album_id);
        ACCEPTED_VALUES.put("album_unfollow.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("user_unfollow", user_unfollow.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("user_unfollow.user_id", user_unfollow.ACCEPTED_VALUES_user_id);
        ACCEPTED_VALUES.put("user_unfollow.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("news_view", news_view.REQUIRED_PARAMS);
        // The news_view counters use Integer lists holding 0 and 1, except the two
        // permission_needed keys, whose empty lists accept any count.
        ACCEPTED_VALUES.put("news_view.new_task_first_photo", news_view.ACCEPTED_VALUES_new_task_first_photo);
        ACCEPTED_VALUES.put("news_view.new_task_payout_pending", news_view.ACCEPTED_VALUES_new_task_payout_pending);
        ACCEPTED_VALUES.put("news_view.new_task_permission_needed", news_view.ACCEPTED_VALUES_new_task_permission_needed);
        ACCEPTED_VALUES.put("news_view.new_task_verify_email", news_view.ACCEPTED_VALUES_new_task_verify_email);
        ACCEPTED_VALUES.put("news_view.open_task_first_photo", news_view.ACCEPTED_VALUES_open_task_first_photo);
        ACCEPTED_VALUES.put("news_view.open_task_payout_pending", news_view.ACCEPTED_VALUES_open_task_payout_pending);
        ACCEPTED_VALUES.put("news_view.open_task_permission_needed", news_view.ACCEPTED_VALUES_open_task_permission_needed);
        ACCEPTED_VALUES.put("news_view.open_task_verify_email", news_view.ACCEPTED_VALUES_open_task_verify_email);
        ACCEPTED_VALUES.put("news_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("news_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("task_open", task_open.REQUIRED_PARAMS);
        // task_open.type is required and restricted, so both a missing type and an unlisted string
        // reach a driver hook or an exception.
        ACCEPTED_VALUES.put("task_open.type", task_open.ACCEPTED_VALUES_type);
        ACCEPTED_VALUES.put("task_open.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("search_view", search_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("search_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_overview_view", mission_overview_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_overview_view.action_gesture", ValueType.action_gesture.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_overview_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_details_view", mission_details_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_details_view.mission_name", mission_details_view.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_details_view.mission_status", mission_details_view.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_details_view.mission_id", mission_details_view.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_details_view.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_details_view.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_share", mission_share.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_share.mission_name", mission_share.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_share.mission_status", mission_share.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_share.mission_id", mission_share.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_share.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_share.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_add_photo_start", mission_add_photo_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_add_photo_start.mission_name", mission_add_photo_start.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_add_photo_start.mission_id", mission_add_photo_start.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_add_photo_start.mission_status", mission_add_photo_start.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_add_photo_start.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_add_photo_start.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_add_photo_profile", mission_add_photo_profile.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_add_photo_profile.mission_name", mission_add_photo_profile.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_add_photo_profile.mission_id", mission_add_photo_profile.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_add_photo_profile.mission_status", mission_add_photo_profile.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_add_photo_profile.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_add_photo_profile.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_add_photo_completed", mission_add_photo_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_add_photo_completed.mission_name", mission_add_photo_completed.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_add_photo_completed.mission_id", mission_add_photo_completed.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_add_photo_completed.mission_status", mission_add_photo_completed.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_add_photo_completed.source", mission_add_photo_completed.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_add_photo_completed.photo_id", mission_add_photo_completed.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_add_photo_completed.photos_added", mission_add_photo_completed.ACCEPTED_VALUES_photos_added);
        ACCEPTED_VALUES.put("mission_add_photo_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("mission_add_photo_completed.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_submit_photo", mission_submit_photo.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_submit_photo.photo_id", mission_submit_photo.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_submit_photo.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_join_view", mission_dialog_market_join_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.mission_name", mission_dialog_market_join_view.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.mission_status", mission_dialog_market_join_view.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.mission_id", mission_dialog_market_join_view.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.source", mission_dialog_market_join_view.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.photo_id", mission_dialog_market_join_view.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_join_cancel", mission_dialog_market_join_cancel.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.mission_name", mission_dialog_market_join_cancel.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.mission_status", mission_dialog_market_join_cancel.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.mission_id", mission_dialog_market_join_cancel.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.source", mission_dialog_market_join_cancel.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.photo_id", mission_dialog_market_join_cancel.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_cancel.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_join_ok", mission_dialog_market_join_ok.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.mission_name", mission_dialog_market_join_ok.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.mission_status", mission_dialog_market_join_ok.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.mission_id", mission_dialog_market_join_ok.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.source", mission_dialog_market_join_ok.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.photo_id", mission_dialog_market_join_ok.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_join_ok.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_optin_view", mission_dialog_market_optin_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.mission_name", mission_dialog_market_optin_view.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.mission_status", mission_dialog_market_optin_view.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.mission_id", mission_dialog_market_optin_view.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.source", mission_dialog_market_optin_view.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.photo_id", mission_dialog_market_optin_view.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_optin_ok", mission_dialog_market_optin_ok.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.mission_name", mission_dialog_market_optin_ok.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.mission_status", mission_dialog_market_optin_ok.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.mission_id", mission_dialog_market_optin_ok.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.source", mission_dialog_market_optin_ok.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.photo_id", mission_dialog_market_optin_ok.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_ok.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("mission_dialog_market_optin_cancel", mission_dialog_market_optin_cancel.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.mission_name", mission_dialog_market_optin_cancel.ACCEPTED_VALUES_mission_name);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.mission_status", mission_dialog_market_optin_cancel.ACCEPTED_VALUES_mission_status);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.mission_id", mission_dialog_market_optin_cancel.ACCEPTED_VALUES_mission_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.source", mission_dialog_market_optin_cancel.ACCEPTED_VALUES_source);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.photo_id", mission_dialog_market_optin_cancel.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("mission_dialog_market_optin_cancel.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_view", market_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_optin_view", market_optin_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_optin_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_photo_detail_view", market_photo_detail_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_photo_detail_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_grid_next", metadata_grid_next.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_grid_next.photos_selected", metadata_grid_next.ACCEPTED_VALUES_photos_selected);
        ACCEPTED_VALUES.put("metadata_grid_next.photos_metadata_queue", metadata_grid_next.ACCEPTED_VALUES_photos_metadata_queue);
        ACCEPTED_VALUES.put("metadata_grid_next.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_grid_view", metadata_grid_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_grid_view.photos_metadata_queue", metadata_grid_view.ACCEPTED_VALUES_photos_metadata_queue);
        ACCEPTED_VALUES.put("metadata_grid_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_back", metadata_editor_back.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_back.photos_selected", metadata_editor_back.ACCEPTED_VALUES_photos_selected);
        ACCEPTED_VALUES.put("metadata_editor_back.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_submit", metadata_editor_submit.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_submit.photos_selected", metadata_editor_submit.ACCEPTED_VALUES_photos_selected);
        ACCEPTED_VALUES.put("metadata_editor_submit.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_thumbnail", metadata_editor_thumbnail.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_thumbnail.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_info", metadata_editor_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_caption", metadata_editor_caption.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_caption.screen", ValueType.screen.ACCEPTED_VALUES);
        // For the four metadata_editor section events, button_status is both required and limited
        // to the two strings its ValueType setters write.
        ACCEPTED_VALUES.put("metadata_editor_caption.button_status", ValueType.button_status.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_location", metadata_editor_location.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_location.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("metadata_editor_location.button_status", ValueType.button_status.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_keywords", metadata_editor_keywords.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_keywords.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("metadata_editor_keywords.button_status", ValueType.button_status.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_additional", metadata_editor_additional.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_additional.screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("metadata_editor_additional.button_status", ValueType.button_status.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_editor_view", metadata_editor_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_editor_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_done", metadata_keywords_done.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_done.tags_added", metadata_keywords_done.ACCEPTED_VALUES_tags_added);
        ACCEPTED_VALUES.put("metadata_keywords_done.tags_removed", metadata_keywords_done.ACCEPTED_VALUES_tags_removed);
        ACCEPTED_VALUES.put("metadata_keywords_done.suggestions_added", metadata_keywords_done.ACCEPTED_VALUES_suggestions_added);
        ACCEPTED_VALUES.put("metadata_keywords_done.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_thumbnail", metadata_keywords_thumbnail.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_thumbnail.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_info", metadata_keywords_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_suggestion_info", metadata_keywords_suggestion_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_suggestion_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_remove_keyword", metadata_keywords_remove_keyword.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_remove_keyword.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_keywords_view", metadata_keywords_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_keywords_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_new_keywords_done", metadata_new_keywords_done.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_new_keywords_done.tags_added", metadata_new_keywords_done.ACCEPTED_VALUES_tags_added);
        ACCEPTED_VALUES.put("metadata_new_keywords_done.suggestions_added", metadata_new_keywords_done.ACCEPTED_VALUES_suggestions_added);
        ACCEPTED_VALUES.put("metadata_new_keywords_done.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_new_keywords_suggestion_info", metadata_new_keywords_suggestion_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_new_keywords_suggestion_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_new_keywords_view", metadata_new_keywords_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_new_keywords_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_tutorial_started", market_tutorial_started.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_tutorial_started.active_access", market_tutorial_started.ACCEPTED_VALUES_active_access);
        ACCEPTED_VALUES.put("market_tutorial_started.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_tutorial_skip", market_tutorial_skip.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_tutorial_skip.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("market_tutorial_completed", market_tutorial_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("market_tutorial_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_location_view", metadata_location_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_location_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_view", metadata_caption_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_caption_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_community_fill", metadata_caption_community_fill.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_caption_community_fill.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_auto_fill", metadata_caption_auto_fill.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_caption_auto_fill.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_info", metadata_caption_info.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_caption_info.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_thumbnail", metadata_caption_thumbnail.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_caption_thumbnail.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_caption_done", metadata_caption_done.REQUIRED_PARAMS);
        // caption_type is required for metadata_caption_done and must be one of three lowercase
        // strings; the check is case-sensitive.
        ACCEPTED_VALUES.put("metadata_caption_done.caption_type", metadata_caption_done.ACCEPTED_VALUES_caption_type);
        ACCEPTED_VALUES.put("metadata_caption_done.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_additional_view", metadata_additional_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_additional_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("metadata_additional_done", metadata_additional_done.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("metadata_additional_done.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_add_to_market_start", photo_add_to_market_start.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_add_to_market_start.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_add_to_market", photo_add_to_market.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_add_to_market.photo_id", photo_add_to_market.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_add_to_market.photos_added", photo_add_to_market.ACCEPTED_VALUES_photos_added);
        ACCEPTED_VALUES.put("photo_add_to_market.percentage_selected", photo_add_to_market.ACCEPTED_VALUES_percentage_selected);
        ACCEPTED_VALUES.put("photo_add_to_market.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("photo_remove_from_market", photo_remove_from_market.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("photo_remove_from_market.photo_id", photo_remove_from_market.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("photo_remove_from_market.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_form_model_submit", release_form_model_submit.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_form_model_submit.release_id", release_form_model_submit.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_form_model_submit.is_valid", release_form_model_submit.ACCEPTED_VALUES_is_valid);
        ACCEPTED_VALUES.put("release_form_model_submit.photo_id", release_form_model_submit.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_form_model_submit.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_form_property_submit", release_form_property_submit.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_form_property_submit.release_id", release_form_property_submit.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_form_property_submit.is_valid", release_form_property_submit.ACCEPTED_VALUES_is_valid);
        ACCEPTED_VALUES.put("release_form_property_submit.photo_id", release_form_property_submit.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_form_property_submit.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_form_model_not_now", release_form_model_not_now.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_form_model_not_now.release_id", release_form_model_not_now.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_form_model_not_now.photo_id", release_form_model_not_now.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_form_model_not_now.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_form_property_not_now", release_form_property_not_now.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_form_property_not_now.release_id", release_form_property_not_now.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_form_property_not_now.photo_id", release_form_property_not_now.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_form_property_not_now.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_tutorial_started", release_tutorial_started.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_tutorial_started.active_access", release_tutorial_started.ACCEPTED_VALUES_active_access);
        ACCEPTED_VALUES.put("release_tutorial_started.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_tutorial_skip", release_tutorial_skip.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_tutorial_skip.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_tutorial_completed", release_tutorial_completed.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_tutorial_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("releases_photos_view", releases_photos_view.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("releases_photos_view.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_model_ask", release_request_model_ask.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_model_ask.photo_id", release_request_model_ask.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_model_ask.release_id", release_request_model_ask.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_model_ask.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_model_remind", release_request_model_remind.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_model_remind.release_id", release_request_model_remind.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_model_remind.photo_id", release_request_model_remind.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_model_remind.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_cant_clear", release_request_cant_clear.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_cant_clear.photo_id", release_request_cant_clear.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_cant_clear.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_property_ask", release_request_property_ask.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_property_ask.release_id", release_request_property_ask.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_property_ask.photo_id", release_request_property_ask.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_property_ask.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_property_remind", release_request_property_remind.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_property_remind.release_id", release_request_property_remind.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_property_remind.photo_id", release_request_property_remind.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_property_remind.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_model_send", release_request_model_send.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_model_send.release_id", release_request_model_send.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_model_send.method", release_request_model_send.ACCEPTED_VALUES_method);
        // origin is restricted to two strings, while method, although required, accepts anything.
        ACCEPTED_VALUES.put("release_request_model_send.origin", release_request_model_send.ACCEPTED_VALUES_origin);
        ACCEPTED_VALUES.put("release_request_model_send.photo_id", release_request_model_send.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_model_send.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_request_property_send", release_request_property_send.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_request_property_send.release_id", release_request_property_send.ACCEPTED_VALUES_release_id);
        ACCEPTED_VALUES.put("release_request_property_send.method", release_request_property_send.ACCEPTED_VALUES_method);
        ACCEPTED_VALUES.put("release_request_property_send.origin", release_request_property_send.ACCEPTED_VALUES_origin);
        ACCEPTED_VALUES.put("release_request_property_send.photo_id", release_request_property_send.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_request_property_send.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_requirement_model_add", release_requirement_model_add.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_requirement_model_add.photo_id", release_requirement_model_add.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_requirement_model_add.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_requirement_model_remove", release_requirement_model_remove.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_requirement_model_remove.photo_id", release_requirement_model_remove.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_requirement_model_remove.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_requirement_property_add", release_requirement_property_add.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_requirement_property_add.photo_id", release_requirement_property_add.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_requirement_property_add.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("release_requirement_property_remove", release_requirement_property_remove.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("release_requirement_property_remove.photo_id", release_requirement_property_remove.ACCEPTED_VALUES_photo_id);
        ACCEPTED_VALUES.put("release_requirement_property_remove.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("permission_pre_request_deny", permission_pre_request_deny.REQUIRED_PARAMS);
        // The two pre-request permission lists each hold a single value, so any other permission
        // string is illegal for these events.
        ACCEPTED_VALUES.put("permission_pre_request_deny.permission", permission_pre_request_deny.ACCEPTED_VALUES_permission);
        ACCEPTED_VALUES.put("permission_pre_request_deny.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("permission_pre_request_accept", permission_pre_request_accept.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("permission_pre_request_accept.permission", permission_pre_request_accept.ACCEPTED_VALUES_permission);
        ACCEPTED_VALUES.put("permission_pre_request_accept.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("permission_request", permission_request.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("permission_request.permission", permission_request.ACCEPTED_VALUES_permission);
        // permission_request validates both permission and action against its own lists, but only
        // screen is required, so leaving either out still passes.
        ACCEPTED_VALUES.put("permission_request.action", permission_request.ACCEPTED_VALUES_action);
        ACCEPTED_VALUES.put("permission_request.screen", ValueType.screen.ACCEPTED_VALUES);
    }

    /**
     * Joins tokens with delimiter between them, using each token's string form, so a null token
     * becomes "null". For example, join("|", ["yes","no"]) gives "yes|no", and an empty iterable
     * gives "". Used to list allowed values in illegal-value messages.
     */
    public static String join(CharSequence delimiter, Iterable tokens) {
        final StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token:tokens) {
            // firstTime suppresses the delimiter before the first token, so n tokens get n-1
            // delimiters.
            if (firstTime) firstTime = false;
            else sb.append(delimiter);
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * An event under construction: a fixed id and name plus a parameter map. Subclasses add typed
     * setters on top of it, and the name field drives every registry lookup during dispatch.
     */
    public static class Event {
        /**
         * Stored as given; validation never reads it, and it appears only in the undefined-event
         * error message.
         */
        public final String id;
        /**
         * The key into REQUIRED_PARAMS and the prefix of every ACCEPTED_VALUES lookup, so it must
         * match, character for character, the string used in ignite().
         */
        public final String name;

        /**
         * A HashMap, so a later param() under the same name replaces the earlier value, null
         * values are kept, and the order in which validation visits keys is unspecified.
         */
        private HashMap<String, Object> params;

        /**
         * Set only by markDefective and never cleared; dispatchUnsafe does not consult it.
         */
        private boolean isDefective;
        /**
         * Set by dispatched() on every return path of dispatchUnsafe, including early stops, but
         * not when an exception escapes. When set, the next dispatch triggers onRedispatch.
         */
        private boolean isDispatched;

        /**
         * Starts with an empty map and both flags false, so a fresh event passes the redispatch
         * check on its first dispatch.
         */
        public Event(String id, String name) {
            this.id = id;
            this.name = name;
            this.params = new HashMap<>();
        }

        /**
         * Stores or overwrites one parameter and returns this for chaining. A null value still
         * counts as present for the required-key check, but it fails any non-empty accepted list
         * because no entry equals null.
         */
        public Event param(String name, Object value) {
            params.put(name, value);
            return this;
        }

        /**
         * Returns null both when the key is absent and when it holds null; getParams().containsKey
         * tells the two apart.
         */
        public Object getParam(String name) {
            return params.get(name);
        }

        /**
         * Declared final so subclasses cannot change it; the flag only ever goes from false to
         * true.
         */
        public final void markDefective() {
            isDefective = true;
        }

        public boolean isDispatched() {
            return isDispatched;
        }

        public boolean isDefective() {
            return isDefective;
        }

        /**
         * Returns a shallow copy: adding or removing keys in the result does not touch the event,
         * but the value objects themselves are shared.
         */
        public HashMap<String, Object> getParams() {
            HashMap<String, Object> clone = new HashMap<>();
            clone.putAll(params);
            return clone;
        }

        /**
         * Runs validation and the driver callbacks without catching exceptions and returns this. A
         * driver hook answering false ends the run early, and the event is still marked
         * dispatched. Example: task_open with type "verify_email" and screen "news" has both
         * required keys, finds both values in their lists, calls every driver's onDispatch and
         * returns the event.
         */
        public Event dispatchUnsafe() {
            // A second dispatch goes on only if some driver's onRedispatch returns true; the event
            // is then validated and delivered again with whatever parameters it holds now.
            if (isDispatched) {
                onRedispatch(this);
            }

            // check if the Event has all required Params
            List<String> mandatoryParams = REQUIRED_PARAMS.get(name);

            // null means the name was never registered. An empty registered list skips this branch
            // and simply has nothing to check.
            if (mandatoryParams == null) {
                // Even when a driver lets an undefined event through, the required-key loop below
                // is skipped, because it sits in the else branch.
                if (!onEventUndefined(this)) {
                    return dispatched();
                }
            } else {
                // what params are missing
                for (String key : mandatoryParams) {
                    // The check uses containsKey, so a key stored with null counts as present; the
                    // hook runs only for keys that were never set.
                    if (!params.containsKey(key) && !onMissingParam(key)) {
                        return dispatched();
                    }
                }
            }

            // validate accepted values
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // For example, event name "suggestions_swipe" and key "direction" look up
                // "suggestions_swipe.direction", whose list holds "left" and "right".
                String accessKey = name + "." + entry.getKey();
                List<Object> all = ACCEPTED_VALUES.get(accessKey);

                if (all == null) {
                    if (!onAcceptedValuesUndefined(entry.getKey())) {
                        return dispatched();
                    }
                } else if (all.size() > 0) {
                    // contains relies on equals: "Left" fails against "left", and a Long fails
                    // against Integer entries even when the numbers match.
                    if (!all.contains(entry.getValue())) {
                        // Stopping here leaves the remaining parameters unchecked, and because the
                        // map's order is unspecified, which bad parameter gets reported first is
                        // not fixed.
                        if (!onIllegalValue(entry.getKey(), entry.getValue(), all)) {
                            return dispatched();
                        }
                    }
                }
            }

            // all good!
            onDispatch();
            // Reached only after every check passed or a driver chose to continue, and after every
            // driver's onDispatch has been called.
            return dispatched();
        }

        /**
         * Wraps dispatchUnsafe. On any RuntimeException it returns null unless THROW_ON_ERROR is
         * set; this covers the IllegalStateException thrown when no drivers are installed and
         * anything a driver throws. Callers that chain on the result must therefore expect null.
         */
        public Event dispatch() {
            try {
                return dispatchUnsafe();
            } catch (RuntimeException e) {
                // Rethrows the original exception unchanged, so callers see the
                // IllegalStateException message built by the hook that failed.
                if (THROW_ON_ERROR) {
                    throw e;
                }
                // isDispatched keeps its earlier value on this path, so a first dispatch that
                // failed with an exception can be retried without tripping the redispatch check.
                return null;
            }
        }

        /**
         * Every return of dispatchUnsafe passes through here, marking the event so that a later
         * dispatch is treated as a repeat.
         */
        private Event dispatched() {
            isDispatched = true;
            return this;
        }

        /**
         * Returns true if any driver lets the undefined event continue. With no drivers installed
         * it throws, and the message includes both the name and the id.
         */
        private boolean onEventUndefined(Traktor.Event e) {
            if (drivers.size() > 0) {
                boolean value = false;
                for (Driver driver : drivers) {
                    // value || ... short-circuits: after the first true, the later drivers are not
                    // called for this hook.
                    value = value || driver.onEventUndefined(this);
                }
                return value;
            }

            // Thrown only when the driver list is empty; a non-empty list of drivers that all
            // answer false returns false instead.
            throw new IllegalStateException("event " + name + ", id = " + id + " was not defined.");
        }

        /**
         * Without drivers this throws a message like the one for photo_comment_submit with
         * mention_added "maybe": "photo_comment_submit.mention_added=maybe is not
         * permitted,allowed types are: yes|no".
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
         * Combines the drivers' answers for one missing key in the same short-circuit way; throws
         * when none are installed.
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
         * Unlike the other hooks it returns nothing. It either returns normally, letting the
         * dispatch run again, or throws when no driver returned true, which includes the case
         * where none are installed.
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
         * Asks drivers whether a parameter with no registered accepted list may pass; throws when
         * none are installed.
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
         * Calls every driver in list order with no short-circuit. With none installed the event is
         * simply marked dispatched, and nothing signals that no one received it.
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
     * Setter helper for enumerated parameters. An event method creates it with the event and the
     * parameter key; the helper writes the chosen value into that event and hands the event back,
     * so calls chain as event.screen().news().dispatch(). E is the concrete event type, so the
     * chain keeps that subclass's own setters.
     */
    public static abstract class ValueType<E extends Event> {
        /**
         * The event that receives the value. Each helper is created fresh by its event method and
         * is never shared between events.
         */
        protected E parent;
        /**
         * The parameter key, which can differ from the helper's type name: app_launch binds a
         * screen helper to "entry_screen", and upload_completed binds one to "screen_origin".
         */
        protected String name;
        /**
         * Holds the last value written and stays null until value() runs, so creating a helper
         * alone sets nothing on the event.
         */
        protected Object value;

        public ValueType(E parent, final String name) {
            this.parent = parent;
            this.name = name;
        }

        /**
         * Writes the current value under name, replacing any earlier value for that key on the
         * given event.
         */
        public void apply(Event e) {
            e.param(name, value);
        }

        /**
         * Stores the value, writes it to the parent and returns the parent. It is public, so a
         * value outside ACCEPTED_VALUES can be passed and is caught only at dispatch, for example
         * screen().value("x").
         */
        public E value(Object value) {
            this.value = value;
            apply(parent);
            return parent;
        }

        /**
         * Two states. The setters write exactly the strings in ACCEPTED_VALUES, and ignite()
         * registers that list for the button_status key of the metadata_editor section events.
         */
        public static class button_status<E extends Event> extends ValueType<E> {
            /**
             * The cast fixes the element type as Object, so the list fits the List<Object> values
             * stored in ACCEPTED_VALUES.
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

        /**
         * Five uppercase layout names. Matching is case-sensitive, so a lowercase string passed to
         * value() would be rejected at dispatch.
         */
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

        /**
         * Six uppercase kinds, registered for element_type on the discover element impression and
         * interaction events, both of which require the key.
         */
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

        /**
         * Ten values. app_launch takes this key optionally, so it is validated only when one of
         * these setters, or value(), has been called.
         */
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

        /**
         * Seven values. app_launch requires this key, so one of these setters must run before
         * dispatch or onMissingParam fires.
         */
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

        /**
         * Screen names accepted by every screen-typed key ignite() registers, including
         * entry_screen and screen_origin.
         */
        public static class screen<E extends Event> extends ValueType<E> {
            /**
             * 96 entries, in the same order as the setters below. Each setter writes its own
             * literal, so adding a screen needs both an entry here and a matching setter; a setter
             * whose literal has no equal entry would fail validation.
             */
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

        /**
         * Seven values, shared by the source keys of upload_photo_select, upload_completed and
         * upload_compose_post. Two of those events require source, so a setter must be called.
         */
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

        /**
         * Two values, registered for mission_type on the mission and upload events. Several
         * mission events require this key.
         */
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

        /**
         * A yes/no pair, stored as strings rather than Booleans, so passing Boolean.TRUE through
         * value() would be rejected.
         */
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

        /**
         * Five sign-in method names, registered for the method key of the signup and login events.
         * Several of those events list method as required.
         */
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

        /**
         * Five gesture names. None of the view events that expose action_gesture() lists it as
         * required, so it is checked only when set.
         */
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

    // =============================================================================================

    public static class permission_request extends Event {
        /**
         * permission must be one of five strings and action one of five more when they are set,
         * but REQUIRED_PARAMS names only screen, so either may be left out.
         */
        public static final List<Object> ACCEPTED_VALUES_permission = Arrays.asList(new Object[]{"camera", "photos", "location", "push", "huawei"});
        public static final List<Object> ACCEPTED_VALUES_action = Arrays.asList(new Object[]{"deny", "accept", "accept_and_remember", "accept_now", "display_info"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        /**
         * Private, so instances come only from with(). The name passed here is the key ignite()
         * uses, which ties the class to its registry entries.
         */
        private permission_request() {
            super("55", "permission_request");
        }

        /**
         * Returns a fresh event on each call. Reuse is limited because a second dispatch of the
         * same instance needs a driver's approval.
         */
        public static permission_request with() {
            return new permission_request();
        }

        /**
         * Accepts any String; the check against ACCEPTED_VALUES_permission happens only at
         * dispatch.
         */
        public permission_request permission(String value) {
            param("permission", value);
            return this;
        }

        /**
         * Like permission(), action is stored unchecked, and a misspelt value surfaces later
         * through onIllegalValue.
         */
        public permission_request action(String value) {
            param("action", value);
            return this;
        }

        /**
         * Returns a new screen helper on each call. No parameter is set until one of its value
         * methods runs, so calling screen() alone leaves the required key missing.
         */
        public ValueType.screen<permission_request> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class permission_pre_request_accept extends Event {
        /**
         * Only "push" passes for permission, and only screen is required, so dispatching without a
         * permission also succeeds.
         */
        public static final List<Object> ACCEPTED_VALUES_permission = Arrays.asList(new Object[]{"push"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        private permission_pre_request_accept() {
            super("55", "permission_pre_request_accept");
        }

        public static permission_pre_request_accept with() {
            return new permission_pre_request_accept();
        }

        public permission_pre_request_accept permission(String value) {
            param("permission", value);
            return this;
        }

        public ValueType.screen<permission_pre_request_accept> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Mirrors permission_pre_request_accept: the same single-value permission list and the same
     * sole required key, screen.
     */
    public static class permission_pre_request_deny extends Event {
        public static final List<Object> ACCEPTED_VALUES_permission = Arrays.asList(new Object[]{"push"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        private permission_pre_request_deny() {
            super("54", "permission_pre_request_deny");
        }

        public static permission_pre_request_deny with() {
            return new permission_pre_request_deny();
        }

        public permission_pre_request_deny permission(String value) {
            param("permission", value);
            return this;
        }

        public ValueType.screen<permission_pre_request_deny> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires both screen and photo_id. photo_id's list is empty, which skips the value check
     * entirely, so even photo_id(null) satisfies both steps.
     */
    public static class release_requirement_property_remove extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

        private release_requirement_property_remove() {
            super("53", "release_requirement_property_remove");
        }

        public static release_requirement_property_remove with() {
            return new release_requirement_property_remove();
        }

        public release_requirement_property_remove photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<release_requirement_property_remove> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Same contract as the remove variant: screen and photo_id are required, and any photo_id
     * string is accepted.
     */
    public static class release_requirement_property_add extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

        private release_requirement_property_add() {
            super("52", "release_requirement_property_add");
        }

        public static release_requirement_property_add with() {
            return new release_requirement_property_add();
        }

        public release_requirement_property_add photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<release_requirement_property_add> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and photo_id. Omitting photo_id triggers onMissingParam with key "photo_id",
     * or an exception when no drivers are installed.
     */
    public static class release_requirement_model_remove extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

        private release_requirement_model_remove() {
            super("51", "release_requirement_model_remove");
        }

        public static release_requirement_model_remove with() {
            return new release_requirement_model_remove();
        }

        public release_requirement_model_remove photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<release_requirement_model_remove> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Only screen is required and it is the only setter, so a well-formed dispatch is
     * releases_photos_view.with().screen().releases_photos().dispatch().
     */
    public static class releases_photos_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        private releases_photos_view() {
            super("95", "releases_photos_view");
        }

        public static releases_photos_view with() {
            return new releases_photos_view();
        }

        public ValueType.screen<releases_photos_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and photo_id. Its list is declared with the explicit <String> type argument,
     * which has the same effect as the array form used by other classes.
     */
    public static class release_requirement_model_add extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id");

        private release_requirement_model_add() {
            super("50", "release_requirement_model_add");
        }

        public static release_requirement_model_add with() {
            return new release_requirement_model_add();
        }

        public release_requirement_model_add photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_requirement_model_add> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires all five keys. Only origin is restricted, to "ask" or "remind"; release_id, method
     * and photo_id take any string.
     */
    public static class release_request_property_send extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_method = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_origin = Arrays.<Object>asList("ask", "remind");

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id", "method", "origin");

        private release_request_property_send() {
            super("61", "release_request_property_send");
        }

        public static release_request_property_send with() {
            return new release_request_property_send();
        }

        public release_request_property_send release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_request_property_send method(String val) {
            param("method", val);
            return this;
        }

        public release_request_property_send origin(String val) {
            param("origin", val);
            return this;
        }

        public release_request_property_send photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_property_send> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Same five required keys and the same origin restriction as the property variant; registered
     * under its own name, so the two never share registry entries.
     */
    public static class release_request_model_send extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_method = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_origin = Arrays.<Object>asList("ask", "remind");

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id", "method", "origin");

        private release_request_model_send() {
            super("60", "release_request_model_send");
        }

        public static release_request_model_send with() {
            return new release_request_model_send();
        }

        public release_request_model_send release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_request_model_send method(String val) {
            param("method", val);
            return this;
        }

        public release_request_model_send origin(String val) {
            param("origin", val);
            return this;
        }

        public release_request_model_send photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_model_send> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen, photo_id and release_id, all free-form strings. Missing keys are reported
     * in that list order, one onMissingParam call each.
     */
    public static class release_request_property_remind extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id", "release_id");

        private release_request_property_remind() {
            super("58", "release_request_property_remind");
        }

        public static release_request_property_remind with() {
            return new release_request_property_remind();
        }

        public release_request_property_remind release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_request_property_remind photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_property_remind> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires release_id, screen and photo_id; both ids accept any string because their lists are
     * empty.
     */
    public static class release_request_property_ask extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id");

        private release_request_property_ask() {
            super("57", "release_request_property_ask");
        }

        public static release_request_property_ask with() {
            return new release_request_property_ask();
        }

        public release_request_property_ask release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_request_property_ask photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_property_ask> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Needs only screen and photo_id; it has no release_id setter and no registry entry for
     * release_id.
     */
    public static class release_request_cant_clear extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id");

        private release_request_cant_clear() {
            super("56", "release_request_cant_clear");
        }

        public static release_request_cant_clear with() {
            return new release_request_cant_clear();
        }

        public release_request_cant_clear photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_cant_clear> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen, release_id and photo_id, in that order, which is the order the missing-key
     * hook sees them.
     */
    public static class release_request_model_remind extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "release_id", "photo_id");

        private release_request_model_remind() {
            super("55", "release_request_model_remind");
        }

        public static release_request_model_remind with() {
            return new release_request_model_remind();
        }

        public release_request_model_remind release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_request_model_remind photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_request_model_remind> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires release_id, screen and photo_id. The setters are declared photo_id first, but only
     * the REQUIRED_PARAMS order affects reporting.
     */
    public static class release_request_model_ask extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id");

        private release_request_model_ask() {
            super("54", "release_request_model_ask");
        }

        public static release_request_model_ask with() {
            return new release_request_model_ask();
        }

        public release_request_model_ask photo_id(String val) {
            param("photo_id", val);
            return this;
        }

        public release_request_model_ask release_id(String val) {
            param("release_id", val);
            return this;
        }


        public ValueType.screen<release_request_model_ask> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event: one required key, validated against the shared screen list.
     */
    public static class release_tutorial_completed extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private release_tutorial_completed() {
            super("95", "release_tutorial_completed");
        }

        public static release_tutorial_completed with() {
            return new release_tutorial_completed();
        }


        public ValueType.screen<release_tutorial_completed> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only as well; calling screen() twice with different values keeps the last, because
     * param() overwrites.
     */
    public static class release_tutorial_skip extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private release_tutorial_skip() {
            super("95", "release_tutorial_skip");
        }

        public static release_tutorial_skip with() {
            return new release_tutorial_skip();
        }


        public ValueType.screen<release_tutorial_skip> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class release_tutorial_started extends Event {
        /**
         * active_access is optional, but when it is set it must be exactly "yes" or "no".
         */
        public static final List<Object> ACCEPTED_VALUES_active_access = Arrays.<Object>asList("yes", "no");

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private release_tutorial_started() {
            super("95", "release_tutorial_started");
        }

        public static release_tutorial_started with() {
            return new release_tutorial_started();
        }

        public release_tutorial_started active_access(String val) {
            param("active_access", val);
            return this;
        }


        public ValueType.screen<release_tutorial_started> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires release_id, screen and photo_id; the ids are free-form, so only their presence is
     * enforced.
     */
    public static class release_form_property_not_now extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id");

        private release_form_property_not_now() {
            super("65", "release_form_property_not_now");
        }

        public static release_form_property_not_now with() {
            return new release_form_property_not_now();
        }

        public release_form_property_not_now release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_form_property_not_now photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_form_property_not_now> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Same required keys as release_form_property_not_now, checked under this class's own registry
     * name.
     */
    public static class release_form_model_not_now extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("release_id", "screen", "photo_id");

        private release_form_model_not_now() {
            super("63", "release_form_model_not_now");
        }

        public static release_form_model_not_now with() {
            return new release_form_model_not_now();
        }

        public release_form_model_not_now release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_form_model_not_now photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_form_model_not_now> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class release_form_property_submit extends Event {
        /**
         * Every list here is empty, so is_valid accepts any string. Compare
         * release_form_model_submit, whose is_valid must be "yes" or "no".
         */
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_is_valid = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        /**
         * Requires screen, photo_id, is_valid and release_id, so all three setters plus screen()
         * are needed for a clean dispatch.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id", "is_valid", "release_id");

        private release_form_property_submit() {
            super("64", "release_form_property_submit");
        }

        public static release_form_property_submit with() {
            return new release_form_property_submit();
        }

        public release_form_property_submit release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_form_property_submit is_valid(String val) {
            param("is_valid", val);
            return this;
        }

        public release_form_property_submit photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_form_property_submit> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class release_form_model_submit extends Event {
        public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

        /**
         * is_valid must be the string "yes" or "no"; passing "true" reaches onIllegalValue.
         */
        public static final List<Object> ACCEPTED_VALUES_is_valid = Arrays.<Object>asList("yes", "no");

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id", "is_valid", "release_id");

        private release_form_model_submit() {
            super("62", "release_form_model_submit");
        }

        public static release_form_model_submit with() {
            return new release_form_model_submit();
        }

        public release_form_model_submit release_id(String val) {
            param("release_id", val);
            return this;
        }

        public release_form_model_submit is_valid(String val) {
            param("is_valid", val);
            return this;
        }

        public release_form_model_submit photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<release_form_model_submit> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Only screen is required; photo_id is optional and accepts any string.
     */
    public static class photo_remove_from_market extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private photo_remove_from_market() {
            super("28", "photo_remove_from_market");
        }

        public static photo_remove_from_market with() {
            return new photo_remove_from_market();
        }

        public photo_remove_from_market photo_id(String val) {
            param("photo_id", val);
            return this;
        }


        public ValueType.screen<photo_remove_from_market> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Only screen is required. photos_added and percentage_selected are Integers with empty lists,
     * so any number, or none, passes.
     */
    public static class photo_add_to_market extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photos_added = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_percentage_selected = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private photo_add_to_market() {
            super("27", "photo_add_to_market");
        }

        public static photo_add_to_market with() {
            return new photo_add_to_market();
        }

        public photo_add_to_market photo_id(String val) {
            param("photo_id", val);
            return this;
        }

        public photo_add_to_market photos_added(Integer val) {
            param("photos_added", val);
            return this;
        }

        public photo_add_to_market percentage_selected(Integer val) {
            param("percentage_selected", val);
            return this;
        }


        public ValueType.screen<photo_add_to_market> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only; it has no photo setters, so an extra key added through param() would have no
     * ACCEPTED_VALUES entry.
     */
    public static class photo_add_to_market_start extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private photo_add_to_market_start() {
            super("27", "photo_add_to_market_start");
        }

        public static photo_add_to_market_start with() {
            return new photo_add_to_market_start();
        }


        public ValueType.screen<photo_add_to_market_start> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event. Dispatching before ignite() makes it undefined, like any other event.
     */
    public static class metadata_additional_done extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private metadata_additional_done() {
            super("95", "metadata_additional_done");
        }

        public static metadata_additional_done with() {
            return new metadata_additional_done();
        }


        public ValueType.screen<metadata_additional_done> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event with a single helper method.
     */
    public static class metadata_additional_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private metadata_additional_view() {
            super("95", "metadata_additional_view");
        }

        public static metadata_additional_view with() {
            return new metadata_additional_view();
        }


        public ValueType.screen<metadata_additional_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and caption_type; caption_type must be "community", "manual" or "auto".
     */
    public static class metadata_caption_done extends Event {
        public static final List<Object> ACCEPTED_VALUES_caption_type = Arrays.<Object>asList("community", "manual", "auto");

        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "caption_type");

        private metadata_caption_done() {
            super("95", "metadata_caption_done");
        }

        public static metadata_caption_done with() {
            return new metadata_caption_done();
        }

        /**
         * Accepts any String here; only the registered three-value list decides whether dispatch
         * accepts it.
         */
        public metadata_caption_done caption_type(String val) {
            param("caption_type", val);
            return this;
        }


        public ValueType.screen<metadata_caption_done> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class metadata_caption_thumbnail extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

        private metadata_caption_thumbnail() {
            super("95", "metadata_caption_thumbnail");
        }

        public static metadata_caption_thumbnail with() {
            return new metadata_caption_thumbnail();
        }


        public ValueType.screen<metadata_caption_thumbnail> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only. Its list uses Arrays.asList without an array, which builds the same fixed-size
     * one-element list.
     */
    public static class metadata_caption_info extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_caption_info() {
            super("95","metadata_caption_info");
        }

        public static metadata_caption_info with() {
            return new metadata_caption_info();
        }

        public ValueType.screen<metadata_caption_info> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only. A screen value outside the 96 names, set through value(), fails at dispatch.
     */
    public static class metadata_caption_auto_fill extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_caption_auto_fill() {
            super("95","metadata_caption_auto_fill");
        }

        public static metadata_caption_auto_fill with() {
            return new metadata_caption_auto_fill();
        }

        public ValueType.screen<metadata_caption_auto_fill> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event; the helper writes the key "screen", matching the ignite() entry under
     * this class's name.
     */
    public static class metadata_caption_community_fill extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_caption_community_fill() {
            super("95","metadata_caption_community_fill");
        }

        public static metadata_caption_community_fill with() {
            return new metadata_caption_community_fill();
        }

        public ValueType.screen<metadata_caption_community_fill> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_caption_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_caption_view() {
            super("95","metadata_caption_view");
        }

        public static metadata_caption_view with() {
            return new metadata_caption_view();
        }

        public ValueType.screen<metadata_caption_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_location_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_location_view() {
            super("95","metadata_location_view");
        }

        public static metadata_location_view with() {
            return new metadata_location_view();
        }

        public ValueType.screen<metadata_location_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class market_tutorial_completed extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_tutorial_completed() {
            super("95","market_tutorial_completed");
        }

        public static market_tutorial_completed with() {
            return new market_tutorial_completed();
        }

        public ValueType.screen<market_tutorial_completed> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event; skipping screen() entirely triggers onMissingParam("screen").
     */
    public static class market_tutorial_skip extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_tutorial_skip() {
            super("95","market_tutorial_skip");
        }

        public static market_tutorial_skip with() {
            return new market_tutorial_skip();
        }

        public ValueType.screen<market_tutorial_skip> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class market_tutorial_started extends Event {

        /**
         * Optional, yes/no only; omitting it passes, since only screen is required.
         */
        public static final List<Object> ACCEPTED_VALUES_active_access = Arrays.asList("yes", "no");
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_tutorial_started() {
            super("95","market_tutorial_started");
        }

        public static market_tutorial_started with() {
            return new market_tutorial_started();
        }

        public market_tutorial_started active_access(String value) {
            param("active_access", value);
            return this;
        }

        public ValueType.screen<market_tutorial_started> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_new_keywords_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_new_keywords_view() {
            super("95","metadata_new_keywords_view");
        }

        public static metadata_new_keywords_view with() {
            return new metadata_new_keywords_view();
        }

        public ValueType.screen<metadata_new_keywords_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_new_keywords_suggestion_info extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_new_keywords_suggestion_info() {
            super("95","metadata_new_keywords_suggestion_info");
        }

        public static metadata_new_keywords_suggestion_info with() {
            return new metadata_new_keywords_suggestion_info();
        }

        public ValueType.screen<metadata_new_keywords_suggestion_info> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_new_keywords_done extends Event {

        /**
         * Both counters are optional Integers with empty lists, so any count passes; only screen
         * is required.
         */
        public static final List<Object> ACCEPTED_VALUES_tags_added = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_suggestions_added = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_new_keywords_done() {
            super("95","metadata_new_keywords_done");
        }

        public static metadata_new_keywords_done with() {
            return new metadata_new_keywords_done();
        }

        public metadata_new_keywords_done tags_added(Integer value) {
            param("tags_added", value);
            return this;
        }

        public metadata_new_keywords_done suggestions_added(Integer value) {
            param("suggestions_added", value);
            return this;
        }

        public ValueType.screen<metadata_new_keywords_done> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_keywords_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_keywords_view() {
            super("95","metadata_keywords_view");
        }

        public static metadata_keywords_view with() {
            return new metadata_keywords_view();
        }

        public ValueType.screen<metadata_keywords_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_keywords_remove_keyword extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_keywords_remove_keyword() {
            super("95","metadata_keywords_remove_keyword");
        }

        public static metadata_keywords_remove_keyword with() {
            return new metadata_keywords_remove_keyword();
        }

        public ValueType.screen<metadata_keywords_remove_keyword> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_keywords_suggestion_info extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_keywords_suggestion_info() {
            super("95","metadata_keywords_suggestion_info");
        }

        public static metadata_keywords_suggestion_info with() {
            return new metadata_keywords_suggestion_info();
        }

        public ValueType.screen<metadata_keywords_suggestion_info> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_keywords_info extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_keywords_info() {
            super("95","metadata_keywords_info");
        }

        public static metadata_keywords_info with() {
            return new metadata_keywords_info();
        }

        public ValueType.screen<metadata_keywords_info> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_keywords_thumbnail extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_keywords_thumbnail() {
            super("95","metadata_keywords_thumbnail");
        }

        public static metadata_keywords_thumbnail with() {
            return new metadata_keywords_thumbnail();
        }

        public ValueType.screen<metadata_keywords_thumbnail> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_keywords_done extends Event {

        public static final List<Object> ACCEPTED_VALUES_tags_added = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tags_removed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_suggestions_added = Collections.emptyList();
        /**
         * All three counters are required here, unlike metadata_new_keywords_done, so each setter
         * must be called, though any Integer, including null, passes.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "tags_added", "tags_removed", "suggestions_added");

        private metadata_keywords_done() {
            super("95","metadata_keywords_done");
        }

        public static metadata_keywords_done with() {
            return new metadata_keywords_done();
        }

        public metadata_keywords_done tags_added(Integer value) {
            param("tags_added", value);
            return this;
        }

        public metadata_keywords_done tags_removed(Integer value) {
            param("tags_removed", value);
            return this;
        }

        public metadata_keywords_done suggestions_added(Integer value) {
            param("suggestions_added", value);
            return this;
        }

        public ValueType.screen<metadata_keywords_done> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_editor_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_editor_view() {
            super("95","metadata_editor_view");
        }

        public static metadata_editor_view with() {
            return new metadata_editor_view();
        }

        public ValueType.screen<metadata_editor_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_editor_additional extends Event {

        /**
         * Requires screen and button_status, the latter set through the button_status helper as
         * "pending" or "done".
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "button_status");

        private metadata_editor_additional() {
            super("95","metadata_editor_additional");
        }

        public static metadata_editor_additional with() {
            return new metadata_editor_additional();
        }

        public ValueType.screen<metadata_editor_additional> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.button_status<metadata_editor_additional> button_status() {
            return new ValueType.button_status<>(this, "button_status");
        }

    }

    /**
     * Same shape as metadata_editor_additional: both keys are required and button_status has two
     * states.
     */
    public static class metadata_editor_keywords extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "button_status");

        private metadata_editor_keywords() {
            super("95","metadata_editor_keywords");
        }

        public static metadata_editor_keywords with() {
            return new metadata_editor_keywords();
        }

        public ValueType.screen<metadata_editor_keywords> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.button_status<metadata_editor_keywords> button_status() {
            return new ValueType.button_status<>(this, "button_status");
        }

    }

    /**
     * Requires screen and button_status; a button_status set to anything else through value()
     * fails at dispatch.
     */
    public static class metadata_editor_location extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "button_status");

        private metadata_editor_location() {
            super("95","metadata_editor_location");
        }

        public static metadata_editor_location with() {
            return new metadata_editor_location();
        }

        public ValueType.screen<metadata_editor_location> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.button_status<metadata_editor_location> button_status() {
            return new ValueType.button_status<>(this, "button_status");
        }

    }

    /**
     * Requires screen and button_status, both written by ValueType helpers, so the setters alone
     * cannot produce illegal values.
     */
    public static class metadata_editor_caption extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "button_status");

        private metadata_editor_caption() {
            super("95","metadata_editor_caption");
        }

        public static metadata_editor_caption with() {
            return new metadata_editor_caption();
        }

        public ValueType.screen<metadata_editor_caption> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.button_status<metadata_editor_caption> button_status() {
            return new ValueType.button_status<>(this, "button_status");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_editor_info extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_editor_info() {
            super("95","metadata_editor_info");
        }

        public static metadata_editor_info with() {
            return new metadata_editor_info();
        }

        public ValueType.screen<metadata_editor_info> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class metadata_editor_thumbnail extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_editor_thumbnail() {
            super("95","metadata_editor_thumbnail");
        }

        public static metadata_editor_thumbnail with() {
            return new metadata_editor_thumbnail();
        }

        public ValueType.screen<metadata_editor_thumbnail> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_editor_submit extends Event {

        /**
         * photos_selected is an optional Integer with no restriction; only screen is required.
         */
        public static final List<Object> ACCEPTED_VALUES_photos_selected = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_editor_submit() {
            super("95","metadata_editor_submit");
        }

        public static metadata_editor_submit with() {
            return new metadata_editor_submit();
        }

        public metadata_editor_submit photos_selected(Integer value) {
            param("photos_selected", value);
            return this;
        }

        public ValueType.screen<metadata_editor_submit> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_editor_back extends Event {

        /**
         * Same as metadata_editor_submit: one optional free count and one required screen.
         */
        public static final List<Object> ACCEPTED_VALUES_photos_selected = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_editor_back() {
            super("95","metadata_editor_back");
        }

        public static metadata_editor_back with() {
            return new metadata_editor_back();
        }

        public metadata_editor_back photos_selected(Integer value) {
            param("photos_selected", value);
            return this;
        }

        public ValueType.screen<metadata_editor_back> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_grid_view extends Event {

        /**
         * photos_metadata_queue is an optional Integer; any value passes.
         */
        public static final List<Object> ACCEPTED_VALUES_photos_metadata_queue = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_grid_view() {
            super("95","metadata_grid_view");
        }

        public static metadata_grid_view with() {
            return new metadata_grid_view();
        }

        public metadata_grid_view photos_metadata_queue(Integer value) {
            param("photos_metadata_queue", value);
            return this;
        }

        public ValueType.screen<metadata_grid_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class metadata_grid_next extends Event {

        /**
         * Both counts are optional and unrestricted; only screen is required.
         */
        public static final List<Object> ACCEPTED_VALUES_photos_selected = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_metadata_queue = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private metadata_grid_next() {
            super("95","metadata_grid_next");
        }

        public static metadata_grid_next with() {
            return new metadata_grid_next();
        }

        public metadata_grid_next photos_selected(Integer value) {
            param("photos_selected", value);
            return this;
        }

        public metadata_grid_next photos_metadata_queue(Integer value) {
            param("photos_metadata_queue", value);
            return this;
        }

        public ValueType.screen<metadata_grid_next> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class market_photo_detail_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_photo_detail_view() {
            super("95","market_photo_detail_view");
        }

        public static market_photo_detail_view with() {
            return new market_photo_detail_view();
        }

        public ValueType.screen<market_photo_detail_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class market_optin_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_optin_view() {
            super("95","market_optin_view");
        }

        public static market_optin_view with() {
            return new market_optin_view();
        }

        public ValueType.screen<market_optin_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
    public static class market_view extends Event {

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private market_view() {
            super("95","market_view");
        }

        public static market_view with() {
            return new market_view();
        }

        public ValueType.screen<market_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    public static class mission_dialog_market_optin_cancel extends Event {

        /**
         * Requires mission_name, mission_id, mission_status and screen. source and photo_id are
         * optional, and all five string lists are empty, so values are never restricted.
         */
        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("mission_name", "mission_id", "mission_status", "screen");

        private mission_dialog_market_optin_cancel() {
            super("24","mission_dialog_market_optin_cancel");
        }

        public static mission_dialog_market_optin_cancel with() {
            return new mission_dialog_market_optin_cancel();
        }

        public mission_dialog_market_optin_cancel mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_optin_cancel mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_optin_cancel mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_optin_cancel source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_optin_cancel photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_dialog_market_optin_cancel> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Same required keys and free-form lists as the cancel variant, registered under its own name.
     */
    public static class mission_dialog_market_optin_ok extends Event {

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("mission_name", "mission_id", "mission_status", "screen");

        private mission_dialog_market_optin_ok() {
            super("24","mission_dialog_market_optin_ok");
        }

        public static mission_dialog_market_optin_ok with() {
            return new mission_dialog_market_optin_ok();
        }

        public mission_dialog_market_optin_ok mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_optin_ok mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_optin_ok mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_optin_ok source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_optin_ok photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_dialog_market_optin_ok> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * Same contract as the other optin dialog events: four required keys, two optional ones.
     */
    public static class mission_dialog_market_optin_view extends Event {

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("mission_name", "mission_id", "mission_status", "screen");

        private mission_dialog_market_optin_view() {
            super("24","mission_dialog_market_optin_view");
        }

        public static mission_dialog_market_optin_view with() {
            return new mission_dialog_market_optin_view();
        }

        public mission_dialog_market_optin_view mission_name(String value) {
            param("mission_name", value);
            return this;
        }

        public mission_dialog_market_optin_view mission_status(String value) {
            param("mission_status", value);
            return this;
        }

        public mission_dialog_market_optin_view mission_id(String value) {
            param("mission_id", value);
            return this;
        }

        public mission_dialog_market_optin_view source(String value) {
            param("source", value);
            return this;
        }

        public mission_dialog_market_optin_view photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<mission_dialog_market_optin_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

    }

    /**
     * The static lists are declared after the methods, which is harmless because class
     * initialisation sets them before ignite() reads them.
     */
    public static class mission_dialog_market_join_ok extends Event {

        private mission_dialog_market_join_ok() {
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

        public ValueType.screen<mission_dialog_market_join_ok> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * Empty lists: the four required mission fields must be present but may hold any string.
         */
        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_status", "screen"});

    }

    /**
     * Requires mission_name, mission_id, mission_status and screen; source and photo_id are
     * optional.
     */
    public static class mission_dialog_market_join_cancel extends Event {

        private mission_dialog_market_join_cancel() {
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
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_status", "screen"});

    }

    /**
     * Same four required keys; omitting mission_status reports only that key if earlier ones are
     * present.
     */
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

    /**
     * Requires screen and photo_id; photo_id is free-form.
     */
    public static class mission_submit_photo extends Event {

        private mission_submit_photo() {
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
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

    }

    /**
     * Requires mission_name, mission_id, mission_type, screen and source. Here source is a free
     * string with an empty list, not a photo_source helper.
     */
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
         * photos_added is an optional Integer; any count passes.
         */
        public mission_add_photo_completed photos_added(Integer value) {
            param("photos_added", value);
            return this;
        }

        public ValueType.screen<mission_add_photo_completed> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.mission_type<mission_add_photo_completed> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_added = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "screen", "source"});

    }

    /**
     * Requires mission_name, mission_id, mission_type and screen; mission_status can be set but is
     * not required.
     */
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
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "screen"});

    }

    /**
     * Same four required keys as mission_add_photo_profile; mission_type must come from its
     * helper's two values.
     */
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

    /**
     * Also requires mission_status, so all five mission keys must be set.
     */
    public static class mission_share extends Event {

        private mission_share() {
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
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"mission_name", "mission_id", "mission_type", "mission_status", "screen"});

    }

    /**
     * Requires the same five keys as mission_share, with mission_type limited to two values.
     */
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

    /**
     * Only screen is required; action_gesture is optional but checked against five gestures when
     * set.
     */
    public static class mission_overview_view extends Event {

        private mission_overview_view() {
            super("102", "mission_overview_view");
        }

        public static mission_overview_view with() {
            return new mission_overview_view();
        }

        public ValueType.action_gesture<mission_overview_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<mission_overview_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    /**
     * Screen-only event.
     */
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

    /**
     * Requires screen and type; type must be one of four task names, matched exactly.
     */
    public static class task_open extends Event {

        private task_open() {
            super("29", "task_open");
        }

        public static task_open with() {
            return new task_open();
        }

        public task_open type(String value) {
            param("type", value);
            return this;
        }

        public ValueType.screen<task_open> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * Fields declared after the methods are still ready before use, since static
         * initialisation completes before ignite() can read them.
         */
        public static final List<Object> ACCEPTED_VALUES_type = Arrays.asList(new Object[]{"upload_first_photo", "verify_email", "photo_permission_needed", "payout_pending"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "type"});

    }

    /**
     * Only screen is required. The eight counters are optional Integers; six of them must be 0 or
     * 1.
     */
    public static class news_view extends Event {

        private news_view() {
            super("103", "news_view");
        }

        public static news_view with() {
            return new news_view();
        }

        /**
         * Typed Integer, so literal 0 or 1 boxes to Integer and equals the list entries; a value
         * of 2 is rejected.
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

        public static final List<Object> ACCEPTED_VALUES_new_task_first_photo = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_new_task_payout_pending = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_new_task_permission_needed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_new_task_verify_email = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_first_photo = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_payout_pending = Arrays.asList(new Object[]{0, 1});
        public static final List<Object> ACCEPTED_VALUES_open_task_permission_needed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_open_task_verify_email = Arrays.asList(new Object[]{0, 1});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

    }

    /**
     * Requires user_id and screen; user_id is free-form.
     */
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
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"user_id", "screen"});

    }

    /**
     * Requires album_id and screen; any album_id string passes.
     */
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

    /**
     * Same contract as album_unfollow, checked under album_follow's registry name.
     */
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

    /**
     * Requires user_id and screen.
     */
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

    /**
     * Requires screen and title; title accepts any string, so an empty string passes.
     */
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

    /**
     * Requires is_own, screen and photo_id; is_own comes from its helper as "yes" or "no".
     */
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

        public ValueType.is_own<photo_share> is_own() {
            return new ValueType.is_own<>(this, "is_own");
        }

        public ValueType.screen<photo_share> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"is_own", "screen", "photo_id"});

    }

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Requires screen and lightbox_id; lightbox_id is free-form.
     */
    public static class lightbox_share extends Event {
        public static final List<Object> ACCEPTED_VALUES_lightbox_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "lightbox_id");

        private lightbox_share() {
            super("97", "lightbox_share");
        }

        public static lightbox_share with() {
            return new lightbox_share();
        }

        public lightbox_share lightbox_id(String value) {
            param("lightbox_id", value);
            return this;
        }

        public ValueType.screen<lightbox_share> screen() {
            return new ValueType.screen<lightbox_share>(this, "screen");
        }
    }

    /**
     * Requires screen and album_id.
     */
    public static class album_share extends Event {
        public static final List<Object> ACCEPTED_VALUES_album_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "album_id");

        private album_share() {
            super("40", "album_share");
        }

        public static album_share with() {
            return new album_share();
        }

        public album_share album_id(String value) {
            param("album_id", value);
            return this;
        }

        public ValueType.screen<album_share> screen() {
            return new ValueType.screen<album_share>(this, "screen");
        }
    }

    /**
     * Requires screen, user_id and is_own; only is_own is restricted.
     */
    public static class profile_share extends Event {
        public static final List<Object> ACCEPTED_VALUES_user_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "user_id", "is_own");

        private profile_share() {
            super("37", "profile_share");
        }

        public static profile_share with() {
            return new profile_share();
        }

        public profile_share user_id(String value) {
            param("user_id", value);
            return this;
        }

        public ValueType.is_own<profile_share> is_own() {
            return new ValueType.is_own<profile_share>(this, "is_own");
        }

        public ValueType.screen<profile_share> screen() {
            return new ValueType.screen<profile_share>(this, "screen");
        }
    }

    public static class photo_comment_submit extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        /**
         * mention_added is required and must be exactly "yes" or "no".
         */
        public static final List<Object> ACCEPTED_VALUES_mention_added = Arrays.asList("yes", "no");

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("mention_added",
                "screen", "photo_id");

        private photo_comment_submit() {
            super("32", "photo_comment_submit");
        }

        public static photo_comment_submit with() {
            return new photo_comment_submit();
        }

        public photo_comment_submit photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public photo_comment_submit mention_added(String value) {
            param("mention_added", value);
            return this;
        }

        public ValueType.screen<photo_comment_submit> screen() {
            return new ValueType.screen<photo_comment_submit>(this, "screen");
        }
    }

    /**
     * Requires screen and photo_id.
     */
    public static class photo_unlike extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "photo_id");

        private photo_unlike() {
            super("31", "photo_unlike");
        }

        public static photo_unlike with() {
            return new photo_unlike();
        }

        public photo_unlike photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<photo_unlike> screen() {
            return new ValueType.screen<photo_unlike>(this, "screen");
        }
    }

    /**
     * Requires only screen and photo_id. lightbox_id, photo_group_id, timestamp and action_gesture
     * are optional.
     */
    public static class photo_like extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_lightbox_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_photo_group_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_timestamp = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "photo_id");

        private photo_like() {
            super("30", "photo_like");
        }

        public static photo_like with() {
            return new photo_like();
        }

        public photo_like photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public photo_like lightbox_id(String value) {
            param("lightbox_id", value);
            return this;
        }

        public photo_like photo_group_id(String value) {
            param("photo_group_id", value);
            return this;
        }

        /**
         * timestamp is a Long; its list is empty, so any value passes regardless of type.
         */
        public photo_like timestamp(Long value) {
            param("timestamp", value);
            return this;
        }

        public ValueType.screen<photo_like> screen() {
            return new ValueType.screen<photo_like>(this, "screen");
        }

        public ValueType.action_gesture<photo_like> action_gesture() {
            return new ValueType.action_gesture<photo_like>(this, "action_gesture");
        }
    }

    /**
     * Requires screen, card_id, page_id, card_position and appearance; appearance comes from its
     * helper with five uppercase values.
     */
    public static class discover_dismiss extends Event {
        public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "card_id", "page_id", "card_position", "appearance");

        private discover_dismiss() {
            super("96", "discover_dismiss");
        }

        public static discover_dismiss with() {
            return new discover_dismiss();
        }

        public discover_dismiss page_id(String value) {
            param("page_id", value);
            return this;
        }

        public discover_dismiss card_id(String value) {
            param("card_id", value);
            return this;
        }

        public discover_dismiss card_position(Integer value) {
            param("card_position", value);
            return this;
        }

        public ValueType.screen<discover_dismiss> screen() {
            return new ValueType.screen<discover_dismiss>(this, "screen");
        }

        public ValueType.discover_appearance<discover_dismiss> appearance() {
            return new ValueType.discover_appearance<discover_dismiss>(this, "appearance");
        }
    }

    /**
     * Adds cta_link and cta_name to the discover_dismiss keys, making seven required keys in all.
     */
    public static class discover_cta_tap extends Event {
        public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_cta_link = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_cta_name = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "card_id", "page_id", "card_position", "cta_link", "cta_name", "appearance");

        private discover_cta_tap() {
            super("96", "discover_cta_tap");
        }

        public static discover_cta_tap with() {
            return new discover_cta_tap();
        }

        public discover_cta_tap page_id(String value) {
            param("page_id", value);
            return this;
        }

        public discover_cta_tap card_id(String value) {
            param("card_id", value);
            return this;
        }

        public discover_cta_tap card_position(Integer value) {
            param("card_position", value);
            return this;
        }

        public discover_cta_tap cta_link(String value) {
            param("cta_link", value);
            return this;
        }

        public discover_cta_tap cta_name(String value) {
            param("cta_name", value);
            return this;
        }

        public ValueType.screen<discover_cta_tap> screen() {
            return new ValueType.screen<discover_cta_tap>(this, "screen");
        }

        public ValueType.discover_appearance<discover_cta_tap> appearance() {
            return new ValueType.discover_appearance<discover_cta_tap>(this, "appearance");
        }
    }

    /**
     * Requires ten keys. interaction_type is limited to seven uppercase names, element_type and
     * appearance to their helpers' lists, and the rest are free.
     */
    public static class discover_element_interaction extends Event {
        public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_element_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_element_position = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_double_tap = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_interaction_type = Arrays.asList("TAP",
                "USER_HEADER", "LIKE", "UNLIKE", "FOLLOW", "UNFOLLOW", "LIKERS");

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "page_id", "card_id", "card_position", "element_position", "element_type",
                "element_id", "appearance", "interaction_type", "double_tap");

        private discover_element_interaction() {
            super("96", "discover_element_interaction");
        }

        public static discover_element_interaction with() {
            return new discover_element_interaction();
        }

        public discover_element_interaction page_id(String value) {
            param("page_id", value);
            return this;
        }

        public discover_element_interaction card_id(String value) {
            param("card_id", value);
            return this;
        }

        public discover_element_interaction card_position(Integer value) {
            param("card_position", value);
            return this;
        }

        public discover_element_interaction element_id(String value) {
            param("element_id", value);
            return this;
        }

        public discover_element_interaction element_position(Integer value) {
            param("element_position", value);
            return this;
        }

        /**
         * double_tap is a Boolean, but it is required, so passing null still counts as present.
         */
        public discover_element_interaction double_tap(Boolean value) {
            param("double_tap", value);
            return this;
        }

        public discover_element_interaction interaction_type(String value) {
            param("interaction_type", value);
            return this;
        }

        public ValueType.screen<discover_element_interaction> screen() {
            return new ValueType.screen<discover_element_interaction>(this, "screen");
        }

        public ValueType.element_type<discover_element_interaction> element_type() {
            return new ValueType.element_type<discover_element_interaction>(this, "element_type");
        }

        public ValueType.discover_appearance<discover_element_interaction> appearance() {
            return new ValueType.discover_appearance<discover_element_interaction>(this, "appearance");
        }
    }

    /**
     * Requires eight keys: the card and element identifiers and positions, plus element_type and
     * appearance.
     */
    public static class discover_element_impression extends Event {
        public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_element_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_element_position = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "page_id", "card_id", "card_position", "element_position", "element_type",
                "element_id", "appearance");

        private discover_element_impression() {
            super("96", "discover_element_impression");
        }

        public static discover_element_impression with() {
            return new discover_element_impression();
        }

        public discover_element_impression page_id(String value) {
            param("page_id", value);
            return this;
        }

        public discover_element_impression card_id(String value) {
            param("card_id", value);
            return this;
        }

        public discover_element_impression card_position(Integer value) {
            param("card_position", value);
            return this;
        }

        public discover_element_impression element_id(String value) {
            param("element_id", value);
            return this;
        }

        public discover_element_impression element_position(Integer value) {
            param("element_position", value);
            return this;
        }

        public ValueType.screen<discover_element_impression> screen() {
            return new ValueType.screen<discover_element_impression>(this, "screen");
        }

        public ValueType.element_type<discover_element_impression> element_type() {
            return new ValueType.element_type<discover_element_impression>(this, "element_type");
        }

        public ValueType.discover_appearance<discover_element_impression> appearance(
                ) {
            return new ValueType.discover_appearance<discover_element_impression>(this, "appearance");
        }
    }

    /**
     * Requires screen, page_id, card_id, card_position and appearance.
     */
    public static class discover_impression extends Event {
        public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "page_id", "card_id", "card_position", "appearance");

        private discover_impression() {
            super("96", "discover_impression");
        }

        public static discover_impression with() {
            return new discover_impression();
        }

        public discover_impression page_id(String value) {
            param("page_id", value);
            return this;
        }

        public discover_impression card_id(String value) {
            param("card_id", value);
            return this;
        }

        public discover_impression card_position(Integer value) {
            param("card_position", value);
            return this;
        }

        public ValueType.screen<discover_impression> screen() {
            return new ValueType.screen<discover_impression>(this, "screen");
        }

        public ValueType.discover_appearance<discover_impression> appearance() {
            return new ValueType.discover_appearance<discover_impression>(this, "appearance");
        }
    }

    /**
     * Requires screen and article_id.
     */
    public static class blog_impression extends Event {
        public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "article_id");

        private blog_impression() {
            super("95", "blog_impression");
        }

        public static blog_impression with() {
            return new blog_impression();
        }

        public blog_impression article_id(String value) {
            param("article_id", value);
            return this;
        }

        public ValueType.screen<blog_impression> screen() {
            return new ValueType.screen<blog_impression>(this, "screen");
        }
    }

    /**
     * Requires screen and article_id.
     */
    public static class blog_read extends Event {
        public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "article_id");

        private blog_read() {
            super("95", "blog_read");
        }

        public static blog_read with() {
            return new blog_read();
        }

        public blog_read article_id(String value) {
            param("article_id", value);
            return this;
        }

        public ValueType.screen<blog_read> screen() {
            return new ValueType.screen<blog_read>(this, "screen");
        }
    }

    /**
     * Requires screen and article_id.
     */
    public static class blog_fail extends Event {
        public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "article_id");

        private blog_fail() {
            super("95", "blog_fail");
        }

        public static blog_fail with() {
            return new blog_fail();
        }

        public blog_fail article_id(String value) {
            param("article_id", value);
            return this;
        }

        public ValueType.screen<blog_fail> screen() {
            return new ValueType.screen<blog_fail>(this, "screen");
        }
    }

    /**
     * Requires screen and article_id.
     */
    public static class blog_loaded extends Event {
        public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "article_id");

        private blog_loaded() {
            super("95", "blog_loaded");
        }

        public static blog_loaded with() {
            return new blog_loaded();
        }

        public blog_loaded article_id(String value) {
            param("article_id", value);
            return this;
        }

        public ValueType.screen<blog_loaded> screen() {
            return new ValueType.screen<blog_loaded>(this, "screen");
        }
    }

    /**
     * article_id is required; article_category is optional and free-form.
     */
    public static class blog_view extends Event {
        public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

        public static final List<Object> ACCEPTED_VALUES_article_category = Collections.emptyList();

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
                "article_id");

        private blog_view() {
            super("95", "blog_view");
        }

        public static blog_view with() {
            return new blog_view();
        }

        public blog_view article_id(String value) {
            param("article_id", value);
            return this;
        }

        public blog_view article_category(String value) {
            param("article_category", value);
            return this;
        }

        public ValueType.screen<blog_view> screen() {
            return new ValueType.screen<blog_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class album_contributors_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private album_contributors_view() {
            super("95", "album_contributors_view");
        }

        public static album_contributors_view with() {
            return new album_contributors_view();
        }

        public ValueType.screen<album_contributors_view> screen() {
            return new ValueType.screen<album_contributors_view>(this, "screen");
        }
    }

    public static class album_view extends Event {
        /**
         * source is optional, and when set it must be one of five strings.
         */
        public static final List<Object> ACCEPTED_VALUES_source = Arrays.asList("tag_bubble",
                "album_card", "search", "mission", "list");

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private album_view() {
            super("95", "album_view");
        }

        public static album_view with() {
            return new album_view();
        }

        public album_view source(String value) {
            param("source", value);
            return this;
        }

        public ValueType.screen<album_view> screen() {
            return new ValueType.screen<album_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class profile_followers_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private profile_followers_view() {
            super("95", "profile_followers_view");
        }

        public static profile_followers_view with() {
            return new profile_followers_view();
        }

        public ValueType.screen<profile_followers_view> screen() {
            return new ValueType.screen<profile_followers_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class profile_followings_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private profile_followings_view() {
            super("95", "profile_followings_view");
        }

        public static profile_followings_view with() {
            return new profile_followings_view();
        }

        public ValueType.screen<profile_followings_view> screen() {
            return new ValueType.screen<profile_followings_view>(this, "screen");
        }
    }

    public static class profile_view extends Event {
        /**
         * source is optional, and when set it must be one of six strings.
         */
        public static final List<Object> ACCEPTED_VALUES_source = Arrays.asList("people_tag",
                "search", "list", "photo_card", "link", "notification");

        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private profile_view() {
            super("95", "profile_view");
        }

        public static profile_view with() {
            return new profile_view();
        }

        public profile_view source(String value) {
            param("source", value);
            return this;
        }

        public ValueType.screen<profile_view> screen() {
            return new ValueType.screen<profile_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class photo_likers_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private photo_likers_view() {
            super("95", "photo_likers_view");
        }

        public static photo_likers_view with() {
            return new photo_likers_view();
        }

        public ValueType.screen<photo_likers_view> screen() {
            return new ValueType.screen<photo_likers_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class photo_fullscreen_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private photo_fullscreen_view() {
            super("95", "photo_fullscreen_view");
        }

        public static photo_fullscreen_view with() {
            return new photo_fullscreen_view();
        }

        public ValueType.screen<photo_fullscreen_view> screen() {
            return new ValueType.screen<photo_fullscreen_view>(this, "screen");
        }
    }

    public static class photo_details_view extends Event {
        /**
         * An empty list, not a missing entry: the event counts as defined and nothing is
         * mandatory, so a bare with().dispatch() reaches onDispatch.
         */
        public static final List<String> REQUIRED_PARAMS = Collections.emptyList();

        private photo_details_view() {
            super("95", "photo_details_view");
        }

        public static photo_details_view with() {
            return new photo_details_view();
        }

        public ValueType.screen<photo_details_view> screen() {
            return new ValueType.screen<photo_details_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class liked_photos_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private liked_photos_view() {
            super("95", "liked_photos_view");
        }

        public static liked_photos_view with() {
            return new liked_photos_view();
        }

        public ValueType.screen<liked_photos_view> screen() {
            return new ValueType.screen<liked_photos_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class favorited_albums_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private favorited_albums_view() {
            super("95", "favorited_albums_view");
        }

        public static favorited_albums_view with() {
            return new favorited_albums_view();
        }

        public ValueType.screen<favorited_albums_view> screen() {
            return new ValueType.screen<favorited_albums_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class find_people_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private find_people_view() {
            super("95", "find_people_view");
        }

        public static find_people_view with() {
            return new find_people_view();
        }

        public ValueType.screen<find_people_view> screen() {
            return new ValueType.screen<find_people_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class own_profile_followers_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private own_profile_followers_view() {
            super("95", "own_profile_followers_view");
        }

        public static own_profile_followers_view with() {
            return new own_profile_followers_view();
        }

        public ValueType.screen<own_profile_followers_view> screen() {
            return new ValueType.screen<own_profile_followers_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class own_profile_followings_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private own_profile_followings_view() {
            super("95", "own_profile_followings_view");
        }

        public static own_profile_followings_view with() {
            return new own_profile_followings_view();
        }

        public ValueType.screen<own_profile_followings_view> screen() {
            return new ValueType.screen<own_profile_followings_view>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class upload_edit_next extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private upload_edit_next() {
            super("16", "upload_edit_next");
        }

        public static upload_edit_next with() {
            return new upload_edit_next();
        }

        public ValueType.screen<upload_edit_next> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class upload_compose_next extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private upload_compose_next() {
            super("16", "upload_compose_next");
        }

        public static upload_compose_next with() {
            return new upload_compose_next();
        }

        public ValueType.screen<upload_compose_next> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class upload_photo_select extends Event {
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_recent = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_suggested = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_albums = Collections.emptyList();
        /**
         * Requires screen, source and photos_selected_to_upload; the other three counters are
         * optional.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "source", "photos_selected_to_upload");

        private upload_photo_select() {
            super("16", "upload_photo_select");
        }

        public static upload_photo_select with() {
            return new upload_photo_select();
        }

        public upload_photo_select photos_selected_to_upload(Integer photos_selected_to_upload) {
            param("photos_selected_to_upload", photos_selected_to_upload);
            return this;
        }

        public upload_photo_select photos_selected_recent(Integer photos_selected_recent) {
            param("photos_selected_recent", photos_selected_recent);
            return this;
        }

        public upload_photo_select photos_selected_suggested(Integer photos_selected_suggested) {
            param("photos_selected_suggested", photos_selected_suggested);
            return this;
        }

        public upload_photo_select photos_selected_albums(Integer photos_selected_albums) {
            param("photos_selected_albums", photos_selected_albums);
            return this;
        }

        /**
         * source is required and uses the photo_source helper, so it must be one of seven values.
         */
        public ValueType.photo_source<upload_photo_select> source() {
            return new ValueType.photo_source<>(this, "source");
        }

        public ValueType.screen<upload_photo_select> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen, tags_total, added_to_market and edited; about twenty other keys are
     * optional.
     */
    public static class upload_completed extends Event {
        public static final List<Object> ACCEPTED_VALUES_caption_added = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tags_total = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tag_preadded = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tag_obvitro_vision = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tag_recent = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tag_manual = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tag_obvitro_vision_all = Arrays.asList(
                "yes",
                "no"
        );
        public static final List<Object> ACCEPTED_VALUES_edited = Arrays.asList(
                "yes",
                "no"
        );
        public static final List<Object> ACCEPTED_VALUES_added_to_market = Arrays.asList(
                "yes",
                "no"
        );
        /**
         * location_added, when set, must be one of five strings.
         */
        public static final List<Object> ACCEPTED_VALUES_location_added = Arrays.asList(
                "approved",
                "removed",
                "replaced",
                "no_location",
                "added"
        );
        /**
         * location_type uses this class's own four-string list, distinct from
         * ValueType.location_type's values.
         */
        public static final List<Object> ACCEPTED_VALUES_location_type = Arrays.asList(
                "no_location",
                "city_only",
                "city_and_venue",
                "city_and_neighbourhood_venue"
        );
        public static final List<Object> ACCEPTED_VALUES_is_downscaled = Arrays.asList(
                "yes",
                "no"
        );
        public static final List<Object> ACCEPTED_VALUES_resolution_pre_downscale = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "tags_total", "added_to_market", "edited");

        private upload_completed() {
            super("17", "upload_completed");
        }

        public static upload_completed with() {
            return new upload_completed();
        }

        public upload_completed caption_added(String caption_added) {
            param("caption_added", caption_added);
            return this;
        }

        public upload_completed tags_total(Integer tags_total) {
            param("tags_total", tags_total);
            return this;
        }

        public upload_completed tag_preadded(Integer tag_preadded) {
            param("tag_preadded", tag_preadded);
            return this;
        }

        public upload_completed tag_obvitro_vision(Integer tag_obvitro_vision) {
            param("tag_obvitro_vision", tag_obvitro_vision);
            return this;
        }

        public upload_completed tag_recent(Integer tag_recent) {
            param("tag_recent", tag_recent);
            return this;
        }

        public upload_completed tag_manual(Integer tag_manual) {
            param("tag_manual", tag_manual);
            return this;
        }

        public upload_completed mission_name(String mission_name) {
            param("mission_name", mission_name);
            return this;
        }

        public upload_completed mission_status(String mission_status) {
            param("mission_status", mission_status);
            return this;
        }

        public upload_completed mission_id(String mission_id) {
            param("mission_id", mission_id);
            return this;
        }

        public upload_completed tag_obvitro_vision_all(String tag_obvitro_vision_all) {
            param("tag_obvitro_vision_all", tag_obvitro_vision_all);
            return this;
        }

        public upload_completed edited(String edited) {
            param("edited", edited);
            return this;
        }

        public upload_completed added_to_market(String added_to_market) {
            param("added_to_market", added_to_market);
            return this;
        }

        public upload_completed location_added(String location_added) {
            param("location_added", location_added);
            return this;
        }

        public upload_completed location_type(String location_type) {
            param("location_type", location_type);
            return this;
        }

        public upload_completed is_downscaled(String is_downscaled) {
            param("is_downscaled", is_downscaled);
            return this;
        }

        public upload_completed resolution_pre_downscale(Integer resolution_pre_downscale) {
            param("resolution_pre_downscale", resolution_pre_downscale);
            return this;
        }

        public upload_completed photos_selected_to_upload(Integer photos_selected_to_upload) {
            param("photos_selected_to_upload", photos_selected_to_upload);
            return this;
        }

        public ValueType.mission_type<upload_completed> mission_type() {
            return new ValueType.mission_type<>(this, "mission_type");
        }

        public ValueType.photo_source<upload_completed> source() {
            return new ValueType.photo_source<>(this, "source");
        }

        public ValueType.screen<upload_completed> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        /**
         * Binds a second screen helper to "screen_origin", so setting it never touches the screen
         * key.
         */
        public ValueType.screen<upload_completed> screen_origin() {
            return new ValueType.screen<>(this, "screen_origin");
        }
    }

    /**
     * Only screen is required; error, when set, must be "exceeds_filesize".
     */
    public static class upload_error extends Event {
        public static final List<Object> ACCEPTED_VALUES_error = Arrays.asList(
                "exceeds_filesize"
        );
        public static final List<Object> ACCEPTED_VALUES_filesize = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private upload_error() {
            super("16", "upload_error");
        }

        public static upload_error with() {
            return new upload_error();
        }

        public upload_error error(String error) {
            param("error", error);
            return this;
        }

        public upload_error filesize(Integer filesize) {
            param("filesize", filesize);
            return this;
        }

        public ValueType.screen<upload_error> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires size only; it has no screen helper, so it can pass validation without a screen.
     */
    public static class share_extension_loaded extends Event {
        public static final List<Object> ACCEPTED_VALUES_size = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("size");

        private share_extension_loaded() {
            super("162", "share_extension_loaded");
        }

        public static share_extension_loaded with() {
            return new share_extension_loaded();
        }

        public share_extension_loaded size(Integer size) {
            param("size", size);
            return this;
        }

        public share_extension_loaded photos_selected_to_upload(Integer photos_selected_to_upload) {
            param("photos_selected_to_upload", photos_selected_to_upload);
            return this;
        }
    }

    /**
     * Requires screen, edited and file_size; edited must be "yes" or "no".
     */
    public static class upload_image_processing_ios_error extends Event {
        public static final List<Object> ACCEPTED_VALUES_edited = Arrays.asList(
                "yes",
                "no"
        );
        public static final List<Object> ACCEPTED_VALUES_file_size = Collections.emptyList();
        /**
         * Note the key "file_size" here, versus "filesize" on upload_error; each matches its own
         * registry entry.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "edited", "file_size");

        private upload_image_processing_ios_error() {
            super("100", "upload_image_processing_ios_error");
        }

        public static upload_image_processing_ios_error with() {
            return new upload_image_processing_ios_error();
        }

        public upload_image_processing_ios_error edited(String edited) {
            param("edited", edited);
            return this;
        }

        public upload_image_processing_ios_error file_size(Integer file_size) {
            param("file_size", file_size);
            return this;
        }

        public ValueType.screen<upload_image_processing_ios_error> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and photo_id.
     */
    public static class photo_delete extends Event {
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "photo_id");

        private photo_delete() {
            super("5", "photo_delete");
        }

        public static photo_delete with() {
            return new photo_delete();
        }

        public photo_delete photo_id(String photo_id) {
            param("photo_id", photo_id);
            return this;
        }

        public ValueType.screen<photo_delete> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen, total_images and images_scanned; the counts are free Integers.
     */
    public static class gallery_scan_start extends Event {
        public static final List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "total_images", "images_scanned");

        private gallery_scan_start() {
            super("15", "gallery_scan_start");
        }

        public static gallery_scan_start with() {
            return new gallery_scan_start();
        }

        public gallery_scan_start total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }

        public gallery_scan_start images_scanned(Integer images_scanned) {
            param("images_scanned", images_scanned);
            return this;
        }

        public ValueType.screen<gallery_scan_start> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Same three required keys as gallery_scan_start.
     */
    public static class gallery_scan_update extends Event {
        public static final List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "total_images", "images_scanned");

        private gallery_scan_update() {
            super("15", "gallery_scan_update");
        }

        public static gallery_scan_update with() {
            return new gallery_scan_update();
        }

        public gallery_scan_update total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }

        public gallery_scan_update images_scanned(Integer images_scanned) {
            param("images_scanned", images_scanned);
            return this;
        }

        public ValueType.screen<gallery_scan_update> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Adds images_suggested to the scan keys, making four required keys in all.
     */
    public static class gallery_scan_end extends Event {
        public static final List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_images_suggested = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "total_images", "images_scanned", "images_suggested");

        private gallery_scan_end() {
            super("15", "gallery_scan_end");
        }

        public static gallery_scan_end with() {
            return new gallery_scan_end();
        }

        public gallery_scan_end total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }

        public gallery_scan_end images_scanned(Integer images_scanned) {
            param("images_scanned", images_scanned);
            return this;
        }

        public gallery_scan_end images_suggested(Integer images_suggested) {
            param("images_suggested", images_suggested);
            return this;
        }

        public ValueType.screen<gallery_scan_end> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and direction; direction must be "left" or "right", and screen_index is
     * optional.
     */
    public static class suggestions_swipe extends Event {
        public static final List<Object> ACCEPTED_VALUES_direction = Arrays.asList(
                "left",
                "right"
        );
        public static final List<Object> ACCEPTED_VALUES_screen_index = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "direction");

        private suggestions_swipe() {
            super("15", "suggestions_swipe");
        }

        public static suggestions_swipe with() {
            return new suggestions_swipe();
        }

        public suggestions_swipe direction(String direction) {
            param("direction", direction);
            return this;
        }

        public suggestions_swipe screen_index(Integer screen_index) {
            param("screen_index", screen_index);
            return this;
        }

        public ValueType.screen<suggestions_swipe> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only event.
     */
    public static class suggestions_remove_photo extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private suggestions_remove_photo() {
            super("15", "suggestions_remove_photo");
        }

        public static suggestions_remove_photo with() {
            return new suggestions_remove_photo();
        }

        public ValueType.screen<suggestions_remove_photo> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class upload_compose_post extends Event {
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_screen_index = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_skipped = Collections.emptyList();
        /**
         * Requires screen, screen_index, photos_selected_to_upload and source; photos_skipped is
         * optional.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "screen_index", "photos_selected_to_upload", "source");

        private upload_compose_post() {
            super("670", "upload_compose_post");
        }

        public static upload_compose_post with() {
            return new upload_compose_post();
        }

        public upload_compose_post photos_selected_to_upload(Integer photos_selected_to_upload) {
            param("photos_selected_to_upload", photos_selected_to_upload);
            return this;
        }

        public upload_compose_post screen_index(Integer screen_index) {
            param("screen_index", screen_index);
            return this;
        }

        public upload_compose_post photos_skipped(Integer photos_skipped) {
            param("photos_skipped", photos_skipped);
            return this;
        }

        public ValueType.screen<upload_compose_post> screen() {
            return new ValueType.screen<>(this, "screen");
        }

        public ValueType.photo_source<upload_compose_post> source() {
            return new ValueType.photo_source<>(this, "source");
        }
    }

    /**
     * Requires screen and photos_selected_before_limit.
     */
    public static class upload_limit_snackbar extends Event {
        public static final List<Object> ACCEPTED_VALUES_photos_selected_before_limit = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "photos_selected_before_limit");

        private upload_limit_snackbar() {
            super("669", "upload_limit_snackbar");
        }

        public static upload_limit_snackbar with() {
            return new upload_limit_snackbar();
        }

        public upload_limit_snackbar photos_selected_before_limit(Integer photos_selected_before_limit) {
            param("photos_selected_before_limit", photos_selected_before_limit);
            return this;
        }

        public ValueType.screen<upload_limit_snackbar> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and screen_index.
     */
    public static class upload_selection_edit_photo extends Event {
        public static final List<Object> ACCEPTED_VALUES_screen_index = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "screen_index");

        private upload_selection_edit_photo() {
            super("668", "upload_selection_edit_photo");
        }

        public static upload_selection_edit_photo with() {
            return new upload_selection_edit_photo();
        }

        public upload_selection_edit_photo screen_index(Integer screen_index) {
            param("screen_index", screen_index);
            return this;
        }

        public ValueType.screen<upload_selection_edit_photo> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires screen and screen_index.
     */
    public static class upload_selection_remove_photo extends Event {
        public static final List<Object> ACCEPTED_VALUES_screen_index = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "screen_index");

        private upload_selection_remove_photo() {
            super("667", "upload_selection_remove_photo");
        }

        public static upload_selection_remove_photo with() {
            return new upload_selection_remove_photo();
        }

        public upload_selection_remove_photo screen_index(Integer screen_index) {
            param("screen_index", screen_index);
            return this;
        }

        public ValueType.screen<upload_selection_remove_photo> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Requires location_edited, tags_added, tags_removed and caption_edited, with no screen at
     * all; location_edited must be one of four strings.
     */
    public static class photo_edit_completed extends Event {
        public static final List<Object> ACCEPTED_VALUES_location_edited = Arrays.asList(
                "not_edited",
                "removed",
                "replaced",
                "added"
        );
        public static final List<Object> ACCEPTED_VALUES_tags_added = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tags_removed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_caption_edited = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("location_edited", "tags_added", "tags_removed", "caption_edited");

        private photo_edit_completed() {
            super("99", "photo_edit_completed");
        }

        public static photo_edit_completed with() {
            return new photo_edit_completed();
        }

        public photo_edit_completed location_edited(String location_edited) {
            param("location_edited", location_edited);
            return this;
        }

        public photo_edit_completed tags_added(Integer tags_added) {
            param("tags_added", tags_added);
            return this;
        }

        public photo_edit_completed tags_removed(Integer tags_removed) {
            param("tags_removed", tags_removed);
            return this;
        }

        public photo_edit_completed caption_edited(String caption_edited) {
            param("caption_edited", caption_edited);
            return this;
        }
    }

    /**
     * Screen-only event.
     */
    public static class upload_selection_swipe_end extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private upload_selection_swipe_end() {
            super("666", "upload_selection_swipe_end");
        }

        public static upload_selection_swipe_end with() {
            return new upload_selection_swipe_end();
        }

        public ValueType.screen<upload_selection_swipe_end> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Same shape as upload_error: screen required, error limited to one string, filesize free.
     */
    public static class photo_edit_error extends Event {
        public static final List<Object> ACCEPTED_VALUES_error = Arrays.asList(
                "exceeds_filesize"
        );
        public static final List<Object> ACCEPTED_VALUES_filesize = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private photo_edit_error() {
            super("16", "photo_edit_error");
        }

        public static photo_edit_error with() {
            return new photo_edit_error();
        }

        public photo_edit_error error(String error) {
            param("error", error);
            return this;
        }

        public photo_edit_error filesize(Integer filesize) {
            param("filesize", filesize);
            return this;
        }

        public ValueType.screen<photo_edit_error> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only, with an optional action_gesture.
     */
    public static class following_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private following_view() {
            super("100", "following_view");
        }

        public static following_view with() {
            return new following_view();
        }

        public ValueType.action_gesture<following_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<following_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only, with an optional action_gesture.
     */
    public static class discover_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private discover_view() {
            super("100", "discover_view");
        }

        public static discover_view with() {
            return new discover_view();
        }

        public ValueType.action_gesture<discover_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<discover_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Screen-only, with an optional action_gesture.
     */
    public static class own_profile_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private own_profile_view() {
            super("104", "own_profile_view");
        }

        public static own_profile_view with() {
            return new own_profile_view();
        }

        public ValueType.action_gesture<own_profile_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<own_profile_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    /**
     * Only screen is required; the three mission strings and mission_type are optional.
     */
    public static class upload_start extends Event {
        public final static List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();

        /**
         * The trailing comma is allowed in array initialisers, so this is a one-element list.
         */
        public final static List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{
            "screen",
        });

        private upload_start() {
            super("15", "upload_start");
        }

        public static upload_start with() {
            return new upload_start();
        }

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

        public ValueType.mission_type<upload_start> mission_type() {
            return new ValueType.mission_type<upload_start>(this, "mission_type");
        }

        public ValueType.screen<upload_start> screen() {
            return new ValueType.screen<upload_start>(this, "screen");
        }

    }

    /**
     * Screen-only event.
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


        public ValueType.screen<photos_selection_limit_info> screen() {
            return new ValueType.screen<photos_selection_limit_info>(this, "screen");
        }

    }

    /**
     * Its REQUIRED_PARAMS is empty, so it is defined but needs nothing; both counts and screen are
     * optional.
     */
    public static class suggested_view extends Event {
        public final static List<Object> ACCEPTED_VALUES_images_suggested = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();

        public final static List<String> REQUIRED_PARAMS = Collections.emptyList();

        private suggested_view() {
            super("6", "suggested_view");
        }

        public static suggested_view with() {
            return new suggested_view();
        }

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
     * Requires total_images, images_suggested and screen; scan_status is optional but limited to
     * four strings.
     */
    public static class photo_picker_view extends Event {
        public final static List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_scan_status = Arrays.asList(new Object[]{
            "completed",
            "running",
            "not_supported",
            "deactivated",
        });
        public final static List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_images_suggested = Collections.emptyList();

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

        public photo_picker_view total_images(Integer total_images) {
            param("total_images", total_images);
            return this;
        }

        public photo_picker_view scan_status(String scan_status) {
            param("scan_status", scan_status);
            return this;
        }

        public photo_picker_view images_scanned(Integer images_scanned) {
            param("images_scanned", images_scanned);
            return this;
        }

        public photo_picker_view images_suggested(Integer images_suggested) {
            param("images_suggested", images_suggested);
            return this;
        }


        public ValueType.screen<photo_picker_view> screen() {
            return new ValueType.screen<photo_picker_view>(this, "screen");
        }

    }

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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
     * Only screen is required; error_code is optional and free-form.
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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
     * Requires screen and method; method comes from auth_method, and error_code is optional.
     */
    public static class signup_error extends Event {
        public final static List<Object> ACCEPTED_VALUES_error_code = Collections.emptyList();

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
        public ValueType.auth_method<signup_error> method() {
            return new ValueType.auth_method<signup_error>(this, "method");
        }

    }

    /**
     * Requires screen and method.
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
     * Requires screen and method.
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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
     * Same contract as signup_error: screen and method required, error_code optional.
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
     * Requires screen and method.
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Only screen is required; error_code is optional and free-form.
     */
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

    /**
     * Screen-only event.
     */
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
     * Requires screen and method.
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
     * Screen required; action_gesture optional.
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
        public ValueType.action_gesture<signup_view> action_gesture() {
            return new ValueType.action_gesture<signup_view>(this, "action_gesture");
        }

    }

    /**
     * Screen required; action_gesture optional.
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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
     * Screen required; action_gesture optional.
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

    /**
     * Screen required; action_gesture optional.
     */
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

    /**
     * Screen required; action_gesture optional.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen-only event.
     */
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

    /**
     * Screen required; action_gesture optional.
     */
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

    /**
     * Screen-only event.
     */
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
     * Requires entry_screen and launch_type instead of screen. The campaign strings and counters
     * are optional and free-form, and notification_type is optional but checked.
     */
    public static class app_launch extends Event {
        public final static List<Object> ACCEPTED_VALUES_notification_position = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_campaign = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_medium = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_source = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_utm_content = Collections.emptyList();
        public final static List<Object> ACCEPTED_VALUES_mins_last_launch = Collections.emptyList();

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

        public app_launch notification_position(Integer notification_position) {
            param("notification_position", notification_position);
            return this;
        }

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

        public app_launch mins_last_launch(Integer mins_last_launch) {
            param("mins_last_launch", mins_last_launch);
            return this;
        }

        /**
         * Binds a screen helper to "entry_screen", so app_launch never sets a plain "screen" key.
         */
        public ValueType.screen<app_launch> entry_screen() {
            return new ValueType.screen<app_launch>(this, "entry_screen");
        }
        public ValueType.launch_type<app_launch> launch_type() {
            return new ValueType.launch_type<app_launch>(this, "launch_type");
        }
        public ValueType.notification_type<app_launch> notification_type() {
            return new ValueType.notification_type<app_launch>(this, "notification_type");
        }

    }
}
