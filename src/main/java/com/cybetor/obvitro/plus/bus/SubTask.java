/*
 * Listens for UI tap events and turns them into background work. This includes like, follow,
 * favorite, comment, mute, block, edit and release-marking tasks, seller email requests, card
 * dismissals and recent-search entries. Several handlers wait 300 ms before starting their task,
 * through the tapped view's postDelayed or Threading.UI. Their runnables capture final copies of
 * the event data. Many handlers catch and ignore exceptions from casts or missing data, so a
 * malformed event does nothing. A photo dismissal links a deferred undo task and a marker
 * transaction through a shared group id and a weak reference to the SuggestedPhotos decorator.
 */
package com.cybetor.obvitro.plus.bus;

import android.content.Intent;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.tasks.BlockUserTask;
import com.cybetor.obvitro.plus.tasks.DeleteCommentTask;
import com.cybetor.obvitro.plus.tasks.DismissCardTask;
import com.cybetor.obvitro.plus.tasks.EditPhotoTask;
import com.cybetor.obvitro.plus.tasks.FavoriteTask;
import com.cybetor.obvitro.plus.tasks.FollowTask;
import com.cybetor.obvitro.plus.tasks.LikePhotoTask;
import com.cybetor.obvitro.plus.tasks.MarkReleaseTask;
import com.cybetor.obvitro.plus.tasks.MuteAlbumTask;
import com.cybetor.obvitro.plus.tasks.SendCommentTask;
import com.cybetor.obvitro.plus.tasks.UndoDismissedSuggestionTask;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.events.Home;
import com.obvitro.events.HomeElement;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.events.OnTapMission;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.events.OnTapUser;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.extensions.XKt;
import com.obvitro.indexer.transaction.MarkerTransaction;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.BottomSheetShareDecorator;
import com.obvitro.ui.decorator.ClearRecentSearchesDecorator;
import com.obvitro.ui.decorator.DiscoverDataCoordinator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.obvitro.utils.Threading;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class SubTask {

    @Subscribe
    public void onTapPhoto(OnTapPhoto event) {
        if (event == null || event.getData() == null)
            return;

        final Photo p = event.getData();
        // The album id is read from the event bundle and passed on to LikePhotoTask with the photo
        // id.
        final String albumId = XBundleKt.optString(event.getBundle(), "NavIntent.key.albumId");

        switch (event.action) {
            case 11: {
                // Action 11 must be an OnTapPhoto.Like. Nothing in this handler catches a failed
                // cast.
                final boolean like = ((OnTapPhoto.Like) event).targetValue;
                event.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs 300 ms after the tap. The photo is synced and retained in
                        // PhotoStorage before the task starts, in that order.
                        LikePhotoTask.sync(p, like);

                        PhotoStorage.getInstance().retain(p);

                        new LikePhotoTask(p.id, like, albumId).start();
                    }
                }, 300);
                break;
            }
        }
    }

    @Subscribe
    public void onTapUser(OnTapUser event) {
        switch (event.action) {
            case 2:
                // Action 2 must be an OnTapUser.Follow. The user and targetValue are read inside
                // the runnable, after the delay.
                final OnTapUser.Follow followAction = (OnTapUser.Follow) event;
                followAction.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FollowTask(followAction.getData(), followAction.getData().id, followAction.targetValue).start();
                    }
                }, 300);
                break;
        }
    }

    @Subscribe
    public void onTapUserHeader(OnTap.UserHeader event) {
        switch (event.action) {
            case 2:
                // Unlike onTapUser, a header follow starts right away with no delay.
                new FollowTask(event.getData(), event.getData().id, event.targetValue).start();
                break;
        }
    }

    @Subscribe
    public void onTapComment(OnTap.Comment event) {
        switch (event.action) {
            case 7: {
                // If the bundle has no photo id, null is passed to the task. The comment text is
                // event.arg's string form.
                final String photoId = event.getBundle().getString("NavIntent.key.photoId", null);
                new SendCommentTask(photoId, event.arg.toString()).start();
            }
            break;

            case 6: {
                final Comment comment = event.getData();
                final String photoId = event.getBundle().getString("NavIntent.key.photoId", null);
                // Deletes the comment carried as the event payload, on the photo named in the
                // bundle.
                new DeleteCommentTask(photoId, comment.id).start();
            }
            break;
        }
    }

    @Subscribe
    public void onTapAlbum(OnTap.Album event) {
        switch (event.action) {
            case 2:
                final OnTap.Album.Follow followAction = (OnTap.Album.Follow) event;
                followAction.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Album favoriting waits 300 ms, the same way as a user follow.
                        new FavoriteTask(followAction.getData(), followAction.getData().id, followAction.targetValue).start();
                    }
                }, 300);
                break;
        }
    }

    @Subscribe
    public void onTapAlbumHeader(OnTap.AlbumHeader event) {
        switch (event.action) {
            case 1:
                // On an album header, action 1 is the favorite toggle, and it starts immediately.
                new FavoriteTask(event.getData(), event.getData().id, event.targetValue).start();
                break;
        }
    }

    @Subscribe
    public void onTapMission(OnTapMission event) {
        switch (event.action) {
            case 2:
                try {
                    final Mission mission = event.getData();
                    // The message is attached to the edit task. Any failure, such as a mission
                    // without an album, is caught and ignored below.
                    final String message = App.the().getString(R.string.photo_submitted_to_mission);
                    photoMissionTask(event.photo, mission)
                            .message(message)
                            .start();
                } catch (Throwable e) {
                }
                break;
        }
    }

    /**
     * Builds an edit task that adds the mission's album tag to the photo description.
     */
    public static EditPhotoTask photoMissionTask(Photo photo, Mission mission) {
        // All edits are made on the object returned by deepCopy. The unmodified photo is passed to
        // EditPhotoTask beside it.
        Photo edited = XKt.deepCopy(photo);
        final String name;
        final String missionTag;

        name = mission.album.name;
        // An album named Sunset gives the tag [a:Sunset].
        missionTag = "[a:" + name + "]";

        // An empty description just becomes the tag, with no rewrite or trim.
        if (TextUtils.isEmpty(edited.description)) {
            edited.description = missionTag;
        } else {
            // replace album id tags with album name tags
            for (Album a : edited.albums.items) {
                // Rewrites each [a:<id>] tag to [a:<name>]. Example: "Nice [a:42] " with album 42
                // named Beach becomes "Nice [a:Beach]" after the trim, then "Nice [a:Beach]
                // [a:Sunset]".
                edited.description = edited.description.replaceAll("\\[a\\:" + a.id + "\\]", "\\[a\\:" + a.name + "\\]");
            }
            edited.description = edited.description.trim();
            edited.description = edited.description + " " + missionTag;
        }

        return new EditPhotoTask(edited, photo);
    }

    @Subscribe
    public void onTapMenuItem(OnTapMenuItem event) {
        try {
            switch (event.action) {
                case 8:
                    // Actions 8 and 9 mute and unmute the album in extraData. Failed casts or
                    // nulls are caught and ignored below.
                    new MuteAlbumTask(((Album) event.extraData).id, true).start();
                    break;

                case 9:
                    new MuteAlbumTask(((Album) event.extraData).id, false).start();
                    break;

                case 14: {
                    // Action 14 favorites an album, 7 blocks a user and 13 follows a user. Each
                    // reads data and targetValue from a UserAction cast.
                    OnTapMenuItem.UserAction followAction = (OnTapMenuItem.UserAction) event;
                    Album a = (Album) followAction.data;
                    new FavoriteTask(a, a.id, followAction.targetValue).start();
                    break;
                }
                case 7: {
                    OnTapMenuItem.UserAction blockAction = (OnTapMenuItem.UserAction) event;
                    User u = (User) blockAction.data;
                    new BlockUserTask(u, u.id, blockAction.targetValue).start();
                    break;
                }

                case 13: {
                    OnTapMenuItem.UserAction followAction = (OnTapMenuItem.UserAction) event;
                    User u = (User) followAction.data;
                    new FollowTask(u, u.id, followAction.targetValue).start();
                    break;
                }
            }
        } catch (Throwable e) {
        }
    }

    @Subscribe
    public void onVerifyEmail(OnTap.SellerEmail event) {
        switch (event.action) {
            case 2:
                try {
                    // Action 2 resends verification to the stored seller email. Action 3 sets
                    // event.email instead. Both send a PUT to the same market user path and differ
                    // in their request tag.
                    ObviTro.Account a = App.the().account();
                    MjolnirRequest request = ObviTro.path("/v2/market/users/" + a.user.id)
                            .param("email", App.the().account().sellerData.email)
                            .param("resend", 1)
                            .with(a).put().raw();
                    request.setTag("CheckYourInboxDecorator.REQUEST_TAG");
                    App.queue.add(request);
                } catch (Exception e) {
                }
                break;

            case 3:
                // Unlike action 2, a failure here is not caught.
                Account a = App.the().account();
                MjolnirRequest request = ObviTro.path("/v2/market/users/" + a.user.id)
                        .param("email", event.email)
                        .with(a).put().raw();
                request.setTag("ChangeSellerEmailDecorator.REQUEST_TAG");
                App.queue.add(request);
                break;
        }
    }

    @Subscribe
    public void onBottomSheetEvent(BottomSheetShareDecorator.Event event) {
        try {
            final Intent intent = event.intent;
            final String photoId = event.args.getString("NavIntent.key.photoId");
            final String releaseId = event.args.getString("NavIntent.key.releaseId");

            final String trackMethod;
            // The track method is null when the intent extras lack the key.
            if (intent.getExtras().containsKey("Navigate.KEY_TRACK_METHOD"))
                trackMethod = intent.getExtras().getString("Navigate.KEY_TRACK_METHOD");
            else
                trackMethod = null;

            // mark the release only when no track method is given or the link was copied
            if (TextUtils.isEmpty(trackMethod)) {
                // fall through always

            } else if ("copy_link".equals(trackMethod)) {
                // fall through
            } else {
                // skip
                return;
            }

            // a failed release lookup still marks the release
            final Photo photo = PhotoStorage.getInstance().get(photoId);
            try {
                if ("REQUESTED".equals(MarkReleaseTask.findReleaseInPhotoObject(photo, releaseId).status)) {
                    return;
                }
            } catch (Throwable e) {
            }

            // This point is reached only for an empty or copy_link track method and a release that
            // is not REQUESTED. Every exception in this handler is caught and ignored.
            new MarkReleaseTask(photoId, releaseId).start();
        } catch (Throwable e) {

        }
    }

    /**
     * Dismisses a suggested photo: schedules an undoable dismissal and marks the file as dismissed.
     */
    @Subscribe
    public void onPhotoPopup(OnTap.PhotoPopup event) {
        // Only dismissal popups are handled.
        if (!event.isDismissal) return;

        final Presenter p = Tools.findPresenter(event.context);
        SuggestedPhotos sp = null;
        if (p != null) {
            // sp stays null if there is no presenter or no SuggestedPhotos decorator. The weak
            // reference then holds null.
            sp = (SuggestedPhotos) p.getDecorators().getFirstDecoratorOfType(SuggestedPhotos.class);
        }

        // SuggestedPhotos for undo suggestions during the UI
        final WeakReference<SuggestedPhotos> suggestedRef = new WeakReference<>(sp);
        // The group id is kept final so the callback below can remove it from removedIDs.
        final String groupId = event.groupId;
        Threading.defer(new UndoDismissedSuggestionTask(event.file, event.groupId, suggestedRef),
                App.the().getGlobalBus(), 333L);

        // Mark photo as dismissed
        Tools.executeAndForget(new MarkerTransaction(event.file, "dismiss", AccountUtils.account().id, null), 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    // This is the callback given to executeAndForget. A cleared or null reference
                    // makes this line throw, and the catch ignores it.
                    suggestedRef.get().removedIDs.remove(groupId);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Subscribe
    public void onUploadTap(OnTap.Upload event) {
        // Only action 3 with isPhotoEdit true starts an edit. A null Boolean is treated as false.
        if (event.action == 3
                && event.isPhotoEdit != null && event.isPhotoEdit) {

            Realm r = null;
            try {
                // The Realm opened here is closed in finally, even if loading the draft or
                // building the task throws.
                r = UploadRealm.INSTANCE.get();
                final UDraft draft = UDraft.Companion.from(event.uploadId, r);
                // The draft supplies both the edited and the original photo for the task.
                new EditPhotoTask(draft.toEditedPhoto(), draft.toOriginalPhoto()).start();

            } catch (Throwable e) {
                // do nothing
            } finally {
                if (r != null) r.close();
            }
        }
    }

    @Subscribe
    public void onHomeTap(Home event) {
        switch (event.getAction()) {
            case 0:
                // Action 0 dismisses only when hide-on-tap is set, passing false. Action 3 always
                // dismisses with true, and action 1 starts a DismissCardTask.
                if (event.isHideOnTap()) {
                    DiscoverDataCoordinator.Companion.dismiss(event.getCardId(), false);
                }
                break;

            case 3:
                DiscoverDataCoordinator.Companion.dismiss(event.getCardId(), true);
                break;

            case 1:
                new DismissCardTask(event.getCardId()).start();
                break;
        }
    }

    /**
     * Handles interactions with home elements: taps are added to recent searches,
     * follow / unfollow starts a follow task for the user.
     */
    @Subscribe
    public void onTapHomeElement(HomeElement event) {
        if (event == null) return;

        final String interaction = event.getInteraction();
        final String elementId = event.getElementId();
        final String type = event.getType();

        // check for valid input
        if (TextUtils.isEmpty(interaction) || TextUtils.isEmpty(type) || TextUtils.isEmpty(elementId))
            return;

        // Interactions and types are matched case-sensitively. Unknown values do nothing.
        switch (interaction) {

            case "TAP":
            case "USER_HEADER":
                switch (type) {
                    case "ALBUM":
                        ClearRecentSearchesDecorator.Companion_2.addAlbumId(elementId);
                        break;

                    case "USER":
                        ClearRecentSearchesDecorator.Companion_2.addUserId(elementId);
                        break;
                }
                break;

            case "FOLLOW":
            case "UNFOLLOW":
                // FOLLOW gives true and UNFOLLOW gives false. The same value sets the user's flag
                // and the task's target.
                final boolean isFollow = "FOLLOW".equals(interaction);

                final Serializable blockData = event.getBlockContent().data;

                // only users can be followed
                if (!(blockData instanceof User)) {
                    return;
                }

                final User blockUserData = (User) blockData;

                // defer to visual feedback
                Threading.UI.postDelayed(() -> {
                    // The following flag on the shared User is set just before the task starts,
                    // 300 ms after the tap.
                    blockUserData.following = isFollow;
                    new FollowTask(blockUserData, blockUserData.id, isFollow).start();
                }, 300);
                break;
        }
    }

    /**
     * Resets the unread marker of recent searches on sign up or login.
     */
    @Subscribe
    public void onLoginTask(SubTrack.LoginEvent event) {
        try {
            switch (event.action) {
                // Stores the current epoch milliseconds. Any other action leaves it unchanged, and
                // a null action makes the string switch throw into the catch.
                case "new":
                case "login":
                    ClearRecentSearchesDecorator.Companion_2.setUnread_since(System.currentTimeMillis());
                    break;
            }
        } catch (Throwable e) {
            return;
        }
    }

}
