package com.belrator.app.trips

import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PassengerJourney

/**
 * Pasar a solo ida no se permite mientras el viaje use su regreso: pasajeros o reservas de ida y
 * vuelta, o asientos del tramo de vuelta.
 */
object TripOneWayLock {
    /** Mensaje del bloqueo. */
    const val LOCKED_MESSAGE =
        "No se puede pasar a solo ida: el viaje ya tiene ventas o reservas de ida y vuelta o de vuelta."

    /**
     * Entries of other trips are ignored. In either roster, a return-leg seat or any journey other
     * than outbound-only counts as using the return.
     */
    fun usesReturn(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
    ): Boolean = (passengerRoster.entries + reservationRoster.entries).any { (key, passenger) ->
        key.tripId == tripId && (
            key.seatKey.leg == JourneyLeg.RETURN ||
                passenger.journey != PassengerJourney.OUTBOUND_ONLY
            )
    }

    /**
     * Si el viaje usa su regreso, el cambio de ida y vuelta a solo ida no se aplica: el viaje
     * actualizado queda de ida y vuelta.
     */
    fun keepReturnIfUsed(previous: Trip, updated: Trip, usesReturn: Boolean): Trip =
        if (usesReturn && updated.oneWay && !previous.oneWay) {
            // Only the switch to one way is undone; every other edit in updated is kept.
            updated.copy(oneWay = false)
        } else {
            updated
        }
}
