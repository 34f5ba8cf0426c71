/*
 * Holds one filter entry: its display name, the filter method index it applies, its intensity and
 * its selected flag. Intensity also maps to a 10-step position scale, and one snapshot value lets
 * an intensity edit be rolled back with saveLastChange and cancelLastChange. Equality is by name
 * only.
 */
package com.obvitro.filters.ui;

import java.io.Serializable;

public class FilterItem implements Serializable {

    /**
     * Number of position steps: positions 0 to 9 correspond to intensities 0.1 to 1.0.
     */
    public static final int NUMBER_OF_MARKERS = 10;
    private String name;
    private float intensity;
    private boolean selected;
    private int methodIndex;

    private float lastValue;

    public FilterItem(String name, float intensity, boolean selected, int methodIndex) {
        this.name = name;
        this.intensity = intensity;
        this.selected = selected;
        this.methodIndex = methodIndex;
        // The snapshot starts at 1 whatever intensity is passed in, so cancelling before any save
        // restores 1.
        lastValue = 1;
    }

    public int getMethodIndex() {
        return methodIndex;
    }

    public void setMethodIndex(int methodIndex) {
        this.methodIndex = methodIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public boolean isSelected() {
        return selected;
    }

    public FilterItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public void saveLastChange() {
        lastValue = intensity;
    }

    public void cancelLastChange() {
        intensity = lastValue;
    }

    /**
     * Truncates toward zero, so intensity 0.5 gives position 4 and 1.0 gives 9.
     */
    public int getPosition() {
        return (int) (intensity * NUMBER_OF_MARKERS - 1);
    }

    /**
     * Inverse of getPosition: position 4 gives 5/10 = 0.5.
     */
    public void setPosition(int position) {
        intensity = (position + 1) / (float) NUMBER_OF_MARKERS;
    }

    /**
     * Items with the same name are equal whatever their index, intensity or selection; onItemTap
     * and the list indexOf lookups in FilterAdapter depend on this.
     */
    @Override
    public boolean equals(Object o) {

        if (!(o instanceof FilterItem)) {
            return false;
        }

        FilterItem other = (FilterItem) o;
        return this.name.equals(other.name);
    }
}
