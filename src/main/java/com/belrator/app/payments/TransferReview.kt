package com.belrator.app.payments

/**
 * Resultado de confirmar o rechazar una transferencia. El éxito devuelve la lista nueva de pagos y el registro
 * revisado; la negativa, su motivo.
 */
sealed interface TransferReview {
    /**
     * payments is the full list with record already swapped in or appended.
     */
    data class Applied(
        val payments: List<PaymentRecord>,
        val record: PaymentRecord
    ) : TransferReview

    data class Denied(val reason: TransferReviewDenial) : TransferReview
}
