/*
 * Input for registering a payment on one seat of a trip; concept defaults to COBRO, and the
 * reference, account, receipt and time fields default to empty or zero.
 */
package com.belrator.app.payments

import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey

data class PaymentRequest(
    val id: String,
    val tripId: String,
    val seatKey: SeatAssignmentKey,
    val amount: Long,
    val method: PaymentMethod,
    val concept: PaymentConcept = PaymentConcept.COBRO,
    val reference: String = "",
    val registeredByAccountId: String = "",
    val receiptId: String = "",
    val atMillis: Long = 0L,
)
