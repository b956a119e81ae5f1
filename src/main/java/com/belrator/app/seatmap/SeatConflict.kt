package com.belrator.app.seatmap

/**
 * Why a seat cannot take a journey.
 *
 * @param leg the tramo where the conflict was found
 * @param occupantKey the entry already holding it
 * @param occupant that entry's passenger
 * @param isReservation whether the occupant is a reservation rather than a sale
 */
data class SeatConflict(
    val leg: JourneyLeg,
    val occupantKey: SeatAssignmentKey,
    val occupant: Passenger,
    val isReservation: Boolean,
)
