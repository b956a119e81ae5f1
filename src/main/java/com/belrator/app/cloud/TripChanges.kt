package com.belrator.app.cloud

import com.belrator.app.trips.Trip

/**
 * Detecta qué viajes cambiaron entre dos listados. La igualdad es sobre los
 * campos normalizados, no sobre el objeto crudo.
 */
object TripChanges {

    /**
     * Los viajes del resultado cuyo contenido difiere del anterior (o que no
     * figuraban allí).
     */
    fun between(before: List<Trip>, after: List<Trip>): List<TripWrite> {
        val localById = before.associateBy { it.id }
        // Only trips in after are reported. Trips missing from after produce nothing, and new ids
        // get before = null.
        return after.mapNotNull { trip ->
            val local = localById[trip.id]
            // Differences that normalized() discards are not reported as changes.
            if (local != null && CloudTrips.normalized(local) == CloudTrips.normalized(trip)) {
                null
            } else {
                TripWrite(before = local, after = trip)
            }
        }
    }
}
