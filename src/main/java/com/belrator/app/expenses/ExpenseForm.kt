package com.belrator.app.expenses

import com.belrator.app.seatmap.PaymentMethod

/** Lo que junta el formulario de un gasto. */
internal data class ExpenseForm(
    val amount: Long,
    val concept: ExpenseConcept,
    val method: PaymentMethod,
    val description: String,
    val receiptId: String,
    val supplier: String,
    val place: String,
)
