package com.belrator.app.trips

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Represents the effective operation window of a trip.
 *
 * This class only guarantees the range is valid and reports how many itinerary
 * days it covers.
 */
data class TripDateRange(val departure: LocalDate, val returnDate: LocalDate) {
    init {
        require(!returnDate.isBefore(departure)) {
            "La fecha de regreso no puede ser anterior a la salida"
        }
    }

    /**
     * A same-day trip gives 0; calendarDays also counts the departure day, so 0 gives 1.
     */
    val durationDays: Int get() = ChronoUnit.DAYS.between(departure, returnDate).toInt()
    val calendarDays: Int get() = durationDays + 1

    /**
     * Both ends are inclusive.
     */
    fun contains(date: LocalDate): Boolean = !date.isBefore(departure) && !date.isAfter(returnDate)
}
