/*
 * Resolves a toolbar title from a screen's navigation argument bundle and passes it to the
 * decorators when the view is taken. onTakeView reads the decorated presenter's arguments and
 * hands them to the companion's getTitle, which switches on the navigation type string. Most types
 * map to a fixed string resource. Some build the title from the path URI and its query parameters,
 * a router bundle or a serialized feed item. A null or blank result then falls back to the
 * toolbarTitle query parameter of that URI.
 */
package com.obvitro.ui.decorator

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.obvitro.base.App
import com.obvitro.extensions.asString
import com.obvitro.extensions.isMarket
import com.obvitro.features.base.R
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.sdk.FeedItem
import com.obvitro.ui.decorator.blueprint.BasePresenter

/**
 * Delivers the toolbar title based on the navigation type of the screen.
 * Falls back to the **[TOOLBAR_TITLE_ARG]** query parameter when no title could be resolved.
 */
class DefaultTitleDecorator : Deco() {
    /**
     * Emits a title only when the presenter has arguments; with null arguments nothing is sent to
     * the decorators.
     */
    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        (decorated as BasePresenter).arguments?.let { arguments ->
            decorators.onNewTitle(getTitle(arguments))
        }
    }

    companion object {
        const val TOOLBAR_TITLE_ARG = "toolbarTitle"

        fun getTitle(extras: Bundle): String {
            // Only the request builder's path is kept, and it is null when the extra is missing.
            // It serves as the title for unmatched types and for home types whose URI has no path
            // segments.
            var requestBuilder = (extras.getSerializable("NavigationIntent.key.requestBuilder") as RequestBuilder?)?.path

            // The stored path is appended to a fixed scheme and host so Uri can split it into
            // segments and query parameters. A missing path extra is concatenated as the text
            // null.
            val uri = Uri.parse("obvitro://open/" + extras.getString("NavIntent.key.path"))
            // Carries the service name used to choose between the social friends titles.
            val twitterOrFacebook = extras.getBundle("routerParam")
            var title: String? = null

            // A null or unrecognised type falls through to the else branch.
            when (extras.getString("NavIntent.key.typeString", null)) {
                "userFollowers"       -> {
                    title = R.string.label_followers.asString()
                }
                "settingsSharing"     -> {
                    title = R.string.actionbar_sharingSettings.asString()
                }
                "settingsProfile"     -> {
                    title = R.string.actionbar_editProfile.asString()
                }
                "settingsCredentials" -> {
                    title = R.string.actionbar_editAccount.asString()
                }
                "credits"             -> {
                    title = R.string.Settings_Photo_Credits.asString()
                }
                "settingsNotifications"   -> {
                    title = R.string.actionbar_notificationSettings.asString()
                }
                "settingsContentType" -> {
                    title = R.string.sensitive_content.asString()
                }
                "settingsAbout"       -> {
                    title = R.string.actionbar_about.asString()
                }
                "settingsLibraries"   -> {
                    title = R.string.about_libraries.asString()
                }
                "settings"            -> {
                    title = R.string.actionbar_settings.asString()
                }
                "favoriteAlbums"      -> {
                    title = R.string.actionbar_favorite_albums.asString()
                }
                "likedPhotos"         -> {
                    title = R.string.favorite_photos_title.asString()
                }
                "photoLikers"         -> {
                    title = R.string.actionbar_likes.asString()
                }
                "popular"             -> {
                    title = R.string.popular.asString()
                }
                "nearby"              -> {
                    title = R.string.nearby.asString()
                }
                "upload_location"     -> {
                    title = R.string.location.asString()
                }
                "upload_tag_create"   -> {
                    title = R.string.tagging.asString()
                }

                "upload_tag_list",
                "photo_edit_tag_create",
                "photo_edit_tag_list"  -> {
                    title = R.string.tagging.asString()
                }
                "photo_edit_location"  -> {
                    title = R.string.location.asString()
                }

                "coverPhoto"          -> {
                    title = R.string.label_select_cover_photo.asString()
                }
                "albumContributors"   -> {
                    title = R.string.label_contributors.asString()
                }
                "dev_console"         -> {
                    title = "Dev Console"
                }
                "webview"             -> {
                    // Web views for the market show the market title; any other web view shows a
                    // loading label.
                    title = if (extras.isMarket()) R.string.obvitro_market.asString() else R.string.loading.asString()
                }
                "home_page", "home_search" -> {
                    val paths = uri.pathSegments
                    val size = paths.size
                    // The last path segment, capitalized, becomes the title: a path of
                    // discover/landscapes gives Landscapes.
                    if (size > 0) {
                        title = paths[size - 1].capitalize()
                    } else {
                        title = requestBuilder
                    }
                }
                "searchAlbumQuery", "searchUserQuery", "search_photos" -> {
                    val query = uri.getQueryParameter("q")
                    // Without a q parameter the title stays null, so the toolbarTitle fallback
                    // below decides.
                    if (query != null) {
                        title = query.capitalize()
                    }
                }
                "posts" -> {
                    val tag = uri.getQueryParameter("tag")
                    val arg = uri.getQueryParameter("query")

                    // A tag takes priority over a free query: tag sunset gives #sunset. With
                    // neither present, the magazine title is used.
                    if (!tag.isNullOrBlank()) {
                        title = "#" + tag
                    } else if (!arg.isNullOrBlank()) {
                        title = arg
                    } else {
                        title = R.string.obvitro_magazine.asString()
                    }
                }
                "comments" -> {
                    title = R.string.label_photo.asString()
                }
                "missions" -> {
                    title = R.string.label_missions.asString()
                }
                "mission_submit" -> {
                    title = R.string.submit_to_mission.asString()
                }
                "findfriends",
                "suggested" -> {
                    // A missing router bundle, or any service other than twitter or facebook,
                    // gives the generic find friends title.
                    title = when (twitterOrFacebook?.getString("service")) {
                        "twitter"  -> { R.string.label_your_twitter_friends.asString() }
                        "facebook" -> { R.string.label_your_facebook_friends.asString() }
                        else       -> { R.string.label_find_friends.asString() }
                    }
                }

                "photo_market" -> {
                    title = R.string.obvitro_market.asString()
                }
                "photo_market_info" -> {
                    title = R.string.info.asString()
                }
                "market_dashboard" -> {
                    title = R.string.label_market.asString()
                }
                "market_submit" -> {
                    title = R.string.add_to_market.asString()
                }
                "market_releases" -> {
                    title = R.string.model_releases.asString()
                }
                "photo_edit" -> {
                    title = R.string.action_edit.asString()
                }
                "photo_releases" -> {
                    title = R.string.model_releases.asString()
                }
                "photo_releases_edit" -> {
                    title = R.string.add_remove.asString()
                }

                "photopicker_multi_recent" -> {
                    title = R.string.most_recent.asString()
                }
                "photopicker_multi_suggested" -> {
                    title = R.string.suggested.asString()
                }
                "userFollowing" -> {
                    title = R.string.label_friends.asString()
                }
                "photos" -> {
                    // The title is the full name of the user on the first sample of the feed item.
                    // A missing extra, a failed cast or an empty sample throws, and the throwable
                    // is reported through the app delegate instead of propagating.
                    try {
                        val item = extras.getSerializable("NavIntent.key.feedItem") as FeedItem
                        title = item.photoGroup.sample[0].user.fullname
                    } catch (e: Throwable) {
                        App.delegate().onSafeCalled(e)
                    }
                    // An empty string is blank, so the toolbarTitle query parameter still gets a
                    // chance below.
                    if (title == null) {
                        title = ""
                    }
                }
                else -> {
                    title = requestBuilder
                }
            }

            // Applies after every branch. Null or blank results, such as a whitespace-only query,
            // are replaced by the URI's toolbarTitle parameter, which may itself be null.
            if (title.isNullOrBlank()) {
                title = uri.getQueryParameter(TOOLBAR_TITLE_ARG)
            }

            return title ?: "TODO"
        }
    }
}
