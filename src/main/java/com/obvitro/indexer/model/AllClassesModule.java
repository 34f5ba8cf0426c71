/*
 * Realm library module that includes every Realm model class compiled with it.
 */
package com.obvitro.indexer.model;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class AllClassesModule {
}
