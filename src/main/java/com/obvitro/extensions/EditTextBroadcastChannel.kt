package com.obvitro.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel

/**
 * Sends the text of the EditText after each change, unless [isPaused]. Subscribers only see the
 * latest text. Closing it stops listening to the EditText.
 */
class EditTextBroadcastChannel private constructor(
        private val editText: EditText,
        private val channel: BroadcastChannel<String>
) : BroadcastChannel<String> by channel {

    /**
     * CONFLATED replaces a value not yet received with the next, so a slow subscriber only gets
     * the latest text.
     */
    constructor(editText: EditText) : this(editText, BroadcastChannel<String>(Channel.CONFLATED))

    /**
     * While true, changes of the text are not sent (e.g. when the text is set by code).
     */
    @Volatile
    var isPaused = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // offer does not suspend the text change. A null Editable is sent as empty text.
            if (!isPaused) channel.offer(s?.toString() ?: "")
        }
    }

    init {
        editText.addTextChangedListener(watcher)
    }

    override fun close(cause: Throwable?): Boolean {
        // The watcher is removed first, so no change is sent into the closed channel.
        editText.removeTextChangedListener(watcher)
        return channel.close(cause)
    }
}
