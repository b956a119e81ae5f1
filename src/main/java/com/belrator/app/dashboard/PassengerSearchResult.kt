package com.belrator.app.dashboard

import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip

/** Un pasajero encontrado por [PassengerSearch.find], con su viaje y butaca. */
data class PassengerSearchResult(
    val trip: Trip,
    val key: TripSeatAssignmentKey,
    val passenger: Passenger,
    val kind: TripRosterKind,
)
