package com.belrator.app.payments

/** Estado de un cobro, con su nombre legible. */
enum class PaymentStatus(val displayName: String) {
    CONFIRMED("Acreditado"),
    PENDING_VERIFICATION("A verificar"),
    REJECTED("Rechazado"),
    /**
     * Reversal records built by PaymentVoiding carry VOIDED. The original record keeps its own
     * status.
     */
    VOIDED("Anulado"),
}
