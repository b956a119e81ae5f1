/*
 * Draws the trip at a list index as a row showing its coach label and free seats, and opens that
 * trip when the row is clicked.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.CoachNames
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripOverview

internal class TripItemContent(
    private val items: List<Trip>,
    private val overviewOf: (Trip) -> TripOverview,
    private val onOpenTrip: (Trip) -> Unit,
    private val names: Map<String, String>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val trip = items[index]
        // overviewOf is called again each time this item runs, so the free seats come from the
        // current overview.
        OtherTripRow(
            trip = trip,
            coach = CoachNames.labelOf(trip, names),
            freeSeats = overviewOf(trip).free,
            onClick = { onOpenTrip(trip) },
        )
    }
}
