package com.belrator.app.expenses

import com.belrator.app.seatmap.PaymentMethod

/**
 * Un egreso/gasto del viaje. Una reversa es un egreso espejo con
 * [reversalOfExpenseId] apuntando al original.
 */
data class TripExpense(
    val id: String,
    val tripId: String,
    val amount: Long,
    val concept: ExpenseConcept,
    val method: PaymentMethod,
    val description: String = "",
    /** Quién lo registró. */
    val registeredByAccountId: String = "",
    val atMillis: Long = 0,
    /** Si no está en blanco, este es un egreso-reversa del registro original. */
    val reversalOfExpenseId: String = "",
    /** Motivo de borrado/anulación; vacío si nunca se anuló. */
    val voidReason: String = "",
    /** Id de la foto/ticket que respalda el gasto (evidencia), si se adjuntó. */
    val receiptId: String = "",
    /** Proveedor/comercio que emitió el comprobante. */
    val supplier: String = "",
    /** Lugar en que se realizó el gasto (ciudad/sede). */
    val place: String = "",
) {
    /**
     * A whitespace-only reversalOfExpenseId counts as blank, so that record is a normal expense.
     * Reversals never count as lacking a receipt, and a blank receiptId counts as missing.
     */
    val isReversal: Boolean get() = reversalOfExpenseId.isNotBlank()
    /** Egreso (no reversa) sin comprobante adjunto. */
    val hasNoReceipt: Boolean get() = !isReversal && receiptId.isBlank()
    /** Pagado en efectivo. */
    val isCash: Boolean get() = method == PaymentMethod.EFECTIVO
}
