package com.belrator.app.cloud

import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Detecta qué asientos cambiaron de ocupante entre dos estados del mapa de
 * asientos (ventas y reservas de antes y de después), ordenados por tramo, piso y
 * número de asiento.
 */
object SeatChanges {

    fun between(
        beforeSales: Map<SeatAssignmentKey, Passenger>,
        beforeReservations: Map<SeatAssignmentKey, Passenger>,
        afterSales: Map<SeatAssignmentKey, Passenger>,
        afterReservations: Map<SeatAssignmentKey, Passenger>,
    ): List<SeatWrite> {
        // The union of all four key sets catches seats freed (only in before) and newly taken
        // (only in after). The set drops duplicates.
        val seats = beforeSales.keys + beforeReservations.keys +
            afterSales.keys + afterReservations.keys
        // The result is ordered by leg, then deck, then seat number.
        return seats.mapNotNull { seat ->
            val before = occupantOf(seat, beforeSales, beforeReservations)
            val after = occupantOf(seat, afterSales, afterReservations)
            // A different passenger or a switch between sale and reservation counts as a change.
            // Compared by SeatOccupant data-class equality.
            if (before == after) null else SeatWrite(seat, before, after)
        }.sortedWith(compareBy({ it.key.leg }, { it.key.deck }, { it.key.seatNumber }))
    }

    // La venta tiene prioridad sobre la reserva en el mismo asiento.
    private fun occupantOf(
        seat: SeatAssignmentKey,
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
    ): SeatOccupant? =
        sales[seat]?.let { SeatOccupant(SeatOccupancy.SALE, it) }
            ?: reservations[seat]?.let { SeatOccupant(SeatOccupancy.RESERVATION, it) }
}
