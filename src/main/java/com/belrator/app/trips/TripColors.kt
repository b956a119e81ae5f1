package com.belrator.app.trips

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrator.app.ui.theme.Rutacash

/** Tinta principal de la pantalla de viajes, resuelta del tema en composición. */
internal val tripNavy: Color
    @Composable get() = Rutacash.colors.ink

/** Avisos de la pantalla de viajes. */
internal val tripOrange: Color
    @Composable get() = Rutacash.colors.warning

/** El color con que se pinta un viaje en el calendario; NEUTRAL es gris. */
fun CalendarTripColor.colorOf(): Color = when (this) {
    CalendarTripColor.RED -> Color(0xFFD64545)
    CalendarTripColor.BLUE -> Color(0xFF2F6FD1)
    CalendarTripColor.AMBER -> Color(0xFFE0A100)
    CalendarTripColor.GREEN -> Color(0xFF2E9E5B)
    CalendarTripColor.PURPLE -> Color(0xFF8E44AD)
    CalendarTripColor.PINK -> Color(0xFFD9468C)
    CalendarTripColor.BROWN -> Color(0xFF8D5B3A)
    CalendarTripColor.INDIGO -> Color(0xFF3F51B5)
    CalendarTripColor.NEUTRAL -> Color(0xFF9AA3AF)
}
