/*
 * Supplies a lenient driver for Traktor events. Each of the four validation callbacks (undefined
 * event, illegal value, missing parameter, undefined accepted values) marks the event defective
 * and returns true. onDispatch does nothing, and onRedispatch always returns false.
 */
package com.obvitro.traktor;

import java.util.List;

public class NonStrictDriver implements Traktor.Driver
{

    @Override
    public boolean onEventUndefined(Traktor.Event event)
    {
        event.markDefective();
        return true;
    }

    @Override
    public boolean onIllegalValue(Traktor.Event event, String param, Object value, List<Object> acceptedValues)
    {
        event.markDefective();
        return true;
    }

    @Override
    public boolean onMissingParam(Traktor.Event event, String param)
    {
        event.markDefective();
        return true;
    }

    @Override
    public boolean onAcceptedValuesUndefined(Traktor.Event event, String param)
    {
        event.markDefective();
        return true;
    }

    @Override
    public void onDispatch(Traktor.Event event)
    {

    }

    @Override
    public boolean onRedispatch(Traktor.Event event)
    {
        return false;
    }
}
