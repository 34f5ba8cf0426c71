/*
 * Applies an edit to the holder's current param and hands the result to the console decorator
 * found among the context's system services; any failure is reported instead of thrown.
 */
@file:JvmName("DevParamResolverKt")

package com.obvitro.holders

import com.obvitro.base.App
import com.obvitro.holdem.GenericHolder
import com.obvitro.sdk.DevParam
import com.obvitro.ui.decorator.DevConsoleDecorator

fun GenericHolder<DevParamRef>.update(block: (DevParam) -> DevParam) {
    try {
        val devConsoleDecorator = context.getSystemService(DevConsoleDecorator.SERVICE_NAME) as DevConsoleDecorator
        // The block runs inside the try, so parse errors thrown by callers' lambdas land in the
        // catch below.
        devConsoleDecorator.update(block(data.param))
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
    }
}
