package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each nested class is one analytics event; its name is passed to the Event constructor as the
 * event name, next to a short numeric string. Constructors are private, so the static with()
 * factory is the only way to get an instance, and each call returns a fresh one.
 */
public final class Traktor {

    /**
     * Unlike the per-event REQUIRED_PARAMS lists, this map is mutable, non-final and starts empty;
     * nothing in this class fills it, so any lookup here returns null until other code puts
     * entries in.
     */
    public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

    public static class upload_edit_next extends Event {
        /**
         * Lists built with Arrays.asList are fixed-size, so add or remove throws
         * UnsupportedOperationException; set still writes through, and since the field is public
         * that shared list can be altered by any caller.
         */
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
        /**
         * An empty ACCEPTED_VALUES list sits next to parameters that take free values such as
         * counts or ids, while closed sets like "yes"/"no" are spelled out; keep that split when
         * adding a parameter, since an empty list here means no fixed set is declared.
         */
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_recent = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_suggested = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_albums = Collections.emptyList();
        /**
         * "source" is listed as required but has no direct setter; it is set only through the
         * photo_source value type returned by source().
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "source", "photos_selected_to_upload");

        private upload_photo_select() {
            super("16", "upload_photo_select");
        }

        public static upload_photo_select with() {
            return new upload_photo_select();
        }

        /**
         * Setters take boxed Integer, so null can be passed straight through to param; what param
         * does with null is up to Event.
         */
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

        public ValueType.photo_source<upload_photo_select> source() {
            return new ValueType.photo_source<>(this, "source");
        }

        public ValueType.screen<upload_photo_select> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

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
        /**
         * Several flags are sent as the strings "yes" and "no" rather than booleans; the matching
         * setters take a String, so the caller must pass exactly one of these spellings for the
         * value to fall inside this list.
         */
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
         * Two of the location lists share "no_location", so location_added and location_type can
         * both carry that value for the same upload.
         */
        public static final List<Object> ACCEPTED_VALUES_location_added = Arrays.asList(
                "approved",
                "removed",
                "replaced",
                "no_location",
                "added"
        );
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
        /**
         * Four of these are required, yet "screen" is reachable only through screen(); the other
         * three have plain setters.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "tags_total", "added_to_market", "edited");

        private upload_completed() {
            // This event is built with "17", while the other upload events in this class use "16".
            super("17", "upload_completed");
        }

        public static upload_completed with() {
            return new upload_completed();
        }

        /**
         * caption_added takes a String with no accepted-value list, unlike the other yes/no flags
         * of this event.
         */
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

        /**
         * mission_type, source, screen and screen_origin are set through typed value builders that
         * are handed this event and the parameter key, rather than through plain setters.
         */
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
         * screen_origin reuses the screen value type under its own key, so it takes the same set
         * of values as screen.
         */
        public ValueType.screen<upload_completed> screen_origin() {
            return new ValueType.screen<>(this, "screen_origin");
        }
    }

    public static class upload_error extends Event {
        /**
         * The error parameter declares a single accepted value, and photo_edit_error further down
         * declares the same one.
         */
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

    public static class share_extension_loaded extends Event {
        public static final List<Object> ACCEPTED_VALUES_size = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_photos_selected_to_upload = Collections.emptyList();
        /**
         * This event has no "screen" parameter at all; "size" is the only required key.
         */
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("size");

        private share_extension_loaded() {
            // Event numbers differ widely between classes, from "5" up to "670"; nothing in this
            // class ties them to an order.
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

    public static class upload_image_processing_ios_error extends Event {
        public static final List<Object> ACCEPTED_VALUES_edited = Arrays.asList(
                "yes",
                "no"
        );
        public static final List<Object> ACCEPTED_VALUES_file_size = Collections.emptyList();
        /**
         * All three parameters are required; "edited" must be "yes" or "no", and file_size is a
         * free Integer.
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

    public static class gallery_scan_start extends Event {
        public static final List<Object> ACCEPTED_VALUES_total_images = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_images_scanned = Collections.emptyList();
        /**
         * gallery_scan_start, gallery_scan_update and gallery_scan_end use the same "15" and the
         * same count keys, and only the end event adds images_suggested; keep the shared keys
         * spelled the same in all three.
         */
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

    public static class suggestions_swipe extends Event {
        /**
         * direction is a free String setter; only "left" and "right" are listed as accepted.
         */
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
         * "screen_index" and "photos_selected_to_upload" are required here, while "photos_skipped"
         * is optional.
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

    public static class photo_edit_completed extends Event {
        /**
         * "not_edited" stands for an unchanged location, so every completed edit can still supply
         * the required location_edited value.
         */
        public static final List<Object> ACCEPTED_VALUES_location_edited = Arrays.asList(
                "not_edited",
                "removed",
                "replaced",
                "added"
        );
        public static final List<Object> ACCEPTED_VALUES_tags_added = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_tags_removed = Collections.emptyList();
        public static final List<Object> ACCEPTED_VALUES_caption_edited = Collections.emptyList();
        /**
         * This event and share_extension_loaded are the only ones here without a screen parameter;
         * all four keys are required and all have plain setters.
         */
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

        /**
         * caption_edited takes a String and declares no accepted values, while tags_added and
         * tags_removed are counts.
         */
        public photo_edit_completed caption_edited(String caption_edited) {
            param("caption_edited", caption_edited);
            return this;
        }
    }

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

    public static class photo_edit_error extends Event {
        public static final List<Object> ACCEPTED_VALUES_error = Arrays.asList(
                "exceeds_filesize"
        );
        public static final List<Object> ACCEPTED_VALUES_filesize = Collections.emptyList();
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private photo_edit_error() {
            // Built with "16" like the upload events, and it mirrors upload_error's error and
            // filesize parameters.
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

    public static class following_view extends Event {
        public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

        private following_view() {
            super("100", "following_view");
        }

        public static following_view with() {
            return new following_view();
        }

        /**
         * action_gesture is optional for the view events; only "screen" is required.
         */
        public ValueType.action_gesture<following_view> action_gesture() {
            return new ValueType.action_gesture<>(this, "action_gesture");
        }

        public ValueType.screen<following_view> screen() {
            return new ValueType.screen<>(this, "screen");
        }
    }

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

}
