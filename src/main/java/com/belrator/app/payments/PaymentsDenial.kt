package com.belrator.app.payments

/**
 * Every outcome carrying one of these holds an unchanged list: the list the closure received, or
 * for a batch, the list from before it.
 */
sealed interface PaymentsDenial {
    /** A registration the ledger rule refused. */
    data class Register(val reason: PaymentDenialReason) : PaymentsDenial

    /** A transfer review the review rule refused. */
    data class Transfer(val reason: TransferReviewDenial) : PaymentsDenial

    /** A void the voiding rule refused. */
    data class Void(val reason: PaymentVoidDenial) : PaymentsDenial

    /**
     * The request's seat has no creditable balance in the current records (or the batch was
     * empty), so no payment is registered.
     */
    object SeatGone : PaymentsDenial

    /** The targeted record is not in the current records and the fallback does not qualify. */
    object RecordGone : PaymentsDenial
}
