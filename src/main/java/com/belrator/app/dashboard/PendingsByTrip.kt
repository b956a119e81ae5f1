package com.belrator.app.dashboard

/** Agrupa líneas de pendiente por viaje, en el orden de aparición. */
object PendingsByTrip {
    /**
     * groupBy keeps the order in which each trip first appears, and each group holds at least one
     * line.
     */
    fun of(lines: List<PendingLine>): List<TripPendings> =
        lines.groupBy { it.tripId }.map { (tripId, lns) -> TripPendings(tripId, lns.first().tripLabel, lns) }
}
