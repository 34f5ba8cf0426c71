/*
 * Drives a Facebook SDK login for the app's account. Callers collect permission groups with
 * addPermission, then the base login() calls onRequestLogin, which asks Facebook for missing read
 * permissions first and publish permissions second. The SDK answers through the registered
 * callback; each token received is handed to a background runnable that either logs into the
 * backend with it (no account yet) or sends it as new keys (existing account). That runnable then
 * stores a FacebookService on the account, and setService turns the result into a LoginTask state.
 * The requestingRead and requestingWrite flags link the permission chain to that final state.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.cybetor.obvitro.plus.tasks.FollowMultiple;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.FacebookService;
import com.obvitro.sdk.User;
import com.obvitro.utils.Threading;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookLoginTask extends LoginTask {

    /**
     * Preference key under which the number of Facebook friends auto-followed for a new account is
     * saved.
     */
    public static final String KEY_FRIENDS_ADDED_FROM_FACEBOOK = Persistence.key(FacebookLoginTask.class, "addedFromFacebook");

    private static final String READ_PERMISSION_EMAIL = "email";
    private static final String READ_PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String READ_PERMISSION_USER_FRIENDS = "user_friends";

    private static final String WRITE_PERMISSION_MANAGE_PAGES = "manage_pages";
    private static final String WRITE_PUBLISH_PAGES = "publish_pages";

    public static final List<String> SIGN_UP_READ_PERMISSIONS = Arrays.asList(READ_PERMISSION_PUBLIC_PROFILE, READ_PERMISSION_EMAIL, READ_PERMISSION_USER_FRIENDS);
    public static final List<String> SETTINGS_READ_PERMISSIONS = Arrays.asList(READ_PERMISSION_PUBLIC_PROFILE, READ_PERMISSION_USER_FRIENDS);
    public static final List<String> UPLOAD_READ_PERMISSIONS = Arrays.asList(READ_PERMISSION_PUBLIC_PROFILE);
    public static final List<String> PAGES_WRITE_PERMISSIONS = Arrays.asList(WRITE_PERMISSION_MANAGE_PAGES, WRITE_PUBLISH_PAGES);

    private static final List<String> WRITE_PERMISSIONS = Arrays.asList(WRITE_PERMISSION_MANAGE_PAGES, WRITE_PUBLISH_PAGES);

    /**
     * addPermission accepts only lists equal to one of these groups; List.equals compares elements
     * in order, so an equal copy is accepted too.
     */
    private static final List<List<String>> VALID_PERMISSION_GROUPS = Arrays.asList(SIGN_UP_READ_PERMISSIONS, SETTINGS_READ_PERMISSIONS, UPLOAD_READ_PERMISSIONS, PAGES_WRITE_PERMISSIONS);

    private static boolean isInited = false;
    /**
     * Synchronized and guarded by isInited so the SDK is initialized with the application context
     * once per process, whichever caller comes first.
     */
    private static synchronized void init() {
        // initialize the facebook sdk by hand, only once
        if(!isInited) {
            FacebookSdk.sdkInitialize(App.the());
            isInited = true;
        }
    }

    /**
     * Initializes the SDK if needed before logging out, and swallows any Throwable, so callers
     * never see a failure from this step.
     */
    public static void logoutNow() {
        try {
            init();
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
        }
    }

    /**
     * Set just before a read or publish request is sent and cleared when its callback arrives;
     * setService reports RUNNING instead of LOGGED while either is set.
     */
    private boolean requestingRead = false;
    private boolean requestingWrite = false;

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private AccessToken accessToken;

    private final ArrayList<String> requestedReadPermissions;
    private final ArrayList<String> requestedWritePermissions;

    /**
     * The loginResult field initializer has already run after super() returns, so registering it
     * here passes a non-null callback. The token is taken from the SDK's current session, so
     * permissions granted earlier count without a new request.
     */
    FacebookLoginTask() {
        super();

        init();
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, loginResult);

        accessToken = AccessToken.getCurrentAccessToken();

        requestedReadPermissions = new ArrayList<>(3);
        requestedWritePermissions = new ArrayList<>(2);
    }

    /**
     * True if any requested read or write permission is missing from the current token, or if
     * there is no token.
     */
    public boolean needsPermission() {
        return needsAdditionalReadPermission() || needsAdditionalWritePermission();
    }

    private boolean needsAdditionalReadPermission() {
        return needAnyOfThosePermissions(requestedReadPermissions);
    }

    private boolean needsAdditionalWritePermission() {
        return needAnyOfThosePermissions(requestedWritePermissions);
    }

    /**
     * With a null token every permission counts as missing; with a token and an empty list nothing
     * is missing, so an empty request returns false.
     */
    private boolean needAnyOfThosePermissions(List<String> permissions) {
        if (accessToken == null) return true;
        Set<String> grantedPermissions = accessToken.getPermissions();
        final int size = permissions.size();
        for (int i = 0; i < size; ++i) {
            if (!grantedPermissions.contains(permissions.get(i))) return true;
        }
        return false;
    }

    /**
     * Each permission goes to the write list if it is a publish permission and to the read list
     * otherwise, skipping duplicates; e.g. adding SIGN_UP_READ_PERMISSIONS then
     * SETTINGS_READ_PERMISSIONS leaves three read entries. Returns this so calls can be chained
     * before login.
     */
    public FacebookLoginTask addPermission(List<String> permissions) {
        if (!VALID_PERMISSION_GROUPS.contains(permissions)) {
            throw new IllegalArgumentException("Let's keep stuff organized guys!");
        }
        final int size = permissions.size();
        for (int i = 0; i < size; ++i) {
            String permission = permissions.get(i);
            if (WRITE_PERMISSIONS.contains(permission)) {
                if (!requestedWritePermissions.contains(permission)) {
                    requestedWritePermissions.add(permission);
                }
            } else if (!requestedReadPermissions.contains(permission)) {
                requestedReadPermissions.add(permission);
            }
        }
        // if already logged and using addPermission again -> set state from logged to none
        if (getState() == LoginTask.STATE_LOGGED) {
            // Dropping out of LOGGED lets a later login() proceed to request the new permissions.
            setState(LoginTask.STATE_NONE);
        }
        return this;
    }

    /**
     * Stores the service on the account, then reports LOGGED only when no permission request is
     * still in flight, RUNNING while one is, and FAIL when the account does not show the service
     * as connected.
     */
    @Override void setService(Object service) {
        App.the().account().putService(type, service);

        if (Account.isServiceConnected(type)) {
            if (requestingRead || requestingWrite) {
                setState(STATE_RUNNING);
            } else {
                setState(STATE_LOGGED);
            }
        } else {
            setState(STATE_FAIL);
        }
    }

    /**
     * Called by the base login() after the state is already RUNNING. Order matters: read
     * permissions are requested before publish permissions, because a publish request is only sent
     * when the token already carries public_profile.
     */
    @Override protected void onRequestLogin() {
        if (requestedReadPermissions.size() == 0 && requestedWritePermissions.size() == 0) {
            // Guards against a login with nothing to request.
            throw new IllegalArgumentException("You have to call `addPermission()` before login");
        }

        if (!needsPermission()) {
            // we should be pretty much set
            setState(STATE_LOGGED);
            return;
        }

        final Activity a = weakActivity == null ? null : weakActivity.get();
        // Without a live activity no SDK dialog can be shown; the method returns and the state
        // stays RUNNING.
        if (a == null) return;

        if (needsAdditionalReadPermission()) {
            requestingRead = true;
            loginManager.logInWithReadPermissions(a, requestedReadPermissions);
        } else if (accessToken != null && accessToken.getPermissions().contains(READ_PERMISSION_PUBLIC_PROFILE)) {
            // note: in some scenario at logout we are deleting the accessToken...
            // so we do an extra check on accessToken or it will happily get in and get NPE
            // we are then calling logInWithPublishPermissions() only if needed
            if (needsAdditionalWritePermission()) {
                requestingWrite = true;
                loginManager.logInWithPublishPermissions(a, requestedWritePermissions);
            } else if (ObvitroAppSettings.DEBUG) {
                // Reached only when publish permissions were reported missing and then found not
                // missing; debug builds fail loudly, release builds do nothing.
                throw new RuntimeException("The code should not ever reach here, debug more");
            }
        } else {
            // read and write permissions not needed at this point yet we are not logged in into facebook,
            // so ask for the sign up read permissions, the simplest possible login
            requestingRead = true;
            // Also covers a token lacking public_profile; after this read login succeeds, the
            // callback chains to the publish request if one is still needed.
            loginManager.logInWithReadPermissions(a, SIGN_UP_READ_PERMISSIONS);
        }
    }

    @Override protected void onRequestLogout() {
        logoutNow();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Must be forwarded from the hosting activity (LoginFactory.onActivityResult does this) or
        // the SDK never calls loginResult.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Every successful result with a token is posted to the backend, including the intermediate
     * read step of a two-step request; the flags then decide whether to chain a publish request or
     * mark failure.
     */
    private final FacebookCallback<LoginResult> loginResult = new FacebookCallback<LoginResult>() {
        @Override public void onSuccess(LoginResult result) {
            accessToken = result.getAccessToken();
            if(accessToken != null) {
                Threading.BG.post(postToken);
            }

            if (requestingRead) {
                requestingRead = false;

                // A read login without public_profile counts as failed, since the publish step and
                // the backend both depend on it.
                if (accessToken == null
                        || !accessToken.getPermissions().contains(READ_PERMISSION_PUBLIC_PROFILE)) {
                    setState(LoginTask.STATE_FAIL);

                } else if (needsAdditionalWritePermission()) {
                    final Activity a = weakActivity == null ? null : weakActivity.get();
                    // If the activity is gone the publish step is skipped; requestingWrite stays
                    // false.
                    if (a == null) return;

                    requestingWrite = true;
                    loginManager.logInWithPublishPermissions(a, requestedWritePermissions);
                }

            } else if (requestingWrite) {
                requestingWrite = false;

                // After a publish request, any requested publish permission still missing marks
                // the task as failed.
                if (needsAdditionalWritePermission()) {
                    setState(LoginTask.STATE_FAIL);
                }
            }
        }

        @Override public void onCancel() {
            setState(LoginTask.STATE_FAIL);
        }

        @Override public void onError(FacebookException error) {
            // setErrorMessage also sets STATE_FAIL, so errors and cancels end the same way.
            setErrorMessage(error.getMessage());
        }
    };

    /**
     * Runs on the background thread because both branches make network calls; any exception fails
     * the task, logs out of Facebook and reports the error through Advice.
     */
    private Runnable postToken = new Runnable() {
        @Override public void run() {
            try {
                if (App.the().hasAccount())
                    postTokenAndUpdate();
                else
                    postTokenAndLogin();
            } catch (Exception e) {
                setState(LoginTask.STATE_FAIL);
                logoutNow();
                Advice.AcidCat().throwsUp(e);
            }
        }
    };

    /**
     * Exchanges the Facebook user id, token and expiry time in milliseconds for an app account,
     * which becomes the current account before the service is stored.
     */
    private void postTokenAndLogin() throws Exception {
        final AccessToken token = this.accessToken;
        Account account = ObvitroApiV2.facebookLogin(token.getUserId(), token.getToken(), token.getExpires().getTime());

        // Only for a newly created account: friends from the first page are followed in one
        // request, and any failure here is swallowed so the login itself still completes.
        if (account.isNew) {
            try {
                ArrayList<User> friends = ObvitroApiV2.getFriends(1, account);

                if (friends.size() > 0) {
                    // join all their ids into one long string, separate it by comma
                    StringBuilder sb = new StringBuilder(friends.size() * 16); // rough capacity estimate per friend
                    final int size = friends.size();
                    for (int i = 0; i < size; ++i) {
                        // Comma goes before every id except the first; e.g. ids 12, 34 and 56 give
                        // "12,34,56".
                        if (sb.length() > 0) sb.append(",");
                        sb.append(friends.get(i).id);
                    }

                    // follow them
                    new FollowMultiple(sb.toString()).start();
                    Persistence.setI(KEY_FRIENDS_ADDED_FROM_FACEBOOK, friends.size());
                }
                // Set even when the list is empty, so a new account starts with its real friend
                // count.
                account.user.totalFriends = friends.size();
            } catch (Throwable e) {
            }
        }

        AccountUtils.setAccount(account);

        updateLocalServiceWithAccessToken(token);
    }

    /**
     * For an existing account: sends the token to the backend unless it matches the stored one.
     */
    private void postTokenAndUpdate() throws Exception {
        AccessToken token = this.accessToken;

        String tokenString = token.getToken();
        // If the stored service or token is absent, the comparison throws, the exception is
        // ignored, and the token is sent as if it had changed.
        try {
            // Don't overwrite for nothing
            if (App.the().account().services.facebook.access_token.equals(tokenString)) {
                // Same token already stored: the task is marked LOGGED directly, without calling
                // setService.
                setState(LoginTask.STATE_LOGGED);
                return;
            }

        } catch (Exception e) {
            // ignore
        }

        ObvitroApiV2.postFacebookKeys(token.getUserId(), token.getToken());

        updateLocalServiceWithAccessToken(token);
    }

    /**
     * Reuses the account's FacebookService or creates one when missing or unreadable, marks it
     * active with the new token and user id, and hands it to setService, which saves it on the
     * account and sets the final state.
     */
    private void updateLocalServiceWithAccessToken(AccessToken token) {
        FacebookService service = null;
        try {
            service = App.the().account().services.facebook;
        } catch (Exception e) {
            // ignore
        }
        if (service == null) {
            service = new FacebookService();
            App.the().account().services.facebook = service;
        }

        service.status = SERVICE_STATUS_ACTIVE;
        service.access_token = token.getToken();
        service.id = token.getUserId();

        setService(service);
    }

    @Override int getType() {
        // Also read by the LoginTask constructor through type, so it returns a constant that does
        // not depend on subclass fields.
        return 1;
    }

}
