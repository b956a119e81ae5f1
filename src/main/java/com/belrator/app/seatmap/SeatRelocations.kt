package com.belrator.app.seatmap

/**
 * Cuándo un [SeatRelocation] se considera colocado en el mapa.
 */
object SeatRelocations {

    /**
     * A qué asiento se movió el pasajero, o `null` si aún no.
     *
     * Busca en las reservas o en las ventas, según la reubicación, al pasajero
     * con la misma cuenta, documento y nombre.
     */
    fun placedSeat(
        relocation: SeatRelocation,
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
    ): SeatAssignmentKey? =
        (if (relocation.reservation) reservations else sales)
            .entries
            .firstOrNull { (_, assigned) ->
                assigned.registeredByAccountId == relocation.passenger.registeredByAccountId &&
                    assigned.documentType == relocation.passenger.documentType &&
                    assigned.documentNumber == relocation.passenger.documentNumber &&
                    assigned.lastName == relocation.passenger.lastName &&
                    assigned.firstName == relocation.passenger.firstName
            }?.key
}
