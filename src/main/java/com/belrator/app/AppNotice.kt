package com.belrator.app

import androidx.compose.ui.graphics.Color

/**
 * Aviso pequeño de la app: texto, color y una acción opcional al tocarlo.
 */
internal data class AppNotice(
    val text: String,
    val color: Color,
    val onClick: (() -> Unit)? = null,
    /**
     * Si es true, el aviso se muestra en una sola línea, sin envolver.
     */
    val oneLine: Boolean = false,
)
