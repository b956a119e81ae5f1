package com.belrator.app.cloud

import com.belrator.app.audit.SeatEvent
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * La venta o reserva de una o varias butacas, tal como se anotó en
 * el cuaderno, junto con sus eventos de auditoría.
 */
data class OfflineSale(
    val seats: List<CloudSeat>,
    val events: List<SeatEvent>,
) {
    /** Cada butaca pasa de desocupada a ocupada por su pasajero. */
    val writes: List<SeatWrite>
        get() = seats.map { SeatWrite(it.key, before = null, after = it.occupant) }

    /** El identificador de venta de cada butaca. */
    val saleIds: Map<SeatAssignmentKey, String>
        get() = seats.associate { it.key to it.saleId }

    /** Documentos que esta venta ocupa, incluida la vuelta de los
     *  pasajes de ida y vuelta. */
    val seatDocumentIds: Set<String>
        get() = seats.flatMap {
            // takeIf yields null for one-way passengers, so listOfNotNull drops the return
            // document; toSet merges documents shared by several seats.
            listOfNotNull(
                CloudSeats.documentId(it.key),
                CloudSeats.pairId(it.key).takeIf { _ -> it.occupant.isRoundTrip() },
            )
        }.toSet()
}
