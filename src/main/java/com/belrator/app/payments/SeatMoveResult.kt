/*
 * Outcome of SeatMove.move. Moved carries the complete replacement sales, reservations, ledger and
 * closures plus the audit event, while Denied carries only the reason.
 */
package com.belrator.app.payments

import com.belrator.app.audit.SeatEvent
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

sealed interface SeatMoveResult {
    data class Moved(
        val sales: Map<SeatAssignmentKey, Passenger>,
        val reservations: Map<SeatAssignmentKey, Passenger>,
        val payments: List<PaymentRecord>,
        val closures: List<SeatAssignmentClosure>,
        val event: SeatEvent,
    ) : SeatMoveResult

    data class Denied(val reason: SeatMoveDenial) : SeatMoveResult
}
