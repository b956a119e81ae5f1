package com.belrator.app.payments

/** Un ingreso concreto dentro del circuito de liquidación, ya etiquetado. */
data class SettlementItem(
    val label: String,
    val amount: Long,
    val atMillis: Long,
    val status: PaymentStatus,
    /** Cuenta que validó el recibo — vacío si nadie (todavía) lo validó. */
    val resolvedByAccountId: String,
    val receiptId: String,
    val tripId: String,
) {
    /** Texto de estado de la verificación; solo las transferencias lo muestran. */
    fun statusText(isTransfer: Boolean, nameOf: (String) -> String): String = when {
        // Only transfers carry a verification text; this check comes before any status test.
        !isTransfer -> ""
        // A blank resolver falls back to the generic wording, so nameOf is never called with an
        // empty id.
        status == PaymentStatus.CONFIRMED ->
            if (resolvedByAccountId.isBlank()) "Verificada" else "Verificó ${nameOf(resolvedByAccountId)}"
        status == PaymentStatus.PENDING_VERIFICATION -> "A verificar"
        status == PaymentStatus.REJECTED ->
            if (resolvedByAccountId.isBlank()) "Rechazada" else "Rechazó ${nameOf(resolvedByAccountId)}"
        else -> "Anulada"
    }
}
