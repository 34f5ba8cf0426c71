/*
 * Turns UI interaction events posted on an Otto bus into analytics calls. SubEvents holds
 * @Subscribe handlers that mostly switch on the event's action or type code and then either build
 * a Traktor event through its fluent builder and dispatch it, or send a Track.Event or Track.event
 * string event. SubPages forwards page events to Track.onPage. Most handlers derive the screen
 * from the event's Context via Track.currentPageFromContext, while a few read the static
 * Track.currentPage, so they depend on whatever page was recorded last. Shared static helpers
 * record follows, tag bubbles and upload details, and public static methods let other code record
 * upload completion, mission market dialogs and oversized files.
 */
package com.cybetor.obvitro.plus.bus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.blog.transaction.TheFlash;
import com.obvitro.chips.Linkify;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.Home;
import com.obvitro.events.HomeElement;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.events.OnTapMission;
import com.obvitro.events.OnTapMissionDetails;
import com.obvitro.events.OnTapNativeBlog;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.events.OnTapSearch;
import com.obvitro.events.OnTapUser;
import com.obvitro.events.OnTapUserInCarousel;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.extensions.XPhotoKt;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.holders.DevTextButton;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Lightbox;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Task;
import com.obvitro.sdk.User;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.decorator.BottomSheetShareDecorator;
import com.obvitro.ui.decorator.RollDataCoordinator;
import com.obvitro.ui.util.MarketStatus;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.obvitro.upload.model.UConcept;
import com.obvitro.upload.model.UDraft;
import com.obvitro.upload.model.UVenue;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubTrack {

	static private final Pattern REGEX_MENTION = Pattern.compile("(^| )@[a-zA-Z][a-zA-Z0-9_]*( |$)");

	/**
	 * Dispatches album_follow when follow is true and album_unfollow otherwise, with the album id
	 * and the screen taken from the context. The argument order (follow, album, context) differs
	 * from followUser, so callers must not swap them.
	 */
	private static void followAlbum(boolean follow, Album album, Context context) {
		if (follow) {
			Traktor.album_follow.with()
					.album_id(album.id)
					.screen().value(Track.currentPageFromContext(context))
					.dispatch();
		} else {
			Traktor.album_unfollow.with()
					.album_id(album.id)
					.screen().value(Track.currentPageFromContext(context))
					.dispatch();
		}
	}

	/**
	 * Same pattern as followAlbum but for users. Every Throwable is swallowed, so a null user or a
	 * failing screen lookup just means no event is sent.
	 */
	private static void followUser(User user, boolean follow, Context context) {
		try {
			if (follow) {
				Traktor.user_follow.with()
						.user_id(user.id)
						.screen().value(Track.currentPageFromContext(context))
						.dispatch();
			} else {
				Traktor.user_unfollow.with()
						.user_id(user.id)
						.screen().value(Track.currentPageFromContext(context))
						.dispatch();
			}
		} catch (Throwable throwable) {
			// pass
		}
	}

	/**
	 * Records the view that a tag bubble tap leads to: entity type 1 sends profile_view with
	 * source people_tag, type 3 sends album_view with source tag_bubble, and other types send
	 * nothing. It runs after handleBubbleEntity, so a type 3 tap produces both access_albums and
	 * album_view.
	 */
	private static void handleBubble(OnTapPhoto.Bubble bubble) {
		switch (bubble.entity.type) {
			case 1:
				Traktor.profile_view.with()
						.screen().value(Track.currentPageFromContext(bubble.getContext()))
						.source("people_tag")
						.dispatch();
				break;
			case 3:
				Traktor.album_view.with()
						.screen().value(Track.currentPageFromContext(bubble.getContext()))
						.source("tag_bubble")
						.dispatch();
				break;
		}
	}

	/**
	 * Holds the bus handlers. Each method receives one event class, and only event classes that
	 * match a handler parameter type reach it. The helpers at the bottom compute the derived
	 * upload and edit parameters.
	 */
	public static class SubEvents extends SubTrack {

		@Subscribe
		public void onTapPhoto(OnTapPhoto action) {
			// Returns early for a missing event or photo because several branches below read
			// fields of the photo.
			if (action == null
					|| action.getData() == null) return;

			final Photo photo = action.getData();

			Bundle b = action.getBundle();
			// Only the "lightboxes" and "photos" list types yield an id, taken from the nested
			// routerParam bundle under "id" or "itemId". For any other type both ids stay null,
			// and only the like branch attaches them to photo_like.
			String typeString = XBundleKt.optString(b, "NavIntent.key.typeString");
			XBundleKt.optString(b, "NavIntent.key.albumId");
			Bundle routerParams = b.getBundle("routerParam");
			String listId = null;
			String lightboxId = null;

			if ("lightboxes".equals(typeString)) {
				lightboxId = XBundleKt.optString(routerParams, "id");
			} else if ("photos".equals(typeString)) {
				listId = XBundleKt.optString(routerParams, "itemId");
			}

			switch (action.action) {
				case 1:
					// Tapping one's own photo owner sends the plain "access own profile" event
					// instead of profile_view.
					if (App.isSelf(photo.user)) {
						Track.event("access own profile");
					} else {
						Traktor.profile_view.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.source("photo_card")
								.dispatch();
					}
					break;
				case 2:
					// Fullscreen views are recorded only on non-tablet devices; on tablets this
					// code sends nothing.
					if (!DeviceInfo.get(action.getContext()).isTablet) {
						Traktor.photo_fullscreen_view.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.dispatch();
					}
					break;
				// Four different action codes all count as the same photo_details_view event.
				case 4:
				case 6:
				case 14:
				case 17:
					Traktor.photo_details_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();
					break;
				case 5:
					Traktor.photo_likers_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();
					break;
				case 7: {
					// Code 7 must arrive as an OnTapPhoto.Bubble. Otherwise the cast throws
					// ClassCastException, which this handler does not catch. The entity goes
					// through both bubble helpers in order.
					OnTapPhoto.Bubble bubbleClick = (OnTapPhoto.Bubble) action;
					handleBubbleEntity(bubbleClick.entity);
					handleBubble(bubbleClick);
					break;
				}
				case 11: {
					// Code 11 must be an OnTapPhoto.Like. Its targetValue picks like or unlike,
					// and isDoubleTap picks the gesture label.
					OnTapPhoto.Like likeClick = (OnTapPhoto.Like) action;

					boolean like = likeClick.targetValue;
					boolean doubleTap = likeClick.isDoubleTap;

					// The timestamp sent with photo_like is the photo's updated field, not the
					// current clock.
					long now = photo.updated;

					if (like) {
						Traktor.photo_like.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.action_gesture().value(doubleTap ? "double_tap" : "tap")
								.lightbox_id(lightboxId)
								.photo_group_id(listId)
								.timestamp(now)
								.photo_id(photo.id)
								.dispatch();
					} else {
						// Unlike events carry only the screen and photo id, with no gesture, list
						// or lightbox ids.
						Traktor.photo_unlike.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.photo_id(photo.id)
								.dispatch();

					}
					break;
				}
				case 12:
					Track.event("access photo");
					break;
				case 15:
					String status = null;
					// MarketStatus.tell yields a code; codes 1 to 6 map to a label and any other
					// code leaves status null. The label itself is never sent; it only gates the
					// dispatch, so a code of 0 sends no market_photo_detail_view.
					int photoStatus = MarketStatus.tell(photo);

					switch (photoStatus) {
						case 1: status = "pending verification"; break;
						case 2: status = "under review"; break;
						case 3: status = "on market"; break;
						case 4: status = "selected for premium"; break;
						case 5: status = "premium"; break;
						case 6: status = "not selected for market"; break;
					}

					if (!TextUtils.isEmpty(status)) {
						Traktor.market_photo_detail_view.with()
								.screen().value(Track.currentPageFromContext(action.getContext())).dispatch();
					}
					break;
				case 16:
					// Tapping to submit a photo to a mission records mission_submit_photo with
					// that photo's id.
					Traktor.mission_submit_photo.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.photo_id(photo.id)
							.dispatch();
					break;
			}
		}


		@Subscribe
		public void onTapNews(OnTap.News action) {
			// Needs the holder and its data because the news type and item type are read from them
			// for every action.
			if (action == null || action.holder == null || action.holder.getData() == null) return;
			String tapDest = null;

			// The "news item" event is always sent at the end. tap_area and tap destination are
			// added to it, so one tap can produce both this event and a Traktor view event.
			Track.Event tapAction = new Track.Event("news item")
					.param("news type", action.getData().newsType)
					.param("item type", action.getData().itemType);

			// tap_area comes from which view was tapped: the left image means profile photo, the
			// right image means photo, and any other view counts as text.
			switch (action.view.getId()) {
				case R.id.news_type_photo_text_left_img:
					tapAction.param("tap_area", "profile_photo");
					break;
				case R.id.news_type_photo_text_right_img:
					tapAction.param("tap_area", "photo");
					break;
				default:
					tapAction.param("tap_area", "text");
			}

			// Codes 1, 3, 4 and 5 dispatch their own view events and leave tapDest null, so their
			// news item event reports destination "unknown"; codes 2, 6 and 8 name a destination
			// instead.
			switch (action.action) {
				case 1:
					Traktor.profile_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.source("list")
							.dispatch();
					break;
				case 2:
					tapDest = "album";
					break;
				case 3:
					Traktor.photo_details_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();
					break;
				case 4:
					Traktor.photo_details_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();
					break;
				case 5:
					// The news URL is converted to a blog slug. An empty slug sends blog_fail
					// carrying the raw URL as article id. Any exception, such as a null URL, is
					// ignored and the news item event still goes out.
					try {
						String text = action.getData().url;
						String id = XNativeBlogKt.blogLinkToSlug(text);
						if (!TextUtils.isEmpty(id)) {
							Traktor.blog_view.with()
									.screen().value(Track.currentPageFromContext(action.getContext()))
									.article_id(id)
									.dispatch();
						} else {
							Traktor.blog_fail.with()
									.screen().value(Track.currentPageFromContext(action.getContext()))
									.article_id(text)
									.dispatch();
						}
					} catch (Throwable ignored) { }
					break;
				case 6:
					tapDest = "mission";
					break;
				case 8:
					tapDest = "photo picker";
					break;
			}

			// Unhandled codes and codes that only dispatched a view event fall back to "unknown".
			if (tapDest == null) {
				tapDest = "unknown";
			}

			tapAction.param("tap destination", tapDest).send();
		}


		@Subscribe
		public void onTapUser(OnTapUser action) {
			switch (action.action) {
				case 1:
					if (App.isSelf(action.getData()))
						Track.event("access own profile");
					else {
						// The source is "search" only when the navigation path exists and starts
						// with "search/user"; a null path falls through to "list".
						if (action.getBundle().getString("NavIntent.key.path") != null
								&& action.getBundle().getString("NavIntent.key.path").startsWith("search/user")) {
							Traktor.profile_view.with()
									.screen().value(Track.currentPageFromContext(action.getContext()))
									.source("search")
									.dispatch();
						} else {
							Traktor.profile_view.with()
									.screen().value(Track.currentPageFromContext(action.getContext()))
									.source("list")
									.dispatch();
						}
					}
					break;
				case 2: {
					// Code 2 must be an OnTapUser.Follow. Its targetValue decides follow or
					// unfollow, and the screen comes from the tapped view's context.
					OnTapUser.Follow followClick = (OnTapUser.Follow) action;

					boolean follow = followClick.targetValue;

					followUser(followClick.getData(), follow, followClick.view.getContext());

					break;
				}
				case 4: {
					// Search suggestion taps send the user's nickname and the list position.
					new Track.Event("access_search_suggestion")
							.param("type", "user")
							.param("suggestion", action.getData().nickname)
							.position(action.position)
							.send();
					break;
				}
			}
		}

		@Subscribe
		public void onTapUserHeader(OnTap.UserHeader action) {

			// In the header events the target value is read directly from the action without a
			// cast, unlike the follow handling in onTapUser.
			switch (action.action) {
				case 1:
				case 3:
					Track.event("access edit profile");
					break;
				case 6:
					handleBubbleEntity(action.entity);
					break;
				case 9:
					Traktor.market_view.with().screen()
							.value(Track.currentPageFromContext(action.getContext())).dispatch();
					break;
				case 5:
					Track.event("access market");
					// Code 5 sends both the legacy "access market" event and market_info_view, the
					// latter using the view's context.
					Traktor.market_info_view.with().screen()
							.value(Track.currentPageFromContext(action.view.getContext())).dispatch();
					break;
				case 2:
					followUser(action.getData(), action.targetValue, action.view.getContext());
					break;
				case 10:
					new Track.Event("profile header")
							.param("page", "avatar")
							.send();
					break;
				case 7: {
					// Followers and followings lists use separate event names depending on whether
					// the profile belongs to the signed-in user.
					if (App.isSelf(action.getData())) {
						Traktor.own_profile_followers_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.dispatch();
					} else {
						Traktor.profile_followers_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.dispatch();
					}
					break;
				}
				case 8: {
					if (App.isSelf(action.getData())) {
						Traktor.own_profile_followings_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.dispatch();
					} else {
						Traktor.profile_followings_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.dispatch();
					}
					break;
				}
			}
		}

		@Subscribe
		public void onNativeBlog(OnTapNativeBlog action) {
			try {
				// The screen is computed once, inside the try, so any failure in this handler,
				// including this lookup, is swallowed and nothing is sent.
				String screen = Track.currentPageFromContext(action.getContext());
				switch (action.action) {
					case 3:
						// A blog open with an empty slug still records blog_fail, using an empty
						// article id.
						if (!TextUtils.isEmpty(action.slug())) {
							Traktor.blog_view.with()
									.screen().value(screen)
									.article_id(action.slug()).article_category(action.category())
									.dispatch();
						} else {
							Traktor.blog_fail.with()
									.screen().value(screen)
									.article_id("").dispatch();
						}
						break;
					case 7:
						Traktor.blog_loaded.with()
								.screen().value(screen)
								.article_id(action.slug()).dispatch();
						break;
					case 6:
						Traktor.blog_impression.with()
								.screen().value(screen)
								.article_id(action.slug()).dispatch();
						break;
					case 8:
						Traktor.blog_fail.with()
								.screen().value(screen)
								.article_id(action.slug()).dispatch();
						break;
					case 9:
						Traktor.blog_read.with()
								.screen().value(screen)
								.article_id(action.slug()).dispatch();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapTask(OnTap.Task action) {
			// The task is read outside the try, but its type is read inside, so a null task only
			// suppresses task_open.
			Task task = action.getData();
			try {
				Traktor.task_open.with()
						.type(Track.__(task.type))
						.screen().value(Track.currentPageFromContext(action.view.getContext()))
						.dispatch();
			} catch (Exception ignored) { }
		}

		@Subscribe
		public void onTapMission(OnTapMission action) {
			try {
				switch (action.action) {
					case 1:
						// Mission events are built by Track.mission from an event name and the
						// mission. Code 2 also adds the photo id and source, and a null photo is
						// swallowed by the catch.
						Track.mission("mission_details_view", action.getData())
								.dispatch();
						break;
					case 2:
						Track.mission("mission_add_photo_completed", action.getData())
								.param("photo_id", action.photo.id)
								.param("source", action.source)
								.dispatch();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapMissionDetails(OnTapMissionDetails action) {
			try {
				switch (action.action) {
					case 1:
						Track.mission("mission_add_photo_start", action.getData())
								.dispatch();
						break;
					case 2:
						// upload_start passes the screen as a plain param rather than through the
						// screen() builder.
						Track.mission("upload_start", action.getData())
								.param("screen", Track.currentPageFromContext(action.view.getContext()))
								.dispatch();
						break;
					case 3:
						Track.mission("mission_add_photo_profile", action.getData())
								.dispatch();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapComment(OnTap.Comment action) {
			switch (action.action) {
				case 1:
				case 4:
					// Codes 1 and 4 both lead to the comment author's profile, with the same
					// own-profile split as onTapPhoto.
					if (App.isSelf(action.getData().user))
						Track.event("access own profile");
					else {
						Traktor.profile_view.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.source("list")
								.dispatch();
					}
					break;
				case 6:
					Track.event("delete comment");
					break;
				case 5:
					Track.event("comments url");
					break;
			}
		}

		@Subscribe
		public void onCommentSend(OnTap.Comment.Send action) {
			Photo photo = PhotoStorage.getInstance().get(action.bundle.getString("NavIntent.key.photoId"));
			// Counts mention matches in the submitted text, which is cast from arg; only count > 0
			// is used, as the mention_added yes/no flag.
			Matcher match = REGEX_MENTION.matcher((CharSequence)action.arg);
			int count = 0;
			while (match.find()) {
				count++;
			}
			try {
				// The photo id is read again from the bundle rather than from the stored photo
				// looked up above.
				Traktor.photo_comment_submit.with()
						.mention_added(count > 0 ? "yes" : "no")
						.screen().value(Track.currentPageFromContext(action.getContext()))
						.photo_id(action.bundle.getString("NavIntent.key.photoId"))
						.dispatch();
			} catch (Throwable throwable) {
				// pass
			}
		}

		@Subscribe
		public void onTapAlbum(OnTap.Album action) {
			switch (action.action) {
				case 1:
				case 3:
					// The album view source is "list" only when the presenter's navigation path is
					// "favoriteAlbums"; any other path, including null, is treated as "search".
					if ("favoriteAlbums".equals(Tools.findPresenter(action.getContext()).getArguments().getString("NavIntent.key.path"))) {
						Traktor.album_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.source("list")
								.dispatch();
					} else {
						Traktor.album_view.with()
								.screen().value(Track.currentPageFromContext(action.view.getContext()))
								.source("search")
								.dispatch();
					}
					break;
				case 2: {
					// Code 2 must be an OnTap.Album.Follow; the album and context come from the
					// base event.
					OnTap.Album.Follow followClick = (OnTap.Album.Follow) action;

					boolean follow = followClick.targetValue;

					followAlbum(follow, action.getData(), action.getContext());

					break;
				}
			}
		}

		@Subscribe
		public void onTapAlbumHeader(OnTap.AlbumHeader action) {
			switch (action.action) {
				case 3:

					Traktor.album_contributors_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();

					break;
				case 1: {
					boolean follow = action.targetValue;

					followAlbum(follow, action.getData(), action.getContext());

					break;
				}
				// Code 2 is the last case, so it needs no break.
				case 2: {
					new Track.Event("header")
							.param("header_type", "map")
							.send();
				}
			}
		}

		@Subscribe
		public void onTapMenuItem(OnTapMenuItem action) {
			switch (action.action) {
				case 1:
					Traktor.liked_photos_view.with()
							.screen().value(Track.currentPageFromContext(action.context))
							.dispatch();
					break;
				case 2:
					Traktor.favorited_albums_view.with()
							.screen().value(Track.currentPageFromContext(action.context))
							.dispatch();
					break;
				case 4: {
						// Code 4 expects a User in extraData. is_own compares its id with the
						// signed-in account's user id, so a null extraData throws here uncaught.
						User user = (User) action.extraData;
						boolean own = user.id.equals(App.the().account().user.id);
						Traktor.profile_share.with()
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.is_own().value(own ? "yes" : "no")
								.user_id(user.id)
								.dispatch();
					}
					break;
				case 6:
					Traktor.find_people_view.with()
							.screen().value(Track.currentPageFromContext(action.context))
							.dispatch();
					break;
				case 5:
					Track.event("access settings");
					break;
				case 16:
					Track.event("access faq");
					break;
				case 18:
					Track.event("access tos");
					break;
				case 17:
					Track.event("access support");
					break;
				case 7:
					// Code 7 must be an OnTapMenuItem.UserAction; targetValue true means block.
					Track.event(((OnTapMenuItem.UserAction) action).targetValue ? "block user" : "unblock user");
					break;
				case 11:
					Traktor.album_share.with()
							.album_id(((Album) action.extraData).id)
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.dispatch();
					break;
				case 23:
					// The mission share is skipped when no mission is attached.
					Mission mission = (Mission) action.extraData;
					if (mission != null) {
						Track.mission("mission_share", mission).dispatch();
					}
					break;
				case 24:
					try {
						Traktor.blogpost_share.with()
								.title(action.extraData.toString())
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.dispatch();
					} catch (Throwable throwable) {
						// pass
					}
					break;
				case 19:
					Traktor.releases_photos_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext())).dispatch();
					break;
				case 25:
					try {
						Traktor.lightbox_share.with()
								.lightbox_id(((Lightbox)action.extraData).id)
								.screen().value(Track.currentPageFromContext(action.getContext()))
								.dispatch();
					} catch (Throwable throwable) {
						// pass
					}
					break;
				case 21:
				case 22:
					// Codes 21 and 22 share one event, with active true only for 21.
					new Track.Event("access info")
							.param("active", action.action == 21)
							.send();
					break;
				case 15: {
					Track.event("access earnings");
					break;
				}
			}
		}

		@Subscribe
		public void onTapFollowMenu(OnTapMenuItem.UserAction action) {
			switch (action.action) {
				case 14:
					try {
						followAlbum(action.targetValue, (Album) action.data, action.getContext());
					} catch (Throwable throwable) {
						// pass
					}
					break;
				case 13:
					followUser((User)action.data, action.targetValue, action.getContext());
					break;
			}
		}

		@Subscribe
		public void onTapFeedItem(OnTap.FeedItem action) {
			switch (action.action) {
				case 1: {
					// A non-empty tapped photo id means the photo was tapped; otherwise the card
					// header was.
					boolean photoTapped = !TextUtils.isEmpty(action.tappedPhotoId);
					Track.Event albumEvent = new Track.Event("access_album");
					albumEvent.param("tap_area", photoTapped ? "photo" : "card header");
					// Card type and position are optional extras; if the holder or its data is
					// missing they are left out, and the event is still sent.
					try {
						albumEvent.param("card type", action.holder.getData().type);
						albumEvent.param("card position", action.holder.getDataPosition());
					} catch (Exception ignored) { }
					albumEvent.send();
					break;
				}
				case 4: {
					Traktor.profile_view.with()
							.screen().value(Track.currentPageFromContext(action.getContext()))
							.source("photo_card")
							.dispatch();
					break;
				}
			}
		}

		@Subscribe
		public void onFindFriends(OnTap.FindFriends action) {
			switch (action.action) {
				case 2:
					// Codes 1 to 5 map to either a connect or an invite event, each with a fixed
					// service name string.
					new Track.Event("connect to service")
							.param("service name", "facebook")
							.send();
					break;
				case 1:
					new Track.Event("invite friends")
							.param("service name", "facebook")
							.send();
					break;
				case 4:
					new Track.Event("connect to service")
							.param("service name", "twitter")
							.send();
					break;
				case 3:
					new Track.Event("invite friends")
							.param("service name", "twitter")
							.send();
					break;
				case 5:
					new Track.Event("invite friends")
							.param("service name", "email")
							.send();
					break;

			}
		}

		@Subscribe
		public void onRefreshEvent(OnRefreshEvent action) {
			Track.event("refresh feed");
		}

		@Subscribe
		public void onTapUserInCarousel(OnTapUserInCarousel action) {
			// Profile views from the carousel are recorded only when no photo was tapped, and the
			// screen comes from the event data itself.
			if (TextUtils.isEmpty(action.tappedPhotoId)) {
				Traktor.profile_view.with()
						.screen().value(action.getData().getScreen())
						.source("photo_card")
						.dispatch();
			}
		}

		@Subscribe
		public void OnSearch(OnTapSearch action) {
			// Only code 3 opens search; every other code is treated as a submitted search term.
			if (action.action == 3) {
				Traktor.search_view.with()
						.screen().value(Track.currentPageFromContext(action.getContext()))
						.dispatch();
			} else new Track.Event("submit_search")
					.param("search_term", action.getData())
					.send();
		}

		@Subscribe
		public void onTapBlogPost(OnTap.BlogPost action) {
			if (action.action == 1) {
				Traktor.blogpost_share.with()
						.title(action.title)
						.screen().value(Track.currentPageFromContext(action.getContext()))
						.dispatch();
			}
		}

		@Subscribe
		public void onTapSeePhotos(OnTap.SeePhotos action) {
			if (action.action == 2) {
				Track.event("access_album_photos");
			} else {
				// Code 2 is for album photos; any other code decides own or other user's photos by
				// the id.
				Track.event(App.isSelf(action.id) ? "access_own_photos" : "access_user_photos");
			}
		}

		@Subscribe
		public void onTapSnackBarMarket(OnTap.SellPhotoSnackbar action) {
			// Code 1 is "show" and code 2 is "cta", which also sends market_info_view with a fixed
			// screen. Other codes return without sending the coachmark event.
			String actionString = null;
			switch (action.action) {
				case 1:
					actionString = "show";
					break;
				case 2:
					actionString = "cta";
					Traktor.market_info_view.with().screen().value("market_snackbar").dispatch();
					break;
			}
			if (actionString == null) return;

			new Track.Event("coachmark")
					.param("name", "join market")
					.param("action", actionString)
					.send();
		}

		@Subscribe
		public void onCameraFAB(OttoFloatingActionButton.OnTapEvent event) {
			// The static current page is used both to skip mission details screens and as the
			// screen param.
			if (!"mission_details".equals(Track.currentPage)) {
				Traktor.upload_start.with().param("screen", Track.currentPage).dispatch();
			}
		}

		@Subscribe
		public void onPhotoPopup(OnTap.PhotoPopup event) {
			// The checks run in order: a dismissal wins first, then a type of Integer.MIN_VALUE
			// means the camera dialog was dismissed, and only then is a picked source recorded.
			if (event.isDismissal) {
				Traktor.suggestions_remove_photo.with()
						.screen().value(Track.currentPageFromContext(event.context))
						.dispatch();
			} else if (event.type == Integer.MIN_VALUE) {
				Track.event("dismiss camera dialog");
			} else {
				// The base event assumes one selected photo. It is dispatched only in the branches
				// below, so types other than 4, 5, 6 and 10, and a multi-picker gallery pick, send
				// nothing.
				Traktor.Event traktor = Traktor.upload_photo_select.with()
						.photos_selected_to_upload(1)
						.param("screen", Track.currentPage);

				switch (event.type) {
					case 5: {
						if (!event.isMultiPicker) {
							traktor.param("source", "gallery").dispatch();
						}
						break;
					}
					case 4: {
						traktor.param("source", "camera").dispatch();
						break;
					}
					case 6: {
						traktor.param("source", event.isSuggested
								? "folder_suggestions"
								: "recent").dispatch();
						break;
					}
					case 10: {
						// Counts the mixed selection by each photo's source, ignoring photos whose
						// source is null or neither value. For example, 2 suggested and 3 recent
						// give 5, "mixed"; 0 recent and 4 suggested give "folder_suggestions", as
						// does an empty or null list with total 0.
						int mixedTotal = 0;
						int mixedSuggested = 0;
						int mixedRecent = 0;
						if (event.photoList != null) {
							for (RollDataCoordinator.RGrid photo : event.photoList) {
								if (photo.source != null && photo.source.equals("folder_suggestions")) {
									++mixedSuggested;
								} else if (photo.source != null && photo.source.equals("recent")) {
									++mixedRecent;
								}
							}
						}
						mixedTotal = mixedRecent + mixedSuggested;
						traktor.param("photos_selected_to_upload", mixedTotal)
								.param("photos_selected_suggested", mixedSuggested)
								.param("photos_selected_recent", mixedRecent)
								.param("source", mixedRecent > 0 && mixedSuggested > 0 ? "mixed" :
										mixedRecent > 0 ? "recent" : "folder_suggestions").dispatch();
						break;
					}
				}
			}
		}

		@Subscribe
		public void onTapMissionHeader(OnTap.MissionHeader event) {
			Mission mission = (Mission)event.getData();
			// Mission header taps without mission data are ignored.
			if (mission == null) return;

			if (event.action == 1) {
				Traktor.album_view.with()
						.screen().value(Track.currentPageFromContext(event.getContext()))
						.source("mission")
						.dispatch();
			}
		}

		@Subscribe
		public void onTapMissionGridPhoto(OnTap.MissionGridPhoto event) {
			try {
				if (event.action == 1) {
					Traktor.photo_details_view.with()
							.screen().value(Track.currentPageFromContext(event.getContext()))
							.dispatch();
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapMissionContender(OnTap.MissionContender event) {
			try {
				switch (event.action) {
					case 1:
						Traktor.photo_details_view.with()
								.screen().value(Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
					case 2:
						// Contender profile taps use a plain Track.Event named profile_view, not
						// the Traktor profile_view builder.
						new Track.Event("profile_view")
								.param("screen", Track.currentPageFromContext(event.getContext()))
								.param("source", "photo_card")
								.send();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapSettings(OnTap.Settings event) {
			if (event.action == 0) {
				Track.event("access edit profile");
			}
		}

		@Subscribe
		public void onVerifyEmail(OnTap.SellerEmail event) {
			// Each of codes 0 to 3 sends email_verify with its own action label; other codes send
			// nothing.
			Track.Event action = new Track.Event("email_verify");
			switch (event.action) {
				case 0:
					action.param("action", "banner_ct").send();
					break;
				case 3:
					action.param("action", "save_send").send();
					break;
				case 2:
					action.param("action", "resend").send();
					break;
				case 1:
					action.param("action", "change_email").send();
					break;
			}
		}

		@Subscribe
		public void onLoginEvent(LoginEvent event) {
			// Repeated login events are dropped while the Debounce.d check for this key returns
			// true.
			if (Debounce.d("login elephant", 3000L)) return;
			// The screen is the static current page, so it also decides below whether an error
			// counts as a signup error.
			final String screen = Track.currentPage;
			Traktor.Event eventAction = null;
			// A null action makes this String switch throw NullPointerException, which this
			// handler does not catch.
			switch (event.action) {
				case "login":
					Traktor.login.with().method().value(event.method)
							.screen().value(screen)
							.dispatch();
					break;
				case "new":
					Traktor.signup_confirm.with().method().value(event.method)
							.screen().value(screen)
							.dispatch();
					// After signup, the delegate's onboarding value picks the follow-up view:
					// "photo_picker" records the picker interceptor, and any other value records
					// market info.
					String onboarding = com.obvitro.base.App.delegate().getOnboarding();
					if ("photo_picker".equals(onboarding)) {
						Traktor.photo_picker_interceptor_view.with()
								.screen().value("signup")
								.dispatch();
					} else {
						Traktor.market_info_view.with()
								.screen().value("signup")
								.dispatch();
					}
					TheFlash.INSTANCE.run();
					break;
				case "login_error":
					// Errors raised on the signup_name screen are recorded as signup_error, all
					// others as login_error. Both are only built here and dispatched below.
					if ("signup_name".equals(screen)) {
						eventAction =
								Traktor.signup_error.with().method().value(event.method)
										.screen().value(screen);
					} else {
						eventAction =
								Traktor.login_error.with().method().value(event.method)
										.screen().value(screen);
					}
					break;
			}

			// only set for login errors
			if (eventAction != null) {
				// error_code is added only when present, so a two-argument LoginEvent yields an
				// error event without it.
				if (event.errorCode != null) {
					eventAction.param("error_code", event.errorCode);
				}
				eventAction.dispatch();
			}
		}

		@Subscribe
		public void onMarketInterceptor(MarketInterceptor event) {
			// All naming and params for interceptor events live in MarketInterceptor.send.
			event.send();
		}

		@Subscribe
		public void onMarketItemTap(OnTap.MarketItem event) {
			try {
				switch (event.action) {
					case 0:
						// Any missing data, such as a null photo, is swallowed by the catch around
						// the switch.
						Traktor.release_request_cant_clear.with()
								.photo_id(event.getData().id)
								.screen().value(Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
					case 4:
						Track.event("access_info");
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapRelease(OnTap.Release event) {
			try {
				switch (event.action) {
					case 1://RELEASE_REQUEST_<RELEASE_TYPE>_REMIND
						// The event name is built from the release type, for example releaseType
						// "MODEL" gives release_request_model_remind. A null release type throws
						// and is swallowed by the catch.
						new Track.Event("release_request_" + event.getData().releaseType.toLowerCase() +"_remind")
								.param("photo_id", event.photoId)
								.param("release_id", event.getData().id)
								.param("screen", Track.currentPageFromContext(event.getContext()))
								.send();
						break;
					case 0://RELEASE_REQUEST_<RELEASE_TYPE>_ASK
						Traktor.event(null, "release_request_" + event.getData().releaseType.toLowerCase() +"_ask")
								.param("photo_id", event.photoId)
								.param("release_id", event.getData().id)
								.param("screen", Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
					case 6:

						Traktor.release_requirement_property_add.with()
								.photo_id(event.photoId)
								.screen().value(Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
					case 3:
						Traktor.release_requirement_model_add.with()
								.photo_id(event.photoId)
								.screen().value(Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
					case 2:
						Traktor.event(null, "release_requirement_" + event.getData().releaseType.toLowerCase() +"_remove")
								.param("photo_id", event.photoId)
								.param("screen", Track.currentPageFromContext(event.getContext()))
								.dispatch();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onBottomSheetEvent(BottomSheetShareDecorator.Event event) {
			try {
				Intent intent = event.intent;

				String photoId = event.args.getString("NavIntent.key.photoId");
				String releaseId = event.args.getString("NavIntent.key.releaseId");
				// Prefixes the navigation path with a fixed scheme and host so Uri.parse yields a
				// hierarchical URI whose releaseType and origin query parameters can be read.
				Uri uri = Uri.parse("obvitro://open/" + event.args.getString("NavIntent.key.path"));
				String releaseType = uri.getQueryParameter("releaseType");
				String origin = uri.getQueryParameter("origin");

				String packageName;
				// The method is the explicit tracking extra when present, otherwise the package of
				// the chosen share target. Null extras or a null component throw and are
				// swallowed.
				if (intent.getExtras().containsKey("Navigate.KEY_TRACK_METHOD")) {
					packageName = intent.getExtras().getString("Navigate.KEY_TRACK_METHOD");
				} else {
					packageName = intent.getComponent().getPackageName();
				}

				// An empty method skips the event; a null releaseType throws inside the name and
				// is swallowed.
				if (!TextUtils.isEmpty(packageName)) {
					Traktor.event(null, "release_request_" + releaseType.toLowerCase() + "_send")
							.param("method", packageName)
							.param("photo_id", photoId)
							.param("release_id", releaseId)
							.param("origin", origin)
							.param("screen", Track.currentPageFromContext(event.context))
							.dispatch();
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onEmptyStateTap(OnTap.EmptyState event) {
			// Empty-state buttons map codes 0 to 3 to find people, upload start, the sells album
			// and learn how.
			switch (event.type) {
				case 0:
					Traktor.find_people_view.with()
							.screen().value(Track.currentPageFromContext(event.view.getContext()))
							.dispatch();
					break;
				case 1:
					Traktor.upload_start.with()
							.param("screen", Track.currentPageFromContext(event.view.getContext()))
							.dispatch();
					break;
				case 2:
					new Track.Event("access_album")
							.param("name", "what sells")
							.send();
					break;
				case 3:
					Track.event("learn how");
					break;
			}
		}

		@Subscribe
		public void onSuggestedPhotosTap(OnTap.SuggestedPhotos event) {
			if (event.type == 1) {
				// Only type 1 swipes are tracked, with direction from isLeft and the screen index.
				String direction = event.isLeft ? "left" : "right";
				Traktor.suggestions_swipe.with()
						.screen().value(Track.currentPageFromContext(event.view.getContext()))
						.direction(direction)
						.screen_index(event.screenindex)
						.dispatch();
			}
		}

		@Subscribe
		public void onTapMarketDetails(OnTap.MarketDetails event) {
			if (event.action == 1) {
				Traktor.photo_add_to_market_start.with()
						.param("screen", Track.currentPageFromContext(event.view.getContext()))
						.dispatch();
			}
		}

		@Subscribe
		public void onTapBrowserLink(OnTap.BrowserLink event) {
			switch (event.action) {
				case 2:
					Traktor.profile_view.with()
							.screen().value(Track.currentPageFromContext(event.getContext()))
							.source("link")
							.dispatch();
					break;
				case 3:
					Traktor.photo_fullscreen_view.with()
							.screen().value(Track.currentPageFromContext(event.getContext()))
							.dispatch();
					break;
			}
		}

		@Subscribe
		public void onUpload(OnTap.Upload event) {
			switch (event.action) {
				case 3:
					// A missing draft, or one that is not a photo edit, counts as the compose next
					// step; edits of existing photos instead get the full edit-completed
					// comparison.
					if (event.draft == null || !event.draft.isPhotoEdit()) {
						Traktor.upload_compose_next.with()
								.screen().value(Track.currentPageFromContext(event.view.getContext()))
								.dispatch();
					} else {
						trackPhotoEditCompleted(event.draft);
					}
					break;
				case 15:
					trackUploadCompleted(event);
					break;
			}
		}

		@Subscribe
		public void onTapHome(Home event) {
			try {
				// Codes 0 and 3 both count as a call-to-action tap and add the CTA title and link.
				// Any missing block wrapper or item is swallowed and nothing is sent.
				switch (event.getAction()) {
					case 0:
					case 3:
						Traktor.discover_cta_tap.with()
								.screen().value(event.getScreen())
								.page_id(event.getPageId())
								.card_position(event.getPosition())
								.appearance().value(event.getBlockWrapper().getBlockItem().appearance)
								.card_id(event.getCardId())
								.cta_name(event.getBlockWrapper().getBlockItem().ctaTitle)
								.cta_link(event.getBlockWrapper().getBlockItem().cta)
								.dispatch();
						break;
					case 1:
						Traktor.discover_dismiss.with()
								.screen().value(event.getScreen())
								.page_id(event.getPageId())
								.card_position(event.getPosition())
								.appearance().value(event.getBlockWrapper().getBlockItem().appearance)
								.card_id(event.getCardId())
								.dispatch();
						break;
					case 2:
						Traktor.discover_impression.with()
								.screen().value(event.getScreen())
								.page_id(event.getPageId())
								.card_position(event.getPosition())
								.appearance().value(event.getBlockWrapper().getBlockItem().appearance)
								.card_id(event.getCardId())
								.dispatch();
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onTapHomeElement(HomeElement event) {
			if (event == null) return;
			String interactionType = event.getInteraction();
			try {
				// Only the "IMPRESSION" interaction is an impression; every other value, including
				// null, is sent as an interaction with its type and double tap flag.
				if ("IMPRESSION".equals(interactionType)) {
					Traktor.discover_element_impression.with()
							.screen().value(event.getScreen())
							.page_id(event.getPageId())
							.card_position(event.getCardPosition())
							.appearance().value(event.getBlockWrapper().getBlockItem().appearance)
							.card_id(event.getBlockWrapper().getBlockItem().id)
							.element_position(event.getElementPosition())
							.element_id(event.getElementId())
							.element_type().value(event.getBlockContent().type)
							.dispatch();
				} else {
					Traktor.discover_element_interaction.with()
							.screen().value(event.getScreen())
							.page_id(event.getPageId())
							.card_position(event.getCardPosition())
							.appearance().value(event.getBlockWrapper().getBlockItem().appearance)
							.card_id(event.getBlockWrapper().getBlockItem().id)
							.element_position(event.getElementPosition())
							.element_id(event.getElementId())
							.element_type().value(event.getBlockContent().type)
							.interaction_type(interactionType)
							.double_tap(event.getDoubleTap())
							.dispatch();
				}
			} catch (Throwable ignored) { }
			// follow interactions are also tracked as user follow events
			try {
				// Runs in its own try so a failed discover event still allows the follow event. A
				// null interaction makes the String switch throw, which is swallowed. The element
				// id is used as the user id.
				switch (interactionType) {
					case "FOLLOW":
					case "UNFOLLOW":
						if ("FOLLOW".equals(interactionType)) {
							Traktor.user_follow.with()
									.screen().value(event.getScreen())
									.user_id(event.getElementId())
									.dispatch();
						} else {
							Traktor.user_unfollow.with()
									.screen().value(event.getScreen())
									.user_id(event.getElementId())
									.dispatch();
						}
						break;
				}
			} catch (Throwable ignored) { }
		}

		@Subscribe
		public void onDevTextButton(DevTextButton event) {
			// Copies the button's subtitle to the clipboard, using its title as the clip label.
			ClipboardManager clipboard =
					(ClipboardManager)App.the().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(event.getTitle(), event.getSubtitle());
			clipboard.setPrimaryClip(clip);
		}

		/**
		 * Compares the draft's original and edited photo. Location, tags and caption are each
		 * computed in their own try, so a failure in one leaves that field unset while the event
		 * is still dispatched.
		 */
		private void trackPhotoEditCompleted(UDraft draft) {
			Traktor.photo_edit_completed event =
					Traktor.photo_edit_completed.with();

			Photo beforeEdit = draft.toOriginalPhoto();
			Photo afterEdit = draft.toEditedPhoto();

			try {
				String countryBefore = XPhotoKt.countryAlbum(beforeEdit) != null ? XPhotoKt.countryAlbum(beforeEdit).name : null;
				String cityBefore = XPhotoKt.cityAlbum(beforeEdit) != null ? XPhotoKt.cityAlbum(beforeEdit).name : null;
				String venueBefore = XPhotoKt.foursquareAlbum(beforeEdit) != null ? XPhotoKt.foursquareAlbum(beforeEdit).name : null;
				String countryAfter = XPhotoKt.countryAlbum(afterEdit) != null ? XPhotoKt.countryAlbum(afterEdit).name : null;
				String cityAfter = XPhotoKt.cityAlbum(afterEdit) != null ? XPhotoKt.cityAlbum(afterEdit).name : null;
				String venueAfter = XPhotoKt.foursquareAlbum(afterEdit) != null ? XPhotoKt.foursquareAlbum(afterEdit).name : null;

				String edited;

				// Location status comes from the country first, then city, then venue. For
				// example, the same country and city with venue null then V gives "replaced". A
				// venue that is removed falls to the final equals and is also "replaced", and any
				// city change is "replaced".
				if (countryBefore == null && countryAfter == null) {
					edited = "not_edited";
				} else if (countryBefore == null && countryAfter != null) {
					edited = "added";
				} else if (countryBefore != null && countryAfter == null) {
					edited = "removed";
				} else {
					if (countryBefore.equals(countryAfter) && cityBefore.equals(cityAfter)) {
						if (venueBefore == null && venueAfter == null) {
							edited = "not_edited";
						} else if (venueBefore == null && venueAfter != null) {
							edited = "replaced";
						} else {
							edited = venueBefore.equals(venueAfter) ? "not_edited" : "replaced";
						}
					} else {
						edited = "replaced";
					}
				}

				event.location_edited(edited);
			} catch (Throwable throwable) {
				// pass
			}

			try {
				// Counts each occurrence, so duplicates count repeatedly. Original [a, b] and
				// current [b, c] give 1 added and 1 removed.
				List<String> originalTags = draft.getOriginalConceptNames();
				List<String> currentTags = draft.getConceptNames();
				int tagsAdded = 0;
				int tagsRemoved = 0;
				for (String s : originalTags) {
					if (!currentTags.contains(s)) tagsRemoved++;
				}
				for (String s : currentTags) {
					if (!originalTags.contains(s)) tagsAdded++;
				}
				event.tags_added(tagsAdded);
				event.tags_removed(tagsRemoved);
			} catch (Throwable throwable) {
				// pass
			}


			try {
				String original = beforeEdit.description;
				String edited = afterEdit.description;
				// Captions are compared only up to the first "[a:" marker and after trimming.
				// "Sunset [a:12]" against "Sunset " gives "no".
				int originAlbum = original.indexOf("[a:");
				int edittedAlbum = edited.indexOf("[a:");

				if (originAlbum > -1) original = original.substring(0, originAlbum);
				if (edittedAlbum > -1) edited = edited.substring(0, edittedAlbum);

				String edit = original.trim().equals(edited.trim()) ? "no" : "yes";
				event.caption_edited(edit);
			} catch (Throwable throwable) {
				// pass
			}

			event.dispatch();
		}

		private void trackUploadCompleted(OnTap.Upload action) {
			// Bus uploads always report the "upload" screen and a single selected photo.
			trackUploadCompleted(action.draft, "upload", 1);
		}

		/**
		 * Public entry point for recording a finished upload. A draft with an attached mission
		 * builds the event through Track.mission, otherwise upload_completed is used. Caption,
		 * filters, market, source, screen origin, tags and location are added before one dispatch.
		 */
		public static void trackUploadCompleted(UDraft draft, String screen, int photosSelected) {
			Mission attachedMission = draft.getAttachedMission();
			Traktor.Event uploadCompleted;
			if (attachedMission != null) {
				uploadCompleted = Track.mission("upload_completed", attachedMission);
			} else {
				uploadCompleted = Traktor.upload_completed.with();
			}
			uploadCompleted.param("screen", screen);
			uploadCompleted.param("photos_selected_to_upload", photosSelected);
			// A null or zero-length caption counts as no caption.
			uploadCompleted.param("caption_added",
					draft.getCaption() != null && draft.getCaption().length() > 0 ? "yes" : "no");
			uploadCompleted.param("edited",
					OpenEditUtils.hasFilters(draft.getSelectedImage().getOpenEdit())? "yes" : "no");
			uploadCompleted.param("added_to_market", draft.shouldAddToMarket() ? "yes" : "no");
			String source = draft.getTrackPhotoSource();
			if (source != null) {
				uploadCompleted.param("source", source);
			}
			String screenOrigin = draft.getScreenOrigin();
			if (screenOrigin != null) {
				uploadCompleted.param("screen_origin", screenOrigin);
			}
			tagsTracking(uploadCompleted, draft);
			locationTracking(uploadCompleted, draft);

			uploadCompleted.dispatch();
		}

		private static void tagsTracking(Traktor.Event event, UDraft draft) {
			List<UConcept> concepts = draft.getSelected();
			// With no selected concepts only tags_total 0 is sent. Otherwise the total and
			// per-type counts are sent, and tag_preadded sums the attached-album and
			// attached-mission concept counts.
			if (concepts != null && concepts.size() > 0) {
				event.param("tags_total", concepts.size());
				event.param("tag_obvitro_vision", draft.getConceptsByType(UConcept.Companion.getTYPE_EE_VISION()).size());
				event.param("tag_manual", draft.getConceptsByType(UConcept.Companion.getTYPE_MANUAL()).size());
				event.param("tag_preadded",
						draft.getConceptsByType(UConcept.Companion.getTYPE_ATTACHED_ALBUM()).size() +
								draft.getConceptsByType(UConcept.Companion.getTYPE_ATTACHED_MISSION()).size());
				event.param("tag_recent", draft.getConceptsByType(UConcept.Companion.getTYPE_RECENT()).size());
			} else event.param("tags_total", 0);
		}

		private static void locationTracking(Traktor.Event event, UDraft draft) {
			String preselectedId = null;
			String selectedId = null;
			if (draft.getPreselectedLocation() != null) {
				preselectedId = draft.getPreselectedLocation().getId();
			}
			if (draft.getSelectedLocation() != null) {
				selectedId = draft.getSelectedLocation().getId();
			}

			String locationAdded;
			// Compares location ids: none then some gives "added", some then none gives "removed",
			// and neither gives "no_location". With both present, equal ids give "approved" and
			// preselected a with selected b gives "replaced".
			if (preselectedId == null && selectedId != null) {
				locationAdded = "added";
			} else if (preselectedId != null && selectedId == null) {
				locationAdded = "removed";
			} else if (preselectedId == null && selectedId == null) {
				locationAdded = "no_location";
			} else {
				locationAdded = selectedId.equals(preselectedId) ? "approved" : "replaced";
			}

			String type = null;

			// The type depends on the selected venue: no location gives "no_location", and no
			// venue or a city venue gives "city_only". A neighborhood venue or any other venue
			// adds its own label.
			if (draft.getSelectedLocation() == null) {
				type = "no_location";
			} else if (draft.getSelectedVenue() == null ||
					draft.getSelectedVenue().getCategory().equals(UVenue.Companion.getCATEGORY_CITY())) {
				type = "city_only";
			} else if (draft.getSelectedVenue().getCategory()
					.equals(UVenue.Companion.getCATEGORY_NEIGHBORHOOD())) {
				type = "city_and_neighbourhood_venue";
			} else {
				type = "city_and_venue";
			}

			event.param("location_added", locationAdded).param("location_type", type);
		}

		@Subscribe
		public void handleBubbleEntity(Linkify.Entity entity) {
			Track.Event event = new Track.Event("access_albums");
			switch (entity.type) {
				case 3:
					event.param("tag type", "tag").send();
					break;
				case 4:
					event.param("tag type", "venue").send();
					break;
				case 5:
					event.param("tag type", "city").send();
					break;
				case 6:
					event.param("tag type", "country").send();
					break;
				case 2:
					try {
						String blogId = XNativeBlogKt.blogLinkToSlug(entity.id);
						// A null slug sends blog_fail with the raw entity id, and both blog events
						// use the static current page.
						if (blogId != null) {
							Traktor.blog_view.with()
											.article_id(blogId)
											.screen().value(Track.currentPage)
											.dispatch();
						} else {
							Traktor.blog_fail.with()
									.article_id(entity.id)
									.screen().value(Track.currentPage)
									.dispatch();
						}
					} catch (Throwable ignored) { }
					break;
			}
		}
	}

	/**
	 * Builds and sends a market interceptor event. The event name is the bare prefix when suffix
	 * is empty, otherwise the suffix and action are appended, so new MarketInterceptor("join",
	 * "tap") sends market_interceptor_join_tap.
	 */
	public static class MarketInterceptor {
		String suffix = "";
		String action;
		String source;
		String errorCode;
		public MarketInterceptor(String action) {
			this.action = action;
		}

		public MarketInterceptor(String suffix, String action) {
			this.suffix = suffix;
			this.action = action;
		}

		public MarketInterceptor(String suffix, String action, String errorCode) {
			this.suffix = suffix;
			this.action = action;
			this.errorCode = errorCode;
		}

		/**
		 * Fluent setter; a non-empty source is sent as the screen param.
		 */
		public MarketInterceptor source(String source) {
			this.source = source;
			return this;
		}

		public void send() {
			// With an empty suffix the action is not part of the name, so the single-argument
			// constructor always sends the bare prefix.
			Track.Event event = new Track.Event("market_interceptor" + (TextUtils.isEmpty(suffix) ? "" : "_" + suffix + "_" + action));

			if (!TextUtils.isEmpty(source)) {
				event.param("screen", source);
			}

			event.send();
		}
	}

	/**
	 * Payload for onLoginEvent, whose switch recognises the actions "login", "new" and
	 * "login_error". The method is sent as the method value, and errorCode is used only for error
	 * events.
	 */
	public static class LoginEvent {
		public String action;
		public String method;
		public String errorCode;

		public LoginEvent(String action, String method) {
			this.action = action;
			this.method= method;
		}

		public LoginEvent(String action, String method, String errorCode) {
			this(action, method);
			this.errorCode = errorCode;
		}
	}

	/**
	 * Forwards page events from the bus to Track.onPage.
	 */
	public static class SubPages extends SubTrack {

		@Subscribe
		public void onPageTrack(Track.SimplePage event) {
			Track.onPage(event);
		}
	}

	public static void trackMissionMarketDialog(Photo photo, Mission mission, String source, boolean background, String action) {
		try {
			// The name encodes the dialog variant: background true with action "tap" gives
			// mission_dialog_market_optin_tap, and false gives the join variant. A null photo just
			// omits photo_id, and any failure is swallowed.
			Traktor.Event event = Traktor.event(null, "mission_dialog_market_" + (background ? "optin" : "join") + "_" + action)
					.param("source", source)
					.param("screen", Track.currentPage);
			if (photo != null) {
				event.param("photo_id", photo.id);
			}
			Track.mission(event, mission).dispatch();
		} catch (Throwable ignored) {}
	}

	public static void trackFileTooBigError(long size) {
		try {
			float mb = 1024.0f * 1024.0f;
			// Converts bytes to whole megabytes by rounding: 5,767,168 bytes is 5.5 MB and is sent
			// as 6, while sizes below 0.5 MB become 0.
			int filesize = Math.round(size / mb);
			Traktor.upload_error.with()
					.screen().value("upload_compose_tagging")
					.error("exceeds_filesize")
					.filesize(filesize)
					.dispatch();
		} catch (Throwable ignored) {}
	}
}
