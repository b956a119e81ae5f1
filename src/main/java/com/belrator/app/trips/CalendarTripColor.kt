package com.belrator.app.trips

/** Colores con que se distinguen los viajes en el calendario. */
enum class CalendarTripColor {
    /**
     * Reordering these constants changes their ordinals.
     */
    RED,
    BLUE,
    AMBER,
    GREEN,
    PURPLE,
    PINK,
    BROWN,
    INDIGO,
    NEUTRAL,
}
