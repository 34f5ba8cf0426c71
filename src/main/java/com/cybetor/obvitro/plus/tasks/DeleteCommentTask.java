/*
 * Deletes a comment on a photo through the API and keeps local storage in step. sync runs both at
 * start and on success: it removes the comment from CommentStorage and from the photo's embedded
 * comment items, and decrements the photo's count. onStorageOperations removes the comment from
 * the photo's managed comment list and saves that list.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.CommentStorage;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.util.Powder;

public class DeleteCommentTask extends ObviTroTask {
    @Powder public String photoId;
    @Powder public String commentId;

    public DeleteCommentTask() {
        super();
    }

    public DeleteCommentTask(String photoId, String commentId) {
        super();
        this.photoId = photoId;
        this.commentId = commentId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.deleteComment(photoId, commentId).with(AccountUtils.compactAccount());
    }

    @Override
    public void onStart() {
        super.onStart();
        sync();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        sync();
    }

    private void sync() {
        CommentStorage.getInstance().delete(commentId);

        Photo photo = PhotoStorage.getInstance().get(photoId);

        if (null != photo) {
            // A Comment carrying only the id serves as the lookup key for contains and remove.
            Comment c = new Comment();
            c.id = commentId;
            // The decrement happens only when the item is found, so a photo whose items no longer
            // hold the comment is not decremented again by the second sync. The count is clamped
            // at 0.
            if (null != photo.comments && null != photo.comments.items && photo.comments.items.contains(c)) {
                photo.totalComments = Math.max(0, photo.totalComments - 1);
                photo.comments.items.remove(c);

                PhotoStorage.getInstance().push(photo);
            }
        }
    }

    @Override
    protected void onStorageOperations() {
        Storage.List list = CommentStorage.getInstance().photoCommentsListManaged(photoId).transaction();
        // An empty list is loaded first, so the removal applies to the stored entries before the
        // list is saved.
        if (list.size() == 0) {
            list.loadSync();
        }
        list.removeById(commentId);
        list.saveSync();
    }
}
