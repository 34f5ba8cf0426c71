package com.obvitro.transition;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Pair;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;

/**
 * PLEASE READ
 *
 * For Surprise Me & Photopicker
 *
 * This exit animator is customized by using feature of circular reveal, you are not encouraged to use it
 * because you will see a weird glitch when the animation is happening. THE GLITCH IS ON THE ANIMATION
 * NOT THE TRANSITION. Don't use it unless you have a migrated transition to the root view instead
 * it will look weird, in especial if you want to applying it to fragment.
 *
 * The terriable glich me be caused by the fact that circular reveal is alinged to view coordinates and
 * not to the contents inside this view.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CircularRevealPhotoPicker extends TranslucentTransition {


    /**
     * Static, so the orientation recorded on exit is shared by every instance and read later by
     * subclasses in getEndCoordinate.
     */
    static protected boolean isCreatedPortrait = true;

    @Override
    public Animator onEnter(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {

        Bundle bundle = getActivity().getIntent().getExtras();
        // Reveal centre from the launching intent; missing keys default to the top left corner.
        int x = bundle.getInt("Navigate.KEY_X", 0);
        int y = bundle.getInt("Navigate.KEY_Y", 0);

        int width = view.getWidth();
        int height = view.getHeight();
        Animator animator = ViewAnimationUtils.createCircularReveal(
                sceneRoot,
                x,
                y,
                0f,
                Tools.findFinalRadius(new RectF(0f, 0f, width, height), new PointF(x, y)));
        animator.setDuration(AnimDefaults.DURATION_APPEAR);
        animator.setInterpolator(AnimDefaults.INTERPOLATOR_APPEAR);
        // Wrapped in NoPauseAnimator so the reveal is not paused.
        return new NoPauseAnimator(animator);
    }

    @Override
    public Animator onExit(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {

        isCreatedPortrait = DeviceInfo.get(view).isPortrait;
        // Lengthens the whole exit transition to 600 ms before the parent builds its animator.
        transition.setDuration(600);
        return super.onExit(transition, sceneRoot, view, startValues, endValues);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {

        final Bundle bundle = getActivity().getIntent().getExtras();
        final int x = bundle.getInt("Navigate.KEY_X", 0);
        final int y = bundle.getInt("Navigate.KEY_Y", 0);

      // Subclasses may move the centre, for example after a rotation, because the saved
      // coordinates are in the original orientation.
      final Pair<Integer, Integer> newCoordinate = getEndCoordinate(x, y);

        int width = sceneRoot.getWidth();
        int height = sceneRoot.getHeight();
        float radius = Tools.findFinalRadius(new RectF(0f, 0f, width, height),
                new PointF(newCoordinate.first, newCoordinate.second));
        Animator animator = ViewAnimationUtils.createCircularReveal(
                sceneRoot,
                newCoordinate.first,
                newCoordinate.second,
                radius,
                0f);
        animator.setDuration(AnimDefaults.DURATION_APPEAR);
        animator.setInterpolator(AnimDefaults.INTERPOLATOR_DISAPPEAR);
        return new NoPauseAnimator(animator);
    }

    protected Pair<Integer, Integer> getEndCoordinate(int xStart, int yStart) {
        // The default collapses toward the top left corner; subclasses override this.
        return new Pair<>(0, 0);
    }

}
