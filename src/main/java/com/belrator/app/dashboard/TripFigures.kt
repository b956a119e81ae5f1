package com.belrator.app.dashboard

import com.belrator.app.trips.TripStatus

/** Cifras de UNA salida, unidas (vendido, cobrado, por cobrar). */
data class TripFigures(
    val tripId: String,
    val label: String,
    val status: TripStatus,
    /** La salida está archivada. */
    val archived: Boolean,
    val seatsSold: Int,
    /** A precio de venta. */
    val sold: Long,
    val collected: Long,
    val toCollect: Long,
    val awaiting: Long,
    val expenses: Long,
)
