package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Provides type-safe builders for the tracked events.
 */
@SuppressWarnings("WeakerAccess")
public final class Traktor {
	/**
	 * Required top level params per event.
	 */
	public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<String, List<String>>();


	/**
	 * Joins the tokens' string forms with the delimiter between them and not at either end, e.g.
	 * (", ", [a, b, c]) gives "a, b, c". An empty iterable gives "" and a single token gives that
	 * token alone.
	 */
	public static String join(CharSequence delimiter, Iterable tokens) {
		final StringBuilder sb = new StringBuilder();
		boolean firstTime = true;
		// The raw Iterable accepts elements of any type. Each element goes through
		// StringBuilder.append(Object), so a null element appears as "null".
		for (Object token:tokens) {
			// The flag skips the delimiter only before the first token, so the output never starts
			// with a delimiter.
			if (firstTime) firstTime = false;
			else sb.append(delimiter);
			sb.append(token);
		}
		return sb.toString();
	}

	/**
	 * Each nested event class shadows the outer REQUIRED_PARAMS with its own list. Inside these
	 * classes the simple name refers to that list, not to the outer map.
	 */
	public static class permission_request extends Event {
		/**
		 * Arrays.asList gives a fixed-size list. Calling add or remove on any ACCEPTED_VALUES_ or
		 * REQUIRED_PARAMS list built this way throws UnsupportedOperationException.
		 */
		public static final List<Object> ACCEPTED_VALUES_permission = Arrays.<Object>asList("camera", "photos", "location", "push", "huawei");

		public static final List<Object> ACCEPTED_VALUES_action = Arrays.<Object>asList("deny", "accept", "accept_and_remember", "accept_now", "display_info");

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

		/**
		 * The constructor is private, so instances come only from with(). Each builder call
		 * returns this, so calls can be chained after with().
		 */
		private permission_request() {
			super("55", "permission_request");
		}

		public static permission_request with() {
			return new permission_request();
		}

		/**
		 * The value is passed on as given. The shown code does not check it against
		 * ACCEPTED_VALUES_permission.
		 */
		public permission_request permission(String val) {
			param("permission", val);
			return this;
		}

		public permission_request action(String val) {
			param("action", val);
			return this;
		}


		/**
		 * Returns a new ValueType.screen bound to this event and the "screen" key. The type
		 * argument lets the chain carry this event's type through that object.
		 */
		public ValueType.screen<permission_request> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

	public static class permission_pre_request_accept extends Event {
		public static final List<Object> ACCEPTED_VALUES_permission = Arrays.<Object>asList("push");

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

		private permission_pre_request_accept() {
			super("55", "permission_pre_request_accept");
		}

		public static permission_pre_request_accept with() {
			return new permission_pre_request_accept();
		}

		public permission_pre_request_accept permission(String val) {
			param("permission", val);
			return this;
		}


		public ValueType.screen<permission_pre_request_accept> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

	public static class permission_pre_request_deny extends Event {
		public static final List<Object> ACCEPTED_VALUES_permission = Arrays.<Object>asList("push");

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

		private permission_pre_request_deny() {
			super("54", "permission_pre_request_deny");
		}

		public static permission_pre_request_deny with() {
			return new permission_pre_request_deny();
		}

		public permission_pre_request_deny permission(String val) {
			param("permission", val);
			return this;
		}


		public ValueType.screen<permission_pre_request_deny> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

	public static class release_requirement_property_remove extends Event {
		/**
		 * Collections.emptyList() is immutable. Throughout this file, an empty ACCEPTED_VALUES_
		 * list means the shown code lists no fixed set of values for that parameter.
		 */
		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id");

		private release_requirement_property_remove() {
			super("53", "release_requirement_property_remove");
		}

		public static release_requirement_property_remove with() {
			return new release_requirement_property_remove();
		}

		public release_requirement_property_remove photo_id(String val) {
			param("photo_id", val);
			return this;
		}


		public ValueType.screen<release_requirement_property_remove> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

	public static class release_requirement_property_add extends Event {
		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id");

		private release_requirement_property_add() {
			super("52", "release_requirement_property_add");
		}

		public static release_requirement_property_add with() {
			return new release_requirement_property_add();
		}

		public release_requirement_property_add photo_id(String val) {
			param("photo_id", val);
			return this;
		}


		public ValueType.screen<release_requirement_property_add> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

	public static class release_requirement_model_remove extends Event {
		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "photo_id");

		private release_requirement_model_remove() {
			super("51", "release_requirement_model_remove");
		}

		public static release_requirement_model_remove with() {
			return new release_requirement_model_remove();
		}

		public release_requirement_model_remove photo_id(String val) {
			param("photo_id", val);
			return this;
		}


		public ValueType.screen<release_requirement_model_remove> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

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

	public static class release_request_property_send extends Event {
		public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

		public static final List<Object> ACCEPTED_VALUES_method = Collections.emptyList();

		public static final List<Object> ACCEPTED_VALUES_origin = Arrays.<Object>asList("ask", "remind");

		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		/**
		 * The order of names in REQUIRED_PARAMS differs between events. Code that compares these
		 * lists should treat them as sets, not sequences.
		 */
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

	public static class releases_photos_view extends Event {
		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen");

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
		public static final List<Object> ACCEPTED_VALUES_release_id = Collections.emptyList();

		/**
		 * This event lists no fixed values for is_valid, while release_form_model_submit lists
		 * "yes" and "no" for the same parameter.
		 */
		public static final List<Object> ACCEPTED_VALUES_is_valid = Collections.emptyList();

		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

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

	public static class photo_remove_from_market extends Event {
		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		/**
		 * Only "screen" is listed as required here, so photo_id is optional for this event, unlike
		 * the release_requirement events.
		 */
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

	public static class photo_add_to_market extends Event {
		public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

		public static final List<Object> ACCEPTED_VALUES_photos_added = Collections.emptyList();

		public static final List<Object> ACCEPTED_VALUES_percentage_selected = Collections.emptyList();

		/**
		 * Only "screen" is required here, so photo_id, photos_added and percentage_selected are
		 * all optional.
		 */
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

		/**
		 * This setter takes an Integer, not a String, so param receives a boxed number for this
		 * key.
		 */
		public photo_add_to_market photos_added(Integer val) {
			param("photos_added", val);
			return this;
		}

		/**
		 * This setter also takes an Integer, unlike the String setters elsewhere in this file.
		 */
		public photo_add_to_market percentage_selected(Integer val) {
			param("percentage_selected", val);
			return this;
		}


		public ValueType.screen<photo_add_to_market> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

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

	public static class metadata_caption_done extends Event {
		public static final List<Object> ACCEPTED_VALUES_caption_type = Arrays.<Object>asList("community", "manual", "auto");

		/**
		 * caption_type is required here, and the accepted values list gives its three fixed
		 * options.
		 */
		public static final List<String> REQUIRED_PARAMS = Arrays.<String>asList("screen", "caption_type");

		private metadata_caption_done() {
			super("95", "metadata_caption_done");
		}

		public static metadata_caption_done with() {
			return new metadata_caption_done();
		}

		public metadata_caption_done caption_type(String val) {
			param("caption_type", val);
			return this;
		}


		public ValueType.screen<metadata_caption_done> screen() {
			return new ValueType.screen<>(this, "screen");
		}
	}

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

}
