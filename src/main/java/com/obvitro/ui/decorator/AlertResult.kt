/*
 * Outcomes a shown alert dialog reports: a button pressed, dismissed, or cancelled.
 */
package com.obvitro.ui.decorator

enum class AlertResult {
    Positive, Negative, Neutral, Dismissed, Cancelled
}
