package com.cybetor.obvitro.plus.utils.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and shows the system bars of an activity.
 * Levels: 0 low profile (dimmed bars), 1 status bar hidden, 2 lean back (status and navigation
 * bars hidden until the next touch), 3 immersive (hidden until the user swipes from an edge).
 * Flags: 1 lay the content out behind the bars on older devices, 2 sticky immersive (bars come
 * back only for a moment).
 */
public class SystemUiHelper {

    public static final int LEVEL_HIDE_STATUS_BAR = 1;
    public static final int LEVEL_LEAN_BACK = 2;
    public static final int LEVEL_IMMERSIVE = 3;

    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 1;
    public static final int FLAG_IMMERSIVE_STICKY = 2;

    private final Activity activity;
    private final int level;
    private final int flags;

    public SystemUiHelper(Activity activity, int level, int flags) {
        this.activity = activity;
        this.level = level;
        this.flags = flags;
    }

    /**
     * Both hide() and show() set these flags, so the content keeps its layout behind the bars and
     * doesn't jump when the bars toggle. Level 0 sets none of them.
     */
    private int layoutFlags() {
        int vis = 0;
        if (level >= LEVEL_HIDE_STATUS_BAR) {
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (level >= LEVEL_LEAN_BACK) {
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return vis;
    }

    @SuppressWarnings("deprecation")
    public void hide() {
        View decor = activity.getWindow().getDecorView();
        // Low profile is always part of hide(), even at level 0. For example, level 2 with flags 3
        // gives the layout flags plus LOW_PROFILE, FULLSCREEN and HIDE_NAVIGATION, and no
        // immersive flag because the level is below 3.
        int vis = layoutFlags() | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (level >= LEVEL_HIDE_STATUS_BAR) {
            vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (level >= LEVEL_LEAN_BACK) {
            vis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (level >= LEVEL_IMMERSIVE) {
            vis |= (flags & FLAG_IMMERSIVE_STICKY) != 0
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        decor.setSystemUiVisibility(vis);
        // Only exactly level 1 with the older-devices flag uses the window flag, and show() clears
        // it under the same test, so the two calls stay paired.
        if (level == LEVEL_HIDE_STATUS_BAR && (flags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressWarnings("deprecation")
    public void show() {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(layoutFlags());
        if (level == LEVEL_HIDE_STATUS_BAR && (flags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
