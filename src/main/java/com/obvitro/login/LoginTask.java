/*
 * Base state machine for service logins. A caller obtains a task from LoginFactory and calls one
 * login() overload; that stores the input, sets RUNNING and calls the subclass's onRequestLogin,
 * and the subclass later settles the result through setService, setErrorMessage or setState. Every
 * state change is logged and posted on LoginFactory's internal bus. FAIL and LOGGED also schedule
 * removal from the factory cache, and FAIL sends a tracking event.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.sdk.Account;
import com.obvitro.traktor.Traktor;
import com.obvitro.utils.Threading;

import java.lang.ref.WeakReference;

/**
 * STATES:
 * <p/>
 * FAIL - fail at logging in
 * NONE - not logged in and no attempt at logging in
 * RUNNING - login up and running
 * PENDING - maybe logged in but didn't finish all the services
 * LOGGED - logged in and all set
 * <p/>
 */
public abstract class LoginTask {

    public static final String SERVICE_STATUS_ACTIVE = "active";
    public static final String SERVICE_STATUS_INACTIVE = "inactive";

    // states
    public static final int STATE_FAIL = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PENDING = 2;
    /**
     * Codes are ordered from failure through progress to success; LoginFactory.getState maps them
     * back to labels.
     */
    public static final int STATE_LOGGED = 3;

    /**
     * Weak so a pending login does not keep the activity or web view alive; subclasses must handle
     * a cleared reference.
     */
    protected WeakReference<Activity> weakActivity;
    protected WeakReference<WebView> weakWebview;
    protected String uname;
    protected String password;

    protected String errorMessage;

    private int state;
    public boolean followObviTro = false;

    protected final int type;

    /**
     * getType() is abstract and runs during base construction, before subclass fields are
     * initialized, so implementations must return a constant.
     */
    LoginTask() {
        state = STATE_NONE;
        type = getType();
    }

    /**
     * Posts a State carrying both the new state and the type, so bus listeners can tell services
     * apart.
     */
    void setState(int state) {
        this.state = state;
        Log.d(this, Tools.serviceName(type) + " changed to " + LoginFactory.getState(state));
        LoginFactory.internalBus.post(new State(state, type));

        if (state == STATE_FAIL || state == STATE_LOGGED) {
            // Posted to the UI thread instead of clearing at once, so the cache entry is removed
            // after the current call stack completes.
            Threading.UI.post(new ClearRunnable(type));
        }

        if (state == STATE_FAIL) {
            String currentPage = Track.currentPageFromContext(null);
            String screen = "signup_error";
            // currentPage may be null, in which case the exception is swallowed and the screen
            // stays signup_error; a page name containing "login" gives login_error.
            try {
                boolean isLoginScreen = currentPage.contains("login");
                if (isLoginScreen) {
                    screen = "login_error";
                }
            } catch (Exception e) {
            }

            String method = null;
            // Chooses the method label from the runtime class name; task classes not listed leave
            // it null.
            switch (getClass().getSimpleName()) {
                case "FacebookLoginTask":
                    method = "facebook";
                    break;
                case "TwitterKitLoginTask":
                    method = "twitter";
                    break;
                case "GoogleLoginTask":
                    method = "gmail";
                    break;
            }

            Traktor.event(null, screen)
                   .param("screen", currentPage)
                   .param("method", method)
                   .param("error_code", getErrorMessage())
                   .dispatch();
        }
    }

    public int getState() {
        return state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    abstract int getType();

    /**
     * Override in tasks that need to receive activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Default result handling: after storing the service, a connected service means LOGGED and
     * anything else FAIL.
     */
    void setService(Object service) {
        App.the().account().putService(type, service);

        if (Account.isServiceConnected(type)) {
            setState(LoginTask.STATE_LOGGED);
        } else {
            setState(LoginTask.STATE_FAIL);
        }
    }

    /**
     * Records the message before setting FAIL, so the failure tracking event in setState can read
     * it.
     */
    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        Log.d(this, Tools.serviceName(type) + " fail: " + errorMessage);
        setState(LoginTask.STATE_FAIL);
    }

    protected abstract void onRequestLogin();

    /**
     * The task re-registers itself in the factory cache and keeps the new activity even when it is
     * already RUNNING; only a second onRequestLogin call is prevented.
     */
    public final void login(Activity a) {
        addSelfToList();
        weakActivity = new WeakReference<>(a);
        if (state == LoginTask.STATE_RUNNING) return;

        setState(LoginTask.STATE_RUNNING);
        onRequestLogin();
    }

    public final void login(String uname, String password) {
        addSelfToList();
        this.uname = uname;
        this.password = password;
        if (state == LoginTask.STATE_RUNNING) return;

        setState(LoginTask.STATE_RUNNING);
        onRequestLogin();
    }

    public final void login(WebView webView) {
        addSelfToList();
        this.weakWebview = new WeakReference<>(webView);
        if (state == LoginTask.STATE_RUNNING) return;

        setState(LoginTask.STATE_RUNNING);
        onRequestLogin();
    }

    private final void addSelfToList() {
        LoginFactory.runningTasks.put(Tools.serviceName(type), this);
    }

    protected void onRequestLogout() {
    }

    /**
     * Subclass logout runs first, then the account's service is deactivated and saved. Setting
     * NONE schedules no cache clear, so clear is called here directly.
     */
    public final void logout() {
        onRequestLogout();
        App.the().account().deactivateService(type);
        App.the().account().save();
        setState(LoginTask.STATE_NONE);
        LoginFactory.clear(type);
    }

    /**
     * Bus event carrying a new state and the service type code of the task that changed.
     */
    public static class State {
        public final int state;
        public final int type;

        public State(int state, int type) {
            this.state = state;
            this.type = type;
        }
    }

    /**
     * Static and holding only the type, so the queued runnable keeps no reference to the task.
     */
    private static class ClearRunnable implements Runnable {
        final int type;

        private ClearRunnable(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            LoginFactory.clear(type);
        }
    }
}
