/*
 * Finds the enclosing block's holder by asking the holder's context for a service under the
 * PARENT_HOLDER key.
 */
package com.obvitro.sdk

import android.annotation.SuppressLint

import com.obvitro.holdem.GenericHolder

@SuppressLint("WrongConstant")
fun GenericHolder<*>.parentHolder() = getContext().getSystemService(BlockWrapper.PARENT_HOLDER) as GenericHolder<BlockWrapper>?
