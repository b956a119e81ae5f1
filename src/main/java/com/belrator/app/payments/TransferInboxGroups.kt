/*
 * Builds inbox groups from transfer items by bucketing them by trip id and filling each bucket
 * with the matching trip's details, then orders the groups by date and then by route.
 */
package com.belrator.app.payments

import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripCalendar
import com.belrator.app.trips.coachLabel
import com.belrator.app.trips.route
import java.time.LocalDate

/** Agrupa transferencias por viaje. */
object TransferInboxGroups {
    /**
     * An item whose trip is not in the list gets a blank internal number, plate and date, and
     * takes its route from the first item's trip label.
     */
    fun of(items: List<TransferInboxItem>, trips: List<Trip>): List<TransferInboxGroup> {
        // When two trips share an id, the later one in the list wins.
        val tripById = trips.associateBy { it.id }
        return items.groupBy { it.tripId }
            .map { (tripId, group) ->
                val trip = tripById[tripId]
                TransferInboxGroup(
                    tripId = tripId,
                    internalNumber = trip?.internalNumber ?: "",
                    plate = trip?.plate ?: "",
                    route = trip?.route ?: group.first().tripLabel,
                    date = trip?.date ?: "",
                    items = group,
                )
            }
            // Unparseable dates sort last.
            .sortedWith(
                compareBy<TransferInboxGroup> { runCatching { TripCalendar.parse(it.date) }.getOrNull() ?: LocalDate.MAX }
                    .thenBy { it.route }
            )
    }

    /**
     * Appends the item count after the trip's coach label, using the same separator as the group
     * labels.
     */
    fun chipLabel(trip: Trip, count: Int): String =
        "${trip.coachLabel} · $count"
}
