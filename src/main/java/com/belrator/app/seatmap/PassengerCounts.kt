package com.belrator.app.seatmap

/**
 * Contar gente a bordo.
 */
object PassengerCounts {
    /**
     * Pasajeros a bordo: cada pasajero más cada menor sin asiento que viaja con él.
     */
    fun peopleOnBoard(passengers: Collection<Passenger>): Int =
        passengers.size + passengers.sumOf { it.lapMinors.size }

    /**
     * Menores que viajan SIN asiento propio, dentro de la titular.
     */
    fun lapMinorCount(passengers: Collection<Passenger>): Int = passengers.sumOf { it.lapMinors.size }

    /**
     * Todos los menores a bordo: los que tienen plaza propia (KIND = MINOR) + los que viajan
     * SIN plaza, dentro de la titular (LAP_MINORS).
     */
    fun minorCount(passengers: Collection<Passenger>): Int =
        passengers.count { it.kind == PassengerKind.MINOR } + lapMinorCount(passengers)
}
