/*
 * Sends a PUT (block) or DELETE (unblock) to the current account's blocked list for a user id,
 * then applies the same change to local storage.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.util.Powder;

/**
 * Blocks or unblocks a user.
 */
public class BlockUserTask extends ObviTroTask {
    @Powder String userId;
    @Powder boolean targetValue;
    @Powder User user;

    public BlockUserTask() {
        super();
    }

    public BlockUserTask(User user, String userId, boolean targetValue) {
        this.userId = userId;
        this.targetValue = targetValue;
        this.user = user;
    }

    @Override
    protected RequestBuilder request() {
        // The verb is sent both as the forceMethod parameter and as the request method chosen
        // below.
        ObviTro builder = (ObviTro) ObviTro.path("/v2/users/me/blocked/" + userId)
                .param("forceMethod", targetValue?"PUT":"DELETE")
                .with(AccountUtils.compactAccount());
        if(targetValue)
            builder.put();
        else
            builder.delete();
        return builder;
    }

    @Override
    public void onStorageOperations() {
        // mark the user as blocked
        try {
            if(null != user) {
                user.blocked = targetValue;
                // Blocking a followed user also unfollows it and decrements the account's
                // totalFriends and totalFollowers before saving the account. A
                // NullPointerException anywhere in this block is swallowed, and that also skips
                // the push below.
                if(targetValue && user.following) {
                    user.following = false;
                    App.the().account().user.totalFriends -= 1;
                    App.the().account().user.totalFollowers -= 1;
                    App.the().account().save();
                }
                UserStorage.getInstance().push(user);
            }
        } catch (NullPointerException e) {}

        // remove from following
        if (null != user) {
            // Only when blocking is the user removed from the "me" following list; unblocking does
            // not add it back.
            if(targetValue) StorageUtils.storageOperation(UserStorage.getInstance(), RouterConstants.PATH_USERFOLLOWING("me"), user, new StorageUtils.RemoveOperation());
        }
    }
}
