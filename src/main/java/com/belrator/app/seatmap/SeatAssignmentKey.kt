package com.belrator.app.seatmap

/**
 * Identifies one seat on one deck of a bus, for one leg of the journey.
 */
data class SeatAssignmentKey(
    val internalNumber: String,
    val deck: SelectedDeck,
    val seatNumber: Int,
    val leg: JourneyLeg = JourneyLeg.OUTBOUND,
)
