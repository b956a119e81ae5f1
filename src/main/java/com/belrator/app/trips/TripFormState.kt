package com.belrator.app.trips

/**
 * Explicit state passed between navigation and the ViewModel. Saved state stays
 * primitive; the domain model is reconstructed at the resolution point.
 */
data class TripFormState(
    val editingTripId: String?,
    val draftTripId: String?,
    val draftDeparture: String?,
    val draftReturn: String?
)
