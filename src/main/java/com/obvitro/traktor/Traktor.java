package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Static registry and schema for tracking events. Drivers and the two lookup tables are
 * process-wide and shared by every event. Nothing is validated against the tables until ignite()
 * has filled them.
 */
final public class Traktor {
    /**
     * Every installed driver receives callbacks. Vector methods are individually synchronized, but
     * install's contains-then-add pair is two separate calls and does not run as one step.
     */
    public static Vector<Driver> drivers = new Vector<>();

    /**
     * Callbacks an installed driver receives. onDispatch returns nothing. Each other hook returns
     * a boolean, and what that boolean means is decided where the hooks are called. The key
     * argument is a parameter name such as "screen", not the event key.
     */
    public interface Driver {
        abstract public void onDispatch(Event event);
        abstract public boolean onRedispatch(Event event);
        abstract public boolean onMissingParam(Event event, String key);
        abstract public boolean onEventUndefined(Event event);
        abstract public boolean onIllegalValue(Event event, String key, Object invalid, List<Object> accepted);
        abstract public boolean onAcceptedValuesUndefined(Event event, String key);
    }

    /**
     * Builds a plain Event from an api value and an event key, with no typed setters. Unlike the
     * nested event classes, this event's required parameters and accepted values come only from
     * whatever the tables hold under that key.
     */
    public static Event event(String api, String key) {
        return new Event(api, key);
    }

    /**
     * Installing the same driver twice leaves one entry, because contains() compares with
     * equals(). Two distinct drivers that are equal to each other also count as one.
     */
    public static void install(Driver drv) {
        if (!drivers.contains(drv)) drivers.add(drv);
    }

    /**
     * Removes the first entry equal to drv. If no entry matches, nothing happens and no error is
     * raised.
     */
    public static void uninstall(Driver drv) {
        drivers.remove(drv);
    }

    // =============================================================================================

    public static int VERSION = 5;

    /**
     * A public mutable switch that defaults to false. Any code may flip it at runtime, and the
     * change affects all events from then on.
     */
    public static boolean THROW_ON_ERROR = false;

    /**
     * Maps an event key, such as "login", to the parameter names that event must carry. The lists
     * stored here are the fixed-size lists declared on each event class, so adding or removing
     * names through the map throws.
     */
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

    /**
     * Maps "eventKey.paramName", such as "login.method", to the values allowed for that parameter.
     * Several keys point at the same list instance, such as ValueType.screen.ACCEPTED_VALUES, so
     * changing one entry's contents changes them for every event that shares it.
     */
    public static HashMap<String, List<Object>> ACCEPTED_VALUES = new HashMap<>();

    // =============================================================================================

    public static void ignite() {
        // Fills both tables. put() overwrites, so calling this again rewrites the same entries
        // without duplicating anything. An event key or "event.param" pair missing from this
        // method has no table entry, even if the event class declares the list. The first call
        // that touches each nested class also runs that class's static initializers.
        REQUIRED_PARAMS.put("app_launch", app_launch.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("app_launch.notification_position", app_launch.ACCEPTED_VALUES_notification_position);
        ACCEPTED_VALUES.put("app_launch.utm_campaign", app_launch.ACCEPTED_VALUES_utm_campaign);
        ACCEPTED_VALUES.put("app_launch.utm_medium", app_launch.ACCEPTED_VALUES_utm_medium);
        ACCEPTED_VALUES.put("app_launch.utm_source", app_launch.ACCEPTED_VALUES_utm_source);
        ACCEPTED_VALUES.put("app_launch.utm_content", app_launch.ACCEPTED_VALUES_utm_content);
        ACCEPTED_VALUES.put("app_launch.mins_last_launch", app_launch.ACCEPTED_VALUES_mins_last_launch);
        // Parameters typed through ValueType reuse the list owned by that value type, not a
        // per-event copy.
        ACCEPTED_VALUES.put("app_launch.entry_screen", ValueType.screen.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("app_launch.launch_type", ValueType.launch_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("app_launch.notification_type", ValueType.notification_type.ACCEPTED_VALUES);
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
        ACCEPTED_VALUES.put("upload_completed.mission_type", ValueType.mission_type.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_completed.source", ValueType.photo_source.ACCEPTED_VALUES);
        ACCEPTED_VALUES.put("upload_completed.screen", ValueType.screen.ACCEPTED_VALUES);
        // screen_origin is validated against the same list as screen, even though the parameter
        // names differ.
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
        ACCEPTED_VALUES.put("permission_pre_request_deny.permission", permission_pre_request_deny.ACCEPTED_VALUES_permission);
        ACCEPTED_VALUES.put("permission_pre_request_deny.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("permission_pre_request_accept", permission_pre_request_accept.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("permission_pre_request_accept.permission", permission_pre_request_accept.ACCEPTED_VALUES_permission);
        ACCEPTED_VALUES.put("permission_pre_request_accept.screen", ValueType.screen.ACCEPTED_VALUES);
        REQUIRED_PARAMS.put("permission_request", permission_request.REQUIRED_PARAMS);
        ACCEPTED_VALUES.put("permission_request.permission", permission_request.ACCEPTED_VALUES_permission);
        ACCEPTED_VALUES.put("permission_request.action", permission_request.ACCEPTED_VALUES_action);
        ACCEPTED_VALUES.put("permission_request.screen", ValueType.screen.ACCEPTED_VALUES);
    }

    // =============================================================================================

    public static class permission_request extends Event {
        /**
         * Arrays.asList over an array gives a fixed-size list. set() works on it, but add() and
         * remove() throw. ignite() stores this same list under "permission_request.permission".
         */
        public static final List<Object> ACCEPTED_VALUES_permission = Arrays.asList(new Object[]{"camera", "photos", "location", "push", "huawei"});
        public static final List<Object> ACCEPTED_VALUES_action = Arrays.asList(new Object[]{"deny", "accept", "accept_and_remember", "accept_now", "display_info"});
        /**
         * Only "screen" is required here. permission and action may be left unset, but a value
         * that is set is checked against its accepted list.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        /**
         * The constructor is private, so instances come only from with(). The first argument fills
         * the same slot as api in Traktor.event(api, key). The second must equal the key that
         * ignite() uses for this class, or the table lookups find nothing.
         */
        private permission_request() {
            super("55", "permission_request");
        }

        /**
         * Returns a new instance on every call, so parameters never carry over between dispatches.
         */
        public static permission_request with() {
            return new permission_request();
        }

        /**
         * Returns this so calls can be chained, for example
         * with().permission("camera").action("deny").screen()...
         */
        public permission_request permission(String value) {
            param("permission", value);
            return this;
        }

        public permission_request action(String value) {
            param("action", value);
            return this;
        }

        /**
         * Returns a ValueType.screen helper bound to this event and the parameter name "screen".
         * The generic type lets the helper hand this event class back, so chaining can continue.
         * screen is required, so it should be set before the event is dispatched.
         */
        public ValueType.screen<permission_request> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

    public static class permission_pre_request_accept extends Event {
        /**
         * The list accepts only "push", a narrower set than the five values permission_request
         * accepts for the same parameter name.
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

    public static class permission_pre_request_deny extends Event {
        public static final List<Object> ACCEPTED_VALUES_permission = Arrays.asList(new Object[]{"push"});
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen"});

        private permission_pre_request_deny() {
            // The first argument differs from the one passed by permission_pre_request_accept,
            // even though both events share a schema.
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

    public static class release_requirement_property_remove extends Event {
        /**
         * Collections.emptyList() is empty and immutable, not null. ignite() still stores it, so a
         * lookup on "release_requirement_property_remove.photo_id" finds a list with zero entries,
         * not a missing key. photo_id is nonetheless required.
         */
        public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
        /**
         * Both screen and photo_id must be present. Setting only one of them leaves the event
         * incomplete.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList(new String[]{"screen", "photo_id"});

        private release_requirement_property_remove() {
            super("53", "release_requirement_property_remove");
        }

        public static release_requirement_property_remove with() {
            return new release_requirement_property_remove();
        }

        /**
         * The value is passed through as given. Whether an empty or null value counts as present
         * is decided by param().
         */
        public release_requirement_property_remove photo_id(String value) {
            param("photo_id", value);
            return this;
        }

        public ValueType.screen<release_requirement_property_remove> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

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

    public static class releases_photos_view extends Event {
        /**
         * This event has no parameter besides screen, so it has no ACCEPTED_VALUES_* lists of its
         * own. ignite() registers only "releases_photos_view.screen".
         */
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
}
