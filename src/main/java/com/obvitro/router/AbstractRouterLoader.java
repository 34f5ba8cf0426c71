package com.obvitro.router;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Static helpers the router loader and route configs share.
 */
public abstract class AbstractRouterLoader {

    /**
     * Resolves a resource written the way code names it, "R.type.name" (e.g. "R.string.ok" or
     * "R.layout.screen_browser"); any other form is passed to Resources.getIdentifier as is
     * ("type/name").
     *
     * @throws Resources.NotFoundException when there is no such resource
     */
    public static int getResIDByName(Context context, String name) {
        String packageName = context.getPackageName();
        int id;
        // "R.string.ok" splits at the first dot after "R.", into type "string" and name "ok";
        // "R.layout.screen_browser" gives type "layout" and name "screen_browser".
        if (name.startsWith("R.")) {
            String typeAndName = name.substring(2);
            int dot = typeAndName.indexOf('.');
            // "R.ok" has no type to split off, so it fails here instead of being looked up.
            if (dot < 0) throw new Resources.NotFoundException(name);
            id = context.getResources().getIdentifier(typeAndName.substring(dot + 1), typeAndName.substring(0, dot), packageName);
        } else {
            id = context.getResources().getIdentifier(name, null, packageName);
        }
        // getIdentifier answers 0 when nothing matches, so a 0 is never returned to the caller.
        if (id == 0) throw new Resources.NotFoundException(name);
        return id;
    }

    /**
     * Deep copy through Java serialization.
     */
    public static Object copy(Serializable object) {
        // Null copies to null without serializing anything.
        if (object == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the buffered object data, so toByteArray below holds the whole
            // object.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A value that cannot be serialized, such as a non-Serializable field somewhere
            // inside, ends up here as an unchecked exception.
            throw new IllegalStateException("could not copy " + object.getClass().getName(), e);
        }
    }
}
