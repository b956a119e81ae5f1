package com.belrator.app.ui.theme

/**
 * Resuelve si se ve oscuro a partir de la preferencia de apariencia elegida
 * y del tema del sistema. NO redefine colores, solo elige cuál aplicar.
 */
object Appearance {
    val default: AppearanceMode = AppearanceMode.AUTOMATIC

    fun isDark(mode: AppearanceMode, systemIsDark: Boolean): Boolean =
        when (mode) {
            // Only AUTOMATIC depends on systemIsDark; LIGHT and DARK ignore the phone.
            AppearanceMode.AUTOMATIC -> systemIsDark
            AppearanceMode.LIGHT -> false
            AppearanceMode.DARK -> true
        }
}
