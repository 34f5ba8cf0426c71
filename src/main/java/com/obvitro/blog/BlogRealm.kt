package com.obvitro.blog

import com.obvitro.base.App

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The Realm that caches blog posts ([com.obvitro.blog.model.BPost]); callers close each instance
 * they get. It is only a cache, so a schema change deletes it instead of migrating.
 */
object BlogRealm {
    /**
     * Raising this drops the cached posts on the next open, because the configuration deletes the
     * old Realm rather than migrating it.
     */
    private const val SCHEMA_VERSION = 1L

    /**
     * Lazy, so Realm.init runs once, on first use.
     */
    private val CONFIG: RealmConfiguration by lazy {
        // Realm needs the app context before any configuration is built.
        Realm.init(App.the())

        RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .name("obvitro_blog.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
    }

    fun get(): Realm? = Realm.getInstance(CONFIG)
}
