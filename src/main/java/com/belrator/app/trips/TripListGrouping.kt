/*
 * Splits trips into upcoming and past relative to a given day, each ordered by departure.
 */
package com.belrator.app.trips

import java.time.LocalDate

object TripListGrouping {

    fun split(trips: List<Trip>, today: LocalDate): TripListGroups {
        // Every trip lands in exactly one group; isPast alone decides which.
        val (past, upcoming) = trips.partition { TripListTimeline.isPast(it, today) }
        return TripListGroups(
            upcoming = upcoming.sortedBy { TripCalendar.rangeOf(it).departure },
            past = past.sortedByDescending { TripCalendar.rangeOf(it).departure },
        )
    }
}
