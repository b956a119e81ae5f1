package com.belrator.app.expenses

import com.belrator.app.seatmap.PaymentMethod

/**
 * register rejects an amount at or below zero and trims description, supplier and place.
 */
data class ExpenseRequest(
    val tripId: String,
    val amount: Long,
    val concept: ExpenseConcept,
    val method: PaymentMethod,
    val description: String,
    val registeredByAccountId: String,
    /** Id de la foto del comprobante. Opcional. */
    val receiptId: String = "",
    /** Proveedor / lugar del comprobante. */
    val supplier: String = "",
    val place: String = "",
)
