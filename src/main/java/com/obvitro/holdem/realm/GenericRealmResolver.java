/*
 * Extends holder registration for Realm. After the base registration, a holder whose data class
 * implements RealmModel also registers that model's Realm proxy class as a data subclass.
 */
package com.obvitro.holdem.realm;

import com.obvitro.holdem.GenericResolver;

import io.realm.RealmModel;

import java.util.Arrays;

public class GenericRealmResolver extends GenericResolver {

    public GenericRealmResolver(ContextFactory context) {
        super(context);
    }

    @Override
    public GenericResolver registerHolder(Class holder) {

        super.registerHolder(holder);

        // realm specific stuff
        Class cls = RealmModel.class;
        Class<?> dataClass = null;

        dataClass = holderToData(holder);
        if(cls.isAssignableFrom(dataClass)) {
            Class<?> sub;
            try {
                // The proxy name comes from the canonical name with dots turned into underscores,
                // so a.b.Album becomes io.realm.a_b_AlbumRealmProxy. If that class is absent,
                // registration fails with a RuntimeException.
                sub = Class.forName("io.realm." +dataClass.getCanonicalName().replaceAll("\\.", "_") +"RealmProxy");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            registerDataSubClass(dataClass, Arrays.asList(new Class[]{sub}));
        }
        // realm specific stuff

        return this;
    }
}
