package com.obvitro.ui.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.errors.NoSDCardException;
import com.cybetor.obvitro.plus.errors.NoSpaceException;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.activity.BaseActivity;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Utils;
import com.obvitro.util.FontCache;
import com.facebook.FacebookOperationCanceledException;
import com.google.android.material.snackbar.Snackbar;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Turns failed network requests into short on-screen error messages, and logs the user out when
 * the server rejects the current account. As a request queue listener it receives status events
 * and ignores them while its activity is gone, paused or shown as a dialog. For failures it runs
 * the logout check, a debounce and a filter before showing text. The static helpers map exceptions
 * to display text by type and HTTP status, using the request timing recorded by requestAdded to
 * decide when connection trouble is worth reporting. get returns the instance a Context exposes
 * under SERVICE_NAME, or a no-op implementation.
 */
public class AcidSnack implements ObservableRequestQueue.Listener {

    /**
     * This is 300000 ms; a pause between request additions longer than this starts a new timing
     * session in requestAdded.
     */
    private static final long MS_5_MINUTES = 1000 * 60 * 5;

    WeakReference<BaseActivity> _activity;

    public static final String SERVICE_NAME = "AcidSnack";

    public AcidSnack(BaseActivity activity) {
        _activity = new WeakReference<>(activity);
    }

    @Override
    public void onStatusUpdate(final Request request, final int event, final Object payload) {
        if (_activity == null) {
            return;
        }

        BaseActivity activity = _activity.get();

        boolean isDialog = (activity instanceof MainActivity) && ((MainActivity) activity).isDialog();

        if ( activity == null ||
             activity.isPaused() ||
                isDialog ) {
            return;
        }

        // event 1: request failed
        if (event == 1 && payload instanceof Throwable) {
            // The logout check runs before the debounce, so a 401 still logs out even when the
            // snackbar itself is suppressed.
            handleLogoutCase(activity, request, payload);

            // A true result from Debounce.d for this shared key and 12000 ms skips the snackbar.
            if (Debounce.d("MainActivity.AdviceCat.Limit", 12000L)) {
                return;
            }

            // A 403 on a request whose URL ends in the photos segment stays silent; other 403s
            // still reach throwsUp.
            if (payload instanceof AuthFailureError) {
                NetworkResponse networkResponse = ((AuthFailureError) payload).networkResponse;
                if (networkResponse != null && networkResponse.statusCode == 403
                        && request != null && "photos".equals(Utils.lastSegment(request.getUrl()))) {
                    // we should not show Snackbar for photo with private status
                    return;
                }
            }

            throwsUp((Throwable) payload);
        }
    }

    /**
     * Logs out only when every guard passes: an account exists, the failure is an AuthFailureError
     * with status 401, the request is a MjolnirRequest whose URL does not end in facebookPages,
     * and it was built with the current account.
     */
    private void handleLogoutCase(Activity activity, final Request request, final Object payload) {
        // we are NOT logged in, don't logout
        if (!App.the().hasAccount()) {
            return;
        }

        // not interested at the moment
        if (!(payload instanceof AuthFailureError)) {
            return;
        }

        // if this is not from us, what can we do
        if (!(request instanceof MjolnirRequest)) {
            return;
        }

        // don't logout on failed facebookPages
        if ("facebookPages".equals(Utils.lastSegment(request.getUrl()))) {
            return;
        }

        // perform logout
        NetworkResponse networkResponse = ((AuthFailureError) payload).networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 401) { // 401 == not authorized
            // only when the request was made with the current account
            if (AccountUtils.requestWithExistingAccount(((MjolnirRequest) request).getRequestBuilder())) {
                Tools.byeByeMitte(activity);
            }
        }
    }

    public void tearDown() {
        // After this, onStatusUpdate returns at its first check because the reference is null.
        App.queue.unregisterListener(this);
        if (_activity != null) {
            _activity.clear();
            _activity = null;
        }
    }

    public void throwsUp(Throwable e) {
        if (e == null) return;

        Log.w("PhotoApp", "AcidCat Throws.", e);
        String badThing = throwsUpText(e);
        show(badThing);
    }

    public static String throwsUpText(Throwable exception) {
        // Returns null when nothing should be shown: either a FacebookOperationCanceledException,
        // or an Exception that decodeException maps to empty or null.
        String badThing = null;
        if (exception instanceof FacebookOperationCanceledException) {
            // this guy has no message
            // react like he did not happen
        } else if (exception instanceof Exception) {
            badThing = decodeException((Exception) exception, true);
            if (TextUtils.isEmpty(badThing)) {
                // some errors are safely ignored
                badThing = null;
            }
        } else {
            // not an Exception, e.g. an Error
            if (!TextUtils.isEmpty(exception.getMessage())) {
                badThing = exception.getMessage();
            } else {
                // An Error with no message, for example an OutOfMemoryError, yields the generic
                // text followed by a line "(OutOfMemoryError)".
                badThing = App.the().getString(R.string.exception_something)
                        + "\n(" + exception.getClass().getSimpleName() + ")";
            }
        }
        return badThing;
    }

    public static String decodeException(Exception e, boolean includeLogout) {
        String errorMessage = null;
        // statusCode stays -1 when no status is known, and that case returns null, so such errors
        // stay silent.
        int statusCode = -1;

        if (e instanceof VolleyError || e instanceof Mjolnir) {
            if (e instanceof Mjolnir) {
                errorMessage = ((Mjolnir) e).serverMessage;
                statusCode = ((Mjolnir) e).errorCode;
            } else {
                if (((VolleyError) e).networkResponse != null) {
                    statusCode = ((VolleyError) e).networkResponse.statusCode;
                    try {
                        // The raw body is kept as text; errorMessage later tries to read a message
                        // field from it as JSON.
                        errorMessage = new String(((VolleyError) e).networkResponse.data, "UTF-8");
                    } catch (Exception ignored) {
                    }
                } else if (e instanceof NoConnectionError || e instanceof TimeoutError) {
                    // Without a response, only connection and timeout errors get text; other
                    // Volley errors fall through with -1 and return null.
                    return exception_connection((VolleyError) e);
                }
            }

            switch (statusCode) {
                case -1:
                    return null; // ignore errors without status code
                case 400:
                    return errorMessage(errorMessage, R.string.exception_error, statusCode);
                case 401:
                    // includeLogout chooses, for a 401, between the logged-out text and the
                    // login-failure toast text.
                    if (includeLogout) {
                        return errorMessage(errorMessage, R.string.exception_logged_out, statusCode);
                    } else {
                        return App.the().getString(R.string.ConnectServices_toast_login_fail);
                    }
                case 403:
                    return errorMessage(errorMessage, R.string.exception_no_no, statusCode);
                case 404:
                    return errorMessage(errorMessage, R.string.exception_not_found, statusCode);
                case 500: // server error
                case 503: // server unavailable
                    return errorMessage(errorMessage, R.string.exception_something, statusCode);
            }

            // Any other code, for example 409, gets the generic error fallback plus the code.
            return errorMessage(errorMessage, R.string.exception_error, statusCode);
        }

        // not a Mjolnir or Volley exception
        if (e instanceof UnknownHostException) {
            return exception_connection(e);
        }

        if (e instanceof NoSpaceException) {
            return App.the().getString(R.string.exception_no_space);
        }

        if (e instanceof NoSDCardException) {
            return App.the().getString(R.string.exception_no_sdcard);
        }

        // Other exceptions show their own message; one without a message is reported through
        // Log.crash and shows nothing.
        if (!TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        } else {
            com.cybetor.obvitro.plus.utils.Log.crash("decodeException", e);
            return null;
        }
    }

    private static String errorMessage(String errorMessage, int fallback, int statusCode) {
        // Example: the body {"message":"Bad tag"} with status 400 gives "Bad tag" followed by a
        // line "STATUS CODE: 400".
        return errorMessage(errorMessage, fallback) + "\nSTATUS CODE: " + statusCode;
    }

    private static String errorMessage(String errorMessage, int fallback) {
        // A null body, non-JSON text or a missing message field all throw here, and the resource
        // string is used instead.
        try {
            return new JSONObject(errorMessage).getString("message");
        } catch (Exception ex) {
            return App.the().getString(fallback);
        }
    }

    public static String exception_connection(Throwable e) {
        boolean isNoConnection = e instanceof NoConnectionError;
        boolean connected = isNetworkConnected();
        boolean loggedIn = AccountUtils.hasAccount();
        boolean isTimeout = e instanceof TimeoutError;

        // both time out and no-internet are NoConnectionError
        if (isNoConnection) {
            // A NoConnectionError caused by an InterruptedIOException counts as a timeout only
            // when the cause's message contains "timeout" in any case; otherwise the error is
            // dropped.
            Throwable cause = ((NoConnectionError) e).getCause();
            if (cause instanceof InterruptedIOException) {
                String causeMessage = cause.getMessage();
                if (TextUtils.isEmpty(causeMessage) || !causeMessage.toLowerCase(Locale.US).contains("timeout")) {
                    return null; // some weird InterruptedIOException message here
                }
                isTimeout = true;
            }
        }

        // we waited for the server for too long
        boolean attemptedDecent = firstRequestAddTime > 0 && System.currentTimeMillis() - firstRequestAddTime > 1000 * 20;

        // Timeouts are reported at once for logged-out users, but for logged-in users only after
        // those 20 s.
        if (isTimeout && (attemptedDecent || !loggedIn)) {
            return App.the().getString(R.string.exception_connection);
        }
        if (!loggedIn && connected && isNoConnection) {
            return App.the().getString(R.string.exception_connection);
        }

        if (!connected) {
            return App.the().getString(R.string.exception_connection);
        }
        return null;
    }

    static boolean isNetworkConnected() {
        try {
            // Any failure, such as getActiveNetworkInfo returning null when there is no active
            // network, counts as not connected.
            return ((ConnectivityManager) App.the().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
        }
        return false;
    }

    private static long firstRequestAddTime;
    private static long lastRequestAddTime;

    public static void requestAdded() {
        long now = System.currentTimeMillis();

        // Starts a new session on the first call or after a gap over 5 minutes. For example, adds
        // at 0, 4 and 8 minutes share one session start, since each gap is under 5 minutes.
        if (now - lastRequestAddTime > MS_5_MINUTES || firstRequestAddTime == 0) {
            firstRequestAddTime = now;
        }

        lastRequestAddTime = now;
    }

    public void show(String errorText) {
        // The activity is passed as the same weak reference, so nothing is shown if it is
        // collected before the runnable executes.
        new UiRunnable(new ShowSnack(errorText, this._activity)).run();
    }

    public static Interface get(Context context) {
        Interface snack = null;
        // Looks up a service under the custom SERVICE_NAME. A Context that does not provide it
        // yields null, which is replaced by the no-op DummyInterface, so callers never get null.
        if( context != null ) snack = (Interface)context.getSystemService(SERVICE_NAME);
        if( snack == null ) snack = new DummyInterface();
        return snack;
    }

    public static void showDefaultSnack(View anchorView, String errorText) {
        showDefaultSnack(anchorView, errorText, 2);
    }

    public static void showDefaultSnack(View anchorView, Throwable errorThrowable, int maxLines) {
        showDefaultSnack(anchorView, throwsUpText(errorThrowable), maxLines);
    }

    public static void showDefaultSnack(View anchorView, String errorText, int maxLines) {
        if (TextUtils.isEmpty(errorText)) {
            return;
        }

        // A true result from Debounce.d, keyed on the text itself with 333 ms, skips repeats of
        // the same message.
        if (Debounce.d(errorText, 333L)) {
            return;
        }

        Snackbar snack = Snackbar.make(anchorView, errorText, Snackbar.LENGTH_LONG);
        TextView text = ((TextView) snack.getView().findViewById(com.obvitro.holdem.R.id.snackbar_text));
        text.setTypeface(FontCache.Companion.getSailecLight());
        text.setLineSpacing(Tools.sp2px(8), 1);
        text.setTextColor(anchorView.getContext().getResources().getColor(R.color.colorTextPrimary));

        // Only limits above 2 are applied; 2 or less keeps the Snackbar's own line limit.
        if( maxLines > 2 ) {
            text.setMaxLines(maxLines);
        }

        snack.show();
    }

    public static class ShowSnack implements Runnable {

        String text;
        WeakReference<BaseActivity> _activity;

        public ShowSnack(String text, WeakReference<BaseActivity> activity) {
            this.text = text;
            _activity = activity;
        }

        public void run() {
            // A cleared weak reference or a missing coordinator view throws here and is swallowed,
            // so nothing is shown.
            try {
                BaseActivity activity = _activity.get();
                AcidSnack.showDefaultSnack(activity.findViewById(com.obvitro.holdem.R.id.coordinator), text, 4);
            } catch (Exception ex) {
            }
        }
    }

    public interface Interface {

        void showError(Throwable errorThrowable);

    }

    // fallback when no AcidSnack service is available
    public static class DummyInterface implements Interface {

        /**
         * Does nothing, so errors are dropped when no AcidSnack service is found.
         */
        @Override
        public void showError(Throwable errorThrowable) {
        }
    }

}
