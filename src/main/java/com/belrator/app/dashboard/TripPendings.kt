package com.belrator.app.dashboard

/** Pendientes de un viaje. */
data class TripPendings(
    val tripId: String,
    val tripLabel: String,
    val lines: List<PendingLine>,
)
