package com.obvitro.ui.decorator

/**
 * Null becomes an empty string; all-whitespace input gives an empty sequence, e.g. "ab  " gives
 * "ab".
 */
private fun CharSequence?.trimTrailingWhitespace(): CharSequence {
    if (this == null) return ""

    var i = length - 1
    while (i >= 0 && Character.isWhitespace(get(i))) --i

    return subSequence(0, i + 1)
}
