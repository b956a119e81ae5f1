package com.belrator.app.seatmap

/**
 * A confirmed sale: the primary passenger plus the passenger roster and the
 * reservation roster, each keyed by seat assignment.
 */
data class ConfirmedSale(
    val passenger: Passenger,
    val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    val reservationRoster: Map<SeatAssignmentKey, Passenger>,
)
