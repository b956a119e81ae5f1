/*
 * Pairs a payment record, or several merged records, with its trip, seat and passenger; amount and
 * receipt draw on all records, other fields on the primary record.
 */
package com.belrator.app.payments

import com.belrator.app.persistence.TripRosterKind

data class TransferInboxItem(
    val record: PaymentRecord,
    val tripId: String,
    val tripLabel: String,
    val seatLabel: String,
    val passengerName: String,
    val kind: TripRosterKind,
    val records: List<PaymentRecord> = listOf(record),
) {
    /**
     * Records of 500 and 300 give an amount of 800.
     */
    val amount: Long get() = records.sumOf { it.amount }
    /**
     * This is empty when no record carries a receipt id.
     */
    val receiptId: String get() = records.firstOrNull { it.receiptId.isNotBlank() }?.receiptId.orEmpty()
    val reference: String get() = record.reference
    val registeredByAccountId: String get() = record.registeredByAccountId
    val status: PaymentStatus get() = record.status
}
