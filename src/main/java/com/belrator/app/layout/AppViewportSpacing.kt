/*
 * Holds the dp spacing that AppViewportPolicy.resolve computes from clamped safe insets.
 */
package com.belrator.app.layout

data class AppViewportSpacing(
    val safeLeftDp: Float,
    val safeTopDp: Float,
    val safeRightDp: Float,
    val contentBottomPaddingDp: Float,
    val appBarHeightDp: Float,
)
