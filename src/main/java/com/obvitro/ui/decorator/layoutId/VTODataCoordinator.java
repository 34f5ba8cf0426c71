/*
 * Holds data handed to a decorator until its view has a measured width, then passes it to the
 * subclass hook. onTakeView records the view's current width and registers a global layout
 * listener. onDataProvided always remembers the latest source and data, but forwards them only
 * when the width is positive. onGlobalLayout replays the remembered pair once layout yields a
 * width. Subclasses publish results through updateCoordinatedData, which stores them and notifies
 * the other decorators.
 */
package com.obvitro.ui.decorator.layoutId;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.ui.decorator.Deco;
import com.obvitro.ui.decorator.Decorators;

import java.util.List;

public abstract class VTODataCoordinator extends Deco implements
        ViewTreeObserver.OnGlobalLayoutListener, Deco.DataCoordinatorInstigator {

    private Object lastData;
    private Object lastSource;
    SafeViewTreeObserver safeViewTreeObserver;

    protected int containerWidth = 0;
    List<Object> coordinatedData;

    public Object getLastData() {
        return lastData;
    }

    @Override
    public void onTakeView(View view, Bundle args) {
        // A view that is not yet laid out reports 0 here, so incoming data waits for
        // onGlobalLayout.
        containerWidth = view.getWidth();
        safeViewTreeObserver = new SafeViewTreeObserver(view, this);
        safeViewTreeObserver.register();
    }

    @Override
    public void onDropView(View view) {
        if (safeViewTreeObserver != null) {
            safeViewTreeObserver.unregister();
            safeViewTreeObserver = null;
        }
        // The remembered data survives dropping the view, so a later view replays it after its own
        // layout.
        containerWidth = 0;
        coordinatedData = null;
    }

    @Override
    protected void onExitScope() {
        lastData = null;
        lastSource = null;
        super.onExitScope();
    }

    @Override
    public final void onDataProvided(Object source, Object objectList) {
        lastSource = source;
        lastData = objectList;

        if(containerWidth <= 0) return;
        onDataProvidedAndUiReady(source, objectList);
    }

    protected abstract void onDataProvidedAndUiReady(Object source, Object objectList);

    @Override
    public final void onGlobalLayout() {
        containerWidth = getDecorated().view().getWidth();
        if( containerWidth > 0 ) {
            // Once the view is measured, the stored width becomes the widthPixels from DeviceInfo
            // rather than the view's own width. The listener is removed, so this runs once per
            // registration.
            containerWidth = DeviceInfo.get(getDecorated().view()).widthPixels;
            safeViewTreeObserver.unregister();

            if( lastData != null && lastSource != null )
                onDataProvided(lastSource, lastData);
        }
    }


    protected void updateCoordinatedData(List<Object> newCoordinatedData) {
        getDecorators().onCoordinatedData(this.coordinatedData = newCoordinatedData);
    }


    @Override
    public final Object getCoordinatedData() {
        return coordinatedData;
    }

}
