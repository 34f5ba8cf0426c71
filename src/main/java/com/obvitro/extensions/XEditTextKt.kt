package com.obvitro.extensions

import android.widget.EditText

/**
 * Each read builds a new channel, so keep one instance per listener.
 */
val EditText.textChanged
    get() = EditTextBroadcastChannel(this)
