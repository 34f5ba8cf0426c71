/*
 * Reloads an AvatarDrawable's image on the main thread whenever a shared preference changes. It
 * holds the drawable only weakly and does nothing once that drawable has been collected. The
 * reload is wrapped in safe.
 */
package com.obvitro.ui.view

import android.content.SharedPreferences
import com.obvitro.extensions.safe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class AccountCallback(avatarDrawable: AvatarDrawable) : SharedPreferences.OnSharedPreferenceChangeListener {
    val ref : WeakReference<AvatarDrawable> = WeakReference(avatarDrawable)
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ref.get()?.scope?.launch {
            GlobalScope.launch (Dispatchers.Main) {
                safe {
                    ref.get()?.loadSelf()
                }
            }
        }
    }
}
