package com.belrator.app.trips

import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.Passenger

/**
 * [TripRosterEntry] + los demás asientos de la **misma compra** con los que el pasajero salió. Es lo
 * que agrega la lista a nivel persona; el padrón, a nivel butaca.
 */
data class TripPassengerRow(
    val key: String,
    val entry: TripRosterEntry,
    val purchaseSeats: List<TripRosterEntry> = listOf(entry),
) {
    val passenger: Passenger get() = entry.passenger

    /**
     * Seat of the representative entry, which is the lowest seat of purchaseSeats when built by
     * rows.
     */
    val seatNumber: Int get() = entry.seatKey.seatNumber

    /**
     * Reserved seats never group with others, so a reserved row holds only its own seat.
     */
    val reserved: Boolean get() = entry.kind == TripRosterKind.RESERVED

    /** Nombre mostrado: "Apellido, Nombre", omitiendo las partes vacías. */
    val name: String get() = listOf(passenger.lastName, passenger.firstName).filter { it.isNotBlank() }.joinToString(", ")
}
