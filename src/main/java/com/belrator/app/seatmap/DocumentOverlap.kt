package com.belrator.app.seatmap

/**
 * A seat whose passenger matches a given document, with the journey it
 * belongs to.
 */
data class DocumentOverlap(
    val seatNumber: Int,
    val journey: PassengerJourney,
    /** True if [seatNumber] is a reserved seat; false if it's a ticket. */
    val isReservation: Boolean,
)
