/*
 * Animates an android.graphics.Matrix by treating its nine entries as separate floats, starting
 * from the identity matrix.
 */
package com.obvitro.filters.ui;

import android.graphics.Matrix;

public class MatrixAnimator extends MultipleValueAnimator<Matrix> {

    private final Matrix temp = new Matrix();

    @Override protected void setupInitialValues(float[] currentValues) {
        currentValues[0] = 1;
        currentValues[4] = 1;
        currentValues[8] = 1;
    }

    @Override protected void extractValues(Matrix value, float[] values) {
        value.getValues(values);
    }

    @Override protected Matrix buildValues(float[] animatedValues) {
        // The same temp instance is returned on every frame, so a listener that keeps a matrix
        // must copy it.
        temp.setValues(animatedValues);
        return temp;
    }

    @Override protected int getSize() {
        return 9;
    }
}
