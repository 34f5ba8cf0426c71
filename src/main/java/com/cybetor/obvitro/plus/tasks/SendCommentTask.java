package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.CommentStorage;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Comments;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.util.Powder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows a temporary comment at once, then swaps it for the server's comment on success.
 */
public class SendCommentTask extends ObviTroTask {
    public static final String TEMP_PREFIX = "TEMP";
    @Powder
    String photoId;

    @Powder
    String message;

    @Powder
    Comment local;

    public SendCommentTask() {
        // empty for powder
    }

    public SendCommentTask(String photoId, String message) {
        this.photoId = photoId;
        this.message = message;
        local = new Comment();
        // The TEMP prefix plus a millisecond timestamp marks the comment as local-only. Two
        // comments created in the same millisecond would get the same id.
        local.id = TEMP_PREFIX + System.currentTimeMillis();
        local.photoId = photoId;
        local.message = message;
        local.extendedMessage = message;
        local.user = App.the().account().user;
        // The updated field is in seconds, unlike the id timestamp, which is in milliseconds.
        local.updated = System.currentTimeMillis() / 1000;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.postComment(photoId, message)
                .with(AccountUtils.compactAccount());
    }

    @Override
    public void onStart() {
        super.onStart();

        syncLocal();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        syncRemote(Comment.fromJSON((JSONObject) getData()));
    }

    private void syncLocal() {
        // A task rebuilt through the empty constructor may have no local comment, so there is
        // nothing to show.
        if (local == null) return;

        Storage.List list = CommentStorage.getInstance().photoCommentsListManaged(photoId);
        // put the local comment if its not already there
        if (!list.contains(local)) list.add(0, local);
        // manually update the photo in photo storage
        // as the list doesn't have the 'photo' object
        Photo photo = PhotoStorage.getInstance().get(photoId);
        if (photo != null) {
            if (photo.comments == null) {
                photo.comments = new Comments();
                photo.comments.items = new ArrayList<>();
            }
            // put it in the items
            photo.comments.items.add(0, local);
            // tend to increase total count on local operations
            ++photo.totalComments;

            PhotoStorage.getInstance().push(photo);
        }
    }

    private void syncRemote(Comment remote) {
        // Comment.fromJSON may return null. In that case the temporary comment stays in place.
        if (remote == null) return;

        Storage.List list = CommentStorage.getInstance().photoCommentsListManaged(photoId);
        // replace local with remote
        if (list.contains(local)) {
            // Removal and insertion run in one transaction, so observers never see the list with
            // neither comment or with both.
            Storage.List list2 = list.transaction();
            list2.remove(local);
            list2.add(0, remote);
            list2.commit();
        }else {
            // put the new comment
            list.add(0, remote);
        }
        // manually update the photo in photo storage
        // as the list doesn't have the 'photo' object
        Photo photo = PhotoStorage.getInstance().get(photoId);
        if (photo != null) {
            if (photo.comments == null) {
                photo.comments = new Comments();
                photo.comments.items = new ArrayList<>();
            }
            // replace local with remote
            photo.comments.items.remove(local);
            photo.comments.items.add(0, remote);
            // if our total count is lower than the actual comment count
            if (photo.totalComments < photo.comments.items.size())
                photo.totalComments = photo.comments.items.size();
            PhotoStorage.getInstance().push(photo);
        }
    }
}
