/*
 * Shows a follow/unfollow item in the toolbar menu. It fades the item's icon in as the collapsing
 * app bar nears its collapsed height and fades it out as the bar expands. The icon is rebuilt from
 * the observed data whenever that data changes, and a tap posts an event asking for the opposite
 * of the current follow state. The isShowing/isHiding flags and the cached icon are shared by the
 * offset callback, the animator callbacks and the menu callbacks. The expected order is: enter
 * scope (read arguments), take view (register listeners), take options menu (find the item), and
 * drop view (unregister and clear).
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.util.FontCache;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import mortar.MortarScope;

public abstract class FollowMenuDecorator extends BindableDeco
        implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, AbstractObservableData.ObservableDataListener, Deco.MenuDecorator,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Alpha bounds for Drawable.setAlpha, which takes values from 0 to 255; the duration is in
     * milliseconds.
     */
    private static final int OPAQUE = 255;
    private static final int TRANSPARENT = 0;
    private static final int ANIMATION_DURATION = 600;
    /**
     * Looked up lazily, either in onTakeView or on the first offset callback, whichever runs
     * first.
     */
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ValueAnimator valueAnimator;
    private MenuItem followItem;
    /**
     * The icon currently set on followItem, whose alpha is animated. showIcon, hideIcon and
     * createAnimator cast it to BitmapDrawable, so the follow drawables must resolve to bitmaps.
     */
    private Drawable cacheFollowIcon;


    protected String id;
    protected boolean isGrid;

    /**
     * These flags record which fade was last requested, so repeated offset callbacks in the same
     * region don't restart it. onAnimationEnd clears the flag for the fade that finished.
     */
    boolean isHiding = true;
    boolean isShowing;

    /**
     * Optional: on layouts without R.id.appbar, no offset listener is added and the icon is never
     * faded.
     */
    @BindView(R.id.appbar)
    @Nullable
    AppBarLayout appbar;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        Bundle bundle = getDecorated().getArguments();
        id = bundle.getString(getIdKey());
        isGrid = GridDecorator.isGrid(bundle);
    }

    @Override
    public void onTakeView(View view, Bundle saved) {
        super.onTakeView(view, saved);

        if (appbar != null) {
            appbar.addOnOffsetChangedListener(this);
        }

        if (collapsingToolbarLayout == null && appbar != null) {
            collapsingToolbarLayout = appbar.findViewById(R.id.collapsing);
            collapsingToolbarLayout.setCollapsedTitleTypeface(FontCache.Companion.getSailecBold());
        }

        // Paired with removeListener in onDropView so updates stop once the view is gone.
        getObservableData().addListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        // Inflation failures are swallowed, so the screen still shows without the follow item;
        // onTakeOptionsMenu then relies on the item being present.
        try {
            toolbar.inflateMenu(R.menu.menu_follow);
        } catch (Throwable ex) {
            // inflation failures are ignored
        }
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {
        followItem = menu.findItem(R.id.menu_item_user_follow);
        if (!internalIsAnimating()) {
            followItem.getIcon().setAlpha(OPAQUE);
            isShowing = true;
            isHiding = false;
        } else {
            followItem.getIcon().setAlpha(TRANSPARENT);
        }

        if (getObservableData().getData() != null) {
            onDataUpdate(getObservableData());
        }

    }

    @Override
    public void onDropOptionsMenu(Menu menu) {
        // With the reference cleared, the animator callbacks and onDataUpdate skip their menu
        // work.
        followItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event carries !isFollowing() as the requested new state, together with the current
        // data and the subclass action. Other item ids return false so other handlers may take
        // them.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_user_follow:
                bus.post(new OnTapMenuItem.UserAction(getDecorated().view().getContext(), item, !isFollowing(), getObservableData().getData(), getAction()));
                break;
            default:
                result = false;
        }
        return result;
    }


    @Override
    public void onDropView(View view) {
        // Teardown cancels any running fade before the icon and layout references are cleared. The
        // data listener is removed before super runs.
        if (appbar != null) {
            appbar.removeOnOffsetChangedListener(this);
            appbar = null;
        }
        if (valueAnimator != null) {
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            valueAnimator = null;
        }

        collapsingToolbarLayout = null;
        cacheFollowIcon = null;

        getObservableData().removeListener(this);
        super.onDropView(view);
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (collapsingToolbarLayout == null) {
            collapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsing);
            collapsingToolbarLayout.setCollapsedTitleTypeface(FontCache.Companion.getSailecBold());
        }

        if ((collapsingToolbarLayout.getHeight() + verticalOffset) < ((2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout)))) {
            if (!isShowing) {
                showIcon();
            }

        } else {
            if (!isHiding) {
                hideIcon();
            }
        }

    }

    /**
     * The flags change even when nothing animates. A fade starts only if an icon exists and its
     * alpha isn't already at the target, and any running fade is cancelled first so two animators
     * never write alpha at once.
     */
    private void showIcon() {
        isShowing = true;
        isHiding = false;

        if (cacheFollowIcon != null && ((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha() != OPAQUE) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            valueAnimator = createAnimator(OPAQUE);
            valueAnimator.start();
        }
    }

    private void hideIcon() {
        isHiding = true;
        isShowing = false;
        if (cacheFollowIcon != null && ((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha() != TRANSPARENT) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            valueAnimator = createAnimator(TRANSPARENT);
            valueAnimator.start();
        }
    }

    private ValueAnimator createAnimator(int endValue) {
        // The fade starts from the icon's current alpha, so reversing mid-fade continues from
        // where it is. ofInt is used without a target, so the values reach the icon only through
        // onAnimationUpdate.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(((BitmapDrawable) cacheFollowIcon).getPaint().getAlpha(), endValue);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        valueAnimator.addUpdateListener(this);
        valueAnimator.addListener(this);
        return valueAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (followItem == null) {
            return;
        }
        if (((int) valueAnimator.getAnimatedValue() == TRANSPARENT)) {
            followItem.setVisible(false);
            isHiding = false;
        } else {
            followItem.setVisible(!isBlocked());
            isShowing = false;
        }

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        if(followItem != null) {
            followItem.setVisible(!isBlocked());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            cacheFollowIcon.setAlpha((int) valueAnimator.getAnimatedValue());
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDataUpdate(Object data) {
        if (followItem != null) {
            if (isBlocked()) {
                followItem.setVisible(false);
                return;
            }

            Drawable drawable = App.the().getResources().getDrawable(isFollowing()
                    ? R.drawable.ic_following_checkmark
                    : R.drawable.button_follow_plus
            ).mutate();

            followItem.setIcon(drawable);
            cacheFollowIcon = followItem.getIcon();

            if ((internalIsAnimating() && isHiding)) {
                cacheFollowIcon.setAlpha(TRANSPARENT);
            } else {
                cacheFollowIcon.setAlpha(OPAQUE);
            }
            followItem.setVisible(true);
        }
    }

    private boolean internalIsAnimating() {
        // Grid animations matter only in grid mode; outside it, this is false whatever
        // isAnimating() returns.
        return isGrid && isAnimating();
    }

    // --
    // required override
    // --

    /**
     * Return a bundle key representing a unique id for object that is observed
     * by current decorator
     *
     * @return <code>String</code> with a bundle key
     */
    protected abstract String getIdKey();

    /**
     * Return the observed data
     *
     * @return <code>AbstractObservableData</code>
     */
    protected abstract AbstractObservableData getObservableData();

    /**
     * Determine if the object you are viewing
     * is already followed
     *
     * @return boolean true if followed
     */
    protected abstract boolean isFollowing();

    /**
     * Is the animation in grid mode in progress
     *
     * @return boolean true if it is in progress
     */
    protected abstract boolean isAnimating();

    /**
     * Subclasses may override this to keep the follow item hidden; the default never blocks.
     */
    protected boolean isBlocked() {
        return false;
    }

    /**
     * Passed unchanged into the UserAction event posted on tap.
     */
    protected abstract int getAction();
}
