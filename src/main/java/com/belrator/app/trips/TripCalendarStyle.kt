package com.belrator.app.trips

import com.belrator.app.fleet.Coach
import com.belrator.app.fleet.CoachRegistry

/**
 * # Colores del calendario de viajes.
 *
 * Los colores de viajes se reservan para coches seleccionables
 * del registro.
 */
object TripCalendarStyle {

    /**
     * NEUTRAL is left out because it is the fallback for unlisted internals.
     */
    private val palette = CalendarTripColor.entries
        .filterNot { it == CalendarTripColor.NEUTRAL }

    /**
     * # Color estable por interno dentro de la vista actual.
     *
     * Interno se normaliza antes de buscarlo. Los internos se
     * ordenan en una lista estable y reciben un color distinto;
     * los internos que no entran en la paleta se muestran en gris.
     */
    fun colorFor(internalNumber: String, coaches: List<Coach>): CalendarTripColor {
        // Normalized so the key matches the normalized list entries.
        val key = CoachRegistry.normalizeInternal(internalNumber)
        // indexOf gives -1 for an unlisted internal, and getOrNull(-1) falls back to NEUTRAL.
        return palette.getOrNull(coloredInternals(coaches).indexOf(key))
            ?: CalendarTripColor.NEUTRAL
    }

    /** # Leyenda de internos coloreados para mostrar bajo el calendario. */
    fun legend(coaches: List<Coach>): List<Pair<String, CalendarTripColor>> =
        coloredInternals(coaches).map { it to colorFor(it, coaches) }

    /**
     * Numeric internals sort by value ("06" before "09" before "10"), ties by text, non-numeric
     * ones last. Colors depend on the whole selectable list, so adding a coach can shift others.
     */
    private fun coloredInternals(coaches: List<Coach>): List<String> =
        CoachRegistry.selectable(coaches)
            .map { CoachRegistry.normalizeInternal(it.internalNumber) }
            .distinct()
            .sortedWith(compareBy({ it.toIntOrNull() ?: Int.MAX_VALUE }, { it }))
            // Solo tantos internos como colores tiene la paleta; el
            // resto queda neutro (ver colorFor) y fuera de la leyenda.
            .take(palette.size)
}
