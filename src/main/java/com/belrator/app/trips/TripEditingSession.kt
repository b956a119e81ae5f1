package com.belrator.app.trips

/**
 * Explicit result of resolving whether the trip form is editing existing data or
 * continuing an unsaved draft.
 */
data class TripEditingSession(
    val trip: Trip,
    val isNew: Boolean
)
