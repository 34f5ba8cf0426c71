/*
 * Fade transition whose appearing animation runs between alphas read from XML attributes instead
 * of the usual transparent-to-opaque range. It calls the parent's private animation factory by
 * reflection and falls back to the standard appearing fade whenever that call fails.
 */
package com.cybetor.obvitro.plus.navi;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.transition.Fade;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.plus.R;

import java.lang.reflect.Method;

/**
 * Fade transition with configurable start and end alpha.
 */
@TargetApi(21)
public class ControlledFade extends Fade {

    private float endAlpha;
    private float startAlpha;

    public ControlledFade(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ControlledFade);
        // When the attributes are absent, alphas default to 0 and 1 and the duration to 200 ms.
        startAlpha = array.getFloat(R.styleable.ControlledFade_startAlpha, 0f);
        endAlpha = array.getFloat(R.styleable.ControlledFade_endAlpha, 1f);
        setDuration(array.getInt(R.styleable.ControlledFade_android_duration, 200));
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {

        try {
            // Uses the superclass of the runtime class, so the lookup reaches Fade only while this
            // class is not itself subclassed; any lookup or invocation failure takes the catch
            // path.
            Class superClass = getClass().getSuperclass();
            Method method = superClass.getDeclaredMethod("createAnimation", View.class, float.class, float.class);
            method.setAccessible(true);
            return (Animator) method.invoke(this, view, startAlpha, endAlpha);
        } catch (Exception ignored) {
            // Uses the parent's normal appear animation, which ignores the configured alphas.
            return super.onAppear(sceneRoot, view, startValues, endValues);
        }
    }
}
