/*
 * Holds a trip's money totals, where outstanding is the fare minus confirmed only, ignoring
 * pending.
 */
package com.belrator.app.payments

internal data class TripPaymentTotals(
    val fareTotal: Long,
    val confirmedTotal: Long,
    val pendingTotal: Long,
) {
    val outstandingTotal: Long get() = fareTotal - confirmedTotal
}
