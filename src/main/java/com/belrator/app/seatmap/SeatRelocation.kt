package com.belrator.app.seatmap

/**
 * Un pasajero cuyo asiento ya estaba tomado y que espera ser ubicado en otra
 * butaca, con sus datos completos.
 */
data class SeatRelocation(
    val notUploadedId: String,
    val tripId: String,
    val passenger: Passenger,
    val reservation: Boolean,
    /** Solo rotulo: el asiento que tenia y ya estaba tomado. */
    val formerSeat: Int,
)
