/*
 * Wraps an EditText in an EditTextBroadcastChannel to follow its text changes.
 */
package com.obvitro.extensions

import android.widget.EditText

fun EditText.getTextChanged()
    = EditTextBroadcastChannel(this)
