package com.cybetor.obvitro.plus.widgets;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvitro.base.App;
import com.obvitro.ui.util.AcidSnack;

/**
 * Short messages to the user, shown as a toast from any thread. The advisors differ in tone:
 * AcidCat reports what went wrong (long), HappySeverin confirms what went well, Meissner gives
 * information.
 */
public class Advice {

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final int duration;

    private Advice(int duration) {
        this.duration = duration;
    }

    /**
     * The string is resolved on the calling thread; only the toast is moved to the main thread.
     */
    public void says(int stringRes) {
        says(App.the().getString(stringRes));
    }

    public void says(final String message) {
        // A null or empty message shows nothing, which also covers an error that yields no text.
        if (TextUtils.isEmpty(message)) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.the(), message, duration).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else UI.post(show);
    }

    /**
     * Says what the error means to the user; errors that mean nothing to the user say nothing.
     */
    public void throwsUp(Throwable error) {
        if (error == null) return;
        says(AcidSnack.throwsUpText(error));
    }

    /**
     * The user-facing text for an error.
     */
    public static String decodeException(Throwable error, boolean includeLogout) {
        // Only an Exception uses includeLogout; any other Throwable gets the same text as
        // throwsUp().
        if (error instanceof Exception) {
            return AcidSnack.decodeException((Exception) error, includeLogout);
        }
        return AcidSnack.throwsUpText(error);
    }

    /**
     * AcidCat and Meissner both show long toasts; only HappySeverin shows a short one.
     */
    public static Advice AcidCat() {
        return new Advice(Toast.LENGTH_LONG);
    }

    public static Advice HappySeverin() {
        return new Advice(Toast.LENGTH_SHORT);
    }

    public static Advice Meissner() {
        return new Advice(Toast.LENGTH_LONG);
    }
}
