package com.belrator.app.audit

import com.belrator.app.seatmap.SeatAssignmentKey

/** Un movimiento de butacas. */
data class SeatEvent(
    val tripId: String,
    /** Qué butaca tocó. */
    val seatKey: SeatAssignmentKey,
    val kind: SeatEventKind,
    val detail: String,
    val actorAccountId: String,
    val atMillis: Long,
    val bySupport: Boolean = false,
)
