package com.belrator.app.people

import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerJourney

/**
 * Conteo de viajes por persona (TRAMOS, no asientos): un round trip cuenta 2,
 * solo ida o solo vuelta cuenta 1. Los pasajeros sin persona no cuentan.
 *
 * Función pura sobre los rosters.
 */
object PersonTripCounts {

    /**
     * The when is exhaustive, so a new journey value will not compile until it gets a leg count.
     */
    fun legsOf(journey: PassengerJourney): Int = when (journey) {
        PassengerJourney.ROUND_TRIP -> 2
        PassengerJourney.OUTBOUND_ONLY, PassengerJourney.RETURN_ONLY -> 1
    }

    fun byPerson(passengerRoster: Map<TripSeatAssignmentKey, Passenger>): Map<String, Int> {
        val out = mutableMapOf<String, Int>()
        for (passenger in passengerRoster.values) {
            val id = passenger.personId
            // Legs add up across trips: one round trip plus one outbound-only gives 3.
            if (id.isNotBlank()) out[id] = (out[id] ?: 0) + legsOf(passenger.journey)
        }
        return out
    }
}
