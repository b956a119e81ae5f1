package com.belrator.app.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ArchivedTripItem(
    private val items: List<Trip>,
    private val canArchiveTrips: Boolean,
    private val onTripRestored: (Trip) -> Unit,
    private val onArchivedTripConsulted: (Trip, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val trip = items[index]
        // Keyed on callback and trip, so each lambda keeps its identity across recompositions
        // until either changes.
        val onRestore: () -> Unit = remember(onTripRestored, trip) {
            { onTripRestored(trip) }
        }
        // false asks for a plain consult; true asks for details.
        val onConsult: () -> Unit = remember(onArchivedTripConsulted, trip) {
            { onArchivedTripConsulted(trip, false) }
        }
        val onConsultDetails: () -> Unit = remember(onArchivedTripConsulted, trip) {
            { onArchivedTripConsulted(trip, true) }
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
