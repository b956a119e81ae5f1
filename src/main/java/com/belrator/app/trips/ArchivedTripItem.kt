/*
 * Renders one archived trip row in a lazy list. It looks the trip up by index and wraps the
 * restore and consult callbacks as lambdas bound to that trip.
 */
package com.belrator.app.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belrator.app.navigation.DrawerDestination

class ArchivedTripItem(
    private val items: List<Trip>,
    private val canArchiveTrips: Boolean,
    private val onTripRestored: (String) -> Unit,
    private val onArchivedTripConsulted: (String, DrawerDestination) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val trip = items[index]
        // Each lambda is remembered against its source callback and the trip, so recomposing with
        // the same pair reuses the lambda. A new trip or callback builds a fresh one.
        val onRestore: () -> Unit = remember(onTripRestored, trip) {
            TripsScreenRestoreTrip(onTripRestored, trip)
        }
        // The plain consult opens the passengers; the details open the trip's payments.
        val onConsult: () -> Unit = remember(onArchivedTripConsulted, trip) {
            TripsScreenConsultPassengers(onArchivedTripConsulted, trip)
        }
        val onConsultDetails: () -> Unit = remember(onArchivedTripConsulted, trip) {
            TripsScreenConsultPayments(onArchivedTripConsulted, trip)
        }

        ArchivedTripRow(
            trip,
            canArchiveTrips,
            onRestore,
            onConsult,
            onConsultDetails
        )
    }

}
