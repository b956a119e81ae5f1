/*
 * Picks which trip the form edits: a stored trip by id, otherwise an unsaved draft.
 */
package com.belrator.app.trips

/** Resolves navigation/ViewModel state into an explicit trip editing session. */
object TripEditingTarget {
    fun resolve(draftTrip: Trip?, editingTripId: String?, trips: List<Trip>): TripEditingSession? =
        when {
            // An id with no matching trip yields null, even if a draft exists.
            editingTripId != null -> trips.firstOrNull { it.id == editingTripId }
                ?.let { TripEditingSession(trip = it, isNew = false) }
            draftTrip != null -> TripEditingSession(trip = draftTrip, isNew = true)
            else -> null
        }
}
