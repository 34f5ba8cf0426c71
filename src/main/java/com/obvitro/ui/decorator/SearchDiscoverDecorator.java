package com.obvitro.ui.decorator;

import android.util.TypedValue;

import com.cybetor.obvitro.plus.App;

/**
 * Marks a discover screen that has the search bar on top; ColumnsDecorator then spaces the columns
 * the discover way.
 */
public class SearchDiscoverDecorator extends Deco {

    /**
     * Height of the search bar in pixels: the theme's action bar size, 0 when the theme has none.
     */
    public static int searchbarHeight() {
        TypedValue value = new TypedValue();
        if (!App.the().getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) return 0;
        return TypedValue.complexToDimensionPixelSize(value.data, App.the().getResources().getDisplayMetrics());
    }
}
