/*
 * Flags a seat form reads to enable actions; the last two default to false when omitted.
 */
package com.belrator.app.seatmap

data class SeatActions(
    val canReserve: Boolean,
    val canSavePassenger: Boolean,
    val canUpdateReservation: Boolean,
    val canReleaseReservation: Boolean,
    val canEditFare: Boolean,
    val canEditPaymentDetails: Boolean,
    val canEditPassengers: Boolean = false,
    val canConfirmSale: Boolean = false,
)
