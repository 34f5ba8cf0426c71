/*
 * Stores each crate's string values in its own SharedPreferences file, named from the crate's
 * uuid. A write is opened by beginWrite, filled through putBigString and committed by endWrite.
 * Reads are bracketed by beginRead and endRead around getBigString. The open editor and the open
 * preferences are single fields, so only one write and one read can be in progress at a time.
 */
package com.obvitro.mjolnir

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.obvitro.base.App
import com.obvitro.extensions.prefs
import java.io.File

/*
    Saves every crate into its own SharedPreferences file.
 */
class SharedPreferencesTransport : Transport {
    /**
     * Builds the per-crate key, for example a crate with uuid abc maps to crate-abc, which also
     * names the xml file that dispose deletes.
     */
    private val Crate.prefsKey: String get() = "crate-$uuid"
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    private fun Crate.prefs(): SharedPreferences {
        return prefsKey.prefs()
    }

    @SuppressLint("CommitPrefEdits")
    override fun beginWrite(crate: Crate) {
        log("beginning writing to crate ${crate.uuid}")
        editor = crate.prefs().edit()
    }

    override fun endWrite(crate: Crate) {
        log("finishing writing to crate ${crate.uuid}")
        editor?.commit()
        editor = null
    }

    override fun beginRead(crate: Crate) {
        log("beginning reading from crate ${crate.uuid}")
        preferences = crate.prefs()
    }

    override fun endRead(crate: Crate) {
        log("finishing reading from crate ${crate.uuid}")
        preferences = null
    }

    override fun putBigString(crate: Crate, key: String, value: String?) {
        log("putting big string key=$key")
        // Throws if called outside a beginWrite/endWrite pair, and values stay pending until
        // endWrite commits them.
        editor?.putString(key, value) ?: error("editor not initialized")
    }

    override fun getBigString(crate: Crate, key: String): String? {
        log("getting big string key=$key")
        return (preferences ?: error("preferences not initialized")).getString(key, null)
    }

    @SuppressLint("ApplySharedPref")
    override fun dispose(crate: Crate) {
        val prefs = crate.prefs()
        // Clears the entries with a synchronous commit, then removes the backing xml file by its
        // path; only a successful delete is logged.
        prefs.edit().clear().commit()
        val file = File("${App.the().filesDir.parent}/shared_prefs/${crate.prefsKey}.xml")
        if (file.exists() && file.delete()) {
            log("crate ${crate.uuid} disposed successfully")
        }
    }
}
