package com.cybetor.obvitro.plus.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.utils.Tools;

/**
 * Hides the soft keyboard when the user starts dragging a RecyclerView or ViewPager while a
 * KeyboardDetector reports the keyboard as shown. attach registers the scroll or page listener
 * that matches the view's type and attaches the detector to any non-null view; detach removes both
 * and drops the view. The keyboard show and hide callbacks do nothing, since the state is read
 * from isKeyboardShown when dragging starts.
 */
public class HideKeyboardOnScroll extends RecyclerView.OnScrollListener implements ViewPager.OnPageChangeListener, KeyboardDetector.KeyboardListener {
    private View view;
    /**
     * Created on the first attach with a non-null view and reused on later attach calls.
     */
    private KeyboardDetector keyboardDetector;

    public void attach(View view) {
        this.view = view;

        if (view instanceof RecyclerView) {
            ((RecyclerView)view).addOnScrollListener(this);
        } else if(view instanceof ViewPager) {
            ((ViewPager)view).addOnPageChangeListener(this);
        }

        // A view that is neither a RecyclerView nor a ViewPager still gets the detector but never
        // triggers hiding.
        if (view!=null) {
            // listen to keyboard show
            if (keyboardDetector==null) keyboardDetector = new KeyboardDetector();
            keyboardDetector.attachToView(view, this);
        }
    }

    public void detach() {
        if (view instanceof RecyclerView) {
            ((RecyclerView)view).removeOnScrollListener(this);
        } else if(view instanceof ViewPager) {
            ((ViewPager)view).removeOnPageChangeListener(this);
        }

        if (keyboardDetector!=null) keyboardDetector.detachFromView();
        view = null;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // user started dragging while the keyboard is shown
        if (view!=null && newState == RecyclerView.SCROLL_STATE_DRAGGING && keyboardDetector.isKeyboardShown()) {
            Tools.hideKeyboard(view);
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override public void onPageScrollStateChanged(int state) {
        // user started dragging while the keyboard is shown
        if (view!=null && state == ViewPager.SCROLL_STATE_DRAGGING && keyboardDetector.isKeyboardShown()) {
            Tools.hideKeyboard(view);
        }
    }
    @Override public void onPageSelected(int position) {}

    @Override public void onKeyboardShow(int height) {
    }

    @Override public void onKeyboardHide(int height) {
    }
}
