/*
 * Converts trip date strings in strict day/month/year form to LocalDate and back, builds each
 * trip's date range from its start date and duration, and filters trips whose range includes a
 * given day.
 */
package com.belrator.app.trips

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

object TripCalendar {
    private val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)

    fun parse(date: String): LocalDate = LocalDate.parse(date, formatter)
    fun format(date: LocalDate): String = date.format(formatter)

    fun rangeOf(trip: Trip): TripDateRange {
        val start = parse(trip.date)
        // The end is the start plus durationDays, so 15/08/2026 with 1 day ends on 16/08/2026.
        return TripDateRange(start, start.plusDays(trip.durationDays.toLong()))
    }

    fun tripsOn(date: LocalDate, trips: List<Trip>): List<Trip> =
        trips.filter { rangeOf(it).contains(date) }
}
