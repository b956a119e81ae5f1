/*
 * Renders one active trip card in a lazy list. It looks the trip up by index, computes its
 * overview with the supplied function and builds an open callback that writes to caller-owned
 * MutableState holders. Opening a card therefore changes state the caller sees.
 */
package com.belrator.app.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

class TripCardItem(
    private val items: List<Trip>,
    private val currentDate: LocalDate,
    private val tripOverview: (Trip) -> TripOverview,
    private val selectedDateText: MutableState<String?>,
    private val selectedTripId: MutableState<String?>,
    private val editingTripId: MutableState<String?>,
    private val draftTripId: MutableState<String?>,
    private val draftDepartureText: MutableState<String?>,
    private val draftReturnText: MutableState<String?>,
    private val showingTripDetails: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val trip = items[index]
        // Computed on every recomposition of this item, not remembered.
        val overview = tripOverview(trip)
        // Keyed on the state holders and the trip rather than their values, so the lambda outlives
        // value changes and is rebuilt only when a holder or the trip is replaced.
        val onOpen: () -> Unit = remember(
            selectedDateText,
            trip,
            selectedTripId,
            editingTripId,
            draftTripId,
            draftDepartureText,
            draftReturnText,
            showingTripDetails
        ) {
            {
                // Open the trip's details and drop any pending edit state
                selectedDateText.value = null
                selectedTripId.value = trip.id
                editingTripId.value = null
                draftTripId.value = null
                draftDepartureText.value = null
                draftReturnText.value = null
                showingTripDetails.value = true
            }
        }
        TripCard(
            trip,
            currentDate,
            overview,
            onOpen
        )
    }

}
