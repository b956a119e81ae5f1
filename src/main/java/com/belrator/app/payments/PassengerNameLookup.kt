package com.belrator.app.payments

import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.trips.Trip

/** Passenger name ("last first") for a seat of the trip, or empty if the seat has no passenger. */
internal fun PassengerNameLookup(
    passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
    trip: Trip,
): (SeatAssignmentKey) -> String = { seat ->
    passengerRoster[TripSeatAssignmentKey(trip.id, seat)]
        ?.let { passenger -> "${passenger.lastName} ${passenger.firstName}" }
        .orEmpty()
}
