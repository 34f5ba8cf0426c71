/*
 * Converts the transformation list of an OpenEdit into display rows holding an icon, a name, a
 * numeric value and a text value. Filter transformations are resolved against FilterAdapter's
 * default sections, and adjustment transformations against AdjustmentsAdapter's defaults. toList
 * dispatches on each transformation's type; one that fails or has an unknown type is logged and
 * skipped, and the rest of the list is still built. hasOpenEdit and hasFilters decide whether a
 * photo carries edits worth listing.
 */
package com.obvitro.filters.ui;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.filters.RS_EEFilter;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the OpenEdit transformations in to something we can read.
 *
 * Main usage consists of: {@link #toList(OpenEdit)} and {@link #hasOpenEdit(Photo)}
 */
public class OpenEditUtils {

    /**
     * One display row. position is set only for filters (0 to 9), value is the text shown, and
     * valueF is the numeric strength.
     */
    public static class Item {
        public int resIcon;
        public String name;
        public int position;
        public String value;
        public float valueF;
    }

    public static List<Item> toList(OpenEdit openEdit) {
        List<Item> list = new ArrayList<Item>();
        // Null input gives an empty list, never null.
        if (openEdit == null || openEdit.transformations == null) return list;

        // The defaults are built once per call and shared by every transformation; setValue
        // changes these shared items, so each row copies what it needs as soon as it is built.
        List<AdjustmentItem> adjustmentItems = AdjustmentsAdapter.defaults(App.the());
        AdjustmentScaleConfiguration adjustmentScaleConfig = new AdjustmentScaleConfiguration(App.the());

        for (Transformation t : openEdit.transformations) {
            if (t == null) {
                continue;
            }
            try {
                Item item = null;
                if ("filter".equals(t.type)) {
                    item = itemFromFilterTransformation(t);
                } else if ("adjustment".equals(t.type)) {
                    item = itemFromAdjustmentTransformation(t, adjustmentItems, adjustmentScaleConfig);
                }
                // A null row, either from an unknown type or from a null return, is thrown so it
                // goes through the same logging path as other failures.
                if (item == null) throw new IllegalStateException("unsupported item type");
                list.add(item);
            } catch (Exception e) {
                Log.w(OpenEditUtils.class, "failed to process: " + t.type + "/" + t.name);
            }
        }
        return list;
    }

    public static Item itemFromFilterTransformation(Transformation t) {
        String methodName = t.name;
        String title;
        // The filter is found in the flattened list, its section is looked up from that overall
        // index, and its position is counted within that section only.
        ListSections<FilterAdapter.SectionKey, FilterItem> filters = FilterAdapter.defaults();
        FilterItem filter = findFilterItemByMethodName(methodName, filters);
        int keyIndex = filters.indexOf(filter);
        FilterAdapter.SectionKey sectionKey = filters.getKeyAt(keyIndex);
        List<FilterItem> filterItems = filters.getRangeByKey(sectionKey);
        int position = filterItems.indexOf(filter);
        // displayed index starts at 1
        title = sectionKey.titleHorizontal() + " " + (position + 1);
        if (TextUtils.isEmpty(title)) return null;

        Item item = new Item();
        item.resIcon = R.drawable.ck_xml_nav_filters;
        item.name = title;
        // The first parameter is held to 0.1..1. For example, 1.4 becomes 1 and 0.05 becomes 0.1.
        item.valueF = clamp(t.params.get(0).floatValue(), 0.1f, 1f);
        // The clamped strength goes to AdjustmentItem.scale with the ranges 0.1–1 and 0–9, and the
        // result is rounded to a step index.
        item.position = Math.round(AdjustmentItem.scale(item.valueF, 0.1f, 1f, 0, 9));
        // The shown value is one-based with a plus sign; position 4 displays "+5".
        item.value = "+" + (item.position + 1);
        return item;
    }

    public static Item itemFromAdjustmentTransformation(Transformation t, List<AdjustmentItem> adjustmentItems, AdjustmentScaleConfiguration adjustmentScaleConfig) {
        // Adjustments are matched by name. With no match this is null, and the next call throws,
        // which toList catches and logs.
        AdjustmentItem adjustment = findAdjustmentItemByTransformation(t, adjustmentItems);

        Item item = new Item();
        // The value must be set on the shared item before getPosition is read below.
        adjustment.setValue(t.params.get(0).floatValue());

        item.resIcon = adjustment.icon_id();
        item.name = App.the().getString(adjustment.str_id());
        // The scale configuration has to be pointed at this adjustment before getTextAt can give
        // its label.
        adjustmentScaleConfig.setItem(adjustment);
        item.value = adjustmentScaleConfig.getTextAt(adjustment.getPosition());
        item.valueF = adjustment.getValue();

        // never leave the value null
        if (TextUtils.isEmpty(item.value)) {
            item.value = "";
        }
        return item;
    }

    public static AdjustmentItem findAdjustmentItemByTransformation(Transformation t, List<AdjustmentItem> items) {
        for (AdjustmentItem item : items) {
            if (t.name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    public static FilterItem findFilterItemByMethodName(String methodName, ListSections<FilterAdapter.SectionKey, FilterItem> filters) {
        // map alternative filter names to the current method names
        methodName = methodName.replaceAll("earlgray", "earlgrey").replaceAll("leonie", "film");
        for (FilterItem fi : filters.allValues()) {
            // Each filter's method index is turned back into a name and compared exactly; the
            // first match wins.
            String name = RS_EEFilter.nameFromMethodIndex(fi.getMethodIndex());
            if (methodName.equals(name)) return fi;
        }
        return null;
    }

    public static float clamp(float x, float min, float max) {
        return Math.min(Math.max(x, min), max);
    }

    /**
     * Requires a signed-in account and a non-null photo; any exception along the way counts as no
     * edit.
     */
    public static boolean hasOpenEdit(Photo photo) {
        try {
            return App.the().hasAccount()
                    && photo != null
                    && hasFilters(photo.openEdit);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasFilters(OpenEdit edit) {
        // Null, empty, or a single transformation named "original" all count as having no filters.
        return edit != null && edit.transformations != null && edit.transformations.size() != 0
                && !(edit.transformations.size() == 1 && "original".equals(edit.transformations.get(0).name));
    }

    public static boolean hasFormatTransformations(OpenEdit edit) {
        // True when any of the three format flags (crop, perspective, rotation) is set.
        return edit.cropped || edit.perspective || edit.rotated;
    }

}
