/*
 * Click handler that opens one trip's details by writing into screen state held in MutableState
 * objects the caller passes in. It selects the trip and its date, clears any edit or draft in
 * progress, then sets the details flag.
 */
package com.belrator.app.trips

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class TripsScreenOpenTripDetails(
    private val trip: Trip,
    private val selectedDateTextState: MutableState<String?>,
    private val selectedTripIdState: MutableState<String?>,
    private val editingTripIdState: MutableState<String?>,
    private val draftTripIdState: MutableState<String?>,
    private val draftDepartureTextState: MutableState<String?>,
    private val draftReturnTextState: MutableState<String?>,
    private val showingTripDetailsState: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * These delegates read and write straight through to the passed states, so each assignment in
     * invoke changes the caller's state.
     */
    private var selectedDateText by selectedDateTextState
    private var selectedTripId by selectedTripIdState
    private var editingTripId by editingTripIdState
    private var draftTripId by draftTripIdState
    private var draftDepartureText by draftDepartureTextState
    private var draftReturnText by draftReturnTextState
    private var showingTripDetails by showingTripDetailsState

    override fun invoke() {
        selectedDateText = trip.date
        selectedTripId = trip.id
        // The edit id and all three draft fields are cleared, so the details never open with an
        // earlier edit or draft still set.
        editingTripId = null
        draftTripId = null
        draftDepartureText = null
        draftReturnText = null
        showingTripDetails = true
    }
}
