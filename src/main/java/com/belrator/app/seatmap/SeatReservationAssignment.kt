package com.belrator.app.seatmap

/**
 * Colocar y retirar reservas en el mapa, comprobando el conflicto con las
 * ventas y las demás reservas.
 */
object SeatReservationAssignment {

    /**
     * The reservation is checked against both sales and the other reservations on the passenger's
     * journey. When blocked, no new map is built and the caller keeps its own.
     */
    fun reserve(
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        passenger: Passenger,
        sales: Map<SeatAssignmentKey, Passenger> = emptyMap(),
    ): SeatPlacement {
        val blocked = SeatAvailability.conflictForReservation(
            sales,
            reservations,
            key,
            passenger.journey,
        )

        return if (blocked != null) {
            SeatPlacement.Blocked(blocked)
        } else {
            SeatPlacement.Placed(reservations + (key to passenger))
        }
    }

    /**
     * Removing a key that holds no reservation returns a map with the same contents.
     */
    fun release(
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
    ): Map<SeatAssignmentKey, Passenger> = reservations - key
}
