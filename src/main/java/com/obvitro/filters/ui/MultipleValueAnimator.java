/*
 * Animates a value of type T by flattening it into getSize floats, with one PropertyValuesHolder
 * per float, and rebuilding T on each frame. animate interpolates from the last shown values to
 * the target, and set jumps to the target at once. Both report through the single
 * MultiAnimatorUpdateListener. Subclasses supply the size, the starting values and the conversions
 * to and from floats.
 */
package com.obvitro.filters.ui;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public abstract class MultipleValueAnimator <T> implements ValueAnimator.AnimatorUpdateListener {

    private final ValueAnimator valueAnimator;
    private final PropertyValuesHolder[] valuesHolders;
    private final float[] currentValues;
    private final float[] tempValues;

    private MultiAnimatorUpdateListener<T> listener;

    /**
     * getSize and setupInitialValues are called from this constructor before a subclass's own
     * field initializers have run, so their overrides must not depend on instance fields.
     */
    public MultipleValueAnimator() {
        currentValues = new float[getSize()];
        setupInitialValues(currentValues);
        tempValues = new float[getSize()];

        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(this);

        valuesHolders = new PropertyValuesHolder[getSize()];
        for (int i = 0; i < getSize(); i++) {
            // The starting value 0 is a placeholder; animate replaces each holder's range before
            // starting.
            valuesHolders[i] = PropertyValuesHolder.ofFloat(getPropertyName(i), 0);
        }

        valueAnimator.setValues(valuesHolders);
    }

    protected String getPropertyName(int index) {
        return "property_" + index;
    }

    public void animate(T target) {
        extractValues(target, tempValues);
        // Cancelling leaves currentValues at the last frame shown, so the new run starts where the
        // old one stopped. For example, a component at 1.4, halfway from 1 to 2, animates from 1.4
        // to a new target of 0.
        valueAnimator.cancel();
        for (int i = 0; i < getSize(); i++) {
            valuesHolders[i].setFloatValues(currentValues[i], tempValues[i]);
        }

        valueAnimator.start();
    }

    protected float[] getTempValues() {
        return tempValues;
    }

    public void set(T target) {
        extractValues(target, tempValues);
        valueAnimator.cancel();
        // currentValues is updated too, so a later animate starts from this value. The listener
        // receives target itself, not a rebuilt value.
        System.arraycopy(tempValues, 0, currentValues, 0, getSize());
        dispatchOnUpdate(target);
    }

    public void setInterpolator(Interpolator interpolator) {
        valueAnimator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        valueAnimator.setDuration(duration);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        for (int i = 0; i < getSize(); i++) {
            float f = (float) valueAnimator.getAnimatedValue(getPropertyName(i));
            currentValues[i] = f;
        }
        dispatchOnUpdate(buildValues(currentValues));
    }

    /**
     *  whether current animation is still running
     */
    public boolean isRunning() {
        return valueAnimator.isRunning();
    }

    private void dispatchOnUpdate(T target) {
        if (listener != null) {
            listener.onAnimationUpdate(valueAnimator, target);
        }
    }

    public void setListener(MultiAnimatorUpdateListener<T> listener) {
        this.listener = listener;
    }

    protected abstract void setupInitialValues(float[] currentValues);

    /**
     *  if for example T is a Matrix, getSize should be 9
     */
    protected abstract int getSize();

    protected abstract void extractValues(T value, float[] values);

    protected abstract T buildValues(float[] animatedValues);

    public interface MultiAnimatorUpdateListener<T> {

        void onAnimationUpdate(ValueAnimator valueAnimator, T value);
    }
}
