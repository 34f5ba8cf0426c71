/*
 * Animates the switch from a profile screen to its edit screen, and back. Both screens are
 * children of a StackDecorator's stacks layout. onTakeView waits until the profile list has rows,
 * then binds view references into a Views holder; the reveal, hide and back-press code all read
 * that holder. editProfileReveal fades the profile controls out and the edit controls in, then
 * sets the stack path to "settings/profile" and locks swipe-to-dismiss. While that path is set,
 * onBackPressed passes back presses to the edit settings decorator. editProfileHide slides the
 * edit bar onto the matching header of the last presenter, fades the background and finishes the
 * activity.
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.AvatarRevealDecorator;
import com.obvitro.activity.SwipeAwayFromTopDecorator;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.r0adkll.slidr.widget.SliderPanel;

import java.util.Arrays;
import java.util.List;

public class EditProfileRevealDecorator extends Deco {

    /**
     * Taken from the activity's presenter service in onTakeView and cleared in onDropView. The
     * posted binder and the API 21 end listener check it for null so they stop once the view is
     * dropped.
     */
    StackDecorator stackDecorator;
    /**
     * Null until the profile list has laid out at least one row. Reveal, hide and back handling
     * dereference it, so they need a bound view.
     */
    Views views;

    @Override
    public void onTakeView(View view, Bundle savedState) {
        // Child 1 of stacksLayout is the profile screen; its list holds the row with the name,
        // nickname and bio fields.
        stackDecorator = (StackDecorator) ((Presenter) getDecorated().activity().getSystemService(Presenter.PRESENTER_SERVICE)).getDecorators().getFirstDecoratorOfType(StackDecorator.class);
        final RecyclerView rv = stackDecorator.stacksLayout.getChildAt(1).findViewById(R.id.recycler);
        // Views.bind reads the list's first row, so binding is deferred. The runnable reposts
        // itself until the list has a child, and it gives up once onDropView has nulled
        // stackDecorator.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if(stackDecorator == null) {
                    return;
                }
                if(rv.getChildCount() > 0) {
                    views = new Views().bind(stackDecorator);
                }
                else {
                    rv.post(this);
                }
            }
        });
    }

    @Override
    public void onDropView(View view) {
        if(views!=null) {
            // Removing the listener before dropping the references releases the toolbar's link to
            // this decorator.
            views.editToolbar.setNavigationOnClickListener(null);
            views = null;
        }
        // Nulling this also ends a rebind loop from onTakeView that is still pending.
        stackDecorator = null;
    }

    public void editProfileReveal() {
        // API 21 and up hides the avatar with a circular clip. Older versions slide the whole
        // profile screen off the bottom instead.
        if(Build.VERSION.SDK_INT >= 21) {
            editProfileReveal_21();
        }
        else {
            editProfileReveal_pre21();
        }
    }

    @TargetApi(21)
    public void editProfileReveal_21() {
        // The edit screen is child 0, drawn under the profile screen, so it must be visible before
        // the profile parts animate away.
        views.editView.setVisibility(View.VISIBLE);

        ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(views.coverImage, View.ALPHA, 0, 1);
        imageAlpha.setDuration(300);
        imageAlpha.setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);

        AnimatorSet set = new AnimatorSet();

        // The builder returned here anchors the set: every animator added with with() starts
        // together with the avatar hide. The end callback hides the profile screen once the clip
        // finishes, and it is guarded because the view may be dropped mid-animation.
        AnimatorSet.Builder builder = AvatarRevealDecorator.circularHideAvatar(set, views.avatarFrame, views.avatarBackdrop, views.bioHeader, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                if(views != null && views.bioView!=null) {
                    views.bioView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        }, 300, AvatarRevealDecorator.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
        builder.with(imageAlpha);

        // Buttons vanish in 100 ms and the text fields in 300 ms. The edit controls fade in after
        // a 100 ms delay, so the two screens overlap briefly.
        fadeOut(builder, Arrays.asList(views.bioCancelButton, views.bioEditButton), 100);
        fadeOut(builder, Arrays.asList(views.bioUserNickname, views.bioUserFullname, views.bioUserBio), 300);
        fadeIn(builder, Arrays.asList(views.editToolbar, views.editAvatarIc, views.editCoverIc, views.editRecyclerView));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                if(stackDecorator == null) {
                    return;
                }
                // onBackPressed compares against this path to route back presses to the edit
                // settings.
                stackDecorator.setCurrentPath("settings/profile");

                // lock slidr
                SliderPanel panel = Tools.findSlidrPanel((ViewGroup) ((BasePresenter) getDecorated()).view());
                if(panel!=null) {
                    // The slide panel's first child is made invisible rather than gone, so it
                    // keeps its layout space.
                    View child = panel.getChildAt(0);
                    child.setVisibility(View.INVISIBLE);
                }

                lockSlidr();
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        set.start();
    }

    /**
     * Locks swipe-to-dismiss on the hosting MainActivity so the edit screen can't be swiped away.
     * If the activity is not a MainActivity or has no such decorator, the exception is swallowed
     * and nothing is locked.
     */
    private void lockSlidr() {
        try {
            MainActivity activity = (MainActivity) getDecorated().activity();
            SwipeAwayFromTopDecorator decorator = (SwipeAwayFromTopDecorator)activity.getDecorators().getFirstDecoratorOfType(SwipeAwayFromTopDecorator.class);
            decorator.slidrInterface.lock();
        }
        catch (Exception ignore) {
            // potential: cast error, or nullpointer
        }
    }

    public void editProfileReveal_pre21() {

        views.editRecyclerView.setAlpha(0.f);
        views.editView.setVisibility(View.VISIBLE);

        // Moves the profile screen from its current Y to the screen height in pixels, so its top
        // edge ends at the bottom of the screen.
        ObjectAnimator bioOut = ObjectAnimator.ofFloat(views.bioView, View.Y, views.bioView.getY(), DeviceInfo.get(getDecorated().view()).heightPixels);
        bioOut.setDuration(300);
        bioOut.setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);

        AnimatorSet set = new AnimatorSet();

        AnimatorSet.Builder builder = set.play(bioOut);

        fadeOut(builder, Arrays.asList(views.bioCancelButton, views.bioEditButton), 100);
        fadeOut(builder, Arrays.asList(views.bioUserNickname, views.bioUserFullname, views.bioUserBio), 300);
        fadeIn(builder, Arrays.asList(views.editToolbar, views.editAvatarIc, views.editCoverIc, views.editRecyclerView));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                stackDecorator.setCurrentPath("settings/profile");
                // In this path the profile screen is hidden only when the whole set ends, since
                // its slide is the set's anchor animator.
                views.bioView.setVisibility(View.GONE);

                // lock slidr
                SliderPanel panel = Tools.findSlidrPanel((ViewGroup) ((BasePresenter) getDecorated()).view());
                if(panel!=null) {
                    View child = panel.getChildAt(0);
                    child.setVisibility(View.INVISIBLE);
                }

                lockSlidr();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        set.start();
    }

    /**
     * Entry point for closing the editor. Any throwable, for example from views still being null,
     * is swallowed and the call does nothing.
     */
    public void editProfileHide() {
        try {
            // hack to close with animation and wait for appbar to fully open
            boolean open = (views.editAppBar.getHeight() - views.editAppBar.getBottom() == 0);
            if(!open) {
                AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                        // An offset of 0 means fully expanded. The listener removes itself first
                        // so the close runs only once.
                        if(i==0) {
                            views.editAppBar.removeOnOffsetChangedListener(this);
                            _editProfileHide();
                        }
                    }
                };
                views.editAppBar.addOnOffsetChangedListener(offsetChangedListener);
                views.editAppBar.setExpanded(true, true);
                // have a hack to minimize the soft keyboard
                views.editAppBar.setFocusableInTouchMode(true);
                views.editAppBar.requestFocus();
                Tools.hideKeyboard(views.editAppBar);
            }
            else {
                _editProfileHide();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Needs the edit app bar fully expanded because it aligns the bar by measured view centres. If
     * the last presenter, its activity, the target header or any centre can't be found, the
     * activity is finished without animating.
     */
    void _editProfileHide() {
        Presenter presenter = Tools.findLastPresenter(getDecorated().view().getContext());
        if(presenter==null) {
            getDecorated().activity().finish();
            return;
        }
        MainActivity activity = (MainActivity) presenter.activity();
        if(activity==null) {
            getDecorated().activity().finish();
            return;
        }

        View childLayout;
        View viewPagerAvatar;
        // On the home screen the target header lives in the pager's current page. Elsewhere it is
        // the activity's own app bar.
        if(activity.isHome()) {
            ViewPager pager = activity.findViewById(R.id.pager);
            ScreenPagerAdapter adapter = (ScreenPagerAdapter) pager.getAdapter();
            View root = adapter.getPrimary().itemView;
            // The header is taken as the parent of the page's backdrop view.
            childLayout = (View)root.findViewById(R.id.backdrop).getParent();
            viewPagerAvatar = root.findViewById(R.id.avatar);
        }
        else {
            childLayout = activity.findViewById(R.id.appbar);
            viewPagerAvatar = activity.findViewById(R.id.avatar);
        }

        if(childLayout==null) {
            getDecorated().activity().finish();
            return;
        }

        PointF editAppbarCenter = null;
        PointF childLayoutCenter = null;
        PointF avatarFrameCenter = null;
        PointF viewPagerAvatarCenter = null;
        try {
            editAppbarCenter = Tools.findViewCenter(views.editAppBar);
            childLayoutCenter = Tools.findViewCenter(childLayout);
            avatarFrameCenter = Tools.findViewCenter(views.avatarFrame);
            viewPagerAvatarCenter = Tools.findViewCenter(viewPagerAvatar);
        }
        catch (Exception e) {
            getDecorated().activity().finish();
            return;
        }

        // Each offset is the bar or header centre minus its avatar centre. Example: bar centre 300
        // and edit avatar centre 350 give -50; header centre 500 and pager avatar centre 520 give
        // -20.
        final float avatarOffset = editAppbarCenter.y - avatarFrameCenter.y;
        final float pagerOffset = childLayoutCenter.y - viewPagerAvatarCenter.y;

        // The edit bar moves down by the centre gap so its centre lands on the header's. Example:
        // header centre 500 and bar centre 300 make it go from 0 to 200.
        ObjectAnimator editAppbarY = ObjectAnimator.ofFloat(views.editAppBar, View.Y, 0, childLayoutCenter.y - editAppbarCenter.y);
        editAppbarY.setDuration(300).setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);

        // The header starts shifted up by the same gap and returns to its own Y, so both move
        // together. With a gap of 200, it goes from Y-200 to Y.
        ObjectAnimator childLayoutY = ObjectAnimator.ofFloat(childLayout, View.Y, -(childLayoutCenter.y - editAppbarCenter.y) + childLayout.getY(), childLayout.getY());
        childLayoutY.setDuration(300).setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);

        // The avatar shifts by the difference of the two offsets, so it sits relative to the bar
        // centre as the pager avatar sits in the header. With -20 and -50 it moves by -30, that is
        // 30 up.
        ObjectAnimator editAvatarY = ObjectAnimator.ofFloat(views.avatarFrame, View.Y, views.avatarFrame.getY(), views.avatarFrame.getY() - (pagerOffset - avatarOffset));
        editAvatarY.setDuration(300).setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);
        editAvatarY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Hiding the bar when the avatar move ends leaves the real header visible
                    // underneath.
                    views.editAppBar.setVisibility(View.GONE);
                }
                catch (Throwable t) {}
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        final View rootLayout = getDecorated().activity().findViewById(android.R.id.content);
        // Fades the content background from the primary colour to 0, which is fully transparent
        // ARGB. ArgbEvaluator blends each channel separately; a plain int interpolation would mix
        // the channels.
        ObjectAnimator background = ObjectAnimator.ofInt(rootLayout,
            "backgroundColor",
            new int[] {App.the().getResources().getColor(R.color.colorPrimary), 0});
        background.setDuration(300);
        background.setEvaluator(new ArgbEvaluator());
        background.setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);

        // Moves the last presenter's view from Y 0 to 1, starting 100 ms after the set begins.
        ObjectAnimator animator = ObjectAnimator.ofFloat(presenter.view(), View.Y, 0, 1);
        animator.setDuration(300).setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);
        animator.setStartDelay(100);

        AnimatorSet set = new AnimatorSet();

        AnimatorSet.Builder builder = set
            .play(editAppbarY)
            .with(editAvatarY)
            .with(childLayoutY)
            .with(background)
            .with(animator);

        // Edit controls fade out over 300 ms while the header's controls fade in. Ids the header
        // lacks resolve to null and are skipped by fadeIn.
        fadeOut(builder, Arrays.asList(views.editCoverIc, views.editAvatarIc, views.editRecyclerView, views.editToolbar, views.editRecyclerView), 300);
        fadeIn(builder, Arrays.asList(
            childLayout.findViewById(R.id.toolbar),
            childLayout.findViewById(R.id.btn_follow),
            childLayout.findViewById(R.id.txt_photos),
            childLayout.findViewById(R.id.txt_following),
            childLayout.findViewById(R.id.txt_followers),
            childLayout.findViewById(R.id.txt_circle_separator),
            childLayout.findViewById(R.id.txt_photos)
        ));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Once every animator has ended, the content view is hidden and the edit
                    // activity is finished.
                    rootLayout.setVisibility(View.GONE);
                    ((BasePresenter)getDecorated()).activity().finish();
                }
                catch (Throwable t) {}
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        set.start();
    }

    /**
     * Adds one alpha 1 to 0 animator per view with the given duration; each starts together with
     * the builder's anchor animator.
     */
    static void fadeOut(AnimatorSet.Builder builder, List<View> views, int duration) {
        for(View v : views) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 1, 0);
            anim.setDuration(duration);
            anim.setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);
            builder.with(anim);
        }
    }

    static void fadeIn(AnimatorSet.Builder builder, List<View> views) {
        for(View v : views) {
            if(v==null) continue;
            // Alpha is set to 0 at once so the view doesn't show at full opacity during the 100 ms
            // start delay.
            v.setAlpha(0.f);
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1);
            anim.setStartDelay(100);
            anim.setDuration(300);
            anim.setInterpolator(AvatarRevealDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR);
            builder.with(anim);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The path is set only after a reveal finishes. While it is set, back is consumed and the
        // edit settings decorator decides how to close.
        if("settings/profile".equals(stackDecorator.getCurrentPath())) {
            EditProfileSettingsDecorator decorator = (EditProfileSettingsDecorator) views.editPresenter.getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
            decorator.tryClose();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Holds the views of both stacked screens, which the animations read and change. Filled once
     * by bind.
     */
    static class Views {
        Presenter editPresenter;

        View avatarFrame;
        View coverImage;
        View editView;
        AppBarLayout editAppBar;
        Toolbar editToolbar;
        RecyclerView editRecyclerView;
        View editAvatarIc;
        View editCoverIc;

        View bioHeader;
        View bioView;
        View bioItemView;
        View avatarBackdrop;
        Toolbar bioToolbar;
        View bioCancelButton;
        View bioEditButton;
        View bioUserFullname;
        View bioUserNickname;
        View bioUserBio;
        RecyclerView bioRecyclerView;

        Views bind(StackDecorator stackDecorator) {
            // Child 1 of stacksLayout is the profile screen and child 0 is the edit screen,
            // matching the order read in onTakeView.
            bioView = stackDecorator.stacksLayout.getChildAt(1);
            avatarBackdrop = bioView.findViewById(R.id.backdrop);
            bioHeader = bioView.findViewById(R.id.appbar);
            bioToolbar = bioView.findViewById(R.id.toolbar);
            // The cancel and edit buttons are taken by position, the first two children of the
            // profile toolbar.
            bioCancelButton = bioToolbar.getChildAt(0);
            bioEditButton = bioToolbar.getChildAt(1);
            bioRecyclerView = bioView.findViewById(R.id.recycler);
            // The first list row must already exist, which is why onTakeView defers binding until
            // the recycler has children.
            bioItemView = bioRecyclerView.getChildAt(0);
            bioUserFullname = bioItemView.findViewById(R.id.user_fullname);
            bioUserNickname = bioItemView.findViewById(R.id.user_nickname);
            bioUserBio = bioItemView.findViewById(R.id.user_bio);

            editView = stackDecorator.stacksLayout.getChildAt(0);
            coverImage = editView.findViewById(R.id.backdrop);
            avatarFrame = editView.findViewById(R.id.avatar_frame);
            editToolbar = editView.findViewById(R.id.toolbar);
            editAvatarIc = editView.findViewById(R.id.avatar_ic);
            editCoverIc = editView.findViewById(R.id.cover_photo_ic);
            editRecyclerView = editView.findViewById(R.id.recycler);
            editAppBar = (AppBarLayout) editView.findViewById(R.id.appbar);

            // The edit screen's presenter is read from its context's presenter service;
            // onBackPressed gets the settings decorator through it.
            editPresenter = (Presenter) editView.getContext().getSystemService(Presenter.PRESENTER_SERVICE);
            return this;
        }
    }
}
