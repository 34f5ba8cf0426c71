/*
 * Appends blog sections to a list, inserting a spacer whose height depends on the kinds of the
 * section above and the one being added.
 */
package com.obvitro.blog

import com.obvitro.extensions.getDp
import com.obvitro.sdk.Space
import com.obvitro.ui.util.ArrayListWithData

/**
 * Each key is the top section's letter, then the bottom one's; values are dp, so text followed by
 * a quote ("TQ") gets 40.
 */
private val SPACING_TABLE = mapOf(
        // LETTERS ARE MARKDOWN BLOCK TYPES: TEXT, QUOTE, IMAGE, PHOTO, CREDIT
        "TT" to 32, "TQ" to 40, "TI" to 40, "TP" to 40, "TC" to 16,
        "QT" to 48, "QQ" to 48, "QI" to 48, "QP" to 48, "QC" to 24,
        "IT" to 32, "IQ" to 32, "II" to 16, "IP" to 16, "IC" to 16,
        "PT" to 32, "PQ" to 32, "PI" to 16, "PP" to 16, "PC" to 16,
        "CT" to 32, "CQ" to 32, "CI" to 40, "CP" to 40, "CC" to 16)

fun Any?.asSectionType(): String? = when (this) {
    is SectionText ->  if (isQuote) "Q" else "T"
    is SectionImage -> "I"
    is SectionPhoto -> "P"
    is SectionCredit -> "C"
    else -> null
}

fun ArrayListWithData<Any, SectionHeader>.addWithSpacing(second: Any) {
    val pos = size

    val topType = lastOrNull().asSectionType()
    val bottomType = second.asSectionType()

    // A null type turns into the text "null" when joined, so the key misses the table and no
    // spacer is added before the first item or next to other kinds of item.
    val spacing = SPACING_TABLE[topType + bottomType] ?: 0

    if (spacing > 0) {
        // pos is the size before this insert, so spacer ids differ between positions.
        add(Space(spacing.getDp(), id = "space_from_table:pos:$pos"))
    }

    add(second)
}
