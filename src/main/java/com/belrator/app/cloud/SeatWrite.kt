package com.belrator.app.cloud

import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * El cambio de un asiento: ocupante anterior y ocupante que queda (nulo = libre).
 */
data class SeatWrite(
    val key: SeatAssignmentKey,
    val before: SeatOccupant?,
    val after: SeatOccupant?,
)
