package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * Tracking event types. Each passes a fixed event code and name to its base
 * class and exposes builder methods for its required and optional parameters.
 */
public final class Traktor {
	/**
	 * Each nested event declares its own static REQUIRED_PARAMS list, which hides this map inside
	 * that class. A bare REQUIRED_PARAMS written in a nested class therefore means the list, not
	 * this map. Nothing in this file puts entries here, and since the field is neither final nor
	 * synchronized, any code can replace or change it.
	 */
	public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

	

/**
 * Each event here follows one pattern. A private constructor fixes the code and name, and with()
 * is the only way to create an instance. Parameters are set through methods that return the event,
 * or a ValueType bound to it, for chaining.
 */
public static class metadata_caption_info extends Event {

	public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

	/**
	 * The constructor is private, so instances come only from with(), and the code and name passed
	 * to super cannot vary per call.
	 */
	private metadata_caption_info() {
		// The second argument must equal the class name. The classes exist only to carry it, and a
		// mismatch would report the event under a different name.
		super("95","metadata_caption_info");
	}

	/**
	 * A fresh event comes back on each call, so parameters set on one instance never carry over to
	 * the next.
	 */
	public static metadata_caption_info with() {
		return new metadata_caption_info();
	}

	/**
	 * This creates a new ValueType.screen on every call, bound to this event under the key
	 * "screen". Every event in this file lists "screen" as required, so a builder chain normally
	 * passes through here once.
	 */
	public ValueType.screen<metadata_caption_info> screen() {
		return new ValueType.screen<>(this, "screen");
	}

}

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
	 * Only "yes" and "no" are listed for active_access. The setter below does not check the value
	 * against this list, so any String, or null, reaches param.
	 */
	public static final List<Object> ACCEPTED_VALUES_active_access = Arrays.asList("yes", "no");
	public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen");

	private market_tutorial_started() {
		super("95","market_tutorial_started");
	}

	public static market_tutorial_started with() {
		return new market_tutorial_started();
	}

	/**
	 * active_access is optional: it is not in REQUIRED_PARAMS below, which lists only "screen".
	 */
	public market_tutorial_started active_access(String value) {
		param("active_access", value);
		return this;
	}

	public ValueType.screen<market_tutorial_started> screen() {
		return new ValueType.screen<>(this, "screen");
	}

}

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
	 * Empty lists for Integer counts place no bound on the value. Zero, negative numbers and null
	 * are all passed on to param as given.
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

	/**
	 * tags_added is optional for this event but required for metadata_keywords_done. Keep the two
	 * lists apart when editing either.
	 */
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
	 * This is the only "95" event whose counts are required. An event built without tags_added,
	 * tags_removed and suggestions_added does not meet this list. metadata_new_keywords_done takes
	 * the same kind of counts but requires only "screen".
	 */
	public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen", "tags_added", "tags_removed", "suggestions_added");

	private metadata_keywords_done() {
		super("95","metadata_keywords_done");
	}

	public static metadata_keywords_done with() {
		return new metadata_keywords_done();
	}

	/**
	 * The parameter is an Integer, so null may be passed. This method itself does no null or range
	 * check.
	 */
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
	 * These editor events also require button_status, set through a ValueType.button_status built
	 * for the key "button_status".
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

	/**
	 * This returns a new ValueType.button_status bound to this event each time it is called; it
	 * does not return the event. Chaining must continue through whatever that type hands back.
	 */
	public ValueType.button_status<metadata_editor_additional> button_status() {
		return new ValueType.button_status<>(this, "button_status");
	}

}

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
	 * photos_selected is optional; only "screen" is required for this event.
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
	 * photos_metadata_queue is an optional Integer count. The empty list means no fixed set of
	 * accepted values.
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
	 * Both counts are optional here. Each setter stores its value under its own key, so setting
	 * one leaves the other untouched.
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

/**
 * Events from here on pass "24" as their code, not the "95" used by the metadata and market events
 * above. Copying a class from one group into the other means changing that code as well.
 */
public static class mission_dialog_market_optin_cancel extends Event {

	/**
	 * An empty list here, unlike active_access's "yes"/"no", constrains no value. The mission_*
	 * and source/photo_id setters accept any String, including null. Collections.emptyList is
	 * immutable, so add throws.
	 */
	public static final List<Object> ACCEPTED_VALUES_mission_name = Collections.emptyList();
	public static final List<Object> ACCEPTED_VALUES_mission_status = Collections.emptyList();
	public static final List<Object> ACCEPTED_VALUES_mission_id = Collections.emptyList();
	/**
	 * source and photo_id have setters but are missing from REQUIRED_PARAMS, so they may be left
	 * unset.
	 */
	public static final List<Object> ACCEPTED_VALUES_source = Collections.emptyList();
	public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();
	/**
	 * The order here (name, id, status, screen) is not the order of the setters below. Keep the
	 * order as written if anything reads these lists by position. Arrays.asList gives a fixed-size
	 * list: set works, but add and remove throw.
	 */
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

}
