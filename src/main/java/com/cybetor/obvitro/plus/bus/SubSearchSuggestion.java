/*
 * Listens for tap events and records the tapped album or user id with ClearRecentSearchesDecorator
 * as a recent search. Each handler picks the relevant action numbers and passes its payload to
 * addToSearchSuggestion. The two-argument form chooses the list from the object's runtime type and
 * forwards the object's id. The three-argument form uses only the list name and the id. Bubble
 * taps map entity type numbers to the user or album list and record the entity id directly.
 */
package com.cybetor.obvitro.plus.bus;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.storage.AlbumStorage;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.chips.Linkify;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.events.OnTapUser;
import com.obvitro.events.OnTapUserInCarousel;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.ClearRecentSearchesDecorator;
import com.squareup.otto.Subscribe;

public class SubSearchSuggestion {
    @Subscribe
    public void onTapAlbum(OnTap.Album event) {
        switch (event.action) {
            case 1:
            case 3:
                addToSearchSuggestion("album", event.getData());
                break;
        }
    }

    @Subscribe
    public void onTapUserInCarousel(OnTapUserInCarousel onTapAlbum) {
        addToSearchSuggestion("user", onTapAlbum.getUser());
    }

    @Subscribe
    public void onTapFeedItem(OnTap.FeedItem event) {
        if (event.action == 1) {
            // Records the feed item's album. A null album fails the instanceof checks, so nothing
            // is stored.
            addToSearchSuggestion("album", event.getData().album);
        }
    }

    @Subscribe
    public void onTapNews(OnTap.News event) {
        // The guard checks the holder, but the recorded value is event.arg. A wrongly typed arg
        // throws ClassCastException, which is logged below.
        if (event != null && event.holder != null && event.holder.getData() != null) {
            try {
                switch (event.action) {
                    case 1:
                        addToSearchSuggestion("user", (User) event.arg);
                        break;
                    case 2:
                        addToSearchSuggestion("album", (Album) event.arg);
                        break;
                }
            } catch (Exception e) {
                Log.e(this, "onTapNews", e);
            }
        }
    }

    @Subscribe
    public void onTapComment(OnTap.Comment event) {
        if (event.action == 1) {
            addToSearchSuggestion("user", event.getData().user);
        }
    }

    /**
     * Handles taps on a photo's user and on bubbles inside its text.
     */
    @Subscribe
    public void onTapPhoto(OnTapPhoto event) {
        if (event != null && event.holder != null && event.holder.getData() != null) {
            try {
                switch (event.action) {
                    case 1:
                        addToSearchSuggestion("user", event.holder.getData().user);
                        break;
                    case 7:
                        // Action 7 is cast to OnTapPhoto.Bubble. If the event is another subclass,
                        // the cast throws and the catch logs it.
                        final Linkify.Entity entity = ((OnTapPhoto.Bubble) event).entity;
                        handleBubbleEntity(entity);
                        break;
                }
            } catch (Exception e) {
                Log.e(this, "onTapPhoto", e);
            }
        }
    }

    @Subscribe
    public void onTapUser(OnTapUser event) {
        switch (event.action) {
            case 1:
            case 4:
                addToSearchSuggestion("user", event.getData());
                break;
        }
    }

    /**
     * The listName argument is not read. The list comes from the object's type, and null or any
     * other type records nothing.
     */
    public static void addToSearchSuggestion(final String listName, Object object) {
        if (object instanceof Album) {
            final Album data = (Album) object;
            addToSearchSuggestion("album", data, data.id);
        } else if (object instanceof User) {
            final User data = (User) object;
            addToSearchSuggestion("user", data, data.id);
        }
    }

    /**
     * The data argument is not read. Only the id reaches the decorator, and a listName other than
     * "album" or "user" does nothing.
     */
    public static void addToSearchSuggestion(final String listName, final Object data, String id) {
        if (TextUtils.equals(listName, "album")) {
            ClearRecentSearchesDecorator.Companion_2.addAlbumId(id);
        } else if (TextUtils.equals(listName, "user")) {
            ClearRecentSearchesDecorator.Companion_2.addUserId(id);
        }
    }

    /**
     * Adds the user or album a tapped bubble points to as a recent search.
     */
    public static void handleBubbleEntity(final Linkify.Entity entity) {
        switch (entity.type) {
            default:
                break;

            case 1:
            case 7:
                // The stored user is fetched only to pass along. entity.id is what gets recorded,
                // even when the lookup returns null.
                final Object useBubble = UserStorage.getInstance().get(entity.id);
                addToSearchSuggestion("user", useBubble, entity.id);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                // Entity types 3 to 6 all resolve through AlbumStorage and record the entity id in
                // the album list.
                final Object albumBubble = AlbumStorage.getInstance().get(entity.id);
                addToSearchSuggestion("album", albumBubble, entity.id);
                break;
        }
    }

    public static final String SEARCH_SUGGEST_LIST_USER = "searchSuggestionListUser";
    public static final String SEARCH_SUGGEST_LIST_ALBUM = "searchSuggestionListAlbum";
}
