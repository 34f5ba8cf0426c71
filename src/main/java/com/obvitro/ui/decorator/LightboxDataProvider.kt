/*
 * Loads one lightbox when this decorator enters its Mortar scope. It works on the IO dispatcher of
 * a coroutine scope taken from the sibling decorators. It fetches the lightbox JSON by router id,
 * maps it to a Lightbox and pushes it into LightboxStorage. Any failure goes to the app delegate.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.storage.LightboxStorage
import com.obvitro.base.App
import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.ObjectRequest
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Lightbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import mortar.MortarScope

class LightboxDataProvider : Deco() {
    val lightboxId: String by routerId()

    /**
     * Resolved lazily on first use in onEnterScope, so a CoroutineScope decorator must already be
     * registered by then.
     */
    val decoratorScope by lazy {
         BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)

        decoratorScope.launch(Dispatchers.IO) {
            try {
                // without a declutter the json is fetched suspending, otherwise it is decluttered synchronously
                var json = ObviTro.path("/v2/lightboxes/${lightboxId}")
                    .with(AccountUtils.account())
                    .jsonpath("lightbox")
                    .sync().let { req ->
                        if (req.rb.declutter == null) req.suspendedJson()
                        else req.rb.declutter.jsonObject(req.json())
                    }

                val lightbox = ObjectRequest.fromJSON(Lightbox::class.java, json) as Lightbox

                LightboxStorage.instance.push(lightbox)
            } catch (e: Throwable) {
                // Catching Throwable here also catches coroutine cancellation, so a cancelled load
                // is reported like any other failure.
                App.delegate().onSafeCalled(e)
            }
        }
    }
}
