/*
 * Singleton storage of User records that can also be looked up by nickname. push notifies
 * subscribers registered under the user's nickname and records the nickname-to-id mapping that get
 * later falls back on. addOrUpdate merges an incoming user with the stored one, so fields the
 * incoming copy lacks keep their old values.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.base.App;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

import java.util.HashMap;
import java.util.Locale;

public class UserStorage extends Storage<User> {

    /**
     * Maps a lowercased (US locale) nickname to a user id. It is filled only by pushNickName, so
     * nickname lookup works only for users pushed while someone was subscribed under that
     * nickname.
     */
    private HashMap<String, String> usernameToId = new HashMap<>();
    private static volatile UserStorage sInstance;
    public static String previousFilename;

    public UserStorage(Context context) {
        super(context);
    }

    @Override
    public String id(User data) {
        return data.id;
    }

    @Override
    public Class<User> classname() {
        return User.class;
    }

    public static UserStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private synchronized static void initialize() {
        if (sInstance == null) {
            UserStorage instance = new UserStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }

    @Override
    public void push(User data) {
        super.push(data);
        if (!TextUtils.isEmpty(data.nickname)) {
            // An exact-key match is notified alone and ends the method. Otherwise every subscriber
            // key equal to the nickname ignoring case is notified, and that can be several keys.
            Storage.Subscribers subscribers = this.subscribers.get(data.nickname);
            if (subscribers != null) {
                pushNickName(subscribers, data);
                return;
            }
            for (String username : this.subscribers.keySet()) {
                if (username != null && username.equalsIgnoreCase(data.nickname)) {
                    pushNickName(this.subscribers.get(username), data);
                }
            }
        }
    }
    
    private void pushNickName(Storage.Subscribers subscribers, User user) {
        if (subscribers == null) return;
        if (user == null) return;
        usernameToId.put(user.nickname.toLowerCase(Locale.US), user.id);
    
        Storage.Subscription.Action action = new Storage.Subscription.Action("push").param("objectId", user.id);
        subscribers.updateAll(action);
    }

    /**
     * Tries the argument as an id first, then as a nickname through usernameToId; "Alice" finds
     * the user whose pushed nickname was "alice".
     */
    @Override
    public User get(String username) {
        if (username == null) return null;
        User object = super.get(username);
        if (object == null) {
            object = super.get(usernameToId.get(username.toLowerCase(Locale.US)));
        }
        return object;
    }

    @Override
    protected void addOrUpdate(String username, User user) {
        if (user == null) return;
        User old = get(username);
        // A negative count in the incoming user means the value was not supplied, so the stored
        // count is kept; a null cover photo likewise keeps the old one.
        if (old != null) {
            if (user.totalFollowers < 0)
                user.totalFollowers = old.totalFollowers;
            if (user.totalFriends < 0)
                user.totalFriends = old.totalFriends;
            if (user.totalLikedAlbums < 0)
                user.totalLikedAlbums = old.totalLikedAlbums;
            if (user.totalLikedPhotos < 0)
                user.totalLikedPhotos = old.totalLikedPhotos;
            if (user.totalPhotos < 0)
                user.totalPhotos = old.totalPhotos;
            if (user.coverPhoto == null)
                user.coverPhoto = old.coverPhoto;
        }
        if (AccountUtils.isSelf(user)) {
            if (old != null && !TextUtils.isEmpty(old.thumbUrl) && old.thumbUrl.startsWith("file://")) {               //WARNING: keeps the saved temporary local avatar url
                if (!TextUtils.isEmpty(previousFilename) && previousFilename.equals(user.file_id)) {
                    user.thumbUrl = old.thumbUrl;
                }
            }
            
            if (old != null && old.marketTotals != null && user.marketTotals == null) {
                user.marketTotals = old.marketTotals;
            }
            // Recorded after the check above, so the next update compares against this value.
            if (!TextUtils.isEmpty(user.thumbUrl) && user.thumbUrl.startsWith("file://")) {
                previousFilename = user.file_id;
            }
        }
        super.addOrUpdate(username, user);
    }
}
