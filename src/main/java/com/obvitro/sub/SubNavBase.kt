/*
 * Turns tap events from the home screen, home elements, native blog and search into navigation
 * from the wrapped activity. Otto calls each @Subscribe method when a matching event is posted to
 * a bus this instance is registered on. Each method picks a destination from the event's action
 * code or content type and drives a Navigate builder. Internal home links first try to switch a
 * ViewPager tab; other links go to an external ACTION_VIEW intent. Exceptions from the intent
 * launch and from blog routing go to App.delegate().onSafeCalled instead of propagating.
 */
package com.obvitro.sub

import android.content.Intent

import com.cybetor.obvitro.plus.navi.Navigate
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.events.Home
import com.obvitro.events.HomeElement
import com.obvitro.events.OnTapNativeBlog
import com.obvitro.events.OnTapSearch
import com.obvitro.extensions.getPresenter
import com.obvitro.extensions.toBlogPost
import com.obvitro.mortar.MortarActivity
import com.obvitro.router.RouterConstants
import com.obvitro.ui.decorator.ViewPagerDecorator
import com.squareup.otto.Subscribe

class SubNavBase(val activity: BaseActivity) {
    @Subscribe fun onTapHome(tap: Home) {
        // Events without a path are dropped before the action code is looked at.
        if (tap.path == null) return

        when (tap.action) {

            // Action codes 3 and 0 are handled the same way, and any other code does nothing.
            3, 0 -> {
                if (tap.isInternalLink()) {
                    /**
                     * Special cases can be handled here
                     */
                    val vp = (activity as MortarActivity).getPresenter()?.decorators?.getFirstDecoratorOfType(ViewPagerDecorator::class.java) as ViewPagerDecorator?
                    val backNavigation = (activity as MortarActivity).getPresenter()?.arguments?.getString("NavIntent.key.typeString") == "home_search"

                    // This is true only when a ViewPager decorator exists and setCurrentSelected
                    // returns true. For example, "/following" with a pager present selects the
                    // "feed/follow" tab instead of opening a new screen.
                    val setSelected = when (tap.path) {
                        "/following" -> {
                            if (vp != null) {
                                vp.setCurrentSelected("feed/follow", true)
                            }
                            else {
                                false
                            }
                        }
                        "/missions/photographers" -> {
                            if (vp != null) {
                                vp.setCurrentSelected("_missions", true)
                            }
                            else {
                                false
                            }
                        }
                        else -> {
                            false
                        }
                    }
                    // A successful tab switch ends handling, so the same destination is not also
                    // pushed as a new screen.
                    if (setSelected) {
                        return
                    }

                    // clearing the search only navigates when it comes from a button tap
                    if (tap.path?.startsWith("/search/clear") == true && !tap.isButtonTap) {
                        return
                    }


                    // Back navigation is turned on only when the current presenter's arguments
                    // mark it as "home_search". The target is pathWithCard() rather than the raw
                    // path, and the navigation runs in the event's scope.
                    Navigate.from(activity)
                                    .to(tap.pathWithCard())
                                    .withBackNavigation(backNavigation)
                                    .withScope(tap.scopeName)
                                    .go()
                }
                else {
                    try {
                        // If no app can handle the URI or startActivity throws, the throwable is
                        // reported through onSafeCalled and nothing else happens.
                        val intent = Intent(Intent.ACTION_VIEW, tap.uri)
                        activity.startActivity(intent)
                    }
                    catch (t: Throwable) {
                        App.delegate().onSafeCalled(t)
                    }
                }
            }
        }
    }


    @Subscribe fun onTapHomeElement(tap: HomeElement) {
        // Only the "TAP" interaction navigates; every other interaction is ignored.
        if ("TAP" != tap.interaction) return

        // ALBUM and LIGHTBOX open the element's path with back navigation, and other block types
        // are ignored.
        when (tap.blockContent.type) {
            "ALBUM" -> {
                Navigate.from(activity).to(RouterConstants.PATH_ALBUMPHOTOS(tap.elementId))
                .withBackNavigation().go()
            }
            "LIGHTBOX" -> {
                Navigate.from(activity).to(RouterConstants.PATH_LIGHTBOXES(tap.elementId))
                .withBackNavigation().go()
            }
        }
    }



    @Subscribe fun onTapNativeBlog(nativeBlog: OnTapNativeBlog) {
        // If post() or user() is null, the !! below throws. That exception, like any from
        // Navigate, is passed to onSafeCalled and does not propagate.
        try {

            when (nativeBlog.action) {
                // Opens the native blog post with the event's transitions and attaches the post,
                // converted by toBlogPost, as payload.
                3 -> {
                    Navigate.from(activity)
                    .transitions(nativeBlog.transitions)
                    .to(RouterConstants.PATH_NATIVE_BLOG(nativeBlog.post()!!.id))
                    .add(nativeBlog.post().toBlogPost())
                    .withBackNavigation()
                    .go()
                }

                // Opens the post listing filtered by tag with no transition, for example tag "x"
                // gives "posts?tag=x".
                5 -> {
                    Navigate.from(activity)
                    .noTransition()
                    .to("posts?tag=" + nativeBlog.tag())
                    .go()
                }

                // Attaches the user object and opens that user's photos without a transition.
                2 -> {
                    Navigate.from(activity).add(nativeBlog.user())
                    .noTransition()
                    .to(RouterConstants.PATH_USERPHOTOS(nativeBlog.user()!!.id))
                    .go()
                }

                // Opens the unfiltered post listing; action codes not listed here do nothing.
                4 -> {
                    Navigate.from(activity).noTransition().to("posts").go()
                }
            }
        }
        catch (throwable: Throwable) {
            App.delegate().onSafeCalled(throwable)
        }
    }


    @Subscribe fun onTapSearch(searchEvent: OnTapSearch) {
        // Opens search at the page App.delegate() currently holds; a query submitted on that page
        // (any other action) is only tracked.
        if (searchEvent.action != OnTapSearch.ACTION_ACCESS_SEARCH) return
        Navigate.from(activity).to(RouterConstants.PATH_HOME_SEARCH(App.delegate().getSearchPage())).go()
    }

}
