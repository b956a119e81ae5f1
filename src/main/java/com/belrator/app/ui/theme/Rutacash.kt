package com.belrator.app.ui.theme

import androidx.compose.runtime.Composable

/**
 * Acceso global a la paleta vigente (claro u oscuro) desde cualquier
 * composable, sin prop drilling. Uso: Rutacash.colors.
 */
object Rutacash {
    val colors: RutacashColors
        /**
         * Readable only during composition; returns the palette from the nearest provider above.
         */
        @Composable
        get() = LocalRutacashColors.current
}
