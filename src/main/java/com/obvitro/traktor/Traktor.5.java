package com.obvitro.traktor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each nested class is one analytics event built fluently: with() creates it, setters add params,
 * and screen() and similar return a value-type helper bound to a param name.
 */
public final class Traktor {
  /**
   * This map starts empty here and nothing in this class fills it; each event class instead
   * carries its own REQUIRED_PARAMS list, which hides this field inside that class.
   */
  public static HashMap<String, List<String>> REQUIRED_PARAMS = new HashMap<>();

  public static class lightbox_share extends Event {
    /**
     * An empty ACCEPTED_VALUES list marks a free-form param, where any value goes; a non-empty one
     * lists the only strings expected.
     */
    public static final List<Object> ACCEPTED_VALUES_lightbox_id = Collections.emptyList();

    /**
     * Names listed here include params set through value-type helpers, such as "screen", as well
     * as plain setters; leaving out screen() still leaves a required param unset.
     */
    public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
        "lightbox_id");

    /**
     * The private constructor makes with() the only way to create this event, so every instance
     * starts with the same id and name.
     */
    private lightbox_share() {
      // The first argument is an id shared by more than one event class; the second is the event
      // name, which alone tells events with the same id apart.
      super("97", "lightbox_share");
    }

    public static lightbox_share with() {
      return new lightbox_share();
    }

    /**
     * The id is passed as given, with no check against ACCEPTED_VALUES_lightbox_id, which is empty
     * and so accepts anything.
     */
    public lightbox_share lightbox_id(String value) {
      param("lightbox_id", value);
      return this;
    }

    /**
     * The helper gets this event and the param key "screen", so the value it picks is stored under
     * that key and the chain can go on with this event type.
     */
    public ValueType.screen<lightbox_share> screen() {
      return new ValueType.screen<lightbox_share>(this, "screen");
    }
  }

  public static class album_share extends Event {
    public static final List<Object> ACCEPTED_VALUES_album_id = Collections.emptyList();

    public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
        "album_id");

    private album_share() {
      // The id "40" is used only by this event among those in this file.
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

  public static class profile_share extends Event {
    public static final List<Object> ACCEPTED_VALUES_user_id = Collections.emptyList();

    /**
     * Unlike the other share events, this one also requires is_own, which has no plain setter and
     * is set only through is_own().
     */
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

    /**
     * is_own goes through a value-type helper, not a String setter, so its allowed values come
     * from that helper and not from an ACCEPTED_VALUES list here.
     */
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
     * mention_added is expected to be "yes" or "no" as strings, not a Boolean; the setter takes
     * any String and does not check this list.
     */
    public static final List<Object> ACCEPTED_VALUES_mention_added = Arrays.asList("yes", "no");

    /**
     * This list starts with mention_added, not screen; order plays no part in whether a param
     * counts as required.
     */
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

  public static class photo_like extends Event {
    public static final List<Object> ACCEPTED_VALUES_photo_id = Collections.emptyList();

    /**
     * lightbox_id, photo_group_id and timestamp are optional here; only screen and photo_id are
     * required.
     */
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
     * timestamp is passed as a Long object, so a null can reach param(); what param() does with
     * null lies outside this class.
     */
    public photo_like timestamp(Long value) {
      param("timestamp", value);
      return this;
    }

    public ValueType.screen<photo_like> screen() {
      return new ValueType.screen<photo_like>(this, "screen");
    }

    /**
     * action_gesture is optional and has no entry in REQUIRED_PARAMS.
     */
    public ValueType.action_gesture<photo_like> action_gesture() {
      return new ValueType.action_gesture<photo_like>(this, "action_gesture");
    }
  }

  public static class discover_dismiss extends Event {
    public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

    /**
     * "appearance" is required but is set only through appearance(), not through a plain setter.
     */
    public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
        "card_id", "page_id", "card_position", "appearance");

    private discover_dismiss() {
      // All discover_* events share the id "96" with lightbox_share, so the event name is what
      // tells them apart.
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

    /**
     * card_position is an Integer object, so it may be null as well as any int value.
     */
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

  public static class discover_cta_tap extends Event {
    public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_cta_link = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_cta_name = Collections.emptyList();

    /**
     * This event requires every param it can set, seven in all: five plain setters plus screen()
     * and appearance().
     */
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

  public static class discover_element_interaction extends Event {
    public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_element_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_element_position = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_double_tap = Collections.emptyList();

    /**
     * interaction_type is expected to be one of these upper-case names, matched exactly; the
     * setter takes any String and does not check the list.
     */
    public static final List<Object> ACCEPTED_VALUES_interaction_type = Arrays.asList("TAP",
        "USER_HEADER", "LIKE", "UNLIKE", "FOLLOW", "UNFOLLOW", "LIKERS");

    /**
     * element_type is required but has no ACCEPTED_VALUES list; its values come only from the
     * element_type() helper.
     */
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
     * double_tap is a Boolean object, so null may be passed; it is one of the required params.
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

  public static class discover_element_impression extends Event {
    public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_element_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_element_position = Collections.emptyList();

    /**
     * The impression needs the same fields as an interaction except interaction_type and
     * double_tap.
     */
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

  public static class discover_impression extends Event {
    public static final List<Object> ACCEPTED_VALUES_page_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_id = Collections.emptyList();

    public static final List<Object> ACCEPTED_VALUES_card_position = Collections.emptyList();

    /**
     * A card-level impression has no element fields, just the card's page, id, position and
     * appearance.
     */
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

  public static class blog_impression extends Event {
    public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

    public static final List<String> REQUIRED_PARAMS = Arrays.asList("screen",
        "article_id");

    private blog_impression() {
      // Every event from here to the end shares the id "95", so only the name tells them apart.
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

  public static class blog_view extends Event {
    public static final List<Object> ACCEPTED_VALUES_article_id = Collections.emptyList();

    /**
     * article_category is optional; only screen and article_id are required.
     */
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

  public static class album_contributors_view extends Event {
    /**
     * This event has no params of its own, so screen is the only field that can be set and the
     * only one required.
     */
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
     * source is optional, but when it is set the value is expected to be one of these lowercase
     * names; the setter does not check.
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
     * This source list differs from album_view's, so the same "source" key has different expected
     * values per event.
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
     * This is the only event here with an empty required list: even screen() is optional, though
     * it can still be set.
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
}
