package com.belrator.app.layout

import kotlin.ranges.coerceAtLeast

/**
 * Política única de espaciado por viewport.
 *
 * Recorta a cero los insets negativos, suma una separación táctil al borde inferior y fija
 * el alto de la barra superior.
 */
object AppViewportPolicy {
    private const val APP_BAR_HEIGHT_DP = 56f
    private const val BOTTOM_TOUCH_SPACING_DP = 16f

    /**
     * Top, left and right are only clamped to zero. Bottom is clamped, then 16 is added: -3 gives
     * 16, and 24 gives 40.
     */
    fun resolve(
        safeLeftDp: Float,
        safeTopDp: Float,
        safeRightDp: Float,
        safeBottomDp: Float,
    ): AppViewportSpacing = AppViewportSpacing(
        safeLeftDp = safeLeftDp.coerceAtLeast(0f),
        safeTopDp = safeTopDp.coerceAtLeast(0f),
        safeRightDp = safeRightDp.coerceAtLeast(0f),
        contentBottomPaddingDp = safeBottomDp.coerceAtLeast(0f) + BOTTOM_TOUCH_SPACING_DP,
        appBarHeightDp = APP_BAR_HEIGHT_DP,
    )
}
