/*
 * Turns an array of Traktor events into nested Bundles and back. bundle stores the event count,
 * then one child Bundle per event under an indexed key; each child holds the event name and a
 * sub-Bundle of its parameters. unbundle reads the same keys in index order to rebuild fresh
 * events, and also updates the launch dimension for restored app_launch events.
 * unbundleAndDispatch chains the two and dispatches each restored event on its own.
 */
package com.obvitro.traktor;

import android.os.Bundle;

import com.cybetor.obvitro.plus.utils.Track;

import java.io.Serializable;
import java.util.Map;

/**
 * Packs tracking events into a Bundle and restores them for later dispatch.
 */
public class TraktorBundler
{
    private static final String EVENTS_LENGTH = "events_length";
    private static final String EVENT_ITEM_ID = "event_item_id";
    private static final String EVENT_NAME    = "event_name";
    private static final String EVENT_PARAMS  = "event_params";

    /**
     * Builds the per-event key by appending the index, so index 2 gives "event_item_id2". bundle
     * and unbundle must both count from 0 for the keys to line up.
     */
    private static String EVENT_ITEM_ID(int index)
    {
        return EVENT_ITEM_ID + index;
    }

    public static Bundle bundle(Traktor.Event... events)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(EVENTS_LENGTH, events.length);

        int index = 0;
        // The index advances once per event, so keys run from 0 to events.length - 1, matching the
        // count written above.
        for (Traktor.Event event : events)   bundle.putBundle(EVENT_ITEM_ID(index++), _bundle(event));

        return bundle;
    }

    private static Bundle _bundle(Traktor.Event event)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, event.name);

        Bundle params = new Bundle();
        for (Map.Entry<String, Object> entry : event.getParams().entrySet())
        {
            // Each parameter value is cast to Serializable, so a value of any other type throws
            // ClassCastException and the whole bundle call fails.
            params.putSerializable(entry.getKey(), (Serializable) entry.getValue());
        }
        bundle.putBundle(EVENT_PARAMS, params);

        return bundle;
    }

    public static Traktor.Event[] unbundle(Bundle bundle)
    {
        // A Bundle without the count key yields 0, giving an empty array and no dispatch.
        int length = bundle.getInt(EVENTS_LENGTH, 0);
        Traktor.Event[] events = new Traktor.Event[length];

        for(int i = 0; i < length; i++)     events[i] = _unbundle(bundle.getBundle(EVENT_ITEM_ID(i)));

        return events;
    }

    private static Traktor.Event _unbundle(Bundle bundle)
    {
        String name = bundle.getString(EVENT_NAME);
        // The id is derived from the name's hash, so events with the same name always get the same
        // id. A missing name throws NullPointerException here.
        String id = String.valueOf(Math.abs(name.hashCode()));
        Bundle params = bundle.getBundle(EVENT_PARAMS);
        Traktor.Event event = Traktor.event(id, name);
        for(String key : params.keySet())
        {
            event.param(key, params.get(key));
        }

        // restored launch events update the launch type dimension and the time since the last launch
        if("app_launch".equals(name))
        {
            // A missing launch_type is passed on as null.
            String launchType = params.getString("launch_type", null);
            Track.setLaunchTypeDimension(launchType);
            LastDriver.minsSinceLastLaunch(event);
        }

        return event;
    }

    public static void unbundleAndDispatch(Bundle data)
    {
        try
        {
            final Traktor.Event[] events = unbundle(data);
            for(Traktor.Event event : events)
            {
                // dont let this flop if a single one gave issues
                try
                {
                    event.dispatch();
                }
                catch (Throwable t)
                {
                }
            }
        }
        catch(Throwable t)
        {
            // A failure while unbundling stops the whole batch and is only printed, never
            // rethrown.
            t.printStackTrace();
        }
    }
}
