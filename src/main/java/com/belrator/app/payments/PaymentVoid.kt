/*
 * Outcome of PaymentVoiding.void: Applied holds the payment list with the new reversal appended,
 * plus that reversal; Denied holds why voiding was refused.
 */
package com.belrator.app.payments

sealed interface PaymentVoid {
    data class Applied(
        val payments: List<PaymentRecord>,
        val reversal: PaymentRecord,
    ) : PaymentVoid

    data class Denied(val reason: PaymentVoidDenial) : PaymentVoid
}
