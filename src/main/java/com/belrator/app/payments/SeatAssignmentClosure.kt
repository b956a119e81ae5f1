/*
 * Records that a set of payments for one trip seat was closed, with the reason, the closing
 * account and the time.
 */
package com.belrator.app.payments

import com.belrator.app.seatmap.SeatAssignmentKey

data class SeatAssignmentClosure(
    val tripId: String,
    val seatKey: SeatAssignmentKey,
    val closedPaymentIds: Set<String>,
    val reason: String,
    val closedByAccountId: String,
    val atMillis: Long = 0L
)
