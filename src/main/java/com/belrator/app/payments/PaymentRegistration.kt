/*
 * Result of registering a payment: either accepted, with a payment list and the new record, or
 * denied with a reason.
 */
package com.belrator.app.payments

sealed interface PaymentRegistration {
    data class Accepted(
        val payments: List<PaymentRecord>,
        val record: PaymentRecord,
    ) : PaymentRegistration

    data class Denied(val reason: PaymentDenialReason) : PaymentRegistration
}
