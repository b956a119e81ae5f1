package com.belrator.app.seatmap

/** Las acciones que se muestran sobre el asiento que ya esta en pantalla. */
data class SeatReadOnlyActions(
    val showEditPassenger: Boolean = false,
    val showRemovePassenger: Boolean = false,
    val showConfirmSale: Boolean = false,
    val showEditReservation: Boolean = false,
    val showReleaseReservation: Boolean = false,
)
