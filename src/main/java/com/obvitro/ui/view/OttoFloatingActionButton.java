/*
 * A floating action button whose tap asks for storage read and write permissions and, once they
 * are granted, posts an OnTapEvent on the Otto bus. Each constructor installs OnTap, which finds
 * the hosting BaseActivity and the presenter's FAB data, then calls launchCamera. launchCamera
 * works out the reveal origin and transition and packs them into PermissionControl args.
 * SuccessActionable.run reads the same keys back, so every key and value type must match on both
 * sides.
 */
package com.obvitro.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.util.Pair;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.activity.BaseActivity;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.transition.FabCircularReveal;
import com.obvitro.transition.SlideTransition;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.util.PermissionControl;
import com.obvitro.ui.util.SnackbarActionable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Bus;

import java.io.Serializable;

public class OttoFloatingActionButton extends FloatingActionButton {

    /**
     * Set only by turnOff and never cleared in this class, so a turned-off button stays off;
     * isCameraOn reads it to choose the transition.
     */
    private boolean turnedOff;

    public OttoFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public OttoFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OttoFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        setOnClickListener(new OnTap());
    }

    /**
     * Any failure along the chain, such as a missing presenter service, null decorators or a bad
     * cast, returns null instead of throwing, so the tap still proceeds with no extra data.
     */
    public static Object findExtraData(Context context) {
        try {
            return ((Presenter) context.getSystemService(BasePresenter.PRESENTER_SERVICE)).getDecorators().getFABData();
        } catch (Throwable e) {
            return null;
        }
    }

    public void turnOff() {
        turnedOff = true;
    }

    public boolean isOn() {
        return !turnedOff;
    }

    /**
     * The origin comes from a Pair tag if one is set, otherwise from the button's centre in window
     * coordinates, or from the screen centre when there is no button; for example, a 56x56 button
     * at (100, 200) gives (128, 228). The request code is always 66.
     */
    public static void launchCamera(View button, BaseActivity activity, Serializable extraData) {
        Class transitionClass = FabCircularReveal.class;
        // A missing or turned-off camera_fab gets a slide instead of the circular reveal.
        if (!isCameraOn(activity)) {
            transitionClass = SlideTransition.class;
        }
        int x, y;
        if (button != null) {
            // Any non-null tag must be a Pair<Integer, Integer>, or the casts below throw.
            if (button.getTag() == null) {
                int[] xy = new int[2];
                button.getLocationInWindow(xy);
                x = xy[0] + button.getWidth() / 2;
                y = xy[1] + button.getHeight() / 2;
            } else {
                x = ((Pair<Integer, Integer>) button.getTag()).first;
                y = ((Pair<Integer, Integer>) button.getTag()).second;
            }
        } else {
            x = DeviceInfo.get(activity).widthPixels / 2;
            y = DeviceInfo.get(activity).heightPixels / 2;
        }

        launchCamera(x, y, transitionClass, 66, activity, extraData);
    }

    /**
     * The activity must be a DecoratedActivity because of the cast. Denial runs SnackbarActionable
     * with the permission_not_granted string.
     */
    public static void launchCamera(int x, int y, Class transitionClass, int code, BaseActivity activity, Serializable data) {
        PermissionControl.with((DecoratedActivity) activity)
                .require(Manifest.permission.READ_EXTERNAL_STORAGE)
                .require(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .success(SuccessActionable.class).failure(SnackbarActionable.class)
                .arg(SuccessActionable.KEY_EXTRA_DATA, data)
                .arg("SnackbarActionable.KEY_STRING_ID", R.string.permission_not_granted)
                .arg(SuccessActionable.KEY_EXTRA_X, x).arg(SuccessActionable.KEY_EXTRA_Y, y)
                .arg(SuccessActionable.KEY_EXTRA_TRANSITION, transitionClass)
                .arg(SuccessActionable.KEY_REQUEST_CODE, code)
                .check();
    }

    /**
     * Returns false when the activity has no camera_fab view or that view is some other type.
     */
    public static boolean isCameraOn(Activity activity) {
        View view = activity.findViewById(R.id.camera_fab);
        if (view instanceof OttoFloatingActionButton) {
            return ((OttoFloatingActionButton) view).isOn();
        }
        return false;
    }

    public static class OnTap implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The context must resolve to a BaseActivity, and the FAB data must be Serializable or
            // null, or these casts throw.
            BaseActivity activity = (BaseActivity) BaseActivity.findActivity(v.getContext());
            launchCamera(v, activity, (Serializable) findExtraData(v.getContext()));
        }
    }

    public static class SuccessActionable implements PermissionControl.Actionable {

        public static final String KEY_EXTRA_DATA = "SuccessActionable.KEY_EXTRA_DATA";

        public static final String KEY_EXTRA_X = "SuccessActionable.KEY_EXTRA_X";
        public static final String KEY_EXTRA_Y = "SuccessActionable.KEY_EXTRA_Y";
        public static final String KEY_EXTRA_TRANSITION = "SuccessActionable.KEY_EXTRA_TRANSITION";
        public static final String KEY_REQUEST_CODE = "SuccessActionable.KEY_REQUEST_CODE";

        @Override
        public void run(PermissionControl permissionControl) {
            Bus bus = BusService.get(permissionControl.activity);

            Object extraData = permissionControl.state.args.get(KEY_EXTRA_DATA);
            // These values are unboxed from Integer, so a missing x, y or code arg would throw
            // here.
            int x = (Integer) permissionControl.state.args.get(KEY_EXTRA_X);
            int y = (Integer) permissionControl.state.args.get(KEY_EXTRA_Y);
            Class transition = (Class) permissionControl.state.args.get(KEY_EXTRA_TRANSITION);
            int code = (Integer) permissionControl.state.args.get(KEY_REQUEST_CODE);

            // With no bus, nothing is posted, but the permission bookkeeping below still runs.
            if (bus != null) {
                bus.post(new OnTapEvent(extraData, x, y, transition, code));
            }

            // Only when the permissions had to be requested first is App.rollCheck(true) called,
            // after the event is posted.
            if (permissionControl.state.wasPermissionAbsent) {
                App.rollCheck(true);
            }
        }
    }

    /**
     * Plain value carrier for bus subscribers, which read its public fields directly.
     */
    public static class OnTapEvent {

        public Object extraData;
        public int x;
        public int y;
        public Class transitionClass;
        public int requestCode;

        public OnTapEvent(Object extraData, int x, int y, Class transitionClass, int requestCode) {
            this.extraData = extraData;
            this.x = x;
            this.y = y;
            this.transitionClass = transitionClass;
            this.requestCode = requestCode;
        }
    }
}
