package com.belrator.app.cloud

import com.belrator.app.seatmap.SeatAssignmentKey

/** Una butaca original leída de la nube: su casillero, su venta y quién la ocupa. */
data class CloudSeat(
    val key: SeatAssignmentKey,
    val saleId: String,
    val occupant: SeatOccupant,
)
