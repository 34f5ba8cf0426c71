/*
 * Opens the upload Realm database from one lazily built configuration and can copy it to external
 * storage. get returns a new instance that the caller must close. databaseDump opens one, writes a
 * copy and closes it in its finally block.
 */
package com.obvitro.upload

import android.os.Environment
import android.util.Log

import com.cybetor.obvitro.plus.App

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmError

import java.io.File
import java.util.Locale

object UploadRealm {
    private const val SCHEMA_VERSION = 9L
    /**
     * Built on first access, so Realm.init runs with the application object before any instance
     * opens; a schema version bump wipes the stored data.
     */
    private val CONFIG: RealmConfiguration by lazy {
        Realm.init(App.the())

        RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .name("obvitro_upload.realm")
                .modules(UploadModule())
                .deleteRealmIfMigrationNeeded() // allow deleting database if we bump
                .build()
    }

    fun get(): Realm? {
        try {
            return Realm.getInstance(CONFIG)
        } catch (anything: RealmError) {
            val message = anything.message?.toLowerCase(Locale.US)
            // Lowercasing with a fixed locale keeps the substring checks independent of the device
            // language.
            if (message?.contains("permission denied") == true ||
                    message?.contains("out of memory size") == true) {
                // Deleting the file and opening it again recreates an empty database, but the
                // error below is still thrown to the caller.
                Realm.deleteRealm(CONFIG)
                Realm.getInstance(CONFIG)
            }

            throw anything
        }
    }

    fun databaseDump(name: String) {
        val realm = get()

        try {
            // The name carries the schema version and the given label, for example
            // upload-v9-crash.realm; an existing copy is deleted first.
            val file = File(Environment.getExternalStorageDirectory().path, "upload-v$SCHEMA_VERSION-$name.realm")

            if (file.exists()) {
                file.delete()
            }
            realm!!.writeCopyTo(file)
        } catch (anything: Throwable) {
            Log.d("upload_realm", "failed copying database to external directory", anything)
        } finally {
            realm?.close()
        }
    }
}
