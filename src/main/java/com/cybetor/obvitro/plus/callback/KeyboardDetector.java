package com.cybetor.obvitro.plus.callback;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes for a view's window: on each layout, the part of
 * the root view hidden below the visible window frame is taken as the keyboard when it is more
 * than a sixth of the root view's height.
 */
public class KeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShow(int height);
        void onKeyboardHide(int height);
    }

    private View view;
    private KeyboardListener listener;
    private boolean keyboardShown;
    private int keyboardHeight;
    private final Rect visible = new Rect();

    public void attachToView(View view, KeyboardListener listener) {
        // Attaching again first detaches from the previous view, so only one view is watched at a
        // time.
        detachFromView();
        this.view = view;
        this.listener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detachFromView() {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // A dead observer can't be used to remove the listener.
            if (observer.isAlive()) observer.removeOnGlobalLayoutListener(this);
        }
        view = null;
        listener = null;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        if (view == null) return;
        View root = view.getRootView();
        root.getWindowVisibleDisplayFrame(visible);
        int rootHeight = root.getHeight();
        // Nothing measured yet.
        if (rootHeight <= 0) return;
        // E.g. root 1920 px and visible bottom 1100 px give hidden 820 px, which is above 1920 / 6
        // = 320, so it counts as shown.
        int hidden = rootHeight - visible.bottom;
        boolean shown = hidden > rootHeight / 6;

        // Show is reported again whenever the height changes while the keyboard stays open.
        if (shown && (!keyboardShown || hidden != keyboardHeight)) {
            keyboardShown = true;
            keyboardHeight = hidden;
            if (listener != null) listener.onKeyboardShow(hidden);
        } else if (!shown && keyboardShown) {
            keyboardShown = false;
            int last = keyboardHeight;
            keyboardHeight = 0;
            // Hide reports the last height that was shown.
            if (listener != null) listener.onKeyboardHide(last);
        }
    }
}
