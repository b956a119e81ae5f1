package com.belrator.app.trips

/**
 * # Marcadores de interno en el cuadrante del calendario.
 *
 * Solo el número interno de cada viaje. Tope 2 nombres + "+N"
 * para que el cuadrante no reviente.
 */
object TripCalendarMarkers {

    /**
     * Five trips give two internal numbers plus "+3"; two or fewer add no suffix.
     */
    fun labelsFor(trips: List<Trip>): List<String> {
        val labels = trips.take(2).map { it.internalNumber }.toMutableList()
        if (trips.size > 2) labels.add("+${trips.size - 2}")
        return labels
    }
}
