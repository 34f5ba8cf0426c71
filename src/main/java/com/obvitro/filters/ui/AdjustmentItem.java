/*
 * Holds one slider adjustment read from a JSON object: its control type, range, step count, name
 * and resolved icon and string resource ids, plus the live value, a saved lastValue for undo, and
 * a selected flag. setPosition turns a slider step index into a value, and getPosition turns the
 * value back into a step. Both dispatch first on the name saturation and then on controlType, and
 * both share the static scale and clamp helpers. The highlights adjustment keeps its value
 * inverted as one minus the slider value.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Class describing a single image processing slider adjustment
 */
public final class AdjustmentItem implements Serializable {
    private static final long serialVersionUID = -2800020519567815353L;

    public static final String CONTROL_POSITIVE_NEGATIVE = "SliderPositiveNegative";
    public static final String CONTROL_POSITIVE = "SliderPositive";
    public static final String CONTROL_NONE = "None";

    /**
     * Tolerance of 0.0005, used to treat floats as equal when comparing value with defaultValue or
     * with zero.
     */
    public static final float EPSILON = 1E-3f/2f;

    private String controlType; // json data obj parameter
    private float defaultValue; // json data obj parameter
    private float maxValue; // json data obj parameter
    private int stepsNumber; // json data obj parameter
    private float minValue; // json data obj parameter
    private String name; // json data obj parameter
    private int icon_id; // json data obj parameter
    private int str_id; // json data obj parameter

    /**
     * Current adjustment value in the item's own units; for highlights it is stored inverted.
     */
    private float value;
    /**
     * Value saved by saveLastChange and restored by cancelLastChange; it starts equal to value.
     */
    public float lastValue;

    /**
     * marks current selection
     */
    public boolean selected;

    /**
     * Leaves every field at its Java default, so name stays null. equals needs a non-null name,
     * which only the other two constructors set.
     */
    public AdjustmentItem() {
    }

    /**
     * Reads each field with a fallback. Null or absent strings become empty, absent numbers become
     * NaN, and an absent stepsNumber becomes Integer.MIN_VALUE. The icon and str names are looked
     * up as drawable and string resources in the application package; Resources.getIdentifier
     * returns 0 when no resource has that name.
     */
    public AdjustmentItem(JSONObject jdata, Context context) {
        Context appContext = context.getApplicationContext();
        this.controlType = (jdata.isNull("controlType")) ? "" : jdata.optString("controlType", "");
        // value, defaultValue and lastValue all start from the JSON default, so changed() is false
        // on a new item.
        this.value = this.defaultValue = (float)jdata.optDouble("defaultValue", Double.NaN);
        this.lastValue = value;
        this.maxValue = (float)jdata.optDouble("maxValue", Double.NaN);
        this.stepsNumber = jdata.optInt("stepsNumber", Integer.MIN_VALUE);
        this.minValue = (float)jdata.optDouble("minValue", Double.NaN);

        this.name = (jdata.isNull("name")) ? "" : jdata.optString("name", "");

        String icon = (jdata.isNull("icon")) ? "" : jdata.optString("icon", "");
        String str = (jdata.isNull("str")) ? "" : jdata.optString("str", "");

        Resources r = appContext.getResources();
        this.icon_id = r.getIdentifier(icon, "drawable", appContext.getPackageName());
        this.str_id = r.getIdentifier(str, "string", appContext.getPackageName());

        // highlights are handled with an inverted value
        if ("highlights".equals(name)) {
            // Example: a JSON default of 0.25 is stored as 0.75 in value, lastValue and
            // defaultValue, which matches the inversion in setPositionP and getPositionP.
            this.value = this.lastValue = this.defaultValue = 1f - this.defaultValue;
        }
    }

    /**
     * Copies every field except selected, so the copy starts unselected and moves its own value
     * and lastValue independently of the original.
     */
    public AdjustmentItem(AdjustmentItem original) {
        controlType = original.controlType;
        lastValue = original.lastValue;
        value = original.value;
        defaultValue = original.defaultValue;
        maxValue = original.maxValue;
        stepsNumber = original.stepsNumber;
        minValue = original.minValue;
        name = original.name;
        icon_id = original.icon_id;
        str_id = original.str_id;
    }

    /**
     * Returns an empty list for a null or empty array and skips entries that are not JSON objects,
     * so the result can be shorter than the input.
     */
    public static ArrayList<AdjustmentItem> fromJSONArray(JSONArray jdata, Context context) {
        Context appContext = context.getApplicationContext();
        ArrayList<AdjustmentItem> list = new ArrayList<>();
        if (jdata == null || jdata.length() < 1) {
            return list;
        }
        int len = jdata.length();
        for (int i = 0; i < len; ++i) {
            JSONObject jobj = jdata.optJSONObject(i);
            if (jobj != null) {
                list.add(
                    new AdjustmentItem(
                        jobj,
                        appContext
                    )
                );
            } // else entry is skipped
        }
        return list;
    }

    public static AdjustmentItem fromJSON(JSONObject json, Context context) {
        Context appContext = context.getApplicationContext();
        return new AdjustmentItem(
            json,
            appContext
        );
    }

    /**
     * Two items are equal when their names match; values, ranges and selection are ignored. The
     * adapter relies on this to detect a tap on the already selected item.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdjustmentItem)) {
            return false;
        }
        AdjustmentItem adjustmentItem = (AdjustmentItem) o;
        return name.equals(adjustmentItem.name);
    }

    /**
     * True when value is more than EPSILON away from defaultValue; AdjustmentView shows its dot
     * from this.
     */
    public boolean changed(){
        return Math.abs(value - defaultValue) > AdjustmentItem.EPSILON;
    }

    private void reset() {
        value = defaultValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int icon_id() {
        return icon_id;
    }

    public int str_id() {
        return str_id;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
    public void setLastValue(float value) {
        this.lastValue = value;
    }
    public int getStepsNumber() {
        return stepsNumber;
    }

    public String getControlType() {
        return controlType;
    }

    /**
     * @param position 0..*n* slider position
     */
    public void setPosition(int position) {
        // Saturation is matched by name before controlType, so its own mapping wins whatever its
        // control type. An unrecognised controlType leaves value unchanged.
        if ("saturation".equals(name)) {
            setPositionSaturation(position);
        } else if (CONTROL_POSITIVE_NEGATIVE.equals(controlType)) {
            setPositionPN(position);
        } else if (CONTROL_POSITIVE.equals(controlType)) {
            setPositionP(position);
        } else if (CONTROL_NONE.equals(controlType)) {
            setPositionNone(position);
        }
    }

    /**
     * The center step maps to defaultValue, steps below it map to minValue..defaultValue, and
     * steps above it map to defaultValue..maxValue. Example with 11 steps, range -1..1 and default
     * 0: center is 5, position 2 gives scale(2,0,5,-1,0) = -0.6, and position 8 gives
     * scale(8,5,10,0,1) = 0.6.
     */
    private void setPositionPN(int position) {
        int centerIndex = stepsNumber / 2;
        if (centerIndex == position) {
            reset();
            return;
        }
        // clamp might not be necessary but maxValue & minValue come from external json and endless trust is not an option
        float newValue = position < centerIndex?
                scale(position, 0, centerIndex,
                        minValue, defaultValue) :
                scale(position, centerIndex, stepsNumber - 1,
                        defaultValue, maxValue);
        setValue(clamp(newValue, minValue, maxValue));
    }

    /**
     * Maps steps 0..stepsNumber-1 linearly onto minValue..maxValue, using the exact ends for the
     * first and last step. Example with 5 steps and range 0..1: position 1 gives 0.25, which
     * highlights stores as 0.75.
     */
    private void setPositionP(int position) {
        float newValue = position == 0?
                minValue :
                position == (stepsNumber - 1)?
                        maxValue :
                        scale(position, 0, stepsNumber - 1,
                                minValue, maxValue)
                ;
        newValue = clamp(newValue, minValue, maxValue);
        if("highlights".equals(name)) {
            newValue = 1 - newValue;
        }
        setValue(newValue);
    }

    /**
     * Works like the positive/negative mapping, except that step 0 is reserved for value 0, the
     * B&W marker in AdjustmentScaleConfiguration. The lower half therefore spans steps
     * 1..centerIndex, and step 1 already gives minValue.
     */
    private void setPositionSaturation(int position) {
        int centerIndex = stepsNumber / 2;
        if (centerIndex == position) {
            reset();
        } else {
            setValue(position == 0 ?
                    0 :
                    position < centerIndex ?
                            clamp(scale(position, 1, centerIndex,
                                    minValue, defaultValue), minValue, maxValue) :
                            clamp(scale(position, centerIndex, stepsNumber - 1,
                                    defaultValue, maxValue), minValue, maxValue)
            );
        }
    }

    /**
     * Two-state control: the step index itself becomes the value, so 0 is off and any other step
     * is stored as its number.
     */
    private void setPositionNone(int position) {
        setValue(position);
    }

    /**
     * @return 0..*n* slider position
     */
    public int getPosition() {
        // Uses the same dispatch order as setPosition, except that every control type other than
        // None and SliderPositiveNegative, including unknown ones, is read with the positive
        // mapping.
        if ("saturation".equals(name)) {
            return getPositionSaturation();
        }
        if (CONTROL_NONE.equals(controlType)) {
            return getPositionNone();
        }
        return CONTROL_POSITIVE_NEGATIVE.equals(controlType) ? getPositionPN() : getPositionP();
    }

    /**
     * Inverse of setPositionPN. A value within EPSILON of the default returns the center;
     * otherwise the value is mapped back and rounded. Continuing the 11-step example, -0.6 gives
     * scale(-0.6,-1,0,0,5) = 2.
     */
    private int getPositionPN() {
        int centerIndex = stepsNumber / 2;
        float finalValue = clamp(value, minValue, maxValue);
        if (Math.abs(finalValue - defaultValue) < EPSILON) {
            return centerIndex;
        } else {
            return Math.round(finalValue < defaultValue ?
                    scale(finalValue, minValue, defaultValue, 0, centerIndex):
                    scale(finalValue, defaultValue, maxValue, centerIndex, stepsNumber - 1));
        }
    }

    private int getPositionP() {
        float finalValue = value;
        // Undoes the highlights inversion before clamping, so the stored 0.75 from the 5-step
        // example reads back as 0.25 and rounds to step 1.
        if("highlights".equals(name)) {
            finalValue = 1 - finalValue;
        }
        finalValue = clamp(finalValue, minValue, maxValue);
        return Math.round(scale(finalValue, minValue, maxValue,
                0, stepsNumber - 1));
    }

    /**
     * The default check runs first, so the center wins when defaultValue is itself 0. The zero
     * check uses the raw value, not the clamped one, and returns the B&W step.
     */
    private int getPositionSaturation() {
        int centerIndex = stepsNumber / 2;
        float finalValue = clamp(value, minValue, maxValue);
        if (Math.abs(finalValue - defaultValue) < EPSILON) {
            return centerIndex;
        } else if (Math.abs(value - 0) < EPSILON) {
            return 0;
        } else {
            return Math.round(
                    finalValue < defaultValue ?
                            scale(finalValue, minValue, defaultValue, 1, centerIndex) :
                            scale(finalValue, defaultValue, maxValue, centerIndex, stepsNumber - 1)
            );

        }
    }

    /**
     * Any value farther than EPSILON from zero reads as step 1.
     */
    private int getPositionNone() {
        return Math.abs(value - 0) < EPSILON ? 0 : 1;
    }

    /**
     * Store current value so a later change can be cancelled
     */
    public void saveLastChange() {
        lastValue = value;
    }

    /**
     * Restore last saved value
     */
    public void cancelLastChange(){
        value = lastValue;
    }

    /**
     * Returns b above the range and a below it. Comparisons with NaN are false, so a NaN value, or
     * NaN bounds from absent JSON fields, pass the value through unchanged.
     */
    public static float clamp (float value, float a, float b) {
        if (value > b) return b;
        if (value < a) return a;
        return value;
    }

    /**
     * Linear map of value from valuesMin..valuesMax onto boundsMin..boundsMax, without clamping.
     * Equal valuesMin and valuesMax divide by zero and give infinity or NaN.
     */
    public static float scale(float value, float valuesMin, float valuesMax,
                              float boundsMin, float boundsMax) {
        return (boundsMax - boundsMin) * (value - valuesMin) / (valuesMax - valuesMin) + boundsMin;
    }

}
