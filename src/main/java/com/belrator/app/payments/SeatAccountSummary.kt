/*
 * Joins one passenger's fare with the payment history for a seat on a trip, and computes the
 * credited, pending, balance and overpaid amounts from that history through PaymentLedger each
 * time they are read.
 */
package com.belrator.app.payments

import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

data class SeatAccountSummary(
    val tripId: String,
    val seatKey: SeatAssignmentKey,
    val kind: TripRosterKind,
    val passenger: Passenger,
    val history: List<PaymentRecord>
) {
    val creditedAmount: Long get() = PaymentLedger.creditedAmount(history)
    val pendingAmount: Long get() = PaymentLedger.pendingAmount(history)
    /**
     * This is not clamped, so it goes negative when overpaid. For example, a fare of 1000 with
     * 1200 credited gives -200 here and 200 in overpaid.
     */
    val balance: Long get() = passenger.farePrice - creditedAmount
    val overpaid: Long get() = (creditedAmount - passenger.farePrice).coerceAtLeast(0L)
    /**
     * Pending payments are also subtracted, with a floor of zero. A fare of 1000 with 600 credited
     * and 300 pending gives 100.
     */
    val creditableBalance: Long get() = (passenger.farePrice - creditedAmount - pendingAmount).coerceAtLeast(0L)
    val fullName: String get() = listOf(passenger.lastName, passenger.firstName)
        .filter(String::isNotBlank)
        .joinToString(", ")
    val listKey: String get() = "${seatKey.internalNumber}-${seatKey.deck.name}-${seatKey.seatNumber}-${seatKey.leg.name}"
}
