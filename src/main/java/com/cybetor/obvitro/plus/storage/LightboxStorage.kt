/*
 * Stores Lightbox items through the generic Storage base, keying each by its id, and offers one
 * shared instance that is created lazily and initialized on the application context.
 */
package com.cybetor.obvitro.plus.storage

import android.content.Context

import com.obvitro.base.App
import com.obvitro.sdk.Lightbox
import com.obvitro.storage.Storage

class LightboxStorage(val context: Context) : Storage<Lightbox>(context) {

    companion object {
        val instance by lazy { LightboxStorage(App.the()).apply { init() } }
    }

    override fun id(item: Lightbox?): String {
        return item?.id ?: ""
    }

    override fun classname(): Class<Lightbox> {
        return Lightbox::class.java
    }

}
