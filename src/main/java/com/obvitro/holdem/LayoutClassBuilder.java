package com.obvitro.holdem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Builds a holder by inflating its layout (inside the wrapper layout when there is one) and
 * calling the holder's constructor that takes the item View.
 */
public class LayoutClassBuilder extends GenericHolder.Builder<GenericHolder<?>, Object> {

    private final int layout;
    private final int layoutWrapper;
    private final Class<? extends GenericHolder> holderClass;
    private final Class<?> dataClass;
    private final String subType;

    /**
     * @param layout        layout of the holder's content
     * @param layoutWrapper outer row layout the content is added to as first child; 0 for none
     * @param holderClass   the holder made
     * @param dataClass     the data class it shows
     * @param subType       key among the holders of the same data class; null when it has none
     */
    public LayoutClassBuilder(int layout, int layoutWrapper, Class<? extends GenericHolder> holderClass, Class<?> dataClass, String subType) {
        this.layout = layout;
        this.layoutWrapper = layoutWrapper;
        this.holderClass = holderClass;
        this.dataClass = dataClass;
        this.subType = subType;
    }

    public Class<?> getDataClass() {
        return dataClass;
    }

    public String getSubType() {
        return subType;
    }

    @Override
    public GenericHolder<?> create(ViewGroup container, LayoutInflater inflater) {
        View view;
        if (layoutWrapper != 0) {
            // attachToRoot is false because RecyclerView adds the item view itself; the container
            // still supplies layout params. The cast fails if the wrapper root is not a ViewGroup.
            ViewGroup wrapper = (ViewGroup) inflater.inflate(layoutWrapper, container, false);
            // Inflated against the wrapper so the content gets layout params of the wrapper's
            // type, then put in as its first child.
            View content = inflater.inflate(layout, wrapper, false);
            wrapper.addView(content, 0);
            view = wrapper;
        } else {
            view = inflater.inflate(layout, container, false);
        }

        try {
            // The holder needs a constructor taking exactly a View; setAccessible lets private and
            // package-private ones be used.
            Constructor<? extends GenericHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            // Every reflective failure is rethrown unchecked, carrying the holder's class name.
            throw new RuntimeException("Cannot create " + holderClass.getName(), e);
        }
    }
}
